/*
 * Robolectric tests that drive the older merchant screens: order history, pushed orders kept in
 * the local order_msg table, the account log, rankings, the password login, the tab home and
 * offline map downloads. Each test logs a merchant in through loggedIn, builds the activity with
 * the intent extras it reads, and then checks rows, dialogs, toasts and the intents the screen
 * starts. Server answers come from platform.Data. Some tests change that data partway through,
 * adding an order or a ranking entry, so that a later reload shows the change. Lists fill
 * asynchronously, so reads of rows first wait through waitUntil or laidOutRow.
 */
package zentebex.weixiushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.Data;
import platform.PlatformServer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

/** The older screens (started by the host with the extras they read) and the offline map. */
public class OldTest extends AppTestBase {

	// ---- order history (HistoryOrderActivity, WaitdoFragment, FinshFragment)

	@Test
	public void orderHistoryListsWaitingAndCompletedOrdersAndARowOpensTheSignedDetail() throws Exception {
		// The history screen loads both the waiting and the completed list as it starts, and each
		// list fills on its own schedule.
		HistoryOrderActivity history = openHistory();
		ListView wait = (ListView) history.findViewById(R.id.xListView_w);
		ListView done = (ListView) history.findViewById(R.id.xListView_f);
		// The expected fields are those of the first entry of old_orders/merchant1_wait, which is
		// the data the waiting list is served from.
		View w = laidOutRow(wait, 0);
		assertEquals("3001", text(w, R.id.txt_repair_id));
		assertEquals("空调", text(w, R.id.txt_product));
		assertEquals("不制冷", text(w, R.id.txt_fault_detail));
		assertEquals("北京市东城区东四北大街12号", text(w, R.id.txt_address));
		assertEquals(2, wait.getAdapter().getCount());
		// A completed row shows the material name and price, the second payment, the rate and the
		// keti amount of order 2901.
		View d = laidOutRow(done, 0);
		assertEquals("2901", text(d, R.id.txt_repair_id));
		assertEquals("温控器", text(d, R.id.txt_cailiao_name));
		assertEquals("45.00", text(d, R.id.txt_cailiao));
		assertEquals("30.00", text(d, R.id.txt_second_payment));
		assertEquals("5", text(d, R.id.txt_rate));
		assertEquals("68.00", text(d, R.id.txt_keti));
		assertEquals(2, done.getAdapter().getCount());
		// Waits for the latest dialog, the load's progress, to close, so the page switch and item
		// clicks below act on lists that have finished loading.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		// The completed-orders button moves the pager to its second page, index 1.
		history.findViewById(R.id.btn_completed_order).performClick();
		assertEquals(1, ((ViewPager) history.findViewById(R.id.history_viewpager)).getCurrentItem());
		// Position 1 of the completed list is order 2902. Rows of both lists open WebActivity with
		// a signed detail URL.
		shadowOf(done).performItemClick(1);
		assertSignedDetail(nextIntent(history), "2902");
		shadowOf(wait).performItemClick(0);
		assertSignedDetail(nextIntent(history), "3001");
	}

	@Test
	public void theWaitingListLoadsAgainWhenItComesToRestAtItsEnd() throws Exception {
		HistoryOrderActivity history = openHistory();
		ListView wait = (ListView) history.findViewById(R.id.xListView_w);
		// Waits until the second row is laid out, so the whole first page is on screen before the
		// fling.
		laidOutRow(wait, 1);
		// The array is changed in place, so the screen's next request returns three waiting orders
		// instead of two.
		JSONArray waiting = Data.list("old_orders", "merchant1_wait");
		// The new order is built from the first one's JSON text, so changing its id to 3003 leaves
		// order 3001 as it was.
		waiting.put(new JSONObject(waiting.getJSONObject(0).toString()).put("id", "3003"));
		// The fling leaves the list at rest at its end, which makes the screen load again.
		// waitUntil then sees the third row.
		wait.fling(2000);
		waitUntil(() -> wait.getAdapter().getCount() == 3);
	}

