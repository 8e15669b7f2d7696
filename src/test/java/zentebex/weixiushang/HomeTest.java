/*
 * Drives the background services and home screens against the platform server. A test opens
 * MapActivity or CmdActivity with a saved login, starts LoginThreadService by hand, waits on the
 * main looper for the socket login, then pushes frames through HomeActions and checks replies,
 * notifications, the local database and the screens. Each service a test creates goes into a list
 * so the @After step can stop its thread, and the lazily opened database handle is closed there
 * too. Started-service intents come from Robolectric's queue, which started() drains, so a test
 * drains it before the step whose starts it counts.
 */
package zentebex.weixiushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import platform.HomeActions;
import platform.PlatformServer;
import zentebex.common.Common;
import zentebex.common.Config;
import zentebex.common.Msg;
import zentebex.weixiushang.fragment.KefuActivity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;

public class HomeTest extends AppTestBase {

	/**
	 * Each LoginThreadService or LiveThreadService a test creates; anything that is not a
	 * LoginThreadService is cast to LiveThreadService when the test ends.
	 */
	private final List<Object> services = new ArrayList<Object>();
	/**
	 * Opened on first use by db() and closed after the test; stays null when a test never touches
	 * the database.
	 */
	private SQLiteDatabase db;

	/**
	 * Stops each service's thread so it cannot keep posting into the next test; both classes have
	 * a stop_login method, so the cast only picks which one is called.
	 */
	@After
	public void endServiceThreads() {
		for (Object s : services) {
			if (s instanceof LoginThreadService) ((LoginThreadService) s).stop_login();
			else ((LiveThreadService) s).stop_login();
		}
		if (db != null) db.close();
	}

	@Test
	public void theLoginServiceLogsInSendsHeartbeatsAndQueuedChatRows() throws Exception {
		loggedIn("merchant1", "pass1");
		// Two rows are queued through Msg before any socket exists; after the login only the
		// first, with its different flags, is expected to go out as a 20006 frame.
		Msg msg = new Msg(null, db(), Config.STR_SEND_SOCKET_BROADCAST, "merchant1");
		msg.send_msg("师傅在吗", 0, 0, 1, "", "", 0);
		msg.send_msg("系统通知", 1, 1, 3, "", "", 0);
		MapActivity home = openHome("merchant1", "pass1");
		startLoginService();
		// The title becomes this text once the socket login succeeds; every later frame check
		// depends on this wait.
		waitUntil(() -> "通知：登录成功！".equals(home.getTitle().toString()));
		assertTrue(PlatformServer.isConnected("merchant1"));
		// Exactly one 20006 frame is expected, carrying the first queued row with to_user "0".
		waitUntil(() -> HomeActions.received(20006, "merchant1").size() == 1);
		JSONObject row = HomeActions.received(20006, "merchant1").get(0);
		assertEquals("师傅在吗", row.getString("msg"));
		assertEquals("0", row.getString("to_user"));
		// After the send no row is left for get_all_send_to_admin_msg(0, 1), so the queued row is
		// not sent again.
		assertEquals(0, msg.get_all_send_to_admin_msg(0, 1).length);
		// Waits up to 15 s for a 20008 frame; the next check shows that this later traffic did not
		// resend the chat row.
		assertNotNull(PlatformServer.waitForFrame(20008, 15000));
		assertEquals(1, HomeActions.received(20006, "merchant1").size());
		// the platform ends the connection (10003): the screen starts the login service again
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Drains the services started so far, so the following wait sees only starts caused by the
		// reset.
		started(app);
		PlatformServer.reset();
		// contains rather than equals: the wait ends as soon as one login-service start is seen,
		// whatever else was queued with it.
		waitUntil(() -> started(app).contains(".LoginThreadService"));
	}

	@Test
	public void aRejectedSocketLoginEndsTheSession() throws Exception {
		// The wrong password makes the server refuse the socket login.
		MapActivity home = openHome("merchant1", "wrong");
		startLoginService();
		waitUntil(home::isFinishing);
		assertEquals("通知：用户名或密码错误", home.getTitle().toString());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused login leaves the service-start flag at 2, the value the keep-alive test shows
		// to stop the tick receiver from restarting services.
		assertEquals(2, prefs().getInt(Config.STR_SERVICE_START, 0));
		assertFalse(PlatformServer.isConnected("merchant1"));
	}

