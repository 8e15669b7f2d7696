/*
 * Shows one accepted order. onCreate reads the repair id, order id and login values from the
 * launching intent, resets the shared price total to "0元", hides the order panel and fetches the
 * order over HTTP. The reply either fills the detail views and keeps the product and fault values
 * for the quote screen, or shows an error panel in place of the details. The quote button starts
 * PriceSumActivity for a result, and onActivityResult writes the returned total to both
 * Config.ORDERDW_PRICETOTAL and the total view; the check button passes the login to
 * PriceSubActivity.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import zentebex.app.common.UIHelper;
import zentebex.common.Common;
import zentebex.common.Config;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：显示已接订单的内容和报价总计，进入报价(PriceSumActivity)和检测结果/补贴(PriceSubActivity)
 */
public class OrderDwActivity extends Activity {

	/**
	 * Request code matched in onActivityResult; only this request updates the total.
	 */
	private static final int REQUEST_PRICE_SUM = 1;

	@ViewInject(R.id.lay_orderinfo) private LinearLayout lay_orderinfo;
	@ViewInject(R.id.lay_error_info) private LinearLayout lay_error_info;
	@ViewInject(R.id.tv_error_info) private TextView tv_error_info;
	@ViewInject(R.id.tv_order_id) private TextView tv_order_id;
	@ViewInject(R.id.tv_procude) private TextView tv_procude;
	@ViewInject(R.id.tv_procudefault) private TextView tv_procudefault;
	@ViewInject(R.id.tv_repairaddress) private TextView tv_repairaddress;
	@ViewInject(R.id.tv_baoxiuer_name) private TextView tv_baoxiuer_name;
	@ViewInject(R.id.tv_phone) private TextView tv_phone;
	@ViewInject(R.id.tv_special_requests) private TextView tv_special_requests;
	@ViewInject(R.id.tv_willrepairtime) private TextView tv_willrepairtime;
	@ViewInject(R.id.tv_pricetotal) private TextView tv_pricetotal;

	/**
	 * Set once from the intent in onCreate; order_id may be null there, and is then filled from
	 * the server reply.
	 */
	private String repair_id, order_id, userName, password;
	// 报价页面需要的订单内容
	private String product_name, fault_detail, fault_id, is_know_fault;

	@OnClick({R.id.btn_back, R.id.btn_pricesum, R.id.btn_pricesub})
	private void oncl(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_pricesum: // 报价，返回总计
			// The product and fault fields stay null until show_info has run, so a tap before the
			// reply arrives passes null extras.
			Intent sum = new Intent(this, PriceSumActivity.class);
			sum.putExtra("repair_id", repair_id);
			sum.putExtra("name", product_name);
			sum.putExtra("guzhang", fault_detail);
			sum.putExtra("fault_id", fault_id);
			sum.putExtra("is_know_fault", is_know_fault);
			startActivityForResult(sum, REQUEST_PRICE_SUM);
			break;
		case R.id.btn_pricesub: // 检测结果和补贴
			Intent sub = new Intent(this, PriceSubActivity.class);
			sub.putExtra("repair_id", repair_id);
			sub.putExtra("u", userName);
			sub.putExtra("password", password);
			startActivity(sub);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_order_dw);
		ViewUtils.inject(this);

		Intent intent = getIntent();
		repair_id = intent.getStringExtra("repair_id");
		order_id = intent.getStringExtra("order_id");
		userName = intent.getStringExtra("user_name");
		password = intent.getStringExtra("password");

		tv_order_id.setText(order_id);
		// 本订单还没有报价
		Config.ORDERDW_PRICETOTAL = "0元";
		tv_pricetotal.setText(Config.ORDERDW_PRICETOTAL);
		lay_orderinfo.setVisibility(View.GONE);
		show_orderDetail();
	}

	/**
	 * 报价页面返回的总计(它以结果码0返回，所以不看结果码)；没有带回时用它记下的总计
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PRICE_SUM) {
			// If there is no data or no extra, the total already stored in Config is used, so the
			// view keeps its last value.
			String total = data != null ? data.getStringExtra("allpricetotal") : null;
			if (total == null) {
				total = Config.ORDERDW_PRICETOTAL;
			}
			Config.ORDERDW_PRICETOTAL = total;
			tv_pricetotal.setText(total);
		}
	}

	/**
	 * 取订单内容(同接单页面)
	 */
	private void show_orderDetail() {
		// Gives Unix time in seconds as the first 10 digits of the millisecond clock, e.g.
		// 1700000000123 becomes 1700000000; the same value goes into the URL and into
		// Common.toSign.
		String t = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		String str_url = "http://www.repair-platform.example//AppApi/get_jiedan/client_type/android/t/" + t + "/u/" + userName
				+ "/q/" + Common.toSign(userName, password, t) + "/repair_id/" + repair_id;
		new HttpUtils().send(HttpRequest.HttpMethod.GET, str_url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jo = new JSONObject(responseInfo.result);
					// Status "1" means success and info is an object; any other status carries a
					// text message in info, which is shown in the error panel.
					if (jo.getString("status").equals("1")) {
						show_info(jo.getJSONObject("info"));
					} else {
						show_error(jo.getString("info"));
					}
				} catch (JSONException e) {
					// Also catches a missing key inside show_info, because it throws
					// JSONException, so a partial reply shows this text instead of half-filled
					// details.
					show_error("网络无法连接，请重试。");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				UIHelper.ToastMessage(OrderDwActivity.this, "联网失败，请确认是否已联网。");
				show_error("联网失败，请确认是否已联网。");
			}
		});
	}

	private void show_info(JSONObject info) throws JSONException {
		// Fills order_id only when the intent carried none, so an id from the caller is never
		// replaced.
		if (order_id == null) {
			order_id = info.getString("order_id");
			tv_order_id.setText(order_id);
		}
		product_name = info.getString("product_name");
		fault_detail = info.getString("fault_detail");
		// optString with a null fallback leaves these null rather than empty when the reply lacks
		// them, and they are passed on as extras that way.
		fault_id = info.optString("fault_id", null);
		is_know_fault = info.optString("is_know_fault", null);
		tv_procude.setText(product_name);
		tv_procudefault.setText(fault_detail);
		tv_repairaddress.setText(info.getString("address"));
		tv_baoxiuer_name.setText(info.getString("real_name"));
		tv_phone.setText(info.getString("phone"));
		tv_special_requests.setText(info.getString("special_requests"));
		// 预约时间，0为待定
		if (info.getString("reserve").equals("0")) {
			tv_willrepairtime.setText("待定");
		} else {
			tv_willrepairtime.setText(info.getString("reserve"));
		}
		lay_error_info.setVisibility(View.GONE);
		lay_orderinfo.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the details and shows msg; used both for server refusals and for network or parse
	 * failures.
	 */
	private void show_error(String msg) {
		lay_orderinfo.setVisibility(View.GONE);
		lay_error_info.setVisibility(View.VISIBLE);
		tv_error_info.setText(msg);
	}
}