	/**
	 * Logs merchant1 in and starts the history screen with the host, user and password extras it
	 * reads. setup() takes the activity through create, start and resume.
	 */
	private static HistoryOrderActivity openHistory() {
		loggedIn("merchant1", "pass1");
		Intent intent = new Intent(context(), HistoryOrderActivity.class).putExtra("str_url", "www.repair-service.example")
				.putExtra("str_user_name", "merchant1").putExtra("str_password", "pass1");
		return Robolectric.buildActivity(HistoryOrderActivity.class, intent).setup().get();
	}

	/**
	 * Checks that a row click started WebActivity with a detail URL signed for merchant1, and that
	 * this URL serves the order's page.
	 */
	private static void assertSignedDetail(Intent web, String id) throws Exception {
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// Group 1 is the ten-digit time, group 2 the signature and group 3 the order id.
		Matcher m = Pattern.compile("http://www\\.repair-service\\.example/mindex\\.php/Repair/push_wx_detail/from/android"
				+ "/time/(\\d{10})/username/merchant1/sign/(\\w+)/id/(\\d+)").matcher(web.getStringExtra("str_url"));
		assertTrue(web.getStringExtra("str_url"), m.matches());
		// The signature is recomputed from the user, the password and the time in the URL, so a
		// URL signed with any other password fails here.
		assertEquals(PlatformServer.sign("merchant1", "pass1", m.group(1)), m.group(2));
		assertEquals(id, m.group(3));
		// The page fetched from the matched URL must name the order as 订单号： followed by the id.
		assertTrue(pageText(m.group()).contains("订单号：" + id));
	}

	// ---- pushed orders: CmdActivity stores them, History_listActivity lists them