	@Test
	public void theKeepAliveServiceAndReceiverRestartDeadServicesWhileTheSessionRuns() {
		ServiceController<LiveThreadService> live = Robolectric.buildService(LiveThreadService.class).create().startCommand(0, 1);
		services.add(live.get());
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Empties the queue so the next counts start from zero.
		started(app);
		prefs().edit().putInt(Config.STR_SERVICE_START, 2).commit();
		context().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		// With the flag at 2 a time tick starts nothing.
		assertEquals(0, started(app).size());
		prefs().edit().putInt(Config.STR_SERVICE_START, 1).commit();
		context().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		// With the flag at 1 a tick starts the login service first and then the keep-alive
		// service.
		assertEquals(Arrays.asList(".LoginThreadService", ".LiveThreadService"), started(app));
		// the keep-alive service dies: it restarts the login service and its LIVE_BROADCAST restarts itself
		live.destroy();
		shadowOf(Looper.getMainLooper()).idle();
		// The queue was drained at the previous check, so all three starts here follow from
		// destroying the keep-alive service.
		assertEquals(Arrays.asList(".LoginThreadService", ".LoginThreadService", ".LiveThreadService"), started(app));
	}

	@Test
	public void aSecondStartAddsNoReceiverAndADestroyedKeepAliveServiceEndsItsThread() throws Exception {
		loggedIn("merchant1", "pass1");
		// Started twice, like the login service below, to check that a second start registers no
		// second receiver.
		ServiceController<LiveThreadService> live = Robolectric.buildService(LiveThreadService.class).create().startCommand(0, 1).startCommand(0, 2);
		services.add(live.get());
		services.add(Robolectric.buildService(LoginThreadService.class).create().startCommand(0, 1).startCommand(0, 2).get());
		// For each action exactly one registered receiver must list it, counted over all receivers
		// the application holds.
		for (String action : new String[] { Intent.ACTION_TIME_TICK, Config.STR_IS_LIVE_MAP_SEND_BROADCAST, Config.STR_SEND_SOCKET_BROADCAST }) {
			int n = 0;
			for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
				n += w.getIntentFilter().hasAction(action) ? 1 : 0;
			}
			assertEquals(action, 1, n);
		}
		// The thread is read before destroy, because it is joined afterwards for at most 5 s and
		// must then have ended.
		Thread beat = ReflectionHelpers.getField(live.get(), "socket_thread");
		live.destroy();
		beat.join(5000);
		assertFalse(beat.isAlive());
	}

	@Test
	public void aNoticeOverThreeKilobytesIsReadWholeAndTheNextFrameStillArrives() throws Exception {
		MapActivity home = openHome("merchant1", "pass1");
		startLoginService();
		waitUntil(() -> "通知：登录成功！".equals(home.getTitle().toString()));
		// "服务费标准调整。" is 8 characters of 3 UTF-8 bytes each, so 150 copies make 3600 bytes, above 3
		// KB.
		HomeActions.pushNotice("merchant1", 10013, "74", "服务费标准调整。".repeat(150));
		HomeActions.pushNotice("merchant1", 10013, "75", "服务费标准调整");
		// Both notices must be answered; if the long frame were cut short, the rest of it would
		// garble the short one that follows.
		waitUntil(() -> HomeActions.received(20012, "merchant1").size() == 2);
		// Acks keep the push order: 74 first, then 75.
		assertEquals("74", HomeActions.received(20012, "merchant1").get(0).getString("msg_id"));
		assertEquals("75", HomeActions.received(20012, "merchant1").get(1).getString("msg_id"));
	}

	@Test
	public void commonParsesAnEmptyObjectAndCodesAChineseCharacterInGbk() {
		// An empty JSON object parses to a list that holds one empty map.
		assertEquals(Arrays.asList(new HashMap<Object, Object>()), new Common().execute("{}"));
		// 0xB0A1 is 45217; less 65536 that gives -20319, the GBK bytes of 啊 read as one signed
		// 16-bit value.
		assertEquals(-20319, new Common().getAscii('啊'));
	}

	@Test
	public void aPushedOrderIsAckedNotifiedAndCountedOnTheHomeScreen() throws Exception {
		MapActivity home = openHome("merchant1", "pass1");
		startLoginService();
		waitUntil(() -> "通知：登录成功！".equals(home.getTitle().toString()));
		// The counter starts at zero, since no order row exists yet.
		assertEquals("未接订单：0", text(home, R.id.tv_weijiedingdan));
		assertTrue(HomeActions.pushOrder("merchant1", 1015));
		// The pushed order raises the home screen's counter to 1.
		waitUntil(() -> "未接订单：1".equals(text(home, R.id.tv_weijiedingdan)));
		assertNotNull(PlatformServer.waitForFrame(20007, 5000));
		// The 20007 reply carries the id of the pushed order.
		assertEquals(1015, HomeActions.received(20007, "merchant1").get(0).getInt("id"));
		// The notification's id is the order's repair id, 1015.
		Notification n = shadowOf(notifications()).getNotification(1015);
		assertEquals("新订单通知！外机异响", n.tickerText.toString());
		// Tapping the notification reopens MapActivity.
		assertEquals(MapActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// Seven columns joined with '|' compare the stored order in one string; status 0 marks it
		// as not yet taken.
		assertEquals("北京市朝阳区三里屯路19号|外机异响|需带梯子|空调|韩先生|merchant1|0",
				DatabaseUtils.stringForQuery(db(), "SELECT adress||'|'||fault||'|'||msg||'|'||product||'|'||repair_name||'|'||user_name||'|'||status"
						+ " FROM order_msg WHERE repair_id=?", new String[] { "1015" }));
	}

	@Test
	public void noticesAreAckedAndStoredAsSystemMessagesAndAdminRepliesAsChat() throws Exception {
		MapActivity home = openHome("merchant1", "pass1");
		startLoginService();
		waitUntil(() -> "通知：登录成功！".equals(home.getTitle().toString()));
		HomeActions.pushNotice("merchant1", 10013, "72", "服务费标准调整");
		HomeActions.pushNotice("merchant1", 10012, "73", "请提供空调型号");
		// Waits for both acks and for two rows stored with to_user "1", one from each notice.
		waitUntil(() -> HomeActions.received(20012, "merchant1").size() == 2
				&& DatabaseUtils.queryNumEntries(db(), "msg", "to_user=?", new String[] { "1" }) == 2);
		assertEquals("72", HomeActions.received(20012, "merchant1").get(0).getString("msg_id"));
		assertEquals("73", HomeActions.received(20012, "merchant1").get(1).getString("msg_id"));
		// only 10013 is shown as a notification
		assertEquals("公司通知：服务费标准调整", shadowOf(notifications()).getNotification(0).tickerText.toString());
		SysMsgActivity list = Robolectric.buildActivity(SysMsgActivity.class).setup().get();
		ListView lv = list.findViewById(R.id.lv_sys_news);
		// The system message list holds only the 10013 notice.
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("服务费标准调整", ((ModMsg) lv.getAdapter().getItem(0)).getContent());
		// the chat lists the reply, not the notice
		ListView chat = Robolectric.buildActivity(KefuActivity.class).setup().get().findViewById(R.id.lv_msg_kefu);
		assertEquals(2, chat.getAdapter().getCount()); // its header and the reply
		assertEquals("请提供空调型号", ((ModMsg) chat.getAdapter().getItem(1)).getContent());
	}

	@Test
	public void easyModeListsThisUsersPushedOrdersOpensTheirPagesAndClears() throws Exception {
		// A merchant2 row that the clear menu must leave in place.
		ContentValues other = new ContentValues();
		other.put("repair_id", 4000);
		other.put("user_name", "merchant2");
		other.put("status", 0);
		db().insert("order_msg", null, other);
		loggedIn("merchant1", "pass1");
		// Opened with the same login extras the login screen passes when easy login is ticked.
		CmdActivity cmd = Robolectric.buildActivity(CmdActivity.class, new Intent(context(), CmdActivity.class)
				.putExtra("str_user_name", "merchant1").putExtra("str_password", "pass1")).setup().get();
		ListView list = cmd.findViewById(R.id.MyListView);
		assertEquals(1, list.getAdapter().getCount());
		startLoginService();
		waitUntil(() -> "通知：登录成功！".equals(cmd.getTitle().toString()));
		HomeActions.pushOrder("merchant1", 1017);
		// The pushed order adds a row to the open list.
		waitUntil(() -> list.getAdapter().getCount() == 2);
		Notification n = shadowOf(notifications()).getNotification(1017);
		// In this mode the notification reopens CmdActivity instead of the map.
		assertEquals(CmdActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// Row 1 is the order pushed above.
		shadowOf(list).performItemClick(1);
		WebActivity web = next(cmd, WebActivity.class);
		String url = web.getIntent().getStringExtra("str_url");
		// The first child of the content view is the web view, which must have loaded the URL from
		// the intent.
		assertEquals(url, shadowOf((WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0)).getLastLoadedUrl());
		assertTrue(pageText(url).contains("故障描述：不进水"));
		// With the sign segment replaced by 0 the server answers 签名错误, so the page URL carries a
		// sign the server checks.
		assertEquals("签名错误", pageText(url.replaceFirst("/sign/\\w+", "/sign/0")));

		// Clearing removes merchant1's rows from list and table while merchant2's row stays.
		shadowOf(cmd).clickMenuItem(R.id.action_clear_db);
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, DatabaseUtils.queryNumEntries(db(), "order_msg", "user_name=?", new String[] { "merchant1" }));
		assertEquals(1, DatabaseUtils.queryNumEntries(db(), "order_msg", null, null));
		shadowOf(cmd).clickMenuItem(R.id.action_about);
		AboutActivity about = next(cmd, AboutActivity.class);
		// The about screen's only child text shows the app name and version.
		assertEquals("维修商\n版本：1.0", ((TextView) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
	}

	@Test
	public void theHomeScreenShowsPositionBalanceUnacceptedOrdersAndOpensItsScreens() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.915);
		here.setLongitude(116.404);
		// Last known GPS position that the map is expected to centre on.
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The home screen must reset this flag to 0.
		prefs().edit().putInt(Config.STR_START_MODEL, 1).commit();
		// Of these four rows only the first two are merchant1's with status 0, hence "未接订单：2".
		order("merchant1", 0);
		order("merchant1", 0);
		order("merchant1", 1);
		order("merchant2", 0);
		MapActivity home = openHome("merchant1", "pass1");
		waitUntil(() -> "余额：1280.50元".equals(text(home, R.id.tv_yue_map)));
		MyLocationData at = ((MapView) home.findViewById(R.id.bmapView)).getMap().getLocationData();
		assertEquals(39.915, at.latitude, 1e-9);
		assertEquals(116.404, at.longitude, 1e-9);
		assertEquals("未接订单：2", text(home, R.id.tv_weijiedingdan));
		assertEquals(0, prefs().getInt(Config.STR_START_MODEL, 1));
		// Compared as sets, since only which services start is checked here, not their order.
		assertEquals(new HashSet<String>(Arrays.asList(".LoginThreadService", ".LiveThreadService")),
				new HashSet<String>(started(shadowOf(RuntimeEnvironment.getApplication()))));

		// Each bottom-bar button opens its screen with one string extra, checked by opens().
		opens(home, R.id.btn_mydingdan_map, zentebex.weixiushang.fragment.GatherActivity.class, "item", "ding");
		opens(home, R.id.btn_order_map, zentebex.weixiushang.fragment.GatherActivity.class, "item", "order");
		opens(home, R.id.btn_money_map, zentebex.weixiushang.fragment.GatherActivity.class, "item", "money");
		opens(home, R.id.btn_open_msg_view, zentebex.weixiushang.fragment.KefuActivity.class, "msg", "oncl");
		opens(home, R.id.btn_setting_map, JiedanSetting.class, null, null);
		opens(home, R.id.tv_weijiedingdan, WeijiedanActivity.class, "str_user_name", "merchant1");
	}

	/** Started as the system would. */
	private void startLoginService() throws Exception {
		// Built with an explicit intent so the service receives one, as on a system start; kept in
		// services for the @After step.
		services.add(Robolectric.buildService(LoginThreadService.class, new Intent(context(), LoginThreadService.class))
				.create().startCommand(0, 1).get());
	}

	/**
	 * Drains Robolectric's queue of started services and returns their short class names in start
	 * order; a second call returns only starts made since the first.
	 */
	private static List<String> started(ShadowApplication app) {
		List<String> started = new ArrayList<String>();
		for (Intent i; (i = app.getNextStartedService()) != null;) {
			started.add(i.getComponent().getShortClassName());
		}
		return started;
	}

	/**
	 * Clicks the view, waits for the next started screen and checks its class and, when extra is
	 * non-null, that string extra.
	 */
	private static void opens(Activity from, int id, Class<?> screen, String extra, String value) {
		from.findViewById(id).performClick();
		Intent i = nextIntent(from);
		assertEquals(screen.getName(), i.getComponent().getClassName());
		if (extra != null) {
			assertEquals(value, i.getStringExtra(extra));
		}
	}

	/**
	 * Only user_name and status are set; every other column keeps its table default.
	 */
	private void order(String user, int status) {
		ContentValues v = new ContentValues();
		v.put("user_name", user);
		v.put("status", status);
		db().insert("order_msg", null, v);
	}

	/**
	 * One writable handle per test, shared by all helpers.
	 */
	private SQLiteDatabase db() {
		if (db == null) db = new WeiXiuShangDbHelper(context()).getWritableDatabase();
		return db;
	}

	private static NotificationManager notifications() {
		return (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
