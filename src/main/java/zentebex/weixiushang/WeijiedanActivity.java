/*
 * Shows the logged-in user's locally stored order rows from order_msg, up to 100, each with a
 * pickup button that opens JieDanActivity for that order. onCreate injects the annotated views.
 * initViewAndData then reads the login and forwarding values, builds the list adapter, opens the
 * database and calls show_order_will, which fills will_list and attaches the adapter. The adapter
 * must exist before show_order_will runs, because that method sets it on the list view. When the
 * query returns no rows, the tv_noaccept text takes the list's place.
 */
package zentebex.weixiushang;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import zentebex.app.AppContext;
import zentebex.app.adapter.MapSellerListAdapter;
import zentebex.app.bean.MapSeller;
import zentebex.weixiushang.WeiXiuShangDbHelper.FeedEntry;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WeijiedanActivity extends Activity {
	@ViewInject(R.id.tv_noaccept)
	private TextView tv_noaccept;
	@ViewInject(R.id.lv_no_accept)
	private ListView lv_no_accept;
	String TAG = WeijiedanActivity.class.getName();
	private AppContext appContext;
	SQLiteDatabase db;

	long time1 = System.currentTimeMillis();
	/**
	 * Ten minutes in milliseconds: 60 * 10 * 1000 = 600000.
	 */
	long time3 = 60 * 10 * 1000;
	private int wxs_list_index = 0;
	private String str_url = "www.repair-service.example";
	ArrayList<HashMap<String, String>> will_list = new ArrayList<HashMap<String, String>>();
	private String str_password;
	private String str_user_name;
	WeiXiuShangDbHelper mDbHelper;
	/**
	 * Columns read by show_order_will; the status column is not among them.
	 */
	private String[] projection = { FeedEntry.COLUMN_NAME_REPAIR_ID,
			FeedEntry.COLUMN_PRODUCT, FeedEntry.COLUMN_FAULT,
			FeedEntry.COLUMN_NAME_TIME, FeedEntry.COLUMN_ADDRESS,
			FeedEntry.COLUMN_NAME_MSG };
	SimpleAdapter will_adapter;
	MapSellerListAdapter mapSellerListAdapter;
	List<MapSeller> list_MapSellerList = new ArrayList<MapSeller>();
	public String str_parent_id = null;
	private String str_is_forwarding = null;

	@OnClick(R.id.btn_back_history)
	public void btn_back_history(View view) { // ---------返回确认
		finish();
	}

	/**
	 * The login name and password come from preferences with an empty-string default. The
	 * is_forwarding and parent_id extras are null when the starting intent lacks them.
	 */
	private void get_intent_date() {
		Intent intent = this.getIntent();
		if (str_user_name == null) {
			SharedPreferences MAP_LOGIN = getSharedPreferences(
					"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
			str_user_name = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
			str_password = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
		}
		str_is_forwarding = intent.getStringExtra("is_forwarding");
		str_parent_id = intent.getStringExtra("parent_id");
	}

	@Override
	protected void onStart() {

		super.onStart();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.noaccept_order);

		ViewUtils.inject(this);
		initViewAndData();
	}

	private void initViewAndData() {
		get_intent_date(); // 获取登录信息和转单参数
		appContext = (AppContext) getApplication();
		// 读取本地的订单记录 数据库处理
		mDbHelper = new WeiXiuShangDbHelper(this);
		// Each map key is bound by position to the view id in the second array, so fault fills
		// txt_guzhang and msg fills txt_special.
		will_adapter = new SimpleAdapter(WeijiedanActivity.this, will_list,
				R.layout.listitem_repairoom_order, new String[] {
						"tv_repair_id", "product", "fault", "repair_time",
						"adress", "msg" }, new int[] { R.id.txt_repair_id,
						R.id.txt_product, R.id.txt_guzhang, R.id.txt_time_al,
						R.id.txt_address_al, R.id.txt_special }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view = super.getView(position, convertView, parent);
				final TextView txt_repair_id = (TextView) view
						.findViewById(R.id.txt_repair_id);

				final TextView tv_pickup = (TextView) view
						.findViewById(R.id.tv_pickup);
				final TextView txt_time_al = (TextView) view
						.findViewById(R.id.txt_time_al);
				final TextView txt_product = (TextView) view
						.findViewById(R.id.txt_product);
				final TextView txt_address_al = (TextView) view
						.findViewById(R.id.txt_address_al);

				final TextView txt_special = (TextView) view
						.findViewById(R.id.txt_special);
				TextView tv_yufu = (TextView) view.findViewById(R.id.tv_yufu);
				TextView txt_yufumoney_al = (TextView) view
						.findViewById(R.id.txt_yufumoney_al);
				// Visibility is set on every call, so a row view reused from convertView gets the
				// same state as a new one.
				txt_yufumoney_al.setVisibility(View.GONE);

				tv_yufu.setVisibility(View.GONE);

				tv_pickup.setVisibility(View.VISIBLE);
				tv_pickup.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String now_time = String
								.valueOf((int) (System
										.currentTimeMillis() / 1000));
						try {
							// 接单
							Intent intent = new Intent(
									WeijiedanActivity.this,
									JieDanActivity.class);

							// The order id is read from the row's bound TextView, which the
							// adapter filled from the tv_repair_id key, and is sent together with
							// the stored login name and password.
							intent.putExtra("id", txt_repair_id.getText()
									.toString());
							intent.putExtra("u", str_user_name);
							intent.putExtra("p", str_password);
							startActivity(intent);

						} catch (Exception e) {
						}
					}
				});
				return view;

			}
		};
		// 正常表
		db = mDbHelper.getReadableDatabase();

		show_order_will();
	}

	public void show_order_will() {
		// Only rows whose user_name equals the logged-in name match; an empty stored name matches
		// rows whose user_name is empty.
		String selection = FeedEntry.COLUMN_NAME_USER_NAME + "=?";
		String[] selectionArgs = { str_user_name };
		// With no sort order SQLite returns rows in no guaranteed order, and the last argument
		// caps the result at 100 rows.
		Cursor myCursor = db.query(FeedEntry.TABLE_NAME, // The table to query
				projection, selection, selectionArgs, null, // don't group the
															// rows
				null, // don't filter by row groups
				null, // The sort order
				"100");

		if (myCursor != null) {
			int numColumn_time = myCursor
					.getColumnIndex(FeedEntry.COLUMN_NAME_TIME);// 时间搓
			int numColumn_address = myCursor
					.getColumnIndex(FeedEntry.COLUMN_ADDRESS);// 地址
			int numColumn_fault = myCursor
					.getColumnIndex(FeedEntry.COLUMN_FAULT);// 故障
			int numColumn_product = myCursor
					.getColumnIndex(FeedEntry.COLUMN_PRODUCT);// 产品
			// status is not in projection, so this index is -1; it is only logged.
			int numColumn_status = myCursor
					.getColumnIndex(FeedEntry.COLUMN_STATUS);// 状态
			int numColumn_repairid = myCursor
					.getColumnIndex(FeedEntry.COLUMN_NAME_REPAIR_ID);// 订单号
			int numColumn_msg = myCursor
					.getColumnIndex(FeedEntry.COLUMN_NAME_MSG);// 留言

			SimpleDateFormat sdf_q = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (myCursor.moveToFirst()) { // 将光标移动到第一行
				// Old rows are cleared only when the cursor has at least one row; with none,
				// will_list keeps its content, but the list is hidden below.
				will_list.clear();
				Log.i(TAG, "numColumn_msg--->" + numColumn_msg);
				Log.i(TAG, "numColumn_status--->" + numColumn_status);
				do {
					long time = myCursor.getLong(numColumn_time);// 获取时间戳
					String adress = myCursor.getString(numColumn_address);// 获取地址
					String fault = myCursor.getString(numColumn_fault);// 故障
					String product = myCursor.getString(numColumn_product);// 产品
					String tv_repair_id = myCursor
							.getString(numColumn_repairid);// 订单号
					String msg = myCursor.getString(numColumn_msg);// 留言
					HashMap<String, String> map = new HashMap<String, String>();
					map.put("tv_repair_id", tv_repair_id);
					map.put("product", product);
					map.put("fault", fault);
					// format treats the long as milliseconds since the epoch in the device's time
					// zone, so a stored 60000 shows as one minute after the epoch, in local time.
					map.put("repair_time", sdf_q.format(time));
					map.put("adress", adress);
					map.put("msg", msg);
					will_list.add(map);
				} while (myCursor.moveToNext()); // 将光标移动到下一行
			}
			lv_no_accept.setAdapter(will_adapter);
			Log.i(TAG, "数据库共有几条数据---->" + myCursor.getCount());
			// getCount is the number of matching rows up to the limit of 100, so tv_noaccept shows
			// only when nothing matched.
			if (myCursor.getCount() < 1) {
				tv_noaccept.setVisibility(View.VISIBLE);
				lv_no_accept.setVisibility(View.GONE);
			} else {
				tv_noaccept.setVisibility(View.GONE);
				lv_no_accept.setVisibility(View.VISIBLE);
			}
			lv_no_accept
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
						}
					});

		}
		myCursor.close();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the helper also closes the database opened in initViewAndData.
		mDbHelper.close();
	}

}
