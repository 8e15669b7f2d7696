/*
 * Drives the login screen reached through the splash: password login, login by SMS code with a new
 * password, binding a phone for an account without one, the remembered login and an older login
 * screen. Each test types into fields, clicks, and waits on the main looper for the dialog, toast
 * or started intent, then checks the extras the home screen receives. Every screen whose code
 * countdown started is recorded so @After can end its countdown, and @Before resets MainActivity's
 * static countdown flag; both would otherwise carry over into later tests.
 */
package zentebex.weixiushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import platform.PlatformServer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

public class LoginTest extends AppTestBase {
	/** The screens whose code countdown runs. */
	private static final List<Activity> counting = new ArrayList<>();

	@Before
	public void freshCountdown() {
		// static in MainActivity: a fresh process starts with it set; an earlier test's countdown may still hold it
		ReflectionHelpers.setStaticField(MainActivity.class, "is_wait_time", true);
	}

	@After
	public void endCountdowns() {
		// Sets each screen's wait_time to -1, then empties the list so the next test starts with
		// none.
		counting.forEach(AppTestBase::endCountdown);
		counting.clear();
	}

	@Test
	public void passwordLoginOpensTheMapWithTheServersExtras() {
		MainActivity main = openLoginScreen();
		type(main, R.id.user_name, "merchant2");
		type(main, R.id.password, "pass2");
		click(main, R.id.login);
		Intent home = nextIntent(main);
		// The server gives merchant2 is_forwarding "1" and parent_id "0".
		assertHome(home, MapActivity.class, "merchant2", "pass2", "1", "0");
		SharedPreferences prefs = prefs();
		assertEquals("merchant2", prefs.getString("MAP_LOGIN_USERNAME", null));
		assertEquals("pass2", prefs.getString("MAP_LOGIN_PASSWORD", null));
		// Easy login was not ticked, so an empty string is stored.
		assertEquals("", prefs.getString("MAP_LOGIN_ESAY_LOGIN", null));
		// Each login stores a 32-character device tag.
		assertEquals(32, prefs.getString("DEVICE_TAG", "").length());
	}

	@Test
	public void passwordLoginErrors() {
		MainActivity main = openLoginScreen();
		type(main, R.id.user_name, "merchant1");
		type(main, R.id.password, "wrong");
		click(main, R.id.login);
		// A wrong password shows the server's message, and no screen starts.
		waitDialog("用户名或密码错误");
		assertNull(shadowOf(main).getNextStartedActivity());

		// An empty password fails before any request is made.
		type(main, R.id.password, "");
		click(main, R.id.login);
		AlertDialog empty = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录失败", shadowOf(empty).getTitle().toString());
		assertSame(empty, ShadowDialog.getLatestDialog()); // no loading dialog: nothing is sent
	}

	@Test
	public void codeLoginSetsTheNewPasswordAndOpensTheMap() throws Exception {
		MainActivity main = openLoginScreen();
		// Code mode shows the phone field and hides the user name.
		click(main, R.id.rb_loginType_code);
		assertEquals(View.VISIBLE, main.findViewById(R.id.et_phone).getVisibility());
		assertFalse(main.findViewById(R.id.user_name).isShown());
		// Leaving the phone field for the new-password field runs the phone check, which asks for
		// a new password first.
		phone(main, "13800000001", R.id.newpassword);
		waitUntil(() -> "设置新密码后，点击获取验证码".equals(ShadowToast.getTextOfLatestToast()));
		type(main, R.id.newpassword, "newpass1");
		String code = sendCode(main, "13800000001");

		Button send = main.findViewById(R.id.btn_send_code);
		// seconds() is -1 until the button shows "N秒".
		waitUntil(() -> seconds(send) >= 0);
		int first = seconds(send);
		// The first reading must be 26 to 30, with the button disabled while it counts.
		assertTrue(first <= 30 && first > 25);
		assertFalse(send.isEnabled());
		// A lower reading later shows that the countdown ticks.
		waitUntil(() -> seconds(send) >= 0 && seconds(send) < first);

		type(main, R.id.et_code, code);
		click(main, R.id.login);
		// Code login opens the map with the new password and is_forwarding "0".
		assertHome(nextIntent(main), MapActivity.class, "merchant1", "newpass1", "0", "0");
		assertEquals("merchant1", prefs().getString("MAP_LOGIN_USERNAME", null));
		assertEquals("newpass1", prefs().getString("MAP_LOGIN_PASSWORD", null));
		// the order page takes a sign made with the new password
		String t = "1500000000";
		// The sign is built from user, new password and the fixed time t, so the page opening
		// proves the server now holds the new password.
		assertTrue(pageText("http://www.repair-service.example/mindex.php/Repair/push_wx_detail/from/android/time/" + t
				+ "/username/merchant1/sign/" + PlatformServer.sign("merchant1", "newpass1", t) + "/id/1017").contains("订单号：1017"));

		// back in password mode the screen fills in the new login, which the server now takes
		click(main, R.id.rb_loginType_pwd);
		// Password mode hides the phone field and fills in the saved new password.
		assertFalse(main.findViewById(R.id.et_phone).isShown());
		assertEquals("newpass1", text(main, R.id.password));
		click(main, R.id.login);
		assertHome(nextIntent(main), MapActivity.class, "merchant1", "newpass1", "0", "0");
	}

