/*
 * Robolectric tests that drive the price-calculation screen and the inspection-result screen
 * through their views, as a user would, and check the totals, toasts, activity results and the
 * records that end up in `Data`. `openPriceSum` and `openPriceSub` build each activity from the
 * intent extras it receives, and each test then taps and types into it. `openPartsDialog` and
 * `addPhoto` repeat multi-step flows: the parts dialog, and a photo passed through the camera's
 * result and then the crop's. `laidOutColumn` idles the main looper before reading list rows, so
 * the texts it reads reflect the latest quantities.
 */
package zentebex.weixiushang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import platform.Data;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

public class PriceTest extends AppTestBase {

	// ---- price calculation (PriceSumActivity) ----

	@Test
	public void anUnknownFaultListsTheCategoriesAndAPickedOneLoadsItsParts() {
		// A null fault id and null `is_know_fault` open the screen for an unknown fault, so it
		// loads fault categories instead of parts. 替换配件 stays unclickable until a fault with parts
		// has been picked.
		PriceSumActivity sum = openPriceSum("1001", null, null, false);
		ListView faults = sum.findViewById(R.id.lv_faultclass);
		waitUntil(() -> faults.getAdapter().getCount() == 3);
		assertFalse(sum.findViewById(R.id.tv_replace_peijian).isClickable());
		sum.findViewById(R.id.lay_orderfaultinfo).performClick();
		assertEquals(Arrays.asList("不制冷", "漏水", "有声音无图像"), laidOutColumn(faults, R.id.tv_fault)); // the empty category is left out

		faults.getChildAt(1).findViewById(R.id.lay_fault).performClick(); // a fault without default parts
		// Picking 漏水, which has no default parts, shows a toast and the hint text and leaves 替换配件
		// disabled.
		waitUntil(() -> "该故障暂无默认配件".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, sum.findViewById(R.id.tv_hintinfo).getVisibility());
		assertFalse(sum.findViewById(R.id.tv_replace_peijian).isClickable());

		// Picking 不制冷 loads its two default parts, 460 in all, and enables 替换配件.
		faults.getChildAt(0).findViewById(R.id.lay_fault).performClick();
		waitUntil(() -> text(sum, R.id.tv_sum_money).equals("460 元"));
		assertEquals("不制冷", text(sum, R.id.tv_procudefault));
		assertEquals(Arrays.asList("压缩机", "制冷剂"), laidOutColumn(sum.findViewById(R.id.lv_nopartscost), R.id.tv_partsname));
		assertTrue(sum.findViewById(R.id.tv_replace_peijian).isClickable());
	}

