/*
 * Robolectric tests that drive the merchant app's chat, notice, news, feedback, settings, FAQ and
 * help screens. They check what each screen shows, what lands in the app's SQLite msg table and
 * which frames reach PlatformServer. A test that needs the socket calls openHome and then
 * startSocket, which runs the LoginThreadService start that the home screen queued and waits until
 * the server sees the user. The socketOn flag, set there, makes stopSocket reset the server after
 * that test and wait for the thread's 10003 broadcast. The frame, msgColumn and storedMsgs helpers
 * read results back from the server and the database.
 */
package zentebex.weixiushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import platform.Frame;
import platform.PlatformServer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;

import zentebex.app.adapter.MsgAdapter;
import zentebex.common.Config;
import zentebex.common.Msg;
import zentebex.common.MsgView;
import zentebex.weixiushang.fragment.KefuActivity;

public class MsgTest extends AppTestBase {
	/**
	 * Set only by startSocket, so stopSocket skips the reset and the wait in tests that never
	 * started the socket.
	 */
	private boolean socketOn;

	/** Starts the socket service as the system would on the home screen's startService, and waits for its login. */
	private void startSocket(String user) {
		// Started services are queued in order, so the loop skips the earlier ones; assertNotNull
		// fails the test if the queue runs out before LoginThreadService appears.
		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertNotNull(started);
		} while (!started.getComponent().getClassName().equals(LoginThreadService.class.getName()));
		Robolectric.buildService(LoginThreadService.class, started).create().startCommand(0, 1);
		// Set before the login wait, so the @After teardown still stops the thread if that wait
		// fails.
		socketOn = true;
		waitUntil(() -> PlatformServer.isConnected(user));
	}

	/** Ends the socket thread: the stand-in's reset tells it 10003. */
	@After
	public void stopSocket() {
		if (!socketOn) return;
		// An array, so the anonymous receiver can write to it; |= keeps it true once any 10003
		// arrives and ignores other broadcasts on the same action.
		boolean[] ended = { false };
		context().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				ended[0] |= i.getIntExtra("what", 0) == 10003;
			}
		}, new IntentFilter(Config.STR_MYBROADCAST));
		// The receiver is registered before the reset, so a broadcast sent in reaction to the
		// reset cannot be missed.
		PlatformServer.reset();
		waitUntil(() -> ended[0]);
	}

	private static JSONObject frame(int cmd) throws Exception {
		Frame[] f = { null };
		// Polls the server until a frame with this command is there; the array lets the lambda
		// hand the frame out.
		waitUntil(() -> (f[0] = PlatformServer.waitForFrame(cmd, 0)) != null);
		return new JSONObject(f[0].body);
	}

	private static KefuActivity openChat(MapActivity home) {
		home.findViewById(R.id.btn_open_msg_view).performClick();
		KefuActivity kefu = next(home, KefuActivity.class);
		// Each chat opening is expected to carry the extra "oncl" and to set KEFUACTIVITY_SURVIVAL
		// to "1"; the pull-to-top test shows it going back to "" on destroy.
		assertEquals("oncl", kefu.getIntent().getStringExtra("msg"));
		assertEquals("1", Config.KEFUACTIVITY_SURVIVAL);
		return kefu;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** One column of the msg rows that match, as the app stored them. */
	private static String[] msgColumn(String select, String where, String... args) {
		// Opens its own helper and closes both the cursor and the database before returning, so
		// repeated polling inside waitUntil holds nothing open.
		SQLiteDatabase db = new WeiXiuShangDbHelper(context()).getReadableDatabase();
		// The where text uses ? placeholders that are bound from args in order; zero matches gives
		// an empty array.
		Cursor c = db.rawQuery("SELECT " + select + " FROM msg WHERE " + where, args);
		String[] out = new String[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			// Only the first selected column is read, as a string, in the order the rows come
			// back.
			out[i] = c.getString(0);
		}
		c.close();
		db.close();
		return out;
	}

	private static int storedMsgs(String where, String... args) {
		return msgColumn("msg_id", where, args).length;
	}

	@Test
	public void aSentTextIsStoredGoesOutAs20006AndShowsOnTheRight() throws Exception {
		MapActivity home = openHome("merchant1", "pass1");
		startSocket("merchant1");
		KefuActivity kefu = openChat(home);
		ListView lv = list(kefu, R.id.lv_msg_kefu);
		kefu.findViewById(R.id.btn_send_kefu).performClick();
		// The list starts with one row, and a send with the box still empty adds nothing, so the
		// sent text becomes row 1.
		assertEquals(1, lv.getAdapter().getCount());
		type(kefu, R.id.et_msg_kefu, "空调不制冷，怎么报价？");
		kefu.findViewById(R.id.btn_send_kefu).performClick();

		View r = row(lv, 1);
		assertEquals(View.VISIBLE, r.findViewById(R.id.right_layout).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.left_layout).getVisibility());
		assertEquals("空调不制冷，怎么报价？", text(r, R.id.right_msg));
		assertEquals("", text(kefu, R.id.et_msg_kefu));
		// A chat line is stored with to_user "0" and msg_type "1".
		assertEquals(1, storedMsgs("user_name=? AND to_user=? AND msg_type=? AND msg=?", "merchant1", "0", "1", "空调不制冷，怎么报价？"));

		JSONObject out = frame(20006);
		assertEquals("空调不制冷，怎么报价？", out.getString("msg"));
		assertEquals("0", out.getString("to_user"));
		assertEquals("1", out.getString("msg_type"));
		// Counts over the whole table: once the frame has gone out, the single stored row turns
		// is_read to "1".
		waitUntil(() -> storedMsgs("is_read=?", "1") == 1);
	}

	@Test
	public void aPickedImageShowsOnTheRightAndOpensFullSize() throws Exception {
		MapActivity home = openHome("merchant1", "pass1");
		// No socket here: picking and showing an image works offline.
		KefuActivity kefu = openChat(home);
		File png = new File(context().getCacheDir(), "fault.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		kefu.findViewById(R.id.btn_img_kefu).performClick();
		Intent pick = shadowOf(kefu).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(kefu).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));

		// The picked image is stored as msg_type "2" together with its file path.
		assertEquals(1, storedMsgs("msg_type=? AND to_user=? AND img_path=?", "2", "0", png.getPath()));
		ListView lv = list(kefu, R.id.lv_msg_kefu);
		ImageView img = (ImageView) row(lv, 1).findViewById(R.id.right_img_msg);
		assertEquals(View.VISIBLE, img.getVisibility());
		// A width of 40 shows the bitmap was decoded from the picked file and not taken from a
		// placeholder.
		assertEquals(40, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		img.performClick();
		ImageShowActivity show = next(kefu, ImageShowActivity.class);
		assertEquals(png.getPath(), show.getIntent().getStringExtra("liaotian_tupian"));
	}

	@Test
	public void anAdminReplyPushedAs10012ShowsOnTheLeftAndIsKept() throws Exception {
		MapActivity home = openHome("merchant1", "pass1");
		startSocket("merchant1");
		KefuActivity kefu = openChat(home);
		ListView lv = list(kefu, R.id.lv_msg_kefu);
		// Pushes command 10012 to merchant1 with msg_id 71; true means the server delivered it.
		assertTrue(PlatformServer.push("merchant1", 10012, 0, "{\"msg_id\":\"71\",\"msg\":\"您好，请提供型号\"}"));
		waitUntil(() -> lv.getAdapter().getCount() == 2);
		View r = row(lv, 1);
		assertEquals(View.VISIBLE, r.findViewById(R.id.left_layout).getVisibility());
		assertEquals(View.GONE, r.findViewById(R.id.right_layout).getVisibility());
		assertEquals("您好，请提供型号", text(r, R.id.left_msg));
		// The app answers the push with a 20012 frame that carries the same msg_id.
		assertEquals("71", frame(20012).getString("msg_id"));

		// the home screen stored it, so the next opening lists it on the left
		kefu.finish();
		ListView again = list(openChat(home), R.id.lv_msg_kefu);
		assertEquals(2, again.getAdapter().getCount());
		assertEquals("您好，请提供型号", text(row(again, 1), R.id.left_msg));
		assertEquals(View.GONE, row(again, 1).findViewById(R.id.right_layout).getVisibility());
	}

	@Test
	public void pullingToTheTopLoadsTheOlderMessagesUpToFifty() {
		// earlier talk: 60 messages, the odd ones from the admin
		WeiXiuShangDbHelper helper = new WeiXiuShangDbHelper(context());
		// Builds the earlier talk straight into the database through Msg, before the home screen
		// opens.
		Msg msg = new Msg(helper, helper.getWritableDatabase(), Config.STR_SEND_SOCKET_BROADCAST, "merchant1");
		for (int i = 1; i <= 60; i++) {
			// i % 2 is 1 for odd i, so 消息1, 消息3 … are the admin's and even numbers are the
			// merchant's.
			msg.send_msg("消息" + i, i % 2, 0, 1, "", "0", 0);
		}
		MapActivity home = openHome("merchant1", "pass1");
		home.findViewById(R.id.btn_open_msg_view).performClick();
		// Built from the queued intent instead of next(...), so the test keeps the controller for
		// the lifecycle calls at its end.
		ActivityController<KefuActivity> chat = Robolectric.buildActivity(KefuActivity.class, nextIntent(home)).setup();
		KefuActivity kefu = chat.get();
		ListView lv = list(kefu, R.id.lv_msg_kefu);
		// 11 = the leading row plus the newest ten (消息51 to 消息60); 51 is odd, so it sits on the
		// left, and 60 is even, so it sits on the right.
		assertEquals(11, lv.getAdapter().getCount());
		assertEquals("消息51", text(row(lv, 1), R.id.left_msg));
		assertEquals("消息60", text(row(lv, 10), R.id.right_msg));
		assertEquals(View.VISIBLE, row(lv, 10).findViewById(R.id.right_layout).getVisibility());

		// The ListView itself is the scroll listener that does the loading.
		AbsListView.OnScrollListener pull = (AbsListView.OnScrollListener) lv;
		// Reports the first visible item as 0 and then goes idle, which is the pull to the top
		// that loads more.
		pull.onScroll(lv, 0, 5, lv.getAdapter().getCount());
		pull.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// 51 = the leading row plus 50 messages, 消息11 to 消息60, so the earliest ten stay unloaded.
		assertEquals(51, lv.getAdapter().getCount());
		assertEquals("消息11", text(row(lv, 1), R.id.left_msg));
		assertEquals("消息60", text(row(lv, 50), R.id.right_msg));
		assertEquals(View.GONE, kefu.findViewById(R.id.loading_msg).getVisibility());

		assertEquals("1", Config.KEFUACTIVITY_SURVIVAL);
		// Destroying the chat clears KEFUACTIVITY_SURVIVAL to "".
		chat.pause().stop().destroy();
		assertEquals("", Config.KEFUACTIVITY_SURVIVAL);
	}

	// ---- the chat's recording rows (MsgAdapter) and the animation view (MsgView)

	@Test
	public void aRecordingThatFailsToPrepareIsReleasedOnTheNextTap() {
		MsgAdapter adapter = new MsgAdapter(context(), R.layout.listitem_msg_right,
				Arrays.asList(new ModMsg("/sdcard/gone.amr", 3, 1, "0")));
		View yuyin = adapter.getView(0, null, null).findViewById(R.id.yuyin);
		yuyin.performClick();
		MediaPlayer first = ReflectionHelpers.getField(adapter, "mMediaPlayer");
		yuyin.performClick();
		// The second tap must release the first player, which leaves it in the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
	}

	@Test
	public void theAnimationDrawsAgainWhenItsSurfaceIsCreatedAgain() throws Exception {
		MsgView view = new MsgView(context(), null);
		SurfaceHolder holder = view.getHolder();
		view.surfaceCreated(holder);
		// Each surfaceCreated starts a drawing thread; the second one replaces this field.
		Thread first = ReflectionHelpers.getField(view, "myThread");
		view.surfaceDestroyed(holder);
		view.surfaceCreated(holder);
		view.surfaceDestroyed(holder);
		// Both joins return only if each thread stops after its surfaceDestroyed; otherwise the
		// test hangs.
		first.join();
		((Thread) ReflectionHelpers.getField(view, "myThread")).join();
	}

	@Test
	public void pushedNoticesAreListedWithTheirTimeAndOpenTheirText() throws Exception {
		MapActivity home = openHome("merchant1", "pass1");
		startSocket("merchant1");
		KefuActivity kefu = openChat(home);
		// A normal chat line is stored first, so the notice list must filter it out and show only
		// the pushed notice.
		type(kefu, R.id.et_msg_kefu, "这条不是通知");
		kefu.findViewById(R.id.btn_send_kefu).performClick();
		assertTrue(PlatformServer.push("merchant1", 10013, 0, "{\"msg_id\":\"5\",\"msg\":\"今晚22点系统维护\"}"));
		// A pushed 10013 is stored as msg_type "3" with to_user "1".
		waitUntil(() -> storedMsgs("msg_type=? AND to_user=?", "3", "1") == 1);

		SysMsgActivity sys = Robolectric.buildActivity(SysMsgActivity.class).setup().get();
		assertEquals("系统消息", text(sys, R.id.txt_title_bar));
		ListView lv = list(sys, R.id.lv_sys_news);
		assertEquals(1, lv.getAdapter().getCount());
		View r = row(lv, 0);
		assertEquals("系统消息", text(r, R.id.txt_type));
		assertEquals("今晚22点系统维护", text(r, R.id.txt_title));
		long added = Long.parseLong(msgColumn("add_time", "msg_type=?", "3")[0]);
		// The row's time is the stored add_time in milliseconds, formatted to the minute.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(added), text(r, R.id.txt_datetime));

		lv.performItemClick(r, 0, 0);
		SysNewsItemActivity item = next(sys, SysNewsItemActivity.class);
		assertEquals("今晚22点系统维护", text(item, R.id.sys_content));
	}

	@Test
	public void theNewsListsTheArticlesAndOpensTheirHtml() {
		loggedIn("merchant1", "pass1");
		DynamicActivity news = Robolectric.buildActivity(DynamicActivity.class).setup().get();
		ListView lv = list(news, R.id.lv_sys_news);
		// The articles load in the background, so the test waits until the adapter exists and
		// holds three rows.
		waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		View r = row(lv, 0);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(1765000000000L), text(r, R.id.txt_datetime));
		assertEquals("春节期间接单安排", text(r, R.id.txt_type));
		assertEquals("春节期间平台照常派单，请在接单设置中设置好工作日。", text(r, R.id.txt_title).trim());
		assertEquals("平台服务费调整通知", text(row(lv, 1), R.id.txt_type));

		lv.performItemClick(r, 0, 0);
		SysNewsItemActivity item = next(news, SysNewsItemActivity.class);
		// The item screen receives the article as HTML in "content2" and shows it as plain text,
		// so the <b> markup is not part of the shown text.
		assertTrue(item.getIntent().getStringExtra("content2").contains("<b>接单设置</b>"));
		assertEquals("春节期间平台照常派单，请在接单设置中设置好工作日。",
				text(item, R.id.sys_content).trim());
	}

	@Test
	public void feedbackNeedsBothFieldsAndReachesTheStandInAs20010() throws Exception {
		openHome("merchant1", "pass1");
		startSocket("merchant1");
		FeedbackActivity fb = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		type(fb, R.id.txt_question, "订单推送太慢");
		fb.findViewById(R.id.btn_submit).performClick();
		// Submitting with the contact field empty shows this alert and sends nothing.
		assertEquals("问题描述和联系方式都不能为空 , 请您重新输入！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		type(fb, R.id.txt_contact_way, " 13800000001 ");
		fb.findViewById(R.id.btn_submit).performClick();
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提交成功!", shadowOf(done).getTitle().toString());
		JSONObject out = frame(20010);
		assertEquals("订单推送太慢", out.getString("msg"));
		// The contact value is sent trimmed, without the spaces typed around it.
		assertEquals("13800000001", out.getString("contact_way"));
	}

	@Test
	public void settingsAreSavedRestoredAndReachTheStandInAs20005() throws Exception {
		MapActivity home = openHome("merchant1", "pass1");
		startSocket("merchant1");
		home.findViewById(R.id.btn_setting_map).performClick();
		JiedanSetting set = next(home, JiedanSetting.class);
		// Defaults before any saving: range 4, checked in, Sunday ticked, start time 8:30.
		assertTrue(((RadioButton) set.findViewById(R.id.rb_work_range4)).isChecked());
		assertTrue(((RadioButton) set.findViewById(R.id.rb_check_in)).isChecked());
		assertTrue(((CheckBox) set.findViewById(R.id.rb_sun)).isChecked());
		assertEquals("8:30", text(set, R.id.tv_start_time_show));

		((RadioButton) set.findViewById(R.id.rb_work_range2)).performClick();
		((RadioButton) set.findViewById(R.id.rb_check_out)).performClick();
		set.findViewById(R.id.rb_sun).performClick();
		set.findViewById(R.id.tv_start_time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(9, 5);
		picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
		// Minutes are not zero-padded: 9 h 5 min shows as "9:5".
		assertEquals("9:5", text(set, R.id.tv_start_time_show));
		set.findViewById(R.id.btn_setting_ok).performClick();
		assertTrue(set.isFinishing());

		// Range 2 is saved as distance "5", and days are saved as the strings "true" or "false".
		assertEquals("5", context().getSharedPreferences("USER_SETTING", 0).getString("USER_SETTING_DISTANCE", ""));
		assertEquals("false", context().getSharedPreferences("USER_SETTING", 0).getString("USER_SETTING_IS_sunday", ""));
		JSONObject out = frame(20005);
		assertEquals("5", out.getString("distance"));
		// Checked out is sent as is_work "0", and each day is sent as 工作 or 休息 instead of a
		// boolean.
		assertEquals("0", out.getString("is_work"));
		assertEquals("9:5", out.getString("time_start"));
		assertEquals("18:30", out.getString("time_end"));
		assertEquals("工作", out.getString("is_monday"));
		assertEquals("休息", out.getString("is_sunday"));

		// Reopening must restore every choice from the saved preferences, including the unchanged
		// Monday and end time.
		home.findViewById(R.id.btn_setting_map).performClick();
		JiedanSetting again = next(home, JiedanSetting.class);
		assertTrue(((RadioButton) again.findViewById(R.id.rb_work_range2)).isChecked());
		assertTrue(((RadioButton) again.findViewById(R.id.rb_check_out)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.rb_sun)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.rb_mon)).isChecked());
		assertEquals("9:5", text(again, R.id.tv_start_time_show));
		assertEquals("18:30", text(again, R.id.tv_end_time_show));
	}

	@Test
	public void theFaqHasItsTitleAndGoesBack() {
		FQA_Activity faq = Robolectric.buildActivity(FQA_Activity.class).setup().get();
		assertEquals("常见问题", text(faq, R.id.txt_title_bar));
		faq.findViewById(R.id.btn_title_bar_back).performClick();
		assertTrue(faq.isFinishing());
	}

	@Test
	public void helpShowsTheTextItsExtraNames() {
		// Each pair is the value of the "sss" extra and the start of the help text it should
		// choose.
		String[][] cases = { { "introduce", "报修一站通简介" }, { "line", "报修一站通报修流程" }, { "chengnuo", "入驻报修一站通平台的维修服务商家承诺" } };
		for (String[] c : cases) {
			HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class,
					new Intent(context(), HelpCenterActivity.class).putExtra("sss", c[0])).setup().get();
			// The extra's value is the failure message, so a failing case names itself.
			assertTrue(c[0], text(help, R.id.tv_show_help).startsWith(c[1]));
		}
	}
}
