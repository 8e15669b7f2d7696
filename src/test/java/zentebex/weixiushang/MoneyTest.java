/*
 * Covers the screens reached from the home bottom bar and the repair-request flow, against the
 * platform server's data in Data: the balance and account log page, the rankings page, the user's
 * own request list and the form that files a request. Tests change Data directly to shape replies,
 * open screens through openHome or Robolectric, then wait on the main looper for rows, texts or
 * toasts. Rows are read as '|'-joined texts of chosen views, so expected rows are written as such
 * strings. Form tests set a location and a geocoder reply first, and look up the captcha code in
 * Data by the form's random.
 */
package zentebex.weixiushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import platform.Data;
import platform.PlatformServer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.location.LocationClient;

import time.WheelView;
import zentebex.PhotoActivity;
import zentebex.app.AppContext;
import zentebex.common.Common;
import zentebex.weixiushang.fragment.GatherActivity;
import zentebex.weixiushang.fragment.MoneyFragment;
import zentebex.weixiushang.fragment.OrderbyFragment;

/** The money screens: balance and account log, rankings, my repair requests, filing a repair request. */
public class MoneyTest extends AppTestBase {

	// ---- balance and account log (MoneyFragment, page 2 of the tab home) ----

	@Test
	public void theBalanceAndTheLogPageOnPullUpAppendAndPullDownReloads() throws Exception {
		// Opens the tab home through the map's money button.
		GatherActivity home = openTab("merchant1", "pass1", R.id.btn_money_map);
		ListView log = (ListView) home.findViewById(R.id.xListView);
		// The first page of merchant1's log holds 10 rows, and the balance must be shown with it.
		waitUntil(() -> text(home, R.id.tv_balance).equals("1280.50") && rows(log) == 10);
		assertEquals(View.VISIBLE, home.findViewById(R.id.lay_youdata).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.tv_account_log).getVisibility());
		// Time, type, amount and note of the newest entry, joined by logRow.
		assertEquals("1765000000|2|-20.00|平台服务费", logRow(log, 0));

		// 查看更多 at the end of the list
		row(log, log.getAdapter().getCount() - 1).performClick();
		// The next page adds four rows, 10 + 4 = 14.
		waitUntil(() -> rows(log) == 14);
		// Row 10, the first row of the appended page.
		assertEquals("180.00", logRow(log, 10).split("\\|")[2]);
		home.findViewById(R.id.btn_mydingdan_map).performClick(); // leaving the tab and coming back starts at page 1
		home.findViewById(R.id.btn_money_map).performClick();
		// Back on the tab the list holds the first page again.
		waitUntil(() -> rows(log) == 10);

