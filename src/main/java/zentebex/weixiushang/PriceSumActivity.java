/*
 * Computes and submits the price of one repair order from five parts: the selected parts, labour
 * hours charged at 50 per hour, a call-out fee, a height-work fee and a time-of-day surcharge.
 * After views are injected, initAndView reads the launching Intent's extras and wires the adapters
 * and the parts dialog. It then starts background requests whose callbacks post a Message to
 * mHandler, which fills the lists or restores the fee radios by the message's what code.
 * data_listover is the shared list: both parts adapters render it, their controls change its items
 * in place, and totalPartscost and submitTotalinfo read it. Every fee change ends in
 * totalPartscost. When the b_sure extra is true, the screen only shows saved data and every
 * control is disabled.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.app.AppContext;
import zentebex.app.bean.DialogPartsCost;
import zentebex.app.bean.FaultClass;
import zentebex.app.widget.DialogLoading;
import zentebex.common.Common;
import zentebex.common.Config;
import zentebex.view.NoScrollListview;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NewApi is suppressed for calls such as View.setBackground in the fault adapter, which need a
 * newer API level than the older setBackgroundDrawable used elsewhere.
 */
@SuppressLint("NewApi")
public class PriceSumActivity extends Activity {
	String TAG = PriceSumActivity.class.getName();
	@ViewInject(R.id.btn_back)
	private TextView btn_back; // 返回
	@ViewInject(R.id.tv_procude)
	private TextView tv_procude; // 产品型号
	@ViewInject(R.id.tv_replace_peijian)
	private TextView tv_replace_peijian; // 更换配件按钮
	@ViewInject(R.id.tv_num)
	private EditText tv_num; // 数量
	@ViewInject(R.id.tv_partsname)
	private EditText tv_partsname; // 配件名称
	@ViewInject(R.id.tv_unitprice)
	private EditText tv_unitprice; // 单价
	/**
	 * Holds the Intent that started this screen; repair_id, name, guzhang, b_sure, fault_id and
	 * is_know_fault are read from it once in initAndView.
	 */
	private Intent getIntent; // 取值
	/**
	 * The result Intent handed to setResult when the price is confirmed; it carries the displayed
	 * total under "allpricetotal".
	 */
	private Intent intent; // put值
	/**
	 * Required key for every request URL and POST body; initAndView finishes the activity when the
	 * extra is missing.
	 */
	private String repair_id;
	private String proudectname; // 产品型号参数
	private String proudectfault; // 产品故障
	/**
	 * Base address that every AppApi endpoint in this class is appended to.
	 */
	private String str_server_url = "http://www.service-host.example/";
	private ListView dialoglistview; // 配件详情
	private String id;
	private String name;
	private String price;
	private String num;
	private String unit;
	private String parts_id;
	private int itemposition;
	@ViewInject(R.id.lv_nopartscost)
	private NoScrollListview lv_nopartscost; // 显示添加配件清单的列表
	@ViewInject(R.id.lv_faultclass)
	private NoScrollListview lv_faultclass; // 故障分类
	Button btn_sure; // 修改确定按钮
	TextView tv_sure;
	private AppContext appContext;
	private Common common;
	/**
	 * Copied from the b_sure extra; true switches the screen to read-only and also stops case 2 of
	 * mHandler from loading a fault's default parts.
	 */
	private boolean b_sure = false;
	private Boolean is_thispricesure = false;
	/**
	 * Login name and password are read once from the MAP_SHARE_LOGIN_TAG preferences, defaulting
	 * to "", and fed to Common.toSign to build the /q/ segment of each URL.
	 */
	private String str_user_name = null;
	private String str_password = null;
	/**
	 * Scratch reference reused by totalPartscost and submitTotalinfo while they walk
	 * data_listover; it holds no state between calls.
	 */
	private DialogPartsCost data;
	@ViewInject(R.id.ray_partsinfo)
	private RelativeLayout ray_partsinfo;
	@ViewInject(R.id.tv_subtotal)
	private EditText tv_subtotal; // 里面配件增加和减少的小计
	@ViewInject(R.id.tv_hintinfo)
	private TextView tv_hintinfo; // 提示信息
	@ViewInject(R.id.tv_total)
	private TextView tv_total; // 总计
	@ViewInject(R.id.tv_sum_money)
	private TextView tv_sum_money; // 配件价格
	@ViewInject(R.id.tv_sum_time_fee)
	private TextView tv_sum_time_fee;
	@ViewInject(R.id.tv_clear_peijian)
	private TextView tv_clear_peijian;
	@ViewInject(R.id.tv_sum_time)
	private EditText tv_sum_time; // 工时
	@ViewInject(R.id.ray_showfaulttype)
	private RelativeLayout ray_showfaulttype; // 显示故障分类
	@ViewInject(R.id.rb_nogo)
	private RadioButton rb_nogo; // 0上门费
	@ViewInject(R.id.rb_nopay)
	private RadioButton rb_nopay; // 0上门费

	@ViewInject(R.id.rb_midandinpay)
	private RadioButton rb_midandinpay; // 50上门费
	@ViewInject(R.id.rb_midandoutpay)
	private RadioButton rb_midandoutpay; // 100上门费

	@ViewInject(R.id.tv_openinandout)
	private TextView tv_openinandout; // 展开上门进出费
	@ViewInject(R.id.tv_openhighwork)
	private TextView tv_openhighwork; // 展开高空作业费
	@ViewInject(R.id.tv_openworktime)
	private TextView tv_openworktime; // 展开维修时间费

	@ViewInject(R.id.tv_showoutin)
	private TextView tv_showoutin; // 显示进出费内容
	@ViewInject(R.id.tv_showhigh)
	private TextView tv_showhigh; // 显示高空费内容
	@ViewInject(R.id.tv_showrepairtime)
	private TextView tv_showrepairtime; // 显示维修时间费内容

	@ViewInject(R.id.tv_occupyposition)
	private TextView tv_occupyposition; // 占位

	@ViewInject(R.id.lay_orderfaultinfo)
	private LinearLayout lay_orderfaultinfo; // 故障信息
	@ViewInject(R.id.lay_btnparts)
	private LinearLayout lay_btnparts; // 配件按钮
	@ViewInject(R.id.lay_btnoutandinpay)
	private LinearLayout lay_btnoutandinpay; // 上门费按钮
	@ViewInject(R.id.lay_highwork)
	private LinearLayout lay_highwork; // 高空作业费按钮
	@ViewInject(R.id.lay_repairpay)
	private LinearLayout lay_repairpay; // 维修时间
	@ViewInject(R.id.lay_inandoutpay)
	private LinearLayout lay_inandoutpay; // 上门费布局
	@ViewInject(R.id.lay_highskypay)
	private LinearLayout lay_highskypay; // 高空费
	@ViewInject(R.id.lay_repairtime)
	private LinearLayout lay_repairtime; // 维修时间
	@ViewInject(R.id.tv_procudefault)
	private TextView tv_procudefault; // 显示故障
	@ViewInject(R.id.tv_pricesure)
	private TextView tv_pricesure; // 价格计算确定