	@Test
	public void codeLoginErrors() {
		MainActivity main = openLoginScreen();
		click(main, R.id.rb_loginType_code);
		phone(main, "13900000000", R.id.newpassword);
		// An unknown phone gets a dialog, dismissed with OK before the next attempt.
		waitDialog("手机号不存在，请联系客服!").getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		phone(main, "13800000002", R.id.newpassword);
		waitUntil(() -> "设置新密码后，点击获取验证码".equals(ShadowToast.getTextOfLatestToast()));
		type(main, R.id.newpassword, "newpass2");
		String code = sendCode(main, "13800000002");
		// Any code but the one sent: 654321 if the real one is 123456, else 123456.
		type(main, R.id.et_code, code.equals("123456") ? "654321" : "123456");
		click(main, R.id.login);
		waitDialog("验证码错误");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void bindingThePhoneOpensTheMap() {
		MainActivity main = openLoginScreen();
		// merchant3 has no phone, so its login stops at the binding dialog.
		MainActivity bound = askedToBind(main);
		phone(bound, "13800000003", R.id.password);
		// Once the phone passes the check the code row appears.
		waitUntil(() -> bound.findViewById(R.id.ll_send_code).isShown());
		type(bound, R.id.et_code, sendCode(bound, "13800000003"));
		click(bound, R.id.login);
		// The success dialog's OK leads on to the home screen.
		waitDialog("手机绑定成功").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// merchant3 gets parent_id "101" from the server.
		assertHome(nextIntent(bound), MapActivity.class, "merchant3", "pass3", "0", "101");
	}

	@Test
	public void bindingErrors() {
		MainActivity main = askedToBind(openLoginScreen());
		// the phone of another user: the binding check, not the code-mode check, runs in password mode
		phone(main, "13800000001", R.id.password);
		waitDialog("该手机号已绑定其他账号").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The code row stays hidden after the refusal.
		assertFalse(main.findViewById(R.id.ll_send_code).isShown());

		phone(main, "13800000003", R.id.password);
		waitUntil(() -> main.findViewById(R.id.ll_send_code).isShown());
		String code = sendCode(main, "13800000003");
		type(main, R.id.et_code, code.equals("123456") ? "654321" : "123456");
		click(main, R.id.login);
		waitDialog("验证码错误");
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void theNextStartFillsInTheSavedLogin() {
		MainActivity main = openLoginScreen();
		type(main, R.id.user_name, "merchant1");
		type(main, R.id.password, "pass1");
		// Remember and easy login both ticked before logging in.
		click(main, R.id.loginRemember);
		click(main, R.id.esayLogin);
		click(main, R.id.login);
		// With easy login the next screen is CmdActivity, not the map.
		assertHome(nextIntent(main), CmdActivity.class, "merchant1", "pass1", "0", "0");

		// A second splash-to-login run reads back the saved login and both boxes.
		MainActivity again = openLoginScreen();
		assertEquals("merchant1", text(again, R.id.user_name));
		assertEquals("pass1", text(again, R.id.password));
		assertTrue(((CheckBox) again.findViewById(R.id.loginRemember)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.esayLogin)).isChecked());

		// 记住密码 unticked: the next start leaves the password out; the services still sign with the saved one
		click(again, R.id.loginRemember);
		click(again, R.id.login);
		nextIntent(again);
		// The saved password is kept even though the screen will no longer show it.
		assertEquals("pass1", prefs().getString("MAP_LOGIN_PASSWORD", null));
		MainActivity third = openLoginScreen();
		assertEquals("merchant1", text(third, R.id.user_name));
		assertEquals("", text(third, R.id.password));
		assertFalse(((CheckBox) third.findViewById(R.id.loginRemember)).isChecked());
	}

	@Test
	public void theOlderScreensCodeLoginTextsThePhoneTypedAndLogsIn() {
		// Opened directly; in code mode its user-name field takes the phone.
		MainActivity2015_03_26 old = Robolectric.buildActivity(MainActivity2015_03_26.class).setup().get();
		click(old, R.id.rb_loginType_code);
		// Focus moves from the phone field to the password field, and that move sends the SMS.
		old.findViewById(R.id.user_name).requestFocus();
		type(old, R.id.user_name, "13800000001");
		assertTrue(old.findViewById(R.id.password).requestFocus());
		// Registered so its countdown ends after the test.
		counting.add(old);
		waitUntil(() -> PlatformServer.smsCode("13800000001") != null);
		type(old, R.id.password, PlatformServer.smsCode("13800000001"));
		click(old, R.id.login);
		assertEquals(MapActivity.class.getName(), nextIntent(old).getComponent().getClassName());
	}

	/** Password login of merchant3 (no phone), up to the phone field that the 请绑定手机号 dialog shows. */
	private static MainActivity askedToBind(MainActivity main) {
		type(main, R.id.user_name, "merchant3");
		type(main, R.id.password, "pass3");
		click(main, R.id.login);
		// The phone field stays hidden until the dialog's OK is pressed.
		assertFalse(main.findViewById(R.id.et_phone).isShown());
		waitDialog("请绑定手机号").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitUntil(() -> main.findViewById(R.id.et_phone).isShown());
		return main;
	}

	/** Types the phone and leaves the field for another one. */
	private static void phone(Activity a, String phone, int next) {
		// Focus goes to the phone field first so that moving to next counts as leaving it; next
		// must accept focus or the check would not run.
		a.findViewById(R.id.et_phone).requestFocus();
		type(a, R.id.et_phone, phone);
		assertTrue(a.findViewById(next).requestFocus());
	}

	/** Taps 获取验证码 and returns the code that the server sent to the phone. */
	private static String sendCode(Activity a, String phone) {
		click(a, R.id.btn_send_code);
		// Registered so its countdown ends after the test.
		counting.add(a);
		waitUntil(() -> PlatformServer.smsCode(phone) != null);
		return PlatformServer.smsCode(phone);
	}

	private static AlertDialog waitDialog(String message) {
		waitUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only the latest alert dialog is checked, and it must be showing with exactly this
			// message.
			return d != null && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Checks the class and the four string extras the home screen is opened with.
	 */
	private static void assertHome(Intent home, Class<?> screen, String user, String password, String forwarding, String parent) {
		assertEquals(screen.getName(), home.getComponent().getClassName());
		assertEquals(user, home.getStringExtra("str_user_name"));
		assertEquals(password, home.getStringExtra("str_password"));
		assertEquals(forwarding, home.getStringExtra("is_forwarding"));
		assertEquals(parent, home.getStringExtra("parent_id"));
	}

	private static int seconds(Button b) {
		String s = b.getText().toString();
		// "27秒" gives 27; any other text gives -1, which callers read as "not counting".
		return s.matches("\\d+秒") ? Integer.parseInt(s.substring(0, s.length() - 1)) : -1;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}
}
