/*
 * Shows a list of system messages fetched from the server. show_list builds a signed request from
 * the saved user name and password and sends it with xUtils HttpUtils from a new thread. On
 * success the parsed JSON is posted to mHandler, which turns the info array into DynamicData
 * entries and binds a new DynamicAdapter. Tapping an entry opens SysNewsItemActivity with that
 * entry's content.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import zentebex.common.Common;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicActivity extends Activity {

	@ViewInject(R.id.lv_sys_news)
	private ListView lv_sys_news;

	private String u;
	private String p;
	private Common common;

	DynamicAdapter madapter;
	/**
	 * Shared by mHandler, which refills it, and the click listener, which reads the entry at the
	 * tapped position.
	 */
	List<DynamicData> datalist = new ArrayList<DynamicData>();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature is requested before setContentView, and setFeatureInt applies
		// the title bar layout after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_sys_msg);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.titlebar);
		// 返回按钮
		LinearLayout LinearLayoutButton = (LinearLayout) findViewById(R.id.btn_title_bar_back);
		LinearLayoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 标题
		TextView titleText = (TextView) findViewById(R.id.txt_title_bar);
		titleText.setText("系统消息");

		ViewUtils.inject(this);
		common = new Common();

		SharedPreferences MAP_LOGIN = getSharedPreferences("MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		u = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
		p = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
		show_list();

		lv_sys_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				DynamicData dd = datalist.get(arg2);
				// 跳转到消息详情界面
				Intent i = new Intent(DynamicActivity.this,
						SysNewsItemActivity.class);
				i.putExtra("content2", dd.getDy_content());
				startActivity(i);

			}
		});

	}

	/**
	 * Expects msg.obj to hold the response object and acts only when its status is 1, rebuilding
	 * datalist from the info array. When obj is absent, the toString call throws and the catch
	 * leaves the list as it was.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			try {
				JSONObject joReturn = new JSONObject(msg.obj.toString());
				if (joReturn.getInt("status") == 1) {
					JSONArray jaInfo = new JSONArray(
							joReturn.getString("info"));
					datalist.clear();
					for (int i = 0; i < jaInfo.length(); i++) {
						JSONObject Info = new JSONObject(jaInfo.getString(i));
						SimpleDateFormat formatter = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						// add_time arrives in seconds, so it is multiplied by 1000 before
						// formatting. Cutting the result to 16 characters keeps yyyy-MM-dd HH:mm
						// and drops the seconds.
						String str = formatter.format(Long.parseLong(Info
								.getString("add_time")) * 1000);
						str = str.substring(0, 16);
						DynamicData data = new DynamicData(str,
								Info.getString("title"),
								Info.getString("content"));
						datalist.add(data);
					}
					madapter = new DynamicAdapter(DynamicActivity.this,
							R.layout.listitem_sys_msg, datalist);
					lv_sys_news.setAdapter(madapter);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	/**
	 * Fetches page 1 of the article list. The URL carries the client type, the time in seconds,
	 * the user name and a signature that Common.toSign builds from the user name, password and
	 * time.
	 */
	private void show_list() {

		new Thread() {
			Message msg = new Message();

			@Override
			public void run() {
				String t = String.valueOf(System.currentTimeMillis()).substring(
						0, 10);
				// Only the first page is ever requested.
				int int_page = 1;
				String str_url = "http://www.orders.example/AppApi/articleList"
						+ "/client_type/android" + "/t/" + t + "/u/" + u
						+ "/q/" + Common.toSign(u, p, t) + "/p/" + int_page;
				HttpUtils http_get = new HttpUtils();
				http_get.send(HttpRequest.HttpMethod.GET, str_url,
						new RequestCallBack<String>() {

							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {

							}

							@SuppressLint("NewApi")
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								try {
									JSONObject jo = Common
											.toJSONObject(responseInfo.result);
									// An empty object sets what to -1 and leaves obj unset. The
									// message is posted either way.
									if (jo.length() > 0) {
										msg.obj = jo;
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
}
