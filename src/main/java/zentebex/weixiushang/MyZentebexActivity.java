/*
 * Shows a paged list of the logged-in user's orders fetched from a server, loading one more page
 * each time the user scrolls to the bottom. onCreate reads the saved login, registers the scroll
 * listener and calls show_data for page 1. show_data sends a signed GET request on a background
 * thread and passes the JSON result to mHandler as a Message. mHandler parses the records, appends
 * them to datalistover and rebinds the list. The scroll callbacks share visibleLastIndex, scrollY
 * and page with this flow, so each new request uses the page number they advanced.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import zentebex.app.adapter.MyZentebexAdapter;
import zentebex.app.bean.MyZentebexData;
import zentebex.app.common.UIHelper;
import zentebex.app.widget.DialogLoading;
import zentebex.common.Common;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyZentebexActivity extends Activity implements OnScrollListener {
	String username;
	String password;
	private Common common;
	MyZentebexAdapter madapter;
	/**
	 * Accumulates every page received so far and backs the adapter, while datalist holds only the
	 * latest page and is cleared on each success.
	 */
	List<MyZentebexData> datalistover = new ArrayList<MyZentebexData>();
	List<MyZentebexData> datalist = new ArrayList<MyZentebexData>();
	private int visibleLastIndex = 0; // 最后的可视项索引
	int page = 1;// 进后台取数据的页数的下标
	/**
	 * First visible position, recorded on every scroll and reapplied after the adapter is rebuilt
	 * so a newly loaded page does not throw the list back to the top.
	 */
	private int scrollY = 0;

	private DialogLoading mPLoading;
	@ViewInject(R.id.lv_my_zentebex)
	private ListView lv_my_zentebex;
	@ViewInject(R.id.iv_my_zentebex)
	private ImageView iv_my_zentebex;
	@ViewInject(R.id.tv_mybaoxiuno)
	private TextView tv_mybaoxiuno;
	@ViewInject(R.id.btn_upload)
	private Button btn_upload;

	/**
	 * The back icon closes the activity and the upload button opens ChoiceTimeActivity; any other
	 * registered id reaches default and does nothing.
	 */
	@OnClick({ R.id.iv_my_zentebex, R.id.btn_upload, 2131100064 })
	public void oncl(View v) {
		switch (v.getId()) {
		case R.id.iv_my_zentebex:
			this.finish();
			break;
		case R.id.btn_upload:
			Intent i = new Intent(MyZentebexActivity.this,
					ChoiceTimeActivity.class);
			startActivity(i);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_zentebex);
		ViewUtils.inject(MyZentebexActivity.this);
		common = new Common();
		// Login credentials saved elsewhere; both default to empty strings, which are then used as
		// they are in the request URL and signature.
		SharedPreferences MAP_LOGIN = this.getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", Activity.MODE_PRIVATE);
		username = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
		password = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
		lv_my_zentebex.setOnScrollListener(this);
		mPLoading = new DialogLoading(this);
		show_data();
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() { // 实例化mHandler
		public void handleMessage(Message msg) {
			mPLoading.dismiss();
			switch (msg.what) {
			case 520:
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					int status = joReturn.getInt("status");
					// Status 1 means the info array holds a page of records; any other status is
					// treated as no more records.
					if (status == 1) {
						lv_my_zentebex.setVisibility(View.VISIBLE);
						tv_mybaoxiuno.setVisibility(View.GONE);
						JSONArray jaInfo = new JSONArray(joReturn
								.getString("info"));
						datalist.clear();
						for (int i = 0; i < jaInfo.length(); i++) {
							JSONObject Info = new JSONObject(jaInfo.getString(i));
							MyZentebexData mdata = new MyZentebexData(
									Info.getString("id"),
									Info.getString("addtime"),
									Info.getString("product_name"),
									Info.getString("fault_detail"),
									Info.getString("address"),
									Info.getString("special_requests"),
									Info.getString("reserve"),
									Info.getString("real_name"),
									Info.getString("phone"),
									Info.getString("total_fee"));
							datalist.add(mdata);
						}
						// The new page is appended, a fresh adapter is built over the whole
						// accumulated list, and the list is scrolled back to scrollY.
						datalistover.addAll(datalist);
						madapter = new MyZentebexAdapter(MyZentebexActivity.this,
								R.layout.my_zentebex_item, datalistover);
						lv_my_zentebex.setAdapter(madapter);
						lv_my_zentebex.setSelection(scrollY);
					} else {
						// If earlier pages are already shown, only a toast appears; with no data
						// at all, the list is hidden and the empty-state text is shown instead.
						if (datalistover.size() > 0) {
							UIHelper.ToastMessage(MyZentebexActivity.this,
									"没有数据了");
						} else {
							lv_my_zentebex.setVisibility(View.GONE);
							tv_mybaoxiuno.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case -1:
				UIHelper.ToastMessage(MyZentebexActivity.this, "没有数据了");
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Shows the loading dialog, then builds and sends the request for the current page on a new
	 * thread; the callback hands its result to mHandler.
	 */
	private void show_data() {
		mPLoading.show();
		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
				// Whole seconds as text, taken as the first ten digits of the millisecond clock,
				// and used both in the URL and in the signature.
				String t = String.valueOf(System.currentTimeMillis()).substring(
						0, 10);
				// The path carries the timestamp, the username, a signature computed from
				// username, password and timestamp, and the page number.
				String str_url = "http://www.fixservice.example/AppApi/is_agents_order/client_type/android/"
						+ "/t/"
						+ t
						+ "/u/"
						+ username
						+ "/q/"
						+ Common.toSign(username, password, t)
						+ "/p/"
						+ page;
				HttpUtils http_get = new HttpUtils();
				http_get.send(HttpRequest.HttpMethod.GET, str_url,
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
							}

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@SuppressLint("NewApi")
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {
								try {
									JSONObject jo = new JSONObject(
											responseInfo.result);
									// If parsing throws, msg keeps what 0, so the handler only
									// dismisses the dialog.
									if (jo.length() > 0) {
										msg.what = 520;
										msg.obj = jo;
									} else {
										msg.what = -1;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								mHandler.sendMessage(msg);
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								// No message is sent on failure, so the dialog is closed and the
								// toast is shown right here.
								mPLoading.dismiss();
								UIHelper.ToastMessage(MyZentebexActivity.this, "网络无法连接");
							}

						});
			}
		}.start();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last visible row: firstVisibleItem 5 with 6 rows visible gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		scrollY = lv_my_zentebex.getFirstVisiblePosition();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = madapter.getCount() - 1; // 数据集最后一项的索引
		// Loads the next page only when scrolling stops with the last row visible: 11 items give
		// last index 10, which matches the example above, so page goes from 1 to 2.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			page++;
			show_data();
		}
	}
}
