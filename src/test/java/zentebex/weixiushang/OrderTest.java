/*
 * Robolectric tests for the order flow: tab home navigation, the my-orders hub, pushed orders kept
 * in order_msg, the accept screen, the order detail and its pricing screens, the accepted-order
 * and pool lists with filters, paging and a map, and the schedule's day strip. Tests change
 * platform order data through order and addOrder before or while a screen loads, then wait with
 * await until a list, text or visibility reaches its expected value. Started intents are checked
 * for their target class and extras, with assertDetail covering the detail intent that many
 * screens start. scrolledToEnd and draggedWhileLoading fake user gestures: the first calls the
 * scroll callbacks directly, the second cancels the loading dialog and dispatches a drag.
 */
package zentebex.weixiushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import platform.Data;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.jauker.widget.BadgeView;

import zentebex.util.NoScrollViewPager;
import zentebex.view.HorizontalListView;
import zentebex.weixiushang.fragment.GatherActivity;
import zentebex.weixiushang.fragment.KefuActivity;
import zentebex.weixiushang.fragment.MyDingdanActivity;
import zentebex.weixiushang.mydingdan.AlreadyAcc;
import zentebex.weixiushang.mydingdan.InfoWayActivity;
import zentebex.weixiushang.mydingdan.RepairRoomAcc;

public class OrderTest extends AppTestBase {