	@Test
	public void theFeesAndTheHoursMakeTheTotalAndHoursAreRequired() {
		// Fault 12 is a known fault, so the parts load at once. Pressing 确定 with the hours empty
		// is refused with a toast, and the screen stays open.
		PriceSumActivity sum = openPriceSum("1001", "12", "1", false);
		waitUntil(() -> text(sum, R.id.tv_sum_money).equals("460 元"));
		sum.findViewById(R.id.tv_pricesure).performClick();
		assertEquals("工时不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(sum.isFinishing());

		// The total is traced step by step. Parts 460 plus the 100 outside-urban visit give 560.
		// The two time options together add 200, giving 760. Three hours give a fee of 150, which
		// is 50 an hour, bringing the total to 910. `rb_nogo` then takes 100 off, leaving 810.
		sum.findViewById(R.id.lay_btnoutandinpay).performClick();
		sum.findViewById(R.id.rb_midandoutpay).performClick();
		assertEquals("市区外上门 100元", text(sum, R.id.tv_showoutin));
		assertEquals("560 元", text(sum, R.id.tv_total));
		sum.findViewById(R.id.rb_fivebetweenten).performClick();
		sum.findViewById(R.id.rb_atnight).performClick();
		assertEquals("760 元", text(sum, R.id.tv_total));
		type(sum, R.id.tv_sum_time, "3");
		assertEquals("150", text(sum, R.id.tv_sum_time_fee));
		assertEquals("910 元", text(sum, R.id.tv_total));
		sum.findViewById(R.id.rb_nogo).performClick();
		assertEquals("810 元", text(sum, R.id.tv_total));
	}

	@Test
	public void thePartsDialogChangesQuantitiesAndTheSubtotal() {
		PriceSumActivity sum = openPriceSum("1001", "12", "1", false);
		waitUntil(() -> text(sum, R.id.tv_sum_money).equals("460 元"));
		ListView rows = openPartsDialog(sum);
		// Row 0 costs 300 a unit: + takes it from 1 to 2 and the dialog total from 460 to 760. Row
		// 1 therefore holds 2 units at 80 each.
		rows.getChildAt(0).findViewById(R.id.tv_add).performClick();
		assertEquals("760元", text(ShadowDialog.getLatestDialog(), R.id.tv_dialogtotal));
		// Each pass lays the rows out again before pressing −, so the row's view shows the current
		// count. Row 1 goes 2 → 1 → 0, and the third press is refused. That leaves 2×300 + 0×80 =
		// 600.
		for (int i = 0; i < 3; i++) {
			laidOutColumn(rows, R.id.tv_number);
			rows.getChildAt(1).findViewById(R.id.tv_reduction).performClick();
		}
		assertEquals("不能选择负数 ", ShadowToast.getTextOfLatestToast()); // the third − at 0
		assertEquals(Arrays.asList("2", "0"), laidOutColumn(rows, R.id.tv_number));
		assertEquals("600元", text(ShadowDialog.getLatestDialog(), R.id.tv_dialogtotal));

		// 确定 closes the dialog and carries the dialog's quantities and subtotal back to the
		// screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("600 元", text(sum, R.id.tv_sum_money));
		assertEquals(Arrays.asList("600", "0"), laidOutColumn(sum.findViewById(R.id.lv_nopartscost), R.id.tv_subtotal));
	}

	@Test
	public void confirmingReturnsTheTotalAndSavesItAndTheConfirmedOrderShowsItReadOnly() {
		PriceSumActivity sum = openPriceSum("1001", "12", "1", false);
		waitUntil(() -> text(sum, R.id.tv_sum_money).equals("460 元"));
		// After + on row 0 the parts come to 760. Two hours add 100, and the two chosen fee
		// options make up the remaining 80 of the 940 total.
		openPartsDialog(sum).getChildAt(0).findViewById(R.id.tv_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		sum.findViewById(R.id.rb_midandinpay).performClick();
		sum.findViewById(R.id.rb_evening).performClick();
		type(sum, R.id.tv_sum_time, "2");
		sum.findViewById(R.id.tv_pricesure).performClick();
		assertTrue(sum.isFinishing());
		assertEquals(0, shadowOf(sum).getResultCode()); // OrderDwActivity takes the total whatever the code
		assertEquals("940 元", shadowOf(sum).getResultIntent().getStringExtra("allpricetotal"));
		waitUntil(() -> "报价已保存，总计 940 元".equals(ShadowToast.getTextOfLatestToast()));

		// With `b_sure` set, the screen reads the saved quote back. It restores the hours and the
		// chosen options, and disables every control that could change them.
		PriceSumActivity saved = openPriceSum("1001", "12", "1", true);
		waitUntil(() -> text(saved, R.id.tv_total).equals("940 元"));
		assertEquals("2", text(saved, R.id.tv_sum_time));
		assertTrue(((RadioButton) saved.findViewById(R.id.rb_midandinpay)).isChecked());
		assertTrue(((RadioButton) saved.findViewById(R.id.rb_evening)).isChecked());
		// The parts list has to be opened before its rows are laid out and can be read.
		saved.findViewById(R.id.lay_btnparts).performClick();
		ListView parts = saved.findViewById(R.id.lv_nopartscost);
		assertEquals(Arrays.asList("压缩机", "制冷剂"), laidOutColumn(parts, R.id.tv_partsname));
		assertEquals(Arrays.asList("2", "2"), laidOutColumn(parts, R.id.tv_num));
		assertFalse(saved.findViewById(R.id.tv_sum_time).isEnabled());
		assertFalse(saved.findViewById(R.id.tv_pricesure).isClickable());
		assertFalse(saved.findViewById(R.id.tv_replace_peijian).isClickable());
	}

	@Test
	public void aSavedPriceKeepsItsPartsInsteadOfTheFaultsDefaultsAndClearingZeroesThem() throws Exception {
		PriceSumActivity sum = openPriceSum("1009", "13", "1", false); // 漏水 has no default parts
		// Order 1009 already has a saved price of 180 with 80 of parts. The screen shows those
		// saved parts rather than the fault's defaults.
		waitUntil(() -> text(sum, R.id.tv_total).equals("180 元"));
		Thread.sleep(300); // time for an answer to a request for the defaults
		assertEquals(Arrays.asList("80"), laidOutColumn(sum.findViewById(R.id.lv_nopartscost), R.id.tv_subtotal));
		assertNull(ShadowToast.getTextOfLatestToast()); // the defaults were not asked for

		// Clearing the parts sets every subtotal to 0. The parts sum drops to 0, and only the
		// other 100 stays in the total.
		sum.findViewById(R.id.tv_clear_peijian).performClick(); // 清空配件
		assertEquals(Arrays.asList("0"), laidOutColumn(sum.findViewById(R.id.lv_nopartscost), R.id.tv_subtotal));
		assertEquals("0 元", text(sum, R.id.tv_sum_money));
		assertEquals("100 元", text(sum, R.id.tv_total));
	}

	@Test
	public void recycledDialogRowsKeepTheirOwnQuantities() {
		// Fault 33 has enough parts that fewer than 12 rows fit in the dialog. Scrolling down and
		// back, with a layout pass after each scroll, reuses row views for other parts. The sum
		// must still be 1109 after 确定, which shows that no quantity moved between rows.
		PriceSumActivity sum = openPriceSum("1001", "33", "1", false);
		waitUntil(() -> text(sum, R.id.tv_sum_money).equals("1109 元"));
		ListView rows = openPartsDialog(sum);
		assertTrue(rows.getChildCount() < 12);
		for (int dy : new int[] { 300, 300, 300, -300, -300, -300 }) {
			rows.scrollListBy(dy);
			laidOutColumn(rows, R.id.tv_number);
		}
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals("1109 元", text(sum, R.id.tv_sum_money));
	}

	@Test
	public void openedOfflineThePriceScreenSaysSoAndCloses() {
		// Setting no active network makes the price screen fail its first load.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PriceSumActivity sum = openPriceSum("1001", "33", "1", false);
		assertEquals("加载失败，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertTrue(sum.isFinishing()); // no fee option or 确定 is left to tap on a screen that did not load
	}

	// ---- inspection result and subsidies (PriceSubActivity) ----

	@Test
	public void theSavedBreakdownShowsAndTheSubsidiesAndAPhotoAreSubmitted() throws Exception {
		ActivityController<PriceSubActivity> c = openPriceSub("1004");
		PriceSubActivity sub = c.get();
		// Order 1004 has a saved breakdown, which fills the category, visit, repair and parts
		// fields and shows the total of 480.
		waitUntil(() -> text(sub, R.id.tv_totalamount).equals("480"));
		assertEquals(Arrays.asList("有声音无图像", "50", "100", "200"), Arrays.asList(text(sub, R.id.tv_repaircategory),
				text(sub, R.id.tv_doorcost), text(sub, R.id.tv_repaircost), text(sub, R.id.tv_partscost)));

		// Tapping `ray_main03` shows the self-quote fields. Note that `et_partscost` takes the
		// description, which is stored as `detail_description`.
		sub.findViewById(R.id.ray_main03).performClick();
		assertEquals(View.VISIBLE, sub.findViewById(R.id.lay_selfquotedprice).getVisibility());
		type(sub, R.id.et_sitecharge, "30");
		type(sub, R.id.et_repaircost, "20");
		type(sub, R.id.et_partscost, "主板烧坏，已更换");
		long size = addPhoto(c).length();
		assertTrue(size > 0); // the returned crop is written to the file that is uploaded
		// The grid has one more cell than it has photos, so one photo gives a count of 2.
		assertEquals(2, grid(sub).getAdapter().getCount());

		// Submitting stores a check result under `prices`. The record carries the user, both
		// subsidies and the description, and its one file is sent as `file[]` with the size of the
		// cropped file.
		sub.findViewById(R.id.btn_suresubmit).performClick();
		waitUntil(() -> "提交成功，检测照片1张".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject stored = Data.get("prices").getJSONArray("check_results").getJSONObject(0);
		assertEquals("merchant1 30 20 主板烧坏，已更换 检测照片", stored.getString("user_name") + " " + stored.getString("work_subsidy") + " "
				+ stored.getString("material_subsidy") + " " + stored.getString("detail_description") + " " + stored.getString("file_type"));
		JSONObject file = stored.getJSONArray("files").getJSONObject(0);
		assertEquals("file[]", file.getString("name"));
		assertEquals(size, file.getLong("size"));
	}

	@Test
	public void anOrderWithoutASavedPriceShowsTheServersMessage() {
		// Order 1001 has no saved price in this data, so the server's message is shown as a toast
		// and the total stays empty.
		PriceSubActivity sub = openPriceSub("1001").get();
		waitUntil(() -> "该订单还没有报价".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(sub, R.id.tv_totalamount));
	}

	@Test
	public void aFullGridRefusesMorePhotosButStillLetsOneBeRemoved() throws Exception {
		ActivityController<PriceSubActivity> c = openPriceSub("1004");
		PriceSubActivity sub = c.get();
		// Seven photos fill the grid, giving 8 cells with the extra one. Idling the looper lets
		// the grid lay out, so the last cell's position can be checked against the grid's width.
		for (int i = 0; i < 7; i++) {
			addPhoto(c);
		}
		assertEquals(8, grid(sub).getAdapter().getCount());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(grid(sub).getChildAt(7).getRight() <= grid(sub).getWidth()); // all eight cells show
		// Position 0 is the cell that starts adding a photo. When the grid is full it only shows a
		// toast and starts no activity.
		grid(sub).performItemClick(null, 0, 0);
		assertEquals("图片数7张已满", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(sub).getNextStartedActivity());

		// Tapping a photo cell asks for confirmation first. Confirming removes that photo, which
		// frees one slot for `addPhoto` and brings the count back to 8 with 7 photos.
		grid(sub).performItemClick(null, 3, 3);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认移除这张图片吗？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, grid(sub).getAdapter().getCount());
		addPhoto(c);
		assertEquals(8, grid(sub).getAdapter().getCount());
		sub.findViewById(R.id.btn_suresubmit).performClick(); // the removed photo is not sent
		waitUntil(() -> "提交成功，检测照片7张".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void backingOutOfTheCameraOrTheCropAddsNoPhoto() throws Exception {
		ActivityController<PriceSubActivity> c = openPriceSub("1004");
		PriceSubActivity sub = c.get();
		// The first pass cancels the camera, so no crop starts. The second pass accepts the
		// camera, which starts the crop, and that crop is cancelled below. Neither path adds a
		// photo, so the submit reports 0.
		for (int result : new int[] { Activity.RESULT_CANCELED, Activity.RESULT_OK }) {
			grid(sub).performItemClick(null, 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			shadowOf(sub).receiveResult(shadowOf(sub).getNextStartedActivity(), result, null); // the camera
		}
		shadowOf(sub).receiveResult(shadowOf(sub).getNextStartedActivity(), Activity.RESULT_CANCELED, null); // the crop
		assertNull(shadowOf(sub).getNextStartedActivity());
		sub.findViewById(R.id.btn_suresubmit).performClick();
		waitUntil(() -> "提交成功，检测照片0张".equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- helpers ----

	/** PriceSumActivity with the extras OrderDwActivity gives it from the order (b_sure: a confirmed price). */
	private static PriceSumActivity openPriceSum(String repairId, String faultId, String isKnowFault, boolean confirmed) {
		// The name and fault text are fixed, while the ids and `b_sure` vary by test. `setup()`
		// runs the activity through create, start and resume before the test taps anything.
		loggedIn("merchant1", "pass1");
		Intent intent = new Intent(context(), PriceSumActivity.class).putExtra("repair_id", repairId)
				.putExtra("name", "格力KFR-35GW").putExtra("guzhang", "空调不凉").putExtra("fault_id", faultId)
				.putExtra("is_know_fault", isKnowFault).putExtra("b_sure", confirmed);
		return Robolectric.buildActivity(PriceSumActivity.class, intent).setup().get();
	}

	/** PriceSubActivity as OrderDwActivity starts it. */
	private static ActivityController<PriceSubActivity> openPriceSub(String repairId) {
		// Mounted external storage and the `media` provider let the screen create and pass a file
		// output for the camera intent.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null, as on a device
		Robolectric.setupContentProvider(MediaScanner.class, "media");
		Intent intent = new Intent(context(), PriceSubActivity.class).putExtra("repair_id", repairId)
				.putExtra("u", "merchant1").putExtra("password", "pass1");
		return Robolectric.buildActivity(PriceSubActivity.class, intent).setup();
	}

	/** Opens the parts dialog by 更换配件 and returns its list, laid out. */
	private static ListView openPartsDialog(PriceSumActivity sum) {
		sum.findViewById(R.id.tv_replace_peijian).performClick();
		ListView rows = ShadowDialog.getLatestDialog().findViewById(R.id.lv_partscost);
		// Laying out the list once makes its rows available as children for the caller.
		laidOutColumn(rows, R.id.tv_number);
		return rows;
	}

	/** Adds a photo as the user does: the add cell, 照相机, the camera's result, then the crop's, which returns its bitmap; gives the file the screen uploads. */
	private static File addPhoto(ActivityController<PriceSubActivity> c) throws Exception {
		PriceSubActivity sub = c.get();
		grid(sub).performItemClick(null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = shadowOf(sub).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The activity is paused while the camera and crop run and resumed afterwards, as happens
		// when another activity covers it.
		c.pause();
		shadowOf(sub).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(sub).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The path of the file to upload is read from the `tempuri` preference in `temp`, before
		// the crop result arrives.
		File out = new File(sub.getSharedPreferences("temp", 0).getString("tempuri", ""));
		// The crop returns an 8×8 bitmap in the `data` extra, and the screen writes it to that
		// file.
		shadowOf(sub).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		c.resume();
		return out;
	}

	/** Android's media provider as far as a camera intent needs it (a file:// output of an app before API 30 is scanned into a content Uri). */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers any `call` with a content Uri built from the low 16 bits of the argument's
			// hash code. The other methods return null or 0.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (arg.hashCode() & 0xffff)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static GridView grid(PriceSubActivity sub) {
		return sub.findViewById(R.id.noScrollgridview);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The texts of the view id in the list's shown rows, after the pending layout. */
	private static List<String> laidOutColumn(ListView list, int id) {
		// Idling the main looper for 100 ms runs pending layout and posted work. Only the rows
		// currently shown are read, not the adapter's full contents.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			texts.add(text(list.getChildAt(i), id));
		}
		return texts;
	}
}