	@ViewInject(R.id.tv_openpartscost)
	private TextView tv_openpartscost; // 展开配件
	@ViewInject(R.id.tv_faulthint)
	private TextView tv_faulthint; // 展开故障提示
	TextView tv_dialogtotal; // 小计
	// 故障分类
	private String is_know_fault = "";
	/**
	 * Starts as the fault_id extra and is replaced when a fault row is tapped; show_parts and
	 * count_price both send it.
	 */
	private String fault_id; // 故障分类id

	// 高空作业费
	@ViewInject(R.id.rb_nowork)
	private RadioButton rb_nowork;
	@ViewInject(R.id.rb_nocharge)
	private RadioButton rb_nocharge;
	@ViewInject(R.id.rb_threebetweenfive)
	private RadioButton rb_threebetweenfive;
	@ViewInject(R.id.rb_fivebetweenten)
	private RadioButton rb_fivebetweenten;
	@ViewInject(R.id.rb_tenabove)
	private RadioButton rb_tenabove;

	// 维修时间费
	@ViewInject(R.id.rb_free)
	private RadioButton rb_free;
	@ViewInject(R.id.rb_evening)
	private RadioButton rb_evening;
	@ViewInject(R.id.rb_atnight)
	private RadioButton rb_atnight;

	private Boolean is_clearparts = false; // 记录是否清空配件
	private Boolean is_addparts = false; // 记录是否增加配件

	/**
	 * Each flag mirrors whether its section is expanded; onlayout flips it with the visibility and
	 * the arrow icon, so a flag and its view must change together.
	 */
	private Boolean is_openfaultinfo = false; // 是否展开故障信息
	private Boolean is_openpartsinfo = false; // 是否展开配件费用
	private Boolean is_openoutandin = false; // 是否展开上门费用
	private Boolean is_openhighwork = false; // 是否展开高空作业费用
	private Boolean is_openrepairpay = false; // 是否展开维修时间费用

	private int int_workinghours = 0; // 工时
	/**
	 * Fees in yuan that totalPartscost adds; set by onRadioButton or restored from saved order
	 * data in case 2 of mHandler.
	 */
	private int int_sitecharge = 0; // 0上门费
	private int int_overheadwork = 0; // 高空作业费用
	private int int_servicecharge = 0; // 维修时间费用
	/**
	 * Raw values parsed from show_user_parts; used only to pick which radio to check when a saved
	 * order is restored.
	 */
	int intdoor_price = 0;
	int intwork_subsidy = 0;
	int intsky_price = 0;
	int inttime_price = 0;
	private FaultClassAdapter mFaultClassAdapter;
	private PartsCostAdapter mPartsCostAdapter;
	private DialogPartsAdapter mDialogPartsAdapter;

	public List<String> drr = new ArrayList<String>();
	/**
	 * Scratch list filled while a parts response is parsed and then copied into data_listover;
	 * PartsCostAdapter reads it only until its first getData call.
	 */
	private ArrayList<DialogPartsCost> arrlistParts = new ArrayList<DialogPartsCost>();// 获得的配件和已经选择的配件

	/**
	 * The working parts list; items are changed in place by the dialog's +/- controls, by clearing
	 * and by the quantity watcher, so every view and total reads the same objects.
	 */
	public ArrayList<DialogPartsCost> data_listover = new ArrayList<DialogPartsCost>();// 最总显示的配件
	/**
	 * Case 3 of mHandler appends fault categories here, and FaultClassAdapter renders the list.
	 */
	public ArrayList<FaultClass> data_faultclass = new ArrayList<FaultClass>();

	/**
	 * Every fee radio maps to a fixed amount and copies its own label into the section summary;
	 * for example rb_tenabove sets int_overheadwork to 150, and rb_evening sets int_servicecharge
	 * to 30.
	 */
	@OnClick({ R.id.rb_nogo, R.id.rb_nopay, R.id.rb_midandinpay,
			R.id.rb_midandoutpay, R.id.rb_nowork, R.id.rb_nocharge,
			R.id.rb_threebetweenfive, R.id.rb_fivebetweenten,
			R.id.rb_tenabove, R.id.rb_free, R.id.rb_evening, R.id.rb_atnight })
	private void onRadioButton(View v) { // 选项的动作监听
		switch (v.getId()) {
		case R.id.rb_nogo: // 上门费0元
			tv_showoutin.setText(rb_nogo.getText());
			int_sitecharge = 0;
			break;
		case R.id.rb_nopay: // 上门费0元
			tv_showoutin.setText(rb_nopay.getText());
			int_sitecharge = 0;
			break;

		case R.id.rb_midandinpay: // 上门费50元
			tv_showoutin.setText(rb_midandinpay.getText());
			int_sitecharge = 50;
			break;
		case R.id.rb_midandoutpay: // 上门费100元
			tv_showoutin.setText(rb_midandoutpay.getText());
			int_sitecharge = 100;
			break;

		case R.id.rb_nowork: // 高空费0元
			int_overheadwork = 0;
			tv_showhigh.setText(rb_nowork.getText());
			break;
		case R.id.rb_nocharge: // 高空费0元
			int_overheadwork = 0;
			tv_showhigh.setText(rb_nocharge.getText());
			break;
		case R.id.rb_threebetweenfive: // 50高空费
			int_overheadwork = 50;
			tv_showhigh.setText(rb_threebetweenfive.getText());
			break;
		case R.id.rb_fivebetweenten: // 100高空费
			int_overheadwork = 100;
			tv_showhigh.setText(rb_fivebetweenten.getText());
			break;
		case R.id.rb_tenabove: // 150高空费
			int_overheadwork = 150;
			tv_showhigh.setText(rb_tenabove.getText());
			break;

		case R.id.rb_free: // 免费
			int_servicecharge = 0;
			tv_showrepairtime.setText(rb_free.getText());
			break;
		case R.id.rb_evening: // 30晚上
			int_servicecharge = 30;
			tv_showrepairtime.setText(rb_evening.getText());
			break;
		case R.id.rb_atnight: // 100半夜
			int_servicecharge = 100;
			tv_showrepairtime.setText(rb_atnight.getText());
			break;
		}
		// Runs after any radio so the parts sum and the grand total match the new fee at once.
		totalPartscost(); // 计算费用
	}