		// A newer entry is put ahead of merchant1's log so that a reload must show it on top.
		JSONArray entries = Data.get("account").getJSONArray("merchant1");
		JSONArray newer = new JSONArray().put(new JSONObject("{user_money: '300.00', change_time: '1765100000', change_desc: '订单收入', change_type: '1'}"));
		for (int i = 0; i < entries.length(); i++) {
			newer.put(entries.get(i));
		}
		Data.get("account").put("merchant1", newer);
		// A 400-pixel pull-down triggers the reload.
		drag(log, 400);
		// The reload replaces the list rather than appending: still 10 rows, with the new entry
		// first.
		waitUntil(() -> rows(log) == 10 && logRow(log, 0).startsWith("1765100000"));
	}

	@Test
	public void anAccountWithNoLogShowsItsBalance() {
		// merchant2 has a balance and no log entries.
		GatherActivity home = openTab("merchant2", "pass2", R.id.btn_money_map);
		waitUntil(() -> text(home, R.id.tv_balance).equals("36.00"));
	}

	@Test
	public void aBalanceShowsThePageThatBroughtIt() throws Exception {
		GatherActivity home = openTab("merchant1", "pass1", R.id.btn_money_map);
		waitUntil(() -> text(home, R.id.tv_balance).equals("1280.50"));
		// The money fragment is page 2 of the pager.
		MoneyFragment money = page(home, 2);
		// a page with a balance, then one whose balance is "null", both in before the screen draws
		Data.user("merchant1").data.put("balance", "99.00");
		fetchWithoutDrawing(money);
		Data.user("merchant1").data.put("balance", "null");
		fetchWithoutDrawing(money);
		// The "null" balance reply must not overwrite the 99.00 shown by the first.
		waitUntil(() -> text(home, R.id.tv_balance).equals("99.00"));
	}

	/** Fetches a page of the account log and waits for its reply, without running the main looper. */
	private static void fetchWithoutDrawing(MoneyFragment money) throws Exception {
		// The reply is seen as a new object in the fragment's list field, so the wait compares
		// references.
		Object before = ReflectionHelpers.getField(money, "list");
		// Requests page 101 off the main looper; nothing is drawn until the looper runs.
		money.geneItems(101);
		for (long end = System.currentTimeMillis() + 10000; ReflectionHelpers.getField(money, "list") == before;) {
			// Fails after 10 s if no reply has replaced the list.
			assertTrue(System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	// ---- rankings (OrderbyFragment, page 1) ----

	@Test
	public void rankingsByCountAndAmountForEachPeriodWithTheUsersPlace() {
		// Starts on the week ranking by order count.
		GatherActivity home = openTab("merchant1", "pass1", R.id.btn_order_map);
		ListView list = (ListView) home.findViewById(R.id.lv_order_fm);
		// Three ranked rows, and merchant1 is first.
		waitUntil(() -> rows(list) == 3 && text(home, R.id.tv_self_all_chengjiaoshu_mingci).equals("1"));
		// Place, name, order count and amount, joined by rankRow.
		assertEquals("1|WX1001张师傅|3|300.00", rankRow(list, 0));
		assertEquals("3|WX1004钱师傅|1|50.00", rankRow(list, 2));
		// merchant1's own line repeats its ranked row without the place.
		assertEquals("WX1001张师傅|3|300.00", text(home, R.id.tv_self_all_chengjiaoshu_name) + "|"
				+ text(home, R.id.tv_self_all_chengjiaoshu_chengjiaoshu) + "|" + text(home, R.id.tv_self_all_chengjiaoshu_chengjiaojin));

		// The same week ranked by amount has another leader.
		rank(home, list, R.id.chengjiaojin_order_week, "1|WX1003赵师傅|2|900.00");
		rank(home, list, R.id.btn_month_order, "1|WX1002李师傅|4|800.00");
		// In the month ranking by count merchant1 is third, below these two.
		assertEquals("2|WX1004钱师傅|3|1650.00", rankRow(list, 1));
		waitUntil(() -> text(home, R.id.tv_self_all_chengjiaoshu_mingci).equals("3"));
		rank(home, list, R.id.chengjiaojin_order_month, "1|WX1004钱师傅|3|1650.00");
		rank(home, list, R.id.btn_all_order, "1|WX1001张师傅|6|1200.00");
		// merchant1's own count over all time is 6.
		waitUntil(() -> text(home, R.id.tv_self_all_chengjiaoshu_chengjiaoshu).equals("6"));
		rank(home, list, R.id.chengjiaojin_order_all, "1|WX1003赵师傅|3|2900.00");
		// The count radio for all time leads back to the count ranking.
		rank(home, list, R.id.jiedanshu_order_all, "1|WX1001张师傅|6|1200.00");
	}

	@Test
	public void aTabTappedAgainChecksTheCountRankingItShows() {
		GatherActivity home = openTab("merchant1", "pass1", R.id.btn_order_map);
		ListView list = (ListView) home.findViewById(R.id.lv_order_fm);
		rank(home, list, R.id.chengjiaojin_order_week, "1|WX1003赵师傅|2|900.00");
		// Tapping the week tab after an amount ranking shows the week count ranking.
		rank(home, list, R.id.btn_week_order, "1|WX1001张师傅|3|300.00");
		// The count radio is checked again to match the shown ranking.
		assertTrue(((RadioButton) home.findViewById(R.id.jiedanshu_order_week)).isChecked());
	}

	@Test
	public void aRankingThatAnswersAfterTheNextTabsIsNotShown() throws Exception {
		GatherActivity home = openTab("merchant1", "pass1", R.id.btn_order_map);
		ListView list = (ListView) home.findViewById(R.id.lv_order_fm);
		// The first ranking must be in before the slow reply is set up.
		waitUntil(() -> rows(list) == 3);
		// the week ranking answers only after the month ranking
		OrderbyFragment ranks = page(home, 1);
		AppContext app = (AppContext) context();
		CountDownLatch answer = new CountDownLatch(1);
		Thread[] week = new Thread[1];
		// Wraps appContext so the week request blocks on the latch while other requests pass
		// through to the real context.
		ReflectionHelpers.setField(ranks, "appContext", new AppContext() {
			@Override
			public JSONObject get_json_db(String url) throws Exception {
				if (url.contains("WeekCount")) {
					// The blocked thread is kept so the test can join it after releasing the
					// latch.
					week[0] = Thread.currentThread();
					answer.await();
				}
				return app.get_json_db(url);
			}
		});
		// Tapped without waiting, so the month tab is tapped while the week request is still
		// blocked.
		home.findViewById(R.id.btn_week_order).performClick();
		rank(home, list, R.id.btn_month_order, "1|WX1002李师傅|4|800.00");
		// Lets the week request answer after the month ranking is shown.
		answer.countDown();
		week[0].join();
		// Runs anything the late week reply posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
		// The month ranking is still shown, so the late week reply was dropped.
		assertEquals("1|WX1002李师傅|4|800.00", rankRow(list, 0));
	}

	@Test
	public void withNoOrdersDoneTheListSaysNothingAndTheOwnPlacePrompts() throws Exception {
		// No completed orders at all, so every ranking is empty.
		Data.get("rankings").put("done", new JSONArray());
		GatherActivity home = openTab("merchant2", "pass2", R.id.btn_order_map);
		// Each period has its own prompt on the user's own line.
		waitUntil(() -> text(home, R.id.tv_self_all_chengjiaoshu_name).equals("您本周还没有接单"));
		waitUntil(() -> home.findViewById(R.id.tv_nothing).getVisibility() == View.VISIBLE);
		home.findViewById(R.id.btn_month_order).performClick();
		waitUntil(() -> text(home, R.id.tv_self_all_chengjiaoshu_name).equals("您当月还没有接单"));
		home.findViewById(R.id.btn_all_order).performClick();
		waitUntil(() -> text(home, R.id.tv_self_all_chengjiaoshu_name).equals("您还没有接单,赶快行动"));
		// The empty list is hidden, and tv_nothing is shown instead.
		assertEquals(View.GONE, home.findViewById(R.id.lv_order_fm).getVisibility());
	}

	// ---- my repair requests (MyZentebexActivity) ----

	@Test
	public void myRequestsArePagedAndTheButtonsWork() {
		loggedIn("merchant1", "pass1");
		MyZentebexActivity mine = Robolectric.buildActivity(MyZentebexActivity.class).setup().get();
		ListView list = (ListView) mine.findViewById(R.id.lv_my_zentebex);
		// The first page of merchant1's requests holds 10 rows.
		waitUntil(() -> rows(list) == 10);
		// The newest request, 512, heads the list; its special text is "无" when none was given.
		assertEquals("512|燃气灶|无", rowTexts(list, 0, R.id.txt_repair_id_bx, R.id.txt_product_bx, R.id.txt_special_bx));
		assertEquals("上午上门", rowTexts(list, 2, R.id.txt_special_bx));
		// Scrolling to the last row loads the next page.
		scrollToEnd(list);
		// Two more requests, down to 501.
		waitUntil(() -> rows(list) == 12);
		assertEquals("501", rowTexts(list, 11, R.id.txt_repair_id_bx));
		scrollToEnd(list);
		// A further scroll gets no rows and shows "没有数据了".
		waitUntil(() -> ShadowToast.showedToast("没有数据了"));
		assertEquals(12, rows(list));

		mine.findViewById(R.id.btn_upload).performClick();
		// The upload button opens the filing form.
		assertEquals(ChoiceTimeActivity.class.getName(), nextIntent(mine).getComponent().getClassName());
		mine.findViewById(R.id.iv_my_zentebex).performClick();
		// The title icon closes the screen.
		assertTrue(mine.isFinishing());
	}

	@Test
	public void aUserWithNoRequestsSeesTheEmptyText() {
		loggedIn("merchant2", "pass2");
		MyZentebexActivity mine = Robolectric.buildActivity(MyZentebexActivity.class).setup().get();
		// With no requests the empty text shows and the list is hidden.
		waitUntil(() -> mine.findViewById(R.id.tv_mybaoxiuno).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, mine.findViewById(R.id.lv_my_zentebex).getVisibility());
	}

	@Test
	public void aFailedLoadEndsTheWaitAndSaysSo() {
		loggedIn("merchant1", "pass1");
		// Requests go through the proxy on PlatformServer.HTTP_PORT; port 1 leaves them
		// unreachable.
		System.setProperty("http.proxyPort", "1"); // the platform cannot be reached
		try {
			MyZentebexActivity mine = Robolectric.buildActivity(MyZentebexActivity.class).setup().get();
			waitUntil(() -> ShadowToast.showedToast("网络无法连接"));
			// The loading dialog must be dismissed after the failure.
			assertFalse(((Dialog) ReflectionHelpers.getField(mine, "mPLoading")).isShowing());
		} finally {
			// Restored in finally so later tests reach the platform server.
			System.setProperty("http.proxyPort", "" + PlatformServer.HTTP_PORT);
		}
	}

	// ---- filing a repair request (ChoiceTimeActivity) ----

	@Test
	public void aRequestWithTheCaptchaIsFiledAndListed() throws Exception {
		loggedIn("merchant1", "pass1");
		setPosition("北京市东城区王府井大街1号");
		MyZentebexActivity mine = Robolectric.buildActivity(MyZentebexActivity.class).setup().get();
		mine.findViewById(R.id.btn_upload).performClick();
		ChoiceTimeActivity form = next(mine, ChoiceTimeActivity.class);
		ImageView captcha = (ImageView) form.findViewById(R.id.img_yanzhengma);
		// Waits for the geocoded address, the first captcha and the stored agent number.
		waitUntil(() -> text(form, R.id.et_my_address).equals("北京市东城区王府井大街1号") && captcha.getDrawable() != null
				&& "A1001".equals(prefs().getString("MAP_LOGIN_AGENTS_NUMBER", null)));
		// Kept to detect when a new captcha image replaces it.
		Object first = captcha.getDrawable();
		type(form, R.id.et_input_repair_leixing, "洗碗机");
		type(form, R.id.et_chanpin_discraption, "不出水");
		type(form, R.id.et_chenghu, "周女士");
		type(form, R.id.et_phone_num, "13912345678");
		// A newer captcha comes in after the fields are typed; its code is read for the form's
		// current random.
		waitUntil(() -> captcha.getDrawable() != first);
		String code = captchaCode(form);
		// Number of stored requests before the rejected attempt.
		int before = Data.list("repairs", "repairs").length();

		// Any code but the right one: 4321 if the real one is 1234, else 1234.
		type(form, R.id.et_yanzhengma, code.equals("1234") ? "4321" : "1234");
		form.findViewById(R.id.btn_surebaoxiu).performClick();
		waitUntil(() -> ShadowToast.showedToast("验证码错误"));
		// A wrong captcha files nothing.
		assertEquals(before, Data.list("repairs", "repairs").length());

		type(form, R.id.et_yanzhengma, code);
		form.findViewById(R.id.btn_surebaoxiu).performClick();
		// A successful filing opens the request list.
		MyZentebexActivity listed = next(form, MyZentebexActivity.class);
		assertTrue(ShadowToast.showedToast("报修提交成功！"));
		ListView list = (ListView) listed.findViewById(R.id.lv_my_zentebex);
		waitUntil(() -> rows(list) == 10);
		// The new request, 513, heads the list with the typed product, address and name.
		assertEquals("513|洗碗机|北京市东城区王府井大街1号|周女士",
				rowTexts(list, 0, R.id.txt_repair_id_bx, R.id.txt_product_bx, R.id.txt_address_al_bx, R.id.txt_people_al_bx));
		// The filing carries the agent number stored by the form.
		assertEquals("merchant1|13912345678|A1001", lastRequest("agents_number"));
	}

	@Test
	public void theChosenTimeIsFiledAndTheTypedAddressOutlastsLaterFixesUntilTheFormCloses() throws Exception {
		loggedIn("merchant1", "pass1");
		setPosition("北京市东城区王府井大街1号");
		ActivityController<ChoiceTimeActivity> c = Robolectric.buildActivity(ChoiceTimeActivity.class).setup();
		ChoiceTimeActivity form = c.get();
		ImageView captcha = (ImageView) form.findViewById(R.id.img_yanzhengma);
		// Waits for a geocoded address and the first captcha.
		waitUntil(() -> text(form, R.id.et_my_address).length() > 0 && captcha.getDrawable() != null);
		Object first = captcha.getDrawable();
		// The typed address replaces the geocoded one.
		fill(form, "13912345678");
		// After 61 s another location update arrives, yet the typed address stays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61)); // the next fix
		assertEquals("北京市东城区东单北大街2号", text(form, R.id.et_my_address));
		form.findViewById(R.id.ed_choicetime).performClick();
		// Confirms the time dialog with its wheels unchanged.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tv_sure).performClick();
		waitUntil(() -> captcha.getDrawable() != first);
		type(form, R.id.et_yanzhengma, captchaCode(form));
		form.findViewById(R.id.btn_surebaoxiu).performClick();
		next(form, MyZentebexActivity.class);
		// The filed reserve value is "预约时间" followed by the shown date text.
		assertEquals("merchant1|13912345678|预约时间" + text(form, R.id.tv_date), lastRequest("reserve"));
		c.destroy();
		// Destroying the form stops its location client.
		assertFalse(form.mLocationClient.isStarted());
	}

	@Test
	public void aGuestIsSentToLogInAndFilesWithTheCaptchaForANewPhone() throws Exception {
		ChoiceTimeActivity form = openForm();
		// Without a saved login the form starts the login screen.
		assertEquals(MainActivity.class.getName(), nextIntent(form).getComponent().getClassName());
		// The code row stays hidden until a phone is typed.
		assertEquals(View.GONE, form.findViewById(R.id.ll_yanzhengma).getVisibility());
		ImageView captcha = (ImageView) form.findViewById(R.id.img_yanzhengma);
		fill(form, "13912345678");
		waitUntil(() -> captcha.getDrawable() != null && form.findViewById(R.id.ll_yanzhengma).getVisibility() == View.VISIBLE);
		// A phone unknown to the server gets the image captcha and no SMS button.
		assertEquals(View.GONE, form.findViewById(R.id.btn_yanzhengma).getVisibility());
		type(form, R.id.et_yanzhengma, captchaCode(form));
		form.findViewById(R.id.btn_surebaoxiu).performClick();
		next(form, MyZentebexActivity.class);
		// A guest files under user name "wxs".
		assertEquals("wxs|13912345678|空调", lastRequest("product_name"));
	}

	@Test
	public void aGuestWithAKnownPhoneFilesWithTheSmsCode() throws Exception {
		ChoiceTimeActivity form = openForm();
		assertEquals(MainActivity.class.getName(), nextIntent(form).getComponent().getClassName());
		fill(form, "13800000001");
		// For a known phone the form asks for an SMS code instead.
		waitUntil(() -> ShadowToast.showedToast("手机号码已存在,请点击获取验证码"));
		// The image captcha is hidden for a known phone.
		assertEquals(View.GONE, form.findViewById(R.id.img_yanzhengma).getVisibility());
		form.findViewById(R.id.btn_yanzhengma).performClick();
		waitUntil(() -> PlatformServer.smsCode("13800000001") != null && ShadowToast.showedToast("正在发送短信验证"));
		type(form, R.id.et_yanzhengma, PlatformServer.smsCode("13800000001"));
		form.findViewById(R.id.btn_surebaoxiu).performClick();
		next(form, MyZentebexActivity.class);
		assertEquals("wxs|13800000001|空调", lastRequest("product_name"));
		// Ends the form's SMS countdown so it stops posting into later tests.
		endCountdown(form);
	}

	@Test
	public void eachEmptyRequiredFieldShowsItsMessage() {
		loggedIn("merchant1", "pass1");
		ChoiceTimeActivity form = openForm();
		// Each step: expected toast, field id as text, value to type; the order matches the order
		// the form checks fields.
		String[][] steps = { { "产品名称不能为空", "" + R.id.et_input_repair_leixing, "空调" },
				{ "故障描述不能为空", "" + R.id.et_chanpin_discraption, "不制冷" },
				{ "联系方式不能为空", "" + R.id.et_phone_num, "13912345678" },
				{ "报修地址不能为空", "" + R.id.et_my_address, "北京市东城区1号" } };
		for (String[] step : steps) {
			// Submitting with the field still empty shows its message, then the field is filled
			// before the next step.
			form.findViewById(R.id.btn_surebaoxiu).performClick();
			assertEquals(step[0], ShadowToast.getTextOfLatestToast());
			type(form, Integer.parseInt(step[1]), step[2]);
		}
	}

	@Test
	public void theThreeWheelsSetTheShownTime() {
		loggedIn("merchant1", "pass1");
		ChoiceTimeActivity form = openForm();
		form.findViewById(R.id.ed_choicetime).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		WheelView day = (WheelView) dialog.findViewById(R.id.day), hour = (WheelView) dialog.findViewById(R.id.hour),
				minute = (WheelView) dialog.findViewById(R.id.mimute);
		// tapWheel places taps by the wheel's height, so the dialog must be laid out first.
		waitUntil(() -> day.getHeight() > 0);
		tapWheel(day, 1);
		tapWheel(hour, 2);
		// Minute taps two and then one below centre must end at 3分, matching the expected text.
		tapWheel(minute, 2);
		tapWheel(minute, 1);
		dialog.findViewById(R.id.tv_sure).performClick();
		assertEquals("后天  " + Common.getToDayTomorrowAfter(2, "MM月dd日") + "  2点3分", text(form, R.id.tv_date));
		assertEquals(View.VISIBLE, form.findViewById(R.id.layout_showtime).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.tv_when_repair).getVisibility());
		// Confirming also closes the dialog.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void aCroppedPhotoShowsInTheGridOpensAndCanBeRemoved() throws Exception {
		loggedIn("merchant1", "pass1");
		// The camera path is used only with external storage mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The shared static bitmap list is emptied so earlier tests' photos do not count.
		PhotoActivity.bitmap.clear();
		ChoiceTimeActivity form = openForm();
		GridView grid = (GridView) form.findViewById(R.id.noScrollgridview);
		assertEquals(View.GONE, form.findViewById(R.id.ly_picture).getVisibility());
		// The title's right button opens the camera.
		form.findViewById(R.id.ibtn_title_right).performClick();

		// the camera writes its picture, then the crop writes its result where the app reads it (FileUtils.SDPATH)
		Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 20-pixel PNG is written where the camera intent says to save.
		writePng(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(form).getNextStartedActivityForResult().intent;
		// The camera result starts a crop.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		String name = ((android.net.Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment();
		// The crop's output name under FileUtils.SDPATH is where the form reads the result.
		writePng(new File(FileUtils.SDPATH + name));
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, new Intent());
		assertEquals(View.VISIBLE, form.findViewById(R.id.ly_picture).getVisibility());
		// The grid holds the photo and one more cell.
		waitUntil(() -> grid.getChildCount() == 2);
		assertTrue(grid.getChildAt(1).getRight() <= grid.getWidth()); // both cells show
		assertEquals(1, PhotoActivity.bitmap.size());
		// The stored bitmap keeps the 20-pixel width of the written PNG.
		assertEquals(20, PhotoActivity.bitmap.get(0).getWidth());

		// the user has typed into a field (Robolectric keeps the focus it reports itself)
		shadowOf(form).setCurrentFocus(form.findViewById(R.id.et_input_repair_leixing));
		// Tapping the photo opens PhotoActivity showing it.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		PhotoActivity photo = next(form, PhotoActivity.class);
		assertEquals(20, ((ImageView) photo.findViewById(R.id.photo_image)).getDrawable().getIntrinsicWidth());

		grid.getChildAt(0).findViewById(R.id.item_grida_bt).performClick();
		// The photo's delete button leaves one cell.
		waitUntil(() -> grid.getChildCount() == 1);
		assertEquals(0, PhotoActivity.bitmap.size());
		// Both of the form's photo lists are empty again.
		assertEquals(0, form.bmp.size() + form.drr.size());
	}

	@Test
	public void backingOutOfTheCameraStartsNoCrop() {
		loggedIn("merchant1", "pass1");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ChoiceTimeActivity form = openForm();
		form.findViewById(R.id.ibtn_title_right).performClick();
		// Answers the camera with RESULT_CANCELED and no data.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// No crop is started, and no path is kept.
		assertNull(shadowOf(form).getNextStartedActivityForResult());
		assertEquals(0, form.drr.size());
	}

	// ---- helpers ----

	/** The tab home as MapActivity opens it with one of its bottom-bar buttons. */
	private static GatherActivity openTab(String user, String password, int button) {
		// Opens the map as after login and follows the bottom-bar button to GatherActivity.
		MapActivity map = openHome(user, password);
		map.findViewById(button).performClick();
		return next(map, GatherActivity.class);
	}

	/** The tab home's page at this position, as its pager keeps it. */
	@SuppressWarnings("unchecked")
	private static <T> T page(GatherActivity home, int position) {
		// FragmentPagerAdapter tags each page "android:switcher:" plus the pager id and the
		// position, so the page can be found by tag.
		return (T) home.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_gather + ":" + position);
	}

	private static ChoiceTimeActivity openForm() {
		// Opened with a plain intent, as a screen without login extras would open it.
		return Robolectric.buildActivity(ChoiceTimeActivity.class, new Intent(context(), ChoiceTimeActivity.class)).setup().get();
	}

	/** user_name|phone|key of the request the stand-in stored last. */
	private static String lastRequest(String key) throws Exception {
		JSONArray all = Data.list("repairs", "repairs");
		// The last element is the most recently stored request.
		JSONObject r = all.getJSONObject(all.length() - 1);
		return r.getString("user_name") + "|" + r.getString("phone") + "|" + r.getString(key);
	}

	/** The code of the captcha the stand-in drew for this form's random (other forms' captchas may arrive too). */
	private static String captchaCode(ChoiceTimeActivity form) throws Exception {
		// The form's str_random value is the key of its code in Data's "captcha" object.
		return Data.get("captcha").getString(ReflectionHelpers.getField(form, "str_random"));
	}

	private static void setPosition(String address) {
		// Location permission is granted so the form can read the last known position.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.914);
		here.setLongitude(116.41);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		Address a = new Address(Locale.CHINA);
		a.setAddressLine(0, address);
		// The geocoder answers any position with this one address.
		shadowOf(LocationClient.getGeocoder(context())).setFromLocation(Collections.singletonList(a));
	}

	/** Fills the required fields of the form, the phone last. */
	private static void fill(Activity form, String phone) {
		// The phone is typed last, after the other required fields.
		type(form, R.id.et_input_repair_leixing, "空调");
		type(form, R.id.et_chanpin_discraption, "不制冷");
		type(form, R.id.et_my_address, "北京市东城区东单北大街2号");
		type(form, R.id.et_phone_num, phone);
	}

	private static String logRow(ListView list, int r) {
		return rowTexts(list, r, R.id.tv_change_time, R.id.tv_change_type, R.id.tv_user_money, R.id.tv_user_note);
	}

	private static String rankRow(ListView list, int r) {
		return rowTexts(list, r, R.id.int_tv_order, R.id.content_tv_order, R.id.jiedan_tv_order, R.id.chengjiao_tv_order);
	}

	/** Taps a tab or radio of the rankings and waits for its first row. */
	private static void rank(Activity home, ListView list, int button, String firstRow) {
		home.findViewById(button).performClick();
		waitUntil(() -> rows(list) > 0 && rankRow(list, 0).equals(firstRow));
	}

	/** Drags a finger down over the list by dy pixels and lifts it. */
	private static void drag(View v, int dy) {
		// A finger goes down at y 50 and moves in 20-pixel steps: for dy 400 that is 20 moves,
		// lifting at y 450.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		for (int y = 20; y <= dy; y += 20) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, 50 + y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + dy + 20, MotionEvent.ACTION_UP, 50, 50 + dy, 0));
	}

	/** Scrolls the list to its last row, as a fling that ends there. */
	private static void scrollToEnd(ListView list) {
		// Scrolls to the last own row; the header and footer rows are not counted.
		list.smoothScrollToPosition(rows(list) - 1);
	}

	/** Taps the wheel the given number of items below its centre. */
	private static void tapWheel(WheelView wheel, int below) {
		// Treats the wheel as five items tall: height 250 gives centre 125, and below 2 taps at
		// 125 + 2 × 50 = 225.
		float y = wheel.getHeight() / 2f + below * wheel.getHeight() / 5f;
		long t = SystemClock.uptimeMillis();
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		// Down and up 50 ms apart at the same point make a tap rather than a drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, y, 0));
	}

	private static void writePng(File f) throws Exception {
		// Creates the folder first, since the camera and crop paths may not exist yet.
		f.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		// A single opaque colour, so the file decodes to a plain 20 × 20 bitmap.
		b.eraseColor(0xFF3366CC);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