	@Test
	public void theBottomBarOpensTheTabHomeOnTheAskedPageAndItsTabsSwitchPages() throws Exception {
		MapActivity home = openHome("merchant1", "pass1");
		// The money button of the home bar opens the tab home on page 2.
		home.findViewById(R.id.btn_money_map).performClick();
		GatherActivity tabs = next(home, GatherActivity.class);
		NoScrollViewPager pager = tabs.findViewById(R.id.vp_gather);
		assertEquals(2, pager.getCurrentItem());
		tabs.findViewById(R.id.btn_mydingdan_map).performClick();
		assertEquals(0, pager.getCurrentItem());
		// Waits for the order list of page 0 to exist before the next tab is pressed.
		waitUntil(() -> tabs.findViewById(R.id.lv_repair_list) != null);
		tabs.findViewById(R.id.btn_order_map).performClick();
		assertEquals(1, pager.getCurrentItem());
		// The message button starts KefuActivity instead of switching pages.
		tabs.findViewById(R.id.btn_open_msg_view).performClick();
		assertEquals(KefuActivity.class.getName(), nextIntent(tabs).getComponent().getClassName());
		tabs.findViewById(R.id.btn_setting_map).performClick();
		Intent map = nextIntent(tabs);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		// the 地图 tab returns to the one home screen instead of stacking a second one
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, tabs.getPackageManager().getActivityInfo(map.getComponent(), 0).launchMode);
	}

	@Test
	public void theHomeScreenOpensMyOrdersWhoseEntriesOpenTheirScreens() {
		MapActivity home = openHome("merchant1", "pass1");
		assertEquals("我的订单", text(home, R.id.tv_mydingdan_map));
		home.findViewById(R.id.tv_mydingdan_map).performClick();
		MyDingdanActivity hub = next(home, MyDingdanActivity.class);
		// Entries and screens are parallel: each entry must start the screen at the same index.
		int[] entries = { R.id.tv_will_md, R.id.tv_already_md, R.id.tv_upload_md, R.id.tv_parking_md };
		List<Class<? extends Activity>> screens = Arrays.asList(WeijiedanActivity.class, AlreadyAcc.class, MyZentebexActivity.class, RepairRoomAcc.class);
		for (int i = 0; i < entries.length; i++) {
			hub.findViewById(entries[i]).performClick();
			next(hub, screens.get(i));
		}
	}

	@Test
	public void pushedOrdersOfThisUserAreListedAndPickUpOpensTheAcceptScreen() throws Exception {
		MapActivity home = openHome("merchant1", "pass1");
		// Pushes order 1015 to merchant1.
		push("1015");
		ContentValues other = new ContentValues(); // pushed while merchant2 was logged in
		other.put("repair_id", "1016");
		other.put("user_name", "merchant2");
		other.put("status", 0);
		// try-with-resources closes the connection once the foreign row is inserted.
		try (SQLiteDatabase db = new WeiXiuShangDbHelper(context()).getWritableDatabase()) {
			db.insert("order_msg", null, other);
		}
		// Only merchant1's push counts, so the counter reads 1 although order_msg holds two rows.
		await("未接订单：1", () -> text(home, R.id.tv_weijiedingdan));
		home.findViewById(R.id.tv_weijiedingdan).performClick();
		WeijiedanActivity pushed = next(home, WeijiedanActivity.class);
		ListView list = pushed.findViewById(R.id.lv_no_accept);
		assertEquals(Arrays.asList("1015"), column(list, R.id.txt_repair_id));
		View row = row(list, 0);
		assertEquals("外机异响", text(row, R.id.txt_guzhang));
		// The time column shows a full date and time, yyyy-MM-dd HH:mm:ss.
		assertTrue(text(row, R.id.txt_time_al).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		row.findViewById(R.id.tv_pickup).performClick();
		Intent accept = nextIntent(pushed);
		assertEquals(JieDanActivity.class.getName(), accept.getComponent().getClassName());
		assertEquals(Arrays.asList("1015", "merchant1", "pass1"),
				Arrays.asList(accept.getStringExtra("id"), accept.getStringExtra("u"), accept.getStringExtra("p")));
	}

	@Test
	public void acceptingAnOrderShowsItsPhotosAssignsItAndOpensItsDetail() throws Exception {
		openHome("merchant1", "pass1");
		push("1015");
		// Waits until the push has been stored before the accept screen opens.
		await(1L, () -> pushedRows("1015"));
		JieDanActivity accept = openAccept("1015");
		await(View.VISIBLE, () -> accept.findViewById(R.id.lay_orderinfo).getVisibility());
		assertEquals("北京市朝阳区三里屯路19号", text(accept, R.id.tv_repairaddress));
		assertEquals("韩先生", text(accept, R.id.tv_baoxiuer_name));
		// Reservation dates in the data are relative to today, here tomorrow at 09:30.
		assertEquals(LocalDate.now().plusDays(1) + " 09:30", text(accept, R.id.tv_willrepairtime));
		ImageView photo = accept.findViewById(R.id.iv_guzhang1), photo2 = accept.findViewById(R.id.iv_guzhang2);
		// Order 1015 has two fault photos, so the third image stays hidden.
		waitUntil(() -> photo.getDrawable() != null && photo2.getDrawable() != null);
		assertEquals(View.GONE, accept.findViewById(R.id.iv_guzhang3).getVisibility());
		photo.performClick();
		ImageShowActivity big = next(accept, ImageShowActivity.class);
		// The photo opens the viewer with the image URL of the upload.
		assertEquals("http://www.repair-platform.example/Uploads/repair/1015_1.png", big.getIntent().getStringExtra("guzhang_img"));
		waitUntil(() -> ((ImageView) big.findViewById(R.id.iv_shower)).getDrawable() != null);

		// Accepting assigns the order to merchant1, deletes its pushed row, opens its detail and
		// finishes the accept screen.
		accept.findViewById(R.id.btn_submit).performClick();
		Intent detail = nextIntent(accept);
		assertDetail(detail, "1015", "WX150015");
		assertEquals("merchant1", order("1015").getString("user_name"));
		assertEquals(0, pushedRows("1015"));
		assertTrue(accept.isFinishing());
	}

	@Test
	public void theAcceptScreenRefusesOrdersOthersTookAndForwardsOwnOnesToTheirDetail() throws Exception {
		loggedIn("merchant1", "pass1");
		// Order 1013 already belongs to another merchant, so the screen shows the error and no
		// order info.
		JieDanActivity taken = openAccept("1013");
		await("该订单已被其他维修商接走", () -> text(taken, R.id.tv_error_info));
		assertEquals(View.GONE, taken.findViewById(R.id.lay_orderinfo).getVisibility());

		JieDanActivity open = openAccept("1016");
		await(View.VISIBLE, () -> open.findViewById(R.id.lay_orderinfo).getVisibility());
		order("1016").put("user_name", "merchant2"); // another merchant was quicker
		// The assignment is checked again on submit: the order keeps merchant2, and no screen
		// starts.
		open.findViewById(R.id.btn_submit).performClick();
		await("该订单已被其他维修商接走", ShadowToast::getTextOfLatestToast);
		assertNull(shadowOf(open).getNextStartedActivity());
		assertEquals("merchant2", order("1016").getString("user_name"));

		// Order 1001 is already merchant1's, so the accept screen goes straight to its detail and
		// finishes.
		JieDanActivity mine = openAccept("1001");
		assertDetail(nextIntent(mine), "1001", "WX150001");
		assertTrue(mine.isFinishing());
	}

	@Test
	public void theOrderDetailShowsTheOrderOpensBothPricingScreensAndShowsTheReturnedTotal() {
		Intent intent = new Intent(context(), OrderDwActivity.class).putExtra("repair_id", "1001")
				.putExtra("order_id", "WX150001").putExtra("user_name", "merchant1").putExtra("password", "pass1");
		OrderDwActivity detail = Robolectric.buildActivity(OrderDwActivity.class, intent).setup().get();
		await(View.VISIBLE, () -> detail.findViewById(R.id.lay_orderinfo).getVisibility());
		assertEquals("空调", text(detail, R.id.tv_procude));
		assertEquals(LocalDate.now().plusDays(1) + " 14:00", text(detail, R.id.tv_willrepairtime));
		detail.findViewById(R.id.btn_pricesum).performClick();
		Intent sum = nextIntent(detail);
		assertEquals(PriceSumActivity.class.getName(), sum.getComponent().getClassName());
		// The sum screen receives the repair id, product, fault, fault_id and is_know_fault of
		// order 1001.
		assertEquals(Arrays.asList("1001", "空调", "不制冷", "12", "1"), Arrays.asList(sum.getStringExtra("repair_id"),
				sum.getStringExtra("name"), sum.getStringExtra("guzhang"), sum.getStringExtra("fault_id"), sum.getStringExtra("is_know_fault")));
		// the total that a confirmed price returns (PriceTest confirms one) shows on the detail
		shadowOf(detail).receiveResult(sum, 0, new Intent().putExtra("allpricetotal", "560 元"));
		assertEquals("560 元", text(detail, R.id.tv_pricetotal));
		detail.findViewById(R.id.btn_pricesub).performClick();
		Intent sub = nextIntent(detail);
		assertEquals(PriceSubActivity.class.getName(), sub.getComponent().getClassName());
		// The sub screen receives the repair id, the user as u and the password.
		assertEquals(Arrays.asList("1001", "merchant1", "pass1"),
				Arrays.asList(sub.getStringExtra("repair_id"), sub.getStringExtra("u"), sub.getStringExtra("password")));
	}

	@Test
	public void acceptedOrdersAreListedByFilterAndARowOpensItsDetail() {
		loggedIn("merchant1", "pass1");
		AlreadyAcc acc = Robolectric.buildActivity(AlreadyAcc.class).setup().get();
		ListView list = acc.findViewById(R.id.lv_list_md);
		// The default filter lists 1001, 1004, 1005, 1007 and 1009. Each filter click replaces the
		// list with its own first page.
		await(Arrays.asList("1001", "1004", "1005", "1007", "1009"), () -> column(list, R.id.txt_repair_id));
		acc.findViewById(R.id.all_list_item).performClick();
		await(Arrays.asList("1001", "1002", "1003", "1004", "1005"), () -> column(list, R.id.txt_repair_id));
		acc.findViewById(R.id.success_list_item).performClick();
		await(Arrays.asList("1002", "1006", "1011"), () -> column(list, R.id.txt_repair_id));
		acc.findViewById(R.id.fail_list_item).performClick();
		await(Arrays.asList("1003", "1008"), () -> column(list, R.id.txt_repair_id));
		assertEquals(Arrays.asList("已接单", "已取消"), column(list, R.id.tv_status_al));
		// The click goes through the list with position 1, so the row for 1008 opens its detail.
		list.performItemClick(row(list, 1), 1, 1);
		assertDetail(nextIntent(acc), "1008", "WX150008");
	}

	@Test
	public void aRowWithoutReservationShowsNoneAndTheListCanBeDraggedWhileANewFilterLoads() {
		loggedIn("merchant1", "pass1");
		AlreadyAcc acc = Robolectric.buildActivity(AlreadyAcc.class).setup().get();
		ListView list = acc.findViewById(R.id.lv_list_md);
		await(5, () -> rows(list)); // 1001 and 1005 have a reservation, 1004, 1007 and 1009 none
		// Rows without a reservation show "0" in the reservation field.
		assertEquals(Arrays.asList(LocalDate.now().plusDays(1) + " 14:00", "0", LocalDate.now().plusDays(2) + " 10:00", "0", "0"),
				column(list, R.id.txt_time_yuyue));
		acc.findViewById(R.id.success_list_item).performClick();
		// The loading dialog is cancelled and the list dragged before the success page arrives,
		// and that page must still replace the list.
		draggedWhileLoading(list);
		await(Arrays.asList("1002", "1006", "1011"), () -> column(list, R.id.txt_repair_id));
	}

	@Test
	public void thePoolShowsItsListAgainAfterAnEmptyResultAndCanBeDraggedWhileANewFilterLoads() throws Exception {
		// Gives every open order from 1015 to 1021 to merchant2, so the pool's default filter
		// returns nothing.
		for (int id = 1015; id <= 1021; id++)
			order(String.valueOf(id)).put("user_name", "merchant2"); // no open order left
		loggedIn("merchant1", "pass1");
		RepairRoomAcc room = Robolectric.buildActivity(RepairRoomAcc.class).setup().get();
		ListView pool = room.findViewById(R.id.lv_list_md);
		await(View.VISIBLE, () -> room.findViewById(R.id.tv_nothing).getVisibility());
		// The nocatch filter has five rows, so the list shows again and tv_nothing hides.
		room.findViewById(R.id.nocatch_list_item).performClick();
		await(5, () -> rows(pool));
		assertEquals(View.VISIBLE, pool.getVisibility());
		assertEquals(View.GONE, room.findViewById(R.id.tv_nothing).getVisibility());
		// The catch filter is empty again. Dragging during its load must still end with tv_nothing
		// shown.
		room.findViewById(R.id.catch_list_item).performClick();
		draggedWhileLoading(pool);
		await(View.VISIBLE, () -> room.findViewById(R.id.tv_nothing).getVisibility());
	}

	@Test
	public void theMapShowsAMarkerPerOrderWhoseWindowOpensTheDetailAndTheWay() {
		loggedIn("merchant1", "pass1");
		// The merchant's location is set as the last known GPS fix, and the distance to an order
		// is measured from it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.915);
		here.setLongitude(116.404);
		shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		AlreadyAcc acc = Robolectric.buildActivity(AlreadyAcc.class).setup().get();
		acc.findViewById(R.id.all_map).performClick();
		assertEquals(View.VISIBLE, acc.findViewById(R.id.lin_map_show).getVisibility());
		BaiduMap map = ((MapView) acc.findViewById(R.id.bmapView)).getMap();
		// One marker per listed order, in list order, each with an icon resource.
		await(Arrays.asList(R.drawable.i41, R.drawable.i46, R.drawable.i47, R.drawable.i41, R.drawable.i41), () -> icons(map));
		// The second marker belongs to order 1002.
		map.performMarkerClick(map.getMarkers().get(1));
		View window = map.getInfoWindow().getView();
		assertEquals("报修产品:洗衣机", text(window, R.id.tv_info_name));
		assertEquals("3399m", text(acc, R.id.tv_sum_add)); // from the merchant's own location
		window.findViewById(R.id.tv_info_xiangqing).performClick();
		assertDetail(nextIntent(acc), "1002", "WX150002");
		// The route button opens InfoWayActivity, which ends at the selected order's address.
		acc.findViewById(R.id.tv_dao).performClick();
		InfoWayActivity way = next(acc, InfoWayActivity.class);
		assertEquals("北京市东城区东直门内大街5号", text(way, R.id.tv_way_end));
		// The upload button starts ChoiceTimeActivity.
		acc.findViewById(R.id.btn_uploads).performClick();
		assertEquals(ChoiceTimeActivity.class.getName(), nextIntent(acc).getComponent().getClassName());
	}

	@Test
	public void thePoolListsOrdersByFilterWithTheirPickUpLabelAndARowOpensTheAcceptScreen() {
		loggedIn("merchant1", "pass1");
		RepairRoomAcc room = Robolectric.buildActivity(RepairRoomAcc.class).setup().get();
		ListView list = room.findViewById(R.id.lv_list_md);
		await(Arrays.asList("1015", "1016", "1017", "1018", "1019"), () -> column(list, R.id.txt_repair_id));
		// Every row of the default pool filter shows the pick-up label.
		assertEquals(Collections.nCopies(5, View.VISIBLE), shown(list, R.id.tv_pickup));
		// The house number of the address is shown as ** in the pool.
		assertEquals("北京市朝阳区三里屯路**号", column(list, R.id.txt_address_al).get(0));
		room.findViewById(R.id.nocatch_list_item).performClick();
		await(Arrays.asList("1013", "1001", "1002", "1003", "1014"), () -> column(list, R.id.txt_repair_id));
		// Rows of the nocatch filter show the no-pick-up label instead.
		assertEquals(Collections.nCopies(5, View.VISIBLE), shown(list, R.id.tv_nopickup));
		room.findViewById(R.id.all_list_item).performClick();
		await(Arrays.asList("1015", "1013", "1001", "1002", "1016"), () -> column(list, R.id.txt_repair_id));
		// Pool rows open the accept screen with the order id and the stored credentials.
		list.performItemClick(row(list, 0), 0, 0);
		Intent accept = nextIntent(room);
		assertEquals(JieDanActivity.class.getName(), accept.getComponent().getClassName());
		assertEquals(Arrays.asList("1015", "merchant1", "pass1"),
				Arrays.asList(accept.getStringExtra("id"), accept.getStringExtra("u"), accept.getStringExtra("p")));
	}

	@Test
	public void theNextPageKeepsTheChosenFilterInBothLists() {
		loggedIn("merchant1", "pass1");
		AlreadyAcc acc = Robolectric.buildActivity(AlreadyAcc.class).setup().get();
		ListView list = acc.findViewById(R.id.lv_list_md);
		await(5, () -> column(list, R.id.txt_repair_id).size());
		// The first end-of-list report loads the next page of the same filter, which goes from 5
		// to 7 rows.
		scrolledToEnd(acc, list);
		await(Arrays.asList("1001", "1004", "1005", "1007", "1009", "1010", "1012"), () -> column(list, R.id.txt_repair_id));
		// A second report at the end finds no more orders: a toast appears and the count stays 7.
		scrolledToEnd(acc, list);
		await("没有更多订单了", ShadowToast::getTextOfLatestToast);
		assertEquals(7, list.getAdapter().getCount());

		RepairRoomAcc room = Robolectric.buildActivity(RepairRoomAcc.class).setup().get();
		ListView pool = room.findViewById(R.id.lv_list_md);
		await(5, () -> column(pool, R.id.txt_repair_id).size());
		scrolledToEnd(room, pool);
		await(Arrays.asList("1015", "1016", "1017", "1018", "1019", "1020", "1021"), () -> column(pool, R.id.txt_repair_id));
		// The pool's second page keeps the pick-up filter, so all 7 rows show the pick-up label.
		assertEquals(Collections.nCopies(7, View.VISIBLE), shown(pool, R.id.tv_pickup));
	}

	@Test
	public void theSchedulePageShowsTheMonthsCountsAndTodaysOrdersOnListAndMap() {
		// The "ding" item opens the schedule page.
		GatherActivity tabs = openTabs("merchant1", "pass1", "ding");
		HorizontalListView days = tabs.findViewById(R.id.listView);
		// Today's badge counts merchant1's two orders of today.
		await("2", () -> badge(days, LocalDate.now().getDayOfMonth()));
		View today = days.getChildAt(LocalDate.now().getDayOfMonth() - 1); // the strip scrolls today's cell into view
		// Today's cell must lie within the strip's visible scroll range.
		waitUntil(() -> today.getLeft() >= days.getScrollX() && today.getRight() <= days.getScrollX() + days.getWidth());
		ListView list = tabs.findViewById(R.id.lv_repair_list);
		await(Arrays.asList("1001", "1002"), () -> column(list, R.id.tv_num_rc));
		assertEquals(Arrays.asList("待处理", "维修完成"), column(list, R.id.tv_status_rc));
		// Each row shows the order's time of day.
		assertEquals(Arrays.asList("09:30", "08:15"), column(list, R.id.tv_time_rc));
		MapView map = tabs.findViewById(R.id.bmapView);
		// The map already holds one marker per order of today while the list is shown.
		assertEquals(2, map.getMap().getMarkers().size());
		// The map button shows the map and hides tv_sys_msg. The list button hides the map again.
		tabs.findViewById(R.id.btn_map_schedule).performClick();
		assertEquals(View.VISIBLE, map.getVisibility());
		assertEquals(View.GONE, tabs.findViewById(R.id.tv_sys_msg).getVisibility());
		tabs.findViewById(R.id.btn_list_schedule).performClick();
		assertEquals(View.GONE, map.getVisibility());
		list.performItemClick(row(list, 0), 0, 0);
		assertDetail(nextIntent(tabs), "1001", "WX150001");
	}

	@Test
	public void everyDayOfTheMonthHasItsBadgeAndATappedDayShowsOnlyItsOrders() throws Exception {
		YearMonth month = YearMonth.now();
		// Three orders for merchant3: one on day 1 and two on the last day of this month, which is
		// day 30 in a 30-day month.
		addOrder("2001", month.atDay(1));
		addOrder("2002", month.atEndOfMonth());
		addOrder("2003", month.atEndOfMonth());
		GatherActivity tabs = openTabs("merchant3", "pass3", "ding");
		HorizontalListView days = tabs.findViewById(R.id.listView);
		ListView list = tabs.findViewById(R.id.lv_repair_list);
		await("2", () -> badge(days, month.lengthOfMonth()));
		assertEquals("1", badge(days, 1));
		// Waits for the first load to finish, with either a list or the empty layout, so the taps
		// do not race it.
		waitUntil(() -> list.getAdapter() != null || tabs.findViewById(R.id.lin_list_null).getVisibility() == View.VISIBLE);
		BaiduMap map = ((MapView) tabs.findViewById(R.id.bmapView)).getMap();
		// Tapping day 1 lists only 2001 and leaves a single marker on the map.
		tap(days, 1);
		await(Arrays.asList("2001"), () -> column(list, R.id.tv_num_rc));
		assertEquals(1, map.getMarkers().size());
		tap(days, month.lengthOfMonth());
		await(Arrays.asList("2002", "2003"), () -> column(list, R.id.tv_num_rc));
		assertEquals(2, map.getMarkers().size());
	}

	// ---- helpers ----

	/** The stand-in's order (live: a change stays until the next reset). */
	private static JSONObject order(String id) throws Exception {
		// Returns the live JSONObject from the orders array, so a put on it changes what later
		// requests see.
		JSONArray a = Data.list("orders", "orders");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("id").equals(id)) return a.getJSONObject(i);
		// An unknown id fails the test at once, rather than yielding null.
		throw new AssertionError("no order " + id);
	}

	/** A copy of order 1004 for merchant3, added on that day. */
	private static void addOrder(String id, LocalDate day) throws Exception {
		// The copy is made through its JSON text, so order 1004 stays unchanged. LocalDate prints
		// as yyyy-MM-dd, followed here by 10:00:00.
		Data.list("orders", "orders").put(new JSONObject(order("1004").toString()).put("id", id)
				.put("user_name", "merchant3").put("add_time", day + " 10:00:00"));
	}

	/** The platform pushes this order of orders.json to the logged-in user. */
	private static void push(String id) throws Exception {
		JSONObject o = order(id);
		// The push body takes its fields from the order, with the order's special_requests sent as
		// remark.
		String body = new JSONObject().put("product_name", o.get("product_name")).put("fault_detail", o.get("fault_detail"))
				.put("address", o.get("address")).put("real_name", o.get("real_name")).put("remark", o.get("special_requests")).toString();
		pushOrder(Integer.parseInt(id), body);
	}

	/** The rows of order_msg (the pushed orders) for this order. */
	private static long pushedRows(String id) {
		// try-with-resources closes the connection after the count.
		try (SQLiteDatabase db = new WeiXiuShangDbHelper(context()).getReadableDatabase()) {
			return DatabaseUtils.queryNumEntries(db, "order_msg", "repair_id=?", new String[] { id });
		}
	}

	/** Opens the accept screen as a pushed row, the pool and the order history open it. */
	private static JieDanActivity openAccept(String id) {
		// Builds the intent with the same id, u and p extras as the pushed list, the pool and the
		// history use.
		Intent intent = new Intent(context(), JieDanActivity.class).putExtra("id", id).putExtra("u", "merchant1").putExtra("p", "pass1");
		return Robolectric.buildActivity(JieDanActivity.class, intent).setup().get();
	}

	private static void assertDetail(Intent detail, String repairId, String orderId) {
		assertEquals(OrderDwActivity.class.getName(), detail.getComponent().getClassName());
		// Detail intents carry the repair id, the order id and merchant1's credentials as
		// user_name and password.
		assertEquals(Arrays.asList(repairId, orderId, "merchant1", "pass1"), Arrays.asList(detail.getStringExtra("repair_id"),
				detail.getStringExtra("order_id"), detail.getStringExtra("user_name"), detail.getStringExtra("password")));
	}

	/** Opens the tab home as MapActivity's bottom bar does. */
	private static GatherActivity openTabs(String user, String password, String item) {
		// Logs the user in and passes the page to open as the item extra.
		loggedIn(user, password);
		return Robolectric.buildActivity(GatherActivity.class,
				new Intent(context(), GatherActivity.class).putExtra("item", item)).setup().get();
	}

	/** The list reports that it came to rest with its last row shown. */
	private static void scrolledToEnd(AbsListView.OnScrollListener screen, ListView list) {
		// Reporting first row 0 with n visible of n total tells the screen that its last row is
		// shown. The idle state that follows triggers the next page.
		int n = list.getAdapter().getCount();
		screen.onScroll(list, 0, n, n);
		screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The merchant backs out of the loading dialog and drags the list up before the new page arrives. */
	private static void draggedWhileLoading(ListView list) {
		// Cancels the latest dialog, the loading dialog of the new filter, before touching the
		// list.
		ShadowDialog.getLatestDialog().cancel();
		long t = SystemClock.uptimeMillis();
		// The drag starts at the middle, 10 px above the bottom. Ten moves of 30 px, 10 ms apart,
		// and the release at 110 ms take it 300 px up.
		int x = list.getWidth() / 2, y = list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 300, 0));
	}

	private static List<Integer> icons(BaiduMap map) {
		// Collects the icon resource of every marker, in the map's marker order.
		List<Integer> l = new ArrayList<>();
		for (Marker m : map.getMarkers())
			l.add(m.getIcon().getResourceId());
		return l;
	}

	/** Taps a day of the month in the day strip. */
	private static void tap(HorizontalListView days, int day) {
		// Day d of the month is position d - 1. The cell is built fresh by the adapter and not
		// taken from the laid-out children.
		days.performItemClick(days.getAdapter().getView(day - 1, null, days), day - 1, day - 1);
	}

	/** The count that the day strip's badge shows on a day of the month ("" when hidden). */
	private static String badge(HorizontalListView days, int day) {
		// Building the cell from the adapter lets a day be read even while it is scrolled out of
		// the strip.
		View cell = days.getAdapter().getView(day - 1, null, days);
		// The badge is a BadgeView beside tv_date in the same parent. The first visible one gives
		// the count.
		ViewGroup holder = (ViewGroup) cell.findViewById(R.id.tv_date).getParent();
		for (int i = 0; i < holder.getChildCount(); i++)
			if (holder.getChildAt(i) instanceof BadgeView && holder.getChildAt(i).getVisibility() == View.VISIBLE)
				return ((TextView) holder.getChildAt(i)).getText().toString();
		return "";
	}

	/** The visibility of one view of every row of a list. */
	private static List<Integer> shown(ListView list, int id) {
		// Each row is built by the adapter with no recycled view, so rows off screen are read too.
		List<Integer> l = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			l.add(list.getAdapter().getView(i, null, list).findViewById(id).getVisibility());
		return l;
	}

	/** Runs the looper until actual gives expected; else fails showing both. */
	private static <T> void await(T expected, Supplier<T> actual) {
		// When the wait times out, assertEquals reports the expected and actual values. If they
		// match by then, the original timeout error is thrown.
		try {
			waitUntil(() -> expected.equals(actual.get()));
		} catch (AssertionError e) {
			assertEquals(expected, actual.get());
			throw e;
		}
	}
}