	/**
	 * Handles back, the five expand/collapse headers and the confirm button; the headers made
	 * non-clickable in read-only mode never reach this method.
	 */
	@OnClick({ R.id.btn_back, R.id.lay_orderfaultinfo, R.id.lay_btnparts,
			R.id.lay_btnoutandinpay, R.id.lay_highwork, R.id.lay_repairpay,
			R.id.tv_pricesure })
	private void onlayout(View v) { // 折叠和展开
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.lay_orderfaultinfo:
			Resources res = getResources();
			Drawable drawable;
			// The break inside the if leaves the switch right after expanding, so the else only
			// runs on a collapse; each section case below uses the same pattern.
			if (!is_openfaultinfo) { // 折叠了就展开
				ray_showfaulttype.setVisibility(View.VISIBLE);
				drawable = res.getDrawable(R.drawable.ico_down);
				tv_faulthint.setBackgroundDrawable(drawable);
				is_openfaultinfo = true;
				break;
			} else { // 展开了就折叠
				ray_showfaulttype.setVisibility(View.GONE);
				drawable = res.getDrawable(R.drawable.ico_up);
				tv_faulthint.setBackgroundDrawable(drawable);
				is_openfaultinfo = false;
			}
			break;
		case R.id.lay_btnparts:
			Resources resparts = getResources();
			Drawable drawableparts;
			if (!is_openpartsinfo) { // 折叠了就展开
				ray_partsinfo.setVisibility(View.VISIBLE);
				drawableparts = resparts.getDrawable(R.drawable.ico_down);
				tv_openpartscost.setBackgroundDrawable(drawableparts);
				is_openpartsinfo = true;
				break;
			} else { // 展开了就折叠
				ray_partsinfo.setVisibility(View.GONE);
				drawableparts = resparts.getDrawable(R.drawable.ico_up);
				tv_openpartscost.setBackgroundDrawable(drawableparts);
				is_openpartsinfo = false;
			}
			break;
		case R.id.lay_btnoutandinpay:
			Resources rescharge = getResources();
			Drawable drawcharge;
			if (!is_openoutandin) { // 折叠了就展开
				lay_inandoutpay.setVisibility(View.VISIBLE);
				drawcharge = rescharge.getDrawable(R.drawable.ico_down);
				tv_openinandout.setBackgroundDrawable(drawcharge);
				is_openoutandin = true;
				break;
			} else { // 展开了就折叠
				lay_inandoutpay.setVisibility(View.GONE);
				drawcharge = rescharge.getDrawable(R.drawable.ico_up);
				tv_openinandout.setBackgroundDrawable(drawcharge);
				is_openoutandin = false;
			}
			break;
		case R.id.lay_highwork:
			Resources reshigh = getResources();
			Drawable drawhigh;
			if (!is_openhighwork) { // 折叠了就展开
				lay_highskypay.setVisibility(View.VISIBLE);
				drawhigh = reshigh.getDrawable(R.drawable.ico_down);
				tv_openhighwork.setBackgroundDrawable(drawhigh);
				is_openhighwork = true;
				break;
			} else { // 展开了就折叠
				lay_highskypay.setVisibility(View.GONE);
				drawhigh = reshigh.getDrawable(R.drawable.ico_up);
				tv_openhighwork.setBackgroundDrawable(drawhigh);
				is_openhighwork = false;
			}
			break;
		case R.id.lay_repairpay:
			Resources resrepairtime = getResources();
			Drawable drawrepairtime;
			if (!is_openrepairpay) { // 折叠了就展开
				lay_repairtime.setVisibility(View.VISIBLE);
				drawrepairtime = resrepairtime.getDrawable(R.drawable.ico_down);
				tv_openworktime.setBackgroundDrawable(drawrepairtime);
				is_openrepairpay = true;
				break;
			} else { // 展开了就折叠
				lay_repairtime.setVisibility(View.GONE);
				drawrepairtime = resrepairtime.getDrawable(R.drawable.ico_up);
				tv_openworktime.setBackgroundDrawable(drawrepairtime);
				is_openrepairpay = false;
			}
			break;
		case R.id.tv_pricesure: // 价格确定
			// Only the hours field is checked; an empty value blocks confirming even though the
			// watcher treats empty as 0 hours.
			if (tv_sum_time.getText().toString().equals("")) {
				Toast.makeText(this, "工时不能为空", Toast.LENGTH_SHORT).show();
			} else {
				// The total is returned as its displayed text, for example "255 元", not as a
				// number.
				String sum_price = tv_total.getText().toString();
				intent.putExtra("allpricetotal", sum_price);
				// finish() only schedules the close, so the count_price POST below still starts
				// from this instance.
				setResult(0, intent);
				finish();
				submitTotalinfo();
				is_thispricesure = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shown by each fetch method; hidden when a request fails or as soon as mHandler gets any
	 * message.
	 */
	private DialogLoading mPLoading; // 等待加载框

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and may touch views. what
	 * 1 carries show_parts data, 2 carries show_user_parts data and 3 carries get_fault_cat data;
	 * -1, or 0 after a parse error, only hides the loader.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The loader is hidden before the switch, so an empty, failed or unknown reply still
			// releases the screen.
			mPLoading.cancel();
			FaultClass faultclass = null;
			JSONObject joReturn;
			int status;
			switch (msg.what) {
			case 1:// 显示配件清单
				try {
					// msg.obj is the JSONObject built in the callback; it is turned back into text
					// and parsed again here.
					joReturn = new JSONObject(msg.obj.toString());
					status = joReturn.getInt("status");
					// status 1 means the info field holds the parts array; any other status means
					// info holds a message, which is shown as a toast while the parts area is
					// hidden and the replace button disabled.
					if (status == 1) {
						tv_replace_peijian
								.setBackgroundResource(R.drawable.et_input_yellow);
						tv_replace_peijian.setClickable(true);
						ray_partsinfo.setVisibility(View.VISIBLE);
						tv_hintinfo.setVisibility(View.GONE);
						JSONArray jaInfo = new JSONArray(
								joReturn.getString("info"));
						// Both lists are cleared so a newly chosen fault's default parts replace
						// the previous ones instead of adding to them.
						arrlistParts.clear();
						data_listover.clear();
						for (int i = 0; i < jaInfo.length(); i++) {
							JSONObject Info = new JSONObject(jaInfo.getString(i));
							// For a fault's default parts, default_num becomes the starting
							// quantity.
							DialogPartsCost data = new DialogPartsCost(
									Info.getString("id"),
									Info.getString("name"),
									Info.getString("price"),
									Info.getString("unit"),
									Info.getString("default_num"));
							arrlistParts.add(data);
						}
						// Both adapters are pointed at data_listover so the main list and the
						// dialog show the same objects.
						data_listover.addAll(arrlistParts);
						mPartsCostAdapter.getData(data_listover);
						if (mPartsCostAdapter != null) {
							mPartsCostAdapter.notifyDataSetChanged();
						}
						mDialogPartsAdapter.getData(data_listover);
						if (mDialogPartsAdapter != null) {
							mDialogPartsAdapter.notifyDataSetChanged();
						}
					} else {
						ray_partsinfo.setVisibility(View.GONE);
						tv_hintinfo.setVisibility(View.VISIBLE);
						tv_replace_peijian
								.setBackgroundResource(R.drawable.et_input_cray);
						tv_replace_peijian.setClickable(false);
						Toast.makeText(PriceSumActivity.this,
								joReturn.getString("info"), Toast.LENGTH_SHORT)
								.show();
					}
					// Runs for both status branches, so the total also shows the cleared or empty
					// parts state.
					totalPartscost();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Restores a saved order: its parts, fault text, hours and the three fee radios.
			case 2:// 获取显示业务员添加的的配件
				try {
					joReturn = new JSONObject(msg.obj.toString());
					status = joReturn.getInt("status");
					if (status == 1) {
						JSONObject jo_info = joReturn.getJSONObject("info");
						JSONArray jaInfo = new JSONArray(
								jo_info.getString("parts_info"));
						data_listover.clear();
						arrlistParts.clear();
						for (int i = 0; i < jaInfo.length(); i++) {
							JSONObject Info = new JSONObject(jaInfo.getString(i));
							DialogPartsCost data = new DialogPartsCost(
									Info.getString("id"),
									Info.getString("name"),
									Info.getString("price"),
									Info.getString("unit"), Info.getString("num"));
							arrlistParts.add(data);
						}
						data_listover.addAll(arrlistParts);
						// The main adapter is repointed only when saved parts exist; otherwise it
						// keeps its current list.
						if (data_listover.size() != 0) {
							mPartsCostAdapter.getData(data_listover);
						}
						if (mPartsCostAdapter != null) {
							mPartsCostAdapter.notifyDataSetChanged();
						}

						// A missing value arrives as the text "null", so it is compared as a
						// string before parsing.
						String fault_detail = jo_info.getString("fault_detail");
						if (!fault_detail.equals("null")) {
							tv_procudefault.setText(fault_detail);
						}
						String door_price = jo_info.getString("door_price");
						if (!door_price.equals("null")) {
							intdoor_price = Integer.parseInt(door_price);
						}
						String work_subsidy = jo_info
								.getString("work_subsidy");
						if (!work_subsidy.equals("null")) {
							intwork_subsidy = Integer.parseInt(work_subsidy);
							// The server stores labour as money, so hours are that money divided
							// by 50, with integer division: 150 gives "3", and 120 gives "2".
							// Setting the text fires mTextSumMoney, which turns hours back into
							// money, so 120 ends as 100.
							tv_sum_time.setText(intwork_subsidy / 50 + "");
						} else {
							tv_sum_time.setText("0");
						}
						String sky_price = jo_info.getString("sky_price");
						if (!sky_price.equals("null")) {
							intsky_price = Integer.parseInt(sky_price);
						}
						String time_price = jo_info.getString("time_price");
						if (!time_price.equals("null")) {
							inttime_price = Integer.parseInt(time_price);
						}
						// Only the amounts listed below pick a radio; any other amount leaves the
						// current radio and fee unchanged.
						if (!Common.isEmpty(door_price)) {
							switch (intdoor_price) {
							case 0:
								// Both call-out radios for 0 cost nothing; checktype "1" picks
								// which label is shown.
								if (jo_info.getString("checktype").equals("1")) {
									rb_nogo.setChecked(true);
									tv_showoutin.setText(rb_nogo.getText());
									int_sitecharge = 0;
								} else {
									rb_nopay.setChecked(true);
									tv_showoutin.setText(rb_nopay.getText());
									int_sitecharge = 0;
								}
								break;
							case 50:
								int_sitecharge = 50;
								rb_midandinpay.setChecked(true);
								tv_showoutin.setText(rb_midandinpay.getText());
								break;
							case 100:
								int_sitecharge = 100;
								rb_midandoutpay.setChecked(true);
								tv_showoutin.setText(rb_midandoutpay.getText());
								break;
							}
						}

						if (!Common.isEmpty(sky_price)) {
							switch (intsky_price) {
							case 0:
								rb_nocharge.setChecked(true);
								tv_showhigh.setText(rb_nocharge.getText());
								int_overheadwork = 0;
								break;
							case 50:
								rb_threebetweenfive.setChecked(true);
								tv_showhigh
										.setText(rb_threebetweenfive.getText());
								int_overheadwork = 50;
								break;
							case 100:
								rb_fivebetweenten.setChecked(true);
								tv_showhigh.setText(rb_fivebetweenten.getText());
								int_overheadwork = 100;
								break;
							case 150:
								int_overheadwork = 150;
								rb_tenabove.setChecked(true);
								tv_showhigh.setText(rb_tenabove.getText());
								break;
							}
						}

						if (!Common.isEmpty(time_price)) {
							switch (inttime_price) {
							case 0:
								rb_free.setChecked(true);
								tv_showrepairtime.setText(rb_free.getText());
								int_servicecharge = 0;
								break;
							case 30:
								rb_evening.setChecked(true);
								tv_showrepairtime.setText(rb_evening.getText());
								int_servicecharge = 30;
								break;
							case 100:
								rb_atnight.setChecked(true);
								tv_showrepairtime.setText(rb_atnight.getText());
								int_servicecharge = 100;
								break;
							}
						}
					} else if (!b_sure && "1".equals(is_know_fault)) {
						getPartscostinfo(); // 没有保存的配件时取故障的默认配件
					}
					// Also runs when nothing was restored, so the labels show the default fee
					// total.
					totalPartscost();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 3:// 获取故障信息
				try {
					joReturn = new JSONObject(msg.obj.toString());
					status = joReturn.getInt("status");
					if (status == 1) {
						JSONArray jaInfo = new JSONArray(
								joReturn.getString("info"));
						// Entries whose fault text is empty are skipped; the others are added to
						// data_faultclass for the selection list.
						arrlistParts.clear();
						for (int i = 0; i < jaInfo.length(); i++) {
							JSONObject Info = new JSONObject(jaInfo.getString(i));
							if (!Info.getString("fault").equals("")) {
								faultclass = new FaultClass(
										Info.getString("id"),
										Info.getString("fault"));
								data_faultclass.add(faultclass);
							}
						}
						mFaultClassAdapter.getData(data_faultclass);
						if (mFaultClassAdapter != null) {
							mFaultClassAdapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.act_money_sum);
		ViewUtils.inject(this);

		initAndView();
	}

	/**
	 * Adds price × num over data_listover, then adds the three fees and the labour money. For
	 * example, parts 2 × 30 + 1 × 15 = 75, call-out 50, height 0, evening 30 and 2 hours (100)
	 * give 255 元. Prices and quantities must be integer text, or parseInt throws.
	 */
	private void totalPartscost() {
		int allpartscost = 0;
		for (int i = 0; i < data_listover.size(); i++) {
			data = data_listover.get(i);
			int unionprice = Integer.parseInt(data.price + "");
			int num = 0;
			// A quantity of "0" is taken as 0 without parsing.
			if (data.num.equals("0")) {
				num = 0;
			} else {
				num = Integer.parseInt(data.num + "");
			}
			allpartscost += unionprice * num;
		}
		tv_sum_money.setText(allpartscost + " 元");
		int alltotal = int_sitecharge + allpartscost + int_overheadwork
				+ int_servicecharge + totalhours;
		// The total is also kept in a static field of Config, which lives beyond this activity.
		Config.ORDERDW_PRICETOTAL = alltotal + " 元";
		tv_total.setText(alltotal + " 元");
		tv_dialogtotal.setText(allpartscost + "元");
	}

	private Dialog dialog;

	/**
	 * The replace button opens the parts dialog. The clear button sets every quantity to "0" but
	 * keeps the rows, so the sum becomes 0 and the zero-quantity parts are still sent on submit.
	 */
	@OnClick({ R.id.tv_replace_peijian, R.id.tv_clear_peijian })
	private void oncl(View v) { // 选项的动作监听
		switch (v.getId()) {
		case R.id.tv_replace_peijian:
			dialog.show();
			break;
		case R.id.tv_clear_peijian:
			for (int i = 0; i < data_listover.size(); i++) {
				data_listover.get(i).num = "0";
			}
			mPartsCostAdapter.notifyDataSetChanged();
			mDialogPartsAdapter.notifyDataSetChanged();
			totalPartscost();
			break;
		}
	}

	/**
	 * The order of steps matters: defaults, network check, extras, a guard on repair_id, the
	 * dialog, the adapters, the credentials, and only then the requests, which need credentials
	 * and adapters to be ready.
	 */
	private void initAndView() {

		// Starts with the radios worth 0 so the summary texts match the zero fee fields before any
		// server data arrives.
		rb_nogo.setChecked(true);
		tv_showoutin.setText(rb_nogo.getText());
		rb_nocharge.setChecked(true);
		tv_showhigh.setText(rb_nocharge.getText());
		rb_free.setChecked(true);
		tv_showrepairtime.setText(rb_free.getText());
		appContext = (AppContext) getApplication();
		mPLoading = new DialogLoading(this);
		dialog = new Dialog(this);

		// Without a network, the activity closes before any request is built.
		if (!appContext.isNetworkConnected()) {
			Toast.makeText(this, "加载失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		intent = new Intent();
		getIntent = getIntent();
		repair_id = getIntent.getStringExtra("repair_id");
		proudectname = getIntent.getStringExtra("name");
		proudectfault = getIntent.getStringExtra("guzhang");
		b_sure = getIntent.getBooleanExtra("b_sure", false);
		fault_id = getIntent.getStringExtra("fault_id");
		is_know_fault = getIntent.getStringExtra("is_know_fault");

		if (repair_id == null) {
			Toast.makeText(this, "加载失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			Log.i(TAG, "b_sure----> " + b_sure);
			Log.i(TAG, "获取到的订单故障id" + fault_id);

			tv_procude.setText(proudectname + "");
			if (proudectfault != null) {
				tv_procudefault.setText(proudectfault + "");
			}
			// Watching the hours field keeps totalhours and the total in step with typing and with
			// the value restored in case 2.
			tv_sum_time.addTextChangedListener(mTextSumMoney);
			dialog.setContentView(R.layout.dialog_changeparts);
			dialog.setTitle("配件清单 ");
			// These lookups need the dialog's content view, which is set just above.
			dialoglistview = (ListView) dialog.findViewById(R.id.lv_partscost);// 配件详情
			tv_dialogtotal = (TextView) dialog.findViewById(R.id.tv_dialogtotal);
			mDialogPartsAdapter = new DialogPartsAdapter(this,
					R.layout.partscost_listitem);
			mDialogPartsAdapter.getData(data_listover);
			dialoglistview.setAdapter(mDialogPartsAdapter);
			btn_sure = (Button) dialog.findViewById(R.id.btn_sure);
			// The dialog's confirm button repoints the main list at data_listover and recomputes,
			// so quantity changes made in the dialog show up on the page.
			btn_sure.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPartsCostAdapter.getData(data_listover);
					mPartsCostAdapter.notifyDataSetChanged();
					dialog.cancel();
					totalPartscost();
				}
			});
			Window dialogWindow = dialog.getWindow();
			dialogWindow.getAttributes();
			dialogWindow.setGravity(Gravity.CENTER);

			// The main parts adapter starts over arrlistParts; mHandler repoints it at
			// data_listover once parts arrive.
			mPartsCostAdapter = new PartsCostAdapter(this,
					R.layout.adapter_partscost, arrlistParts);
			lv_nopartscost.setAdapter(mPartsCostAdapter);

			mFaultClassAdapter = new FaultClassAdapter(this,
					R.layout.faultclass_listitem, data_faultclass);
			lv_faultclass.setAdapter(mFaultClassAdapter);

			common = new Common();
			// Credentials are loaded once; when none are stored they are "", and the signed URLs
			// are built from those empty values.
			if (str_user_name == null) {
				SharedPreferences MAP_LOGIN = getSharedPreferences(
						"MAP_SHARE_LOGIN_TAG", android.content.Context.MODE_PRIVATE);
				str_user_name = MAP_LOGIN.getString(
						"MAP_LOGIN_USERNAME", "");
				str_password = MAP_LOGIN.getString(
						"MAP_LOGIN_PASSWORD", "");
			}

			lv_nopartscost.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long rowId) {
				}
			});

			// In the editable branch, saved parts are always requested; fault categories are also
			// requested unless is_know_fault is "1".
			if (!b_sure) {
				showPartsAndInfo();
				Log.i(TAG, "is_know_fault------------->" + is_know_fault);
				if (is_know_fault == null || is_know_fault.equals("null")) {
					getFaultClassify();
					ray_partsinfo.setVisibility(View.GONE);
					tv_faulthint.setVisibility(View.VISIBLE);
					lay_orderfaultinfo.setClickable(true);
					tv_replace_peijian
							.setBackgroundResource(R.drawable.et_input_cray);
					tv_replace_peijian.setClickable(false);
				} else if (is_know_fault.equals("1")) {
					ray_partsinfo.setVisibility(View.VISIBLE);
					tv_faulthint.setVisibility(View.GONE);
					lay_orderfaultinfo.setClickable(false);
					tv_replace_peijian
							.setBackgroundResource(R.drawable.et_input_yellow);
					tv_replace_peijian.setClickable(true);
				} else if (is_know_fault.equals("2")) {
					getFaultClassify();
					ray_partsinfo.setVisibility(View.GONE);
					tv_faulthint.setVisibility(View.VISIBLE);
					lay_orderfaultinfo.setClickable(true);
					tv_replace_peijian
							.setBackgroundResource(R.drawable.et_input_cray);
					tv_replace_peijian.setClickable(false);
				}
				tv_pricesure.setBackgroundResource(R.drawable.et_input_yellow);
				tv_sum_time.setEnabled(true);

				lay_btnoutandinpay.setClickable(true);
				lay_highwork.setClickable(true);
				lay_repairpay.setClickable(true);
				tv_pricesure.setClickable(true);

				tv_openinandout.setVisibility(View.VISIBLE);
				tv_openhighwork.setVisibility(View.VISIBLE);
				tv_openworktime.setVisibility(View.VISIBLE);
			} else if (b_sure) {
				showPartsAndInfo();
				tv_replace_peijian
						.setBackgroundResource(R.drawable.et_input_cray); // 改成灰色
				tv_pricesure.setBackgroundResource(R.drawable.et_input_cray); // 改成灰色
				tv_sum_time.setEnabled(false);
				lay_btnoutandinpay.setClickable(false);
				lay_highwork.setClickable(false);
				lay_repairpay.setClickable(false);
				tv_replace_peijian.setClickable(false);
				tv_pricesure.setClickable(false);
				lay_orderfaultinfo.setClickable(false);
				tv_faulthint.setVisibility(View.GONE);

				tv_openinandout.setVisibility(View.GONE);
				tv_openhighwork.setVisibility(View.GONE);
				tv_openworktime.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * 提交结算费用
	 */
	private void submitTotalinfo() {
		// t is the first 10 digits of the current epoch millisecond count, which is the time in
		// whole seconds; it appears in the URL and goes into the signature.
		String t = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		// The path carries the endpoint, client type, timestamp, user, signature and order id as
		// slash-separated segments.
		String str_url = str_server_url + "AppApi/" + "count_price"
				+ "/client_type/android" + "/t/" + t + "/u/" + str_user_name
				+ "/q/" + Common.toSign(str_user_name, str_password, t)
				+ "/repair_id/" + repair_id;

		RequestParams params = new RequestParams();
		Log.i(TAG, "提交配件str_url------------------->" + str_url);
		params.addBodyParameter("repair_id", repair_id + "");
		// Labour is sent as money (hours × 50), the same unit that case 2 divides by 50 when it
		// reads it back.
		params.addBodyParameter("work_subsidy", totalhours + "");
		params.addBodyParameter("door_price", int_sitecharge + "");
		params.addBodyParameter("sky_price", int_overheadwork + "");
		params.addBodyParameter("time_price", int_servicecharge + "");
		params.addBodyParameter("fault_id", fault_id + "");
		params.addBodyParameter("fault_detail", proudectfault + "");

		// Each part adds one value to each [] array field, so the n-th entries of parts_id[],
		// name[], price[], num[] and unit[] describe the same part; repair_id[] is repeated once
		// per part.
		for (int j = 0; j < data_listover.size(); j++) {
			data = null;
			data = data_listover.get(j);
			params.addBodyParameter("repair_id[]", repair_id.toString());
			params.addBodyParameter("parts_id[]", data.id.toString());
			params.addBodyParameter("name[]", data.name.toString());
			params.addBodyParameter("price[]", data.price.toString());
			params.addBodyParameter("num[]", data.num.toString());
			params.addBodyParameter("unit[]", data.unit.toString());
		}

		Log.i(TAG, "工时" + totalhours + "上门费  " + int_sitecharge + "高空费   "
				+ int_overheadwork + "时段附加  " + int_servicecharge + "配件id   "
				+ id + "配件名称   " + name + "单价   " + price + " 数量 " + num
				+ "单位   " + unit);
		// The POST runs asynchronously; the reply's info text is only shown as a toast, and
		// nothing on this screen is reloaded.
		HttpUtils http_post = new HttpUtils();
		http_post.send(HttpRequest.HttpMethod.POST, str_url, params,
				new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onFailure(HttpException error, String message) {
						Toast.makeText(PriceSumActivity.this, "网络无法连接",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					@SuppressLint("NewApi")
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jo;
						try {
							jo = Common.toJSONObject(responseInfo.result);
							Log.i(TAG, "count_price返回---------------->" + jo);
							Toast.makeText(PriceSumActivity.this,
									jo.getString("info") + "", Toast.LENGTH_SHORT)
									.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 获取配件清单
	 */
	private void getPartscostinfo() {
		// Fetches the default parts for the current fault_id from show_parts and hands the reply
		// to mHandler as what 1, or -1 when the object is empty.
		mPLoading.show();
		new Thread() {
			// Each call builds a new thread with its own Message, so two requests never share a
			// Message.
			Message msg = new Message();;

			public void run() {
				String t = String.valueOf(System.currentTimeMillis()).substring(
						0, 10);
				String str_url = str_server_url + "AppApi/" + "show_parts"
						+ "/client_type/android" + "/t/" + t + "/u/"
						+ str_user_name + "/q/"
						+ Common.toSign(str_user_name, str_password, t)
						+ "/repair_id/" + repair_id + "/fault_id/" + fault_id;
				HttpUtils http_get = new HttpUtils();
				http_get.send(HttpRequest.HttpMethod.GET, str_url,
						new RequestCallBack<String>() {
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onFailure(HttpException error,
									String message) {
								mPLoading.cancel();
								Toast.makeText(PriceSumActivity.this, "网络无法连接",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							@SuppressLint("NewApi")
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								JSONObject jo;
								try {
									jo = Common.toJSONObject(responseInfo.result);
									Log.i(TAG, "show_parts返回---------------->" + jo);
									// An empty JSON object maps to -1, so the handler only hides
									// the loader.
									if (jo.length() > 0) {
										msg.obj = jo;
										msg.what = 1;
									} else {
										msg.what = -1;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Sent even after a parse exception; what then stays 0 and the
								// handler only hides the loader.
								mHandler.sendMessage(msg);
							}
						});
			}

		}.start();
	}

	/**
	 * 获取故障类型
	 */
	private void getFaultClassify() {
		// Requests the fault categories for this order from get_fault_cat, sending repair_id both
		// in the path and as a POST field, and delivers the reply as what 3.
		mPLoading.show();
		new Thread() {
			Message msg = new Message();

			public void run() {
				String t = String.valueOf(System.currentTimeMillis()).substring(
						0, 10);
				String str_url = str_server_url + "AppApi/" + "get_fault_cat"
						+ "/client_type/android" + "/t/" + t + "/u/"
						+ str_user_name + "/q/"
						+ Common.toSign(str_user_name, str_password, t)
						+ "/repair_id/" + repair_id;

				Log.i(TAG, "获取故障分类str_url------------------->" + str_url);
				RequestParams params = new RequestParams();
				params.addBodyParameter("repair_id", repair_id + "");
				HttpUtils http_post = new HttpUtils();
				http_post.send(HttpRequest.HttpMethod.POST, str_url, params,
						new RequestCallBack<String>() {

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onFailure(HttpException error,
									String message) {
								mPLoading.cancel();
								Toast.makeText(PriceSumActivity.this, "网络无法连接",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							@SuppressLint("NewApi")
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								JSONObject jo;
								try {
									jo = Common.toJSONObject(responseInfo.result);
									Log.i(TAG, "get_fault_cat返回---------------->" + jo);
									if (jo.length() > 0) {
										msg.obj = jo;
										msg.what = 3;
									} else {
										msg.what = -1;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								mHandler.sendMessage(msg);
							}
						});
			}
		}.start();
	}

	/**
	 * 获取业务员手动添加的配件清单
	 */
	private void showPartsAndInfo() {
		// Loads the parts and fees already saved for this order from show_user_parts and delivers
		// them as what 2; both editable and read-only screens call it.
		mPLoading.show();
		new Thread() {
			Message msg = new Message();;

			public void run() {
				String t = String.valueOf(System.currentTimeMillis()).substring(
						0, 10);
				String str_url = str_server_url + "AppApi/" + "show_user_parts"
						+ "/client_type/android" + "/t/" + t + "/u/"
						+ str_user_name + "/q/"
						+ Common.toSign(str_user_name, str_password, t)
						+ "/repair_id/" + repair_id;

				HttpUtils http_get = new HttpUtils();
				http_get.send(HttpRequest.HttpMethod.GET, str_url,
						new RequestCallBack<String>() {
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onFailure(HttpException error,
									String message) {
								mPLoading.cancel();
								Toast.makeText(PriceSumActivity.this, "网络无法连接",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							@SuppressLint("NewApi")
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								JSONObject jo;
								try {
									jo = Common.toJSONObject(responseInfo.result);
									Log.i(TAG, "show_user_parts返回---------------->" + jo);
									if (jo.length() > 0) {
										msg.obj = jo;
										msg.what = 2;
									} else {
										msg.what = -1;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								mHandler.sendMessage(msg);
							}
						});
			}

		}.start();
	}

	/**
	 * Labour charge in yuan, always hours × 50; only mTextSumMoney sets it, and it starts at 0.
	 */
	private int totalhours;
	TextWatcher mTextSumMoney = new TextWatcher() { // 工时
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the field rather than the Editable argument; empty text counts as 0 hours,
			// while any text that is not an integer makes parseInt throw.
			String str = tv_sum_time.getText().toString();
			if (str.equals("")) {
				str = "0";
			}
			int hours = Integer.parseInt(str);
			// For example, 3 hours gives 150, which is shown next to the hours field and added to
			// the total.
			totalhours = hours * 50;
			tv_sum_time_fee.setText(totalhours + "");
			totalPartscost();
		}
	};

	EditText et_aname;

	EditText et_danjia;

	EditText et_shuliang;
	EditText et_xiaoji;


	TextWatcher mTextSubtotal = new TextWatcher() { // 小计

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		private CharSequence temp;

		@Override
		public void afterTextChanged(Editable s) {
			String str_unitprice = et_danjia.getText().toString();
			String str_sum = et_shuliang.getText().toString();
			if (str_sum.equals("")) {
				str_sum = "0";
			}
			int int_unitprice = Integer.parseInt(str_unitprice);
			int int_sum = Integer.parseInt(str_sum);
			int total = int_unitprice * int_sum;
			et_xiaoji.setText(total + "");
		}
	};

	/**
	 * 故障类型
	 * 
	 */
	public class FaultClassAdapter extends ArrayAdapter<FaultClass> {
		/**
		 * Single-choice list of fault categories; index is the tapped row, and -1 means none, so
		 * every row starts with the unselected icon.
		 */
		private int index = -1;
		private HolderView holderView = null;
		private Context context;
		private int resourceId;
		private ArrayList<FaultClass> arrlistFault;

		public FaultClassAdapter(Context context, int resource,
				ArrayList<FaultClass> arrlistFault) {
			super(context, resource);
			this.context = context;
			this.resourceId = resource;
			this.arrlistFault = arrlistFault;
		}

		public void getData(ArrayList<FaultClass> arrlistFault) {
			this.arrlistFault = arrlistFault;
		}

		@Override
		public int getCount() {
			return arrlistFault != null ? arrlistFault.size() : 1;
		}

		@Override
		public FaultClass getItem(int position) {
			return arrlistFault.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			FaultClass data = getItem(position);
			if (view == null) {
				holderView = new HolderView();
				LayoutInflater factory = LayoutInflater.from(context);
				view = factory.inflate(resourceId, null);
				holderView.lay_fault = (RelativeLayout) view
						.findViewById(R.id.lay_fault);
				holderView.img_fault = (ImageView) view
						.findViewById(R.id.img_fault);
				holderView.img_fault.setTag(position);
				holderView.tv_fault = (TextView) view.findViewById(R.id.tv_fault);

				view.setTag(holderView);
			} else {
				holderView = (HolderView) view.getTag();
			}
			holderView.img_fault.setBackground(getResources().getDrawable(
					R.drawable.ico_sel01));// 默认不选中
			holderView.tv_fault.setText(data.String_fault + "");

			holderView.lay_fault.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// fault_id is assigned before getPartscostinfo because the request thread
					// reads this field when it builds the show_parts URL.
					fault_id = getItem(position).id_fault;
					getPartscostinfo();
					proudectfault = getItem(position).String_fault;
					tv_procudefault.setText(proudectfault);
					index = position;
					notifyDataSetChanged();
				}
			});
			if (index == position) {
				holderView.img_fault.setBackground(getResources().getDrawable(
						R.drawable.ico_sel02));
			} else {
				holderView.img_fault.setBackground(getResources().getDrawable(
						R.drawable.ico_sel01));// 默认不选中
			}
			return view;
		}

		class HolderView {
			TextView tv_fault;
			RelativeLayout lay_fault;
			ImageView img_fault;
		}
	}

	/**
	 * 配件费用
	 * 
	 */
	public class PartsCostAdapter extends ArrayAdapter<DialogPartsCost> {
		/**
		 * Read-only rows for the main page: name, price per unit, quantity and a subtotal; the
		 * delete view is shown only after delectIshow(true).
		 */
		HolderView holderView = null;
		private Context context;
		private int resourceId;
		private List<DialogPartsCost> arrlistParts;
		private Boolean delect_ishow = false;

		public PartsCostAdapter(Context context, int resource,
				List<DialogPartsCost> arrlistParts) {
			super(context, resource);
			this.context = context;
			this.resourceId = resource;
			this.arrlistParts = arrlistParts;
		}

		public void getData(List<DialogPartsCost> listparts) {
			this.arrlistParts = listparts;
		}

		public void addData(DialogPartsCost listparts) {
			this.arrlistParts.add(listparts);
		}

		public void delectIshow(Boolean delect_ishow) { // 开启删除或者关闭
			this.delect_ishow = delect_ishow;
		}

		@Override
		public int getCount() {
			return arrlistParts != null ? arrlistParts.size() : 1;
		}

		@Override
		public DialogPartsCost getItem(int position) {
			return arrlistParts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// The subtotal is price × quantity, for example 30 × 2 = 60; both must be integer
			// text, or parseInt throws.
			DialogPartsCost data = getItem(position);
			if (view == null) {
				holderView = new HolderView();
				LayoutInflater factory = LayoutInflater.from(context);
				view = factory.inflate(resourceId, null);
				holderView.tv_partsname = (TextView) view
						.findViewById(R.id.tv_partsname); // 配件名称
				holderView.tv_unitprice = (TextView) view
						.findViewById(R.id.tv_unitprice); // 单价
				holderView.tv_num = (TextView) view.findViewById(R.id.tv_num); // 数量
				holderView.tv_subtotal = (TextView) view
						.findViewById(R.id.tv_subtotal); // 小计
				holderView.tv_delete = (TextView) view
						.findViewById(R.id.tv_delete);

				view.setTag(holderView);
			} else {
				holderView = (HolderView) view.getTag();
			}

			if (delect_ishow) { // 删除开启或则隐藏
				holderView.tv_delete.setVisibility(View.VISIBLE);
			} else {
				holderView.tv_delete.setVisibility(View.GONE);
			}
			holderView.tv_partsname.setText(data.name + "");
			holderView.tv_unitprice.setText(data.price + "元/" + data.unit);
			holderView.tv_num.setText(data.num + "");
			int unionprice = Integer.parseInt(data.price + "");
			int num = Integer.parseInt(data.num + "");
			holderView.tv_subtotal.setText(unionprice * num + "");
			return view;
		}

		class HolderView {
			TextView tv_partsname; // 配件名称
			TextView tv_unitprice; // 单价
			TextView tv_num; // 数量
			TextView tv_subtotal; // 小计
			TextView tv_delete; // 删除
		}
	}

	/**
	 * Dialog配件费用参数
	 */
	public class DialogPartsAdapter extends ArrayAdapter<DialogPartsCost> {

		/**
		 * Dialog rows with -/+ controls that change quantities of the shared DialogPartsCost
		 * objects, so totalPartscost and the main list see each change without copying.
		 */
		String TAG = DialogPartsAdapter.class.getName();
		/**
		 * Scratch value for a single -/+ click, re-read from the item each time and never kept
		 * between clicks.
		 */
		private int int_number;
		private HolderView holderView = null;
		private Context context;
		private int resourceId;
		private ArrayList<DialogPartsCost> arrlistParts;

		public DialogPartsAdapter(Context context, int resource) {
			super(context, resource);
			this.context = context;
			this.resourceId = resource;
		}

		public void getData(ArrayList<DialogPartsCost> listparts) {
			this.arrlistParts = listparts;
		}

		@Override
		public int getCount() {
			return arrlistParts != null ? arrlistParts.size() : 1;
		}

		@Override
		public DialogPartsCost getItem(int position) {
			return arrlistParts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			DialogPartsCost data = getItem(position);
			if (view == null) {
				holderView = new HolderView();
				LayoutInflater factory = LayoutInflater.from(context);
				view = factory.inflate(resourceId, null);
				holderView.tv_partsname = (TextView) view
						.findViewById(R.id.tv_partsname);
				holderView.tv_unitprice = (TextView) view
						.findViewById(R.id.tv_unitprice);
				holderView.tv_num = (TextView) view.findViewById(R.id.tv_number);
				holderView.tv_reduction = (TextView) view
						.findViewById(R.id.tv_reduction); // -
				holderView.tv_add = (TextView) view.findViewById(R.id.tv_add); // +

				view.setTag(holderView);
			} else {
				holderView = (HolderView) view.getTag();
			}
			holderView.tv_num.setTag(position); // 复用的行也换成本行的位置，数量写回本行的配件
			holderView.tv_partsname.setText(data.name + "");
			holderView.tv_unitprice.setText(data.price + "元/" + data.unit);
			holderView.tv_num.setText(data.num + "");

			// Lowers the quantity by one but never below 0: "1" becomes "0", and a tap at "0" only
			// shows a toast.
			holderView.tv_reduction.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int_number = Integer
							.parseInt(arrlistParts.get(position).num + "");
					if (int_number < 1) {
						Toast.makeText(context, "不能选择负数 ", Toast.LENGTH_SHORT)
								.show();
					} else {
						int_number--;
						arrlistParts.get(position).num = int_number + "";
						notifyDataSetChanged();
						totalPartscost();
					}
				}
			});
			// Raises the quantity by one with no upper limit, then redraws the rows and recomputes
			// the totals.
			holderView.tv_add.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int_number = Integer
							.parseInt(arrlistParts.get(position).num + "");
					int_number++;
					arrlistParts.get(position).num = int_number + "";
					notifyDataSetChanged();
					totalPartscost();
				}
			});

			// Writes typed quantity text back into the item whose position is stored in the
			// quantity view's tag, without recomputing the totals.
			TextWatcher mTextSum = new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					temp = s;
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				private CharSequence temp;

				@Override
				public void afterTextChanged(Editable s) {
					int position = Integer.parseInt(holderView.tv_num.getTag()
							+ "");
					arrlistParts.get(position).num = holderView.tv_num.getText()
							.toString();
				}
			};
			if (convertView == null) { // 复用的行已有这个监听
				holderView.tv_num.addTextChangedListener(mTextSum);
			}
			return view;
		}

		class HolderView {
			TextView tv_partsname; // 配件名称
			TextView tv_unitprice; // 单价
			TextView tv_add; // 增加
			TextView tv_reduction; // 减少
			TextView tv_num; // 数量
		}
	}
}