	@Test
	public void pushedOrderHistoryOffersRecentOrdersRejectsThemAndListsTheRejected() {
		loggedIn("merchant1", "pass1");
		// CmdActivity is started so that the pushes below are received and written to order_msg.
		Robolectric.buildActivity(CmdActivity.class).setup();
		push(501, "空调", "不制冷");
		push(502, "冰箱", "漏水");
		// A separate connection to the app's database, used to watch the stored pushes and to age
		// one of them.
		SQLiteDatabase db = new WeiXiuShangDbHelper(context()).getWritableDatabase();
		// Both pushes arrive asynchronously. The test goes on only once two rows exist.
		waitUntil(() -> DatabaseUtils.queryNumEntries(db, "order_msg") == 2);
		// 502 was pushed eleven minutes ago
		db.execSQL("update order_msg set add_time = add_time - ? where repair_id = ?", new Object[] { 660000, 502 });

		// The pushed history reads order_msg, so it lists 501 and 502.
		History_listActivity history = openPushedHistory();
		ListView will = (ListView) history.findViewById(R.id.lv_history_will);
		// Row 0 is the fresh push 501 and row 1 is 502, aged past its pickup time.
		View fresh = laidOutRow(will, 0), old = laidOutRow(will, 1);
		assertEquals("501", text(fresh, R.id.tv_repair_id));
		// A fresh order shows its action area and hides both status buttons.
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.linear_visible).getVisibility());
		assertEquals(View.GONE, fresh.findViewById(R.id.btn_miss).getVisibility());
		assertEquals(View.GONE, fresh.findViewById(R.id.btn_return).getVisibility());
		assertEquals("502", text(old, R.id.tv_repair_id));
		assertEquals(View.GONE, old.findViewById(R.id.linear_visible).getVisibility());
		assertEquals("已错过", text(old, R.id.btn_miss));

		// The accept button passes the order id and the stored credentials as the id, u and p
		// extras.
		fresh.findViewById(R.id.btn_shifu_jiedan).performClick();
		Intent jiedan = nextIntent(history);
		assertEquals(JieDanActivity.class.getName(), jiedan.getComponent().getClassName());
		assertEquals("501", jiedan.getStringExtra("id"));
		assertEquals("merchant1", jiedan.getStringExtra("u"));
		assertEquals("pass1", jiedan.getStringExtra("p"));

		// Rejecting asks for confirmation first. The positive button confirms.
		fresh.findViewById(R.id.btn_no).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要拒绝这个单子？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the confirmation's handling finishes before the row text is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("已拒单", text(fresh, R.id.btn_miss));

		// This radio button switches to the list of handled orders.
		history.findViewById(R.id.rb_chuli_ed).performClick();
		ListView handled = (ListView) history.findViewById(R.id.lv_history_already);
		// The handled list shows the rejected 501 with its product and the 已拒单 mark.
		View rejected = laidOutRow(handled, 0);
		assertEquals(1, handled.getAdapter().getCount());
		assertEquals("空调", text(rejected, R.id.tv_chanpin_leixing));
		assertEquals("已拒单", text(rejected, R.id.zhipai_or_judan));
		// the rejection is stored: a new visit lists only 502 as pending
		ListView again = (ListView) openPushedHistory().findViewById(R.id.lv_history_will);
		assertEquals("502", text(laidOutRow(again, 0), R.id.tv_repair_id));
		assertEquals(1, again.getAdapter().getCount());
	}

	/**
	 * Builds a push body with a fixed address and customer, an empty remark and the given product
	 * and fault, and sends it through pushOrder as this repair id.
	 */
	private static void push(int repairId, String product, String fault) {
		String body = "{\"address\":\"北京市朝阳区\",\"remark\":\"\",\"fault_detail\":\"" + fault + "\",\"product_name\":\"" + product
				+ "\",\"real_name\":\"赵先生\"}";
		pushOrder(repairId, body);
	}

	/**
	 * Starts the pushed-order history with is_forwarding and parent_id both "0".
	 */
	private static History_listActivity openPushedHistory() {
		Intent intent = new Intent(context(), History_listActivity.class).putExtra("is_forwarding", "0").putExtra("parent_id", "0");
		return Robolectric.buildActivity(History_listActivity.class, intent).setup().get();
	}

	// ---- older account and ranking screens

	@Test
	public void olderAccountScreenShowsTheBalanceAndPagesTheLog() {
		AccountActivity account = openAccount("merchant1", "pass1");
		ListView log = (ListView) account.findViewById(R.id.xListView);
		// The first page of the log has ten rows.
		waitUntil(() -> rows(log) == 10);
		assertEquals("可用余额：1280.50", text(account, R.id.tv_balance));
		// The tv_account_log view stays hidden while the log has entries.
		assertEquals(View.GONE, account.findViewById(R.id.tv_account_log).getVisibility());
		// rowTexts joins the row's note and amount with a bar: a platform fee of -20.00.
		assertEquals("平台服务费|-20.00", rowTexts(log, 0, R.id.tv_user_note, R.id.tv_user_money));
		// 查看更多 appends the next page; a refresh starts again at the first
		row(log, log.getAdapter().getCount() - 1).performClick();
		// The second page appends four rows, so the count goes from 10 to 14.
		waitUntil(() -> rows(log) == 14);
		// onRefresh is called directly, as a pull-to-refresh would, and the list drops back to the
		// first page's ten rows.
		account.onRefresh();
		waitUntil(() -> rows(log) == 10);
	}

	@Test
	public void olderAccountScreenWithAWrongStoredPasswordSaysThereIsNoData() {
		// The stored password does not match, so the log request yields nothing: a toast appears
		// and no adapter is ever set on the list.
		AccountActivity account = openAccount("merchant1", "wrong");
		waitUntil(() -> "没有更多数据了！".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(((ListView) account.findViewById(R.id.xListView)).getAdapter());
	}

	/**
	 * Logs the user in with these credentials and passes the same user and password, with a host,
	 * as extras.
	 */
	private static AccountActivity openAccount(String user, String password) {
		loggedIn(user, password);
		Intent intent = new Intent(context(), AccountActivity.class).putExtra("str_url", "www.service-portal.example")
				.putExtra("str_user_name", user).putExtra("str_password", password);
		return Robolectric.buildActivity(AccountActivity.class, intent).setup().get();
	}

	@Test
	public void olderRankingScreenShowsTheWeekRankingsAndTheOwnRank() {
		loggedIn("merchant1", "pass1");
		OrderByActivity rank = Robolectric.buildActivity(OrderByActivity.class).setup().get();
		ListView byCount = (ListView) rank.findViewById(R.id.listview_week_jiedan);
		// Waits for both the week list and the merchant's own place, since they arrive separately.
		waitUntil(() -> rows(byCount) == 3 && text(rank, R.id.tv_self_all_chengjiaoshu_mingci).equals("1"));
		assertEquals("1|张记家电维修|3", rankRow(byCount, 0));
		assertEquals("3|钱记家电服务|1", rankRow(byCount, 2));
		// The merchant's own line shows its company name and its amount, 300.00.
		assertEquals("张记家电维修|300.00", text(rank, R.id.tv_self_all_chengjiaoshu_name) + "|" + text(rank, R.id.tv_self_all_chengjiaoshu_chengjiaojin));
		// Switching to the amount ranking makes its own list visible and loads it.
		rank.findViewById(R.id.chengjiaojin_order_week).performClick();
		ListView byAmount = (ListView) rank.findViewById(R.id.listview_week_chengjiaojin);
		assertEquals(View.VISIBLE, byAmount.getVisibility());
		waitUntil(() -> rows(byAmount) == 3);
		// Ranked by amount, 赵氏 with 2 orders leads and 张记 with 3 orders comes second.
		assertEquals("1|赵氏空调维修|2", rankRow(byAmount, 0));
		assertEquals("2|张记家电维修|3", rankRow(byAmount, 1));
	}

	@Test
	public void olderRankingListsKeepTheirOwnRowsAndTheWeekTabReloadsTheCheckedRanking() throws Exception {
		loggedIn("merchant1", "pass1");
		OrderByActivity rank = Robolectric.buildActivity(OrderByActivity.class).setup().get();
		ListView weekCount = (ListView) rank.findViewById(R.id.listview_week_jiedan);
		ListView monthCount = (ListView) rank.findViewById(R.id.listview_month_jiedan);
		ListView weekAmount = (ListView) rank.findViewById(R.id.listview_week_chengjiaojin);
		waitUntil(() -> rows(weekCount) == 3);
		// The month button fills its own list, four rows, while the week list keeps its three
		// rows.
		rank.findViewById(R.id.btn_month_order).performClick();
		waitUntil(() -> rows(monthCount) == 4);
		assertEquals("1|张记家电维修|3", rankRow(weekCount, 0));
		assertEquals("1|李氏电脑维修|4", rankRow(monthCount, 0));

		// the week amount ranking, then the week tab again after a company did a new order
		rank.findViewById(R.id.btn_week_order).performClick();
		rank.findViewById(R.id.chengjiaojin_order_week).performClick();
		waitUntil(() -> rows(weekAmount) == 3);
		// Adds a done order of 5000.00 one day ago for WX1004. That is 钱记, who was third with 1
		// order and now leads the amount ranking with 2.
		Data.get("rankings").getJSONArray("done").put(new JSONObject("{company_number: 'WX1004', amount: '5000.00', days_ago: 1}"));
		// Pressing the week tab again reloads the ranking that is checked, the amount one, rather
		// than the count ranking.
		rank.findViewById(R.id.btn_week_order).performClick();
		waitUntil(() -> rankRow(weekAmount, 0).equals("1|钱记家电服务|2"));
		// The amount list stays visible after the reload.
		assertEquals(View.VISIBLE, weekAmount.getVisibility());
	}

	/** Place|company|orders as a row of a ranking shows them. */
	private static String rankRow(ListView list, int r) {
		// Reads the place, company and order-count fields of one row, joined with bars.
		return rowTexts(list, r, R.id.int_tv_order, R.id.content_tv_order, R.id.jiedan_tv_order);
	}

	// ---- older login screen (password login, binding a phone)

	@Test
	public void olderLoginScreenLogsInWithThePasswordAndOpensTheHomeScreen() {
		MainActivity2015_03_26 login = Robolectric.buildActivity(MainActivity2015_03_26.class).setup().get();
		// submit fills the user name and password fields and presses the login button.
		submit(login, "merchant1", "pass1");
		// next returns the activity the login screen started, which must be MapActivity.
		MapActivity home = next(login, MapActivity.class);
		assertEquals("merchant1", home.getIntent().getStringExtra("str_user_name"));
		assertEquals("pass1", home.getIntent().getStringExtra("str_password"));
		// The login passes is_forwarding as "0" to the home screen.
		assertEquals("0", home.getIntent().getStringExtra("is_forwarding"));
		// A successful login stores the user name under MAP_LOGIN_USERNAME.
		assertEquals("merchant1", prefs().getString("MAP_LOGIN_USERNAME", ""));
	}

	@Test
	public void olderLoginScreenRefusesAWrongPasswordAndAsksAUserWithoutPhoneToBindOne() {
		MainActivity2015_03_26 login = Robolectric.buildActivity(MainActivity2015_03_26.class).setup().get();
		submit(login, "merchant1", "wrong");
		// A wrong password yields a dialog titled 消息提示.
		assertEquals("消息提示", shadowOf(messageDialog()).getTitle().toString());
		// Clears the recorded dialogs, so messageDialog cannot return the first login's dialog.
		ShadowAlertDialog.reset();
		// merchant3's credentials are right, but the account has no bound phone.
		submit(login, "merchant3", "pass3");
		AlertDialog dialog = messageDialog();
		assertEquals("请绑定手机号", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming the request reveals the phone field.
		assertEquals(View.VISIBLE, login.findViewById(R.id.et_phone).getVisibility());
		// No screen is started until a phone is bound.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** The message dialog that the screen shows next (not its progress dialog). */
	private static AlertDialog messageDialog() {
		// A one-element array lets the lambda keep the dialog it last saw.
		AlertDialog[] d = new AlertDialog[1];
		// ProgressDialog is a subclass of AlertDialog, so it is skipped and the wait goes on until
		// a message dialog is the latest one.
		waitUntil(() -> (d[0] = ShadowAlertDialog.getLatestAlertDialog()) != null && !(d[0] instanceof ProgressDialog));
		return d[0];
	}

	private static void submit(Activity login, String user, String password) {
		// type enters text into the field with this id.
		type(login, R.id.user_name, user);
		type(login, R.id.password, password);
		login.findViewById(R.id.login).performClick();
	}

	// ---- older tab home (weixiushang/GatherActivity)

	@Test
	public void olderTabHomeOpensThePageItIsAskedForAndItsPinnedButtonsSwitchPagesOrOpenTheMap() {
		loggedIn("merchant1", "pass1");
		// The index of each extra is the pager page it must open: mdd opens 0, kefu opens 1 and
		// order opens 2.
		String[] what = { "mdd", "kefu", "order" };
		for (int page = 0; page < 3; page++) {
			Intent intent = new Intent(context(), GatherActivity.class).putExtra("what", what[page]);
			assertEquals(page, pager(Robolectric.buildActivity(GatherActivity.class, intent).setup().get()).getCurrentItem());
		}
		GatherActivity home = Robolectric.buildActivity(GatherActivity.class,
				new Intent(context(), GatherActivity.class).putExtra("what", "mdd")).setup().get();
		// Pairs of button id and expected page, clicked in this order on one tab home.
		int[][] clicks = { { R.id.btn_open_msg_view, 1 }, { R.id.btn_order_map, 2 }, { R.id.btn_money_map, 2 }, { R.id.btn_mydingdan_map, 0 } };
		for (int[] c : clicks) {
			home.findViewById(c[0]).performClick();
			assertEquals(c[1], pager(home).getCurrentItem());
		}
		// The settings button leaves the tabs and starts MapActivity.
		home.findViewById(R.id.btn_setting_map).performClick();
		assertEquals(MapActivity.class.getName(), nextIntent(home).getComponent().getClassName());
	}

	/**
	 * The tab home's pager, whose current item is the page shown.
	 */
	private static ViewPager pager(Activity a) {
		return (ViewPager) a.findViewById(R.id.vp_gather);
	}

	// ---- offline map downloads (MapOfflineActivity)

	@Test
	public void offlineMapDownloadsACityWithProgressPausesAndResumesIt() {
		MapOfflineActivity offline = Robolectric.buildActivity(MapOfflineActivity.class).setup().get();
		ListView cities = (ListView) offline.findViewById(R.id.id_offline_map_lv);
		// Six cities, with 北京市 first and not yet downloaded.
		assertEquals(6, cities.getAdapter().getCount());
		assertEquals("北京市", text(laidOutRow(cities, 0), R.id.id_cityname));
		assertEquals("未下载", cityStatus(cities, 0));

		// Tapping a city that is not downloaded starts its download. It is waiting at first, at
		// 0%.
		shadowOf(cities).performItemClick(0);
		assertEquals("开始下载 北京市 离线地图", ShadowToast.getTextOfLatestToast());
		assertEquals("0%等待下载", cityStatus(cities, 0));
		// The download reports 25% progress asynchronously.
		waitUntil(() -> "25%正在下载".equals(cityStatus(cities, 0)));
		// a downloading city keeps its state when the city list is rebuilt: one tap pauses it
		offline.findViewById(R.id.clButton1).performClick();
		// The second tap, on the rebuilt list, pauses the download.
		shadowOf(cities).performItemClick(0);
		assertEquals("暂停下载 北京市 离线地图", ShadowToast.getTextOfLatestToast());
		// Advances the main looper two seconds so the pause is reported before the status is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("25%已暂停", cityStatus(cities, 0));

		// the rebuilt city list shows the paused city as waiting; a tap resumes it
		offline.findViewById(R.id.clButton1).performClick();
		// The list is looked up again because the button rebuilt it.
		ListView rebuilt = (ListView) offline.findViewById(R.id.id_offline_map_lv);
		assertEquals("25%等待下载", cityStatus(rebuilt, 0));
		shadowOf(rebuilt).performItemClick(0);
		assertEquals("开始下载 北京市 离线地图", ShadowToast.getTextOfLatestToast());
		// After resuming, the download runs to completion.
		waitUntil(() -> "已下载".equals(cityStatus(rebuilt, 0)));
		// A downloaded city's row is disabled, while the other cities stay tappable.
		assertFalse(rebuilt.getAdapter().isEnabled(0));
		assertTrue(rebuilt.getAdapter().isEnabled(1));
	}

	@Test
	public void offlineMapLocalListPausesStartsUpdatesAndRemovesADownload() {
		MapOfflineActivity offline = Robolectric.buildActivity(MapOfflineActivity.class).setup().get();
		ListView cities = (ListView) offline.findViewById(R.id.id_offline_map_lv);
		// Position 1 is 上海市.
		shadowOf(cities).performItemClick(1);
		waitUntil(() -> "25%正在下载".equals(cityStatus(cities, 1)));

		// The local button shows the list of downloads in place of the city list. Pressing it
		// again refreshes that list.
		Button local = (Button) offline.findViewById(R.id.localButton1);
		local.performClick();
		assertEquals(View.VISIBLE, offline.findViewById(R.id.localmap_layout).getVisibility());
		assertEquals(View.GONE, offline.findViewById(R.id.citylist_layout).getVisibility());
		ListView downloads = (ListView) offline.findViewById(R.id.localmaplist);
		View r = row(downloads, 0);
		assertEquals("上海市", text(r, R.id.title));
		// The download row shows the same 25% as the city list.
		assertEquals("25%", text(r, R.id.ratio));
		r.findViewById(R.id.pause).performClick();
		assertEquals("暂停 上海市 离线地图", ShadowToast.getTextOfLatestToast());
		// Two seconds of looper time let the pause settle before the list is refreshed. The ratio
		// stays at 25%.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		local.performClick();
		assertEquals("25%", text(row(downloads, 0), R.id.ratio));

		row(downloads, 0).findViewById(R.id.start).performClick();
		assertEquals("开始 上海市 离线地图", ShadowToast.getTextOfLatestToast());
		// 600 ms of looper time let the resumed download move from 25% to 50%.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		local.performClick();
		assertEquals("50%", text(row(downloads, 0), R.id.ratio));

		// Removing empties the downloads list asynchronously.
		row(downloads, 0).findViewById(R.id.remove).performClick();
		assertEquals("删除 上海市 离线地图", ShadowToast.getTextOfLatestToast());
		waitUntil(() -> downloads.getAdapter().getCount() == 0);
		// Back on the city list, the removed city reads 未下载 again.
		offline.findViewById(R.id.clButton1).performClick();
		assertEquals("未下载", cityStatus(cities, 1));
		// a removed city starts again on its next tap
		shadowOf(cities).performItemClick(1);
		assertEquals("开始下载 上海市 离线地图", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Reads the progress text of a city row, percent and state together, such as 25%正在下载.
	 */
	private static String cityStatus(ListView cities, int i) {
		return text(row(cities, i), R.id.id_progress);
	}

	// ---- helpers

	/** The laid-out row view at this position, waiting for the list to lay it out. */
	private static View laidOutRow(ListView list, int i) {
		// Rows appear only after the list lays out, so this waits until the list has more children
		// than the position.
		waitUntil(() -> list.getChildCount() > i);
		View v = list.getChildAt(i);
		assertNotNull(v);
		return v;
	}
}
