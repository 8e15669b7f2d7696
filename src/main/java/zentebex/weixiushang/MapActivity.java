/*
 * Home screen with the map. It shows the device location, the account balance and the count of
 * untaken orders, and sends the bottom buttons to other screens. Service events arrive as
 * broadcasts: MyReceiver copies their extras into a Message, and the Handler acts on it on the
 * main thread, saving new orders and system messages in the local database shared with Msg.
 * onCreate and onResume start the background services; close_all stops them and sets the start
 * flag that LiveBroadcastReceiver checks, so exiting here also stops the automatic restarts.
 */
package zentebex.weixiushang;


import org.json.JSONException;
import org.json.JSONObject;

import zentebex.app.AppContext;
import zentebex.common.Common;
import zentebex.common.Config;
import zentebex.common.Msg;
import zentebex.weixiushang.fragment.KefuActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 地图首页(完整模式)：我的位置、余额、未接订单数，底部菜单；保持与平台的socket连接
 */
public class MapActivity extends Activity {

	/**
	 * Filled by ViewUtils.inject in onCreate.
	 */
	@ViewInject(R.id.bmapView)
	private MapView bmapView;
	@ViewInject(R.id.tv_yue_map)
	private TextView tv_yue_map;
	@ViewInject(R.id.tv_weijiedingdan)
	private TextView tv_weijiedingdan;

	/**
	 * Broadcast action that MyReceiver accepts.
	 */
	private String guangbo = Config.STR_MYBROADCAST;
	private MyReceiver receiver;
	/**
	 * Main-thread handler for broadcast events and for results from background work.
	 */
	private Handler handler;
	private WeiXiuShangDbHelper mDbHelper;
	private SQLiteDatabase db;
	private Msg mMsg;
	private BaiduMap mBaiduMap;
	private LocationClient mLocClient;
	private AppContext appContext;
	private String str_user_name;
	private String str_password;
	private String is_forwarding;
	private String parent_id;

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Baidu SDK must be initialised before the layout containing the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_map);
		// Fills the @ViewInject fields and binds oncl to the listed views.
		ViewUtils.inject(this);
		appContext = (AppContext) getApplication();

		// 登录信息
		SharedPreferences MAP_LOGIN = getSharedPreferences(Config.STR_SHARED_TAG, MODE_PRIVATE);
		// Records start mode 0 in the shared preferences.
		MAP_LOGIN.edit().putInt(Config.STR_START_MODEL, 0).commit();
		Intent intent = getIntent();
		str_user_name = intent.getStringExtra("str_user_name");
		str_password = intent.getStringExtra("str_password");
		is_forwarding = intent.getStringExtra("is_forwarding");
		parent_id = intent.getStringExtra("parent_id");
		// Without a user name extra, both name and password come from the saved login data;
		// is_forwarding and parent_id stay null.
		if (str_user_name == null) {
			str_user_name = MAP_LOGIN.getString(Config.STR_SHARED_USER_NAME, "");
			str_password = MAP_LOGIN.getString(Config.STR_SHARED_PASSWORD, "");
		}

		mDbHelper = new WeiXiuShangDbHelper(this);
		// One writable database, shared by this screen and Msg for its whole lifetime.
		db = mDbHelper.getWritableDatabase();
		mMsg = new Msg(mDbHelper, db, Config.STR_SEND_SOCKET_BROADCAST, str_user_name);

		// 注册广播接受者
		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(guangbo);
		// Because a permission is required, only senders holding Config.STR_BROADCAST_PERMISSION
		// reach the receiver.
		registerReceiver(receiver, filter, Config.STR_BROADCAST_PERMISSION, null);

		// 我的位置
		mBaiduMap = bmapView.getMap();
		mBaiduMap.setMyLocationEnabled(true);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Only network-based fixes update the map; any other fix type is ignored.
				if (location == null || bmapView == null || location.getLocType() != BDLocation.TypeNetWorkLocation) {
					return;
				}
				// Moves the my-location marker and its accuracy circle to the fix.
				mBaiduMap.setMyLocationData(new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build());
				// Recentres the map on each accepted fix.
				mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(
						location.getLatitude(), location.getLongitude())));
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Asks for coordinates in Baidu's bd09ll system, the one the map draws in.
		option.setCoorType("bd09ll");
		mLocClient.setLocOption(option);
		mLocClient.start();

		// 开始服务
		Common.start_cmd_service(this);
		Common.start_live_service(this);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The codes come from the broadcast's "what" extra, and obj is the string from its
				// "obj" extra.
				switch (msg.what) {
				case 0:
					setTitle("通知：" + msg.obj);
					break;
				case 10002:
				case 10010:
					setTitle("通知：登录成功！");
					break;
				case 10003:
					Common.start_cmd_service(MapActivity.this);
					break;
				// 10001 carries a new order's JSON in obj and its repair id in arg1.
				case 10001:
					out_msg(String.valueOf(msg.obj), msg.arg1);
					break;
				case 10012:
				case 10013:
					// 10012 is saved as type 1 and 10013 as type 3.
					save_sys_msg(String.valueOf(msg.obj), msg.what == 10012 ? 1 : 3);
					break;
				// 10004 shows the message and shuts everything down, as if the user had confirmed
				// exit.
				case 10004:
					setTitle("通知：" + msg.obj);
					Toast.makeText(MapActivity.this, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
					close_all();
					break;
				}
				super.handleMessage(msg);
			}
		};

		// The count comes from the local table; the balance arrives later from the network.
		show_weijiedingdan();
		get_yue();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView must follow the activity lifecycle, here and in onPause and onDestroy.
		bmapView.onResume();
		// Refreshes the count each time the screen returns, since orders may have arrived in the
		// meantime.
		show_weijiedingdan();
		// Restarts any service that stopped while the screen was away.
		if (Common.check_live_service_is_live(this) == false) {
			Common.start_live_service(this);
		}
		if (Common.check_service_is_live(this) == false) {
			Common.start_cmd_service(this);
		}
	}

	@Override
	protected void onPause() {
		bmapView.onPause();
		super.onPause();
	}

	@OnClick({ R.id.btn_setting_map, R.id.btn_mydingdan_map, R.id.btn_order_map,
			R.id.btn_money_map, R.id.btn_open_msg_view, R.id.tv_weijiedingdan, R.id.tv_mydingdan_map })
	private void oncl(View view) {
		Intent i;
		switch (view.getId()) {
		case R.id.btn_setting_map:
			i = new Intent(this, JiedanSetting.class);
			break;
		case R.id.btn_mydingdan_map:
			i = new Intent(this, zentebex.weixiushang.fragment.GatherActivity.class);
			i.putExtra("item", "ding");
			break;
		case R.id.btn_order_map:
			i = new Intent(this, zentebex.weixiushang.fragment.GatherActivity.class);
			i.putExtra("item", "order");
			break;
		case R.id.btn_money_map:
			i = new Intent(this, zentebex.weixiushang.fragment.GatherActivity.class);
			i.putExtra("item", "money");
			break;
		case R.id.btn_open_msg_view:
			i = new Intent(this, KefuActivity.class);
			i.putExtra("msg", "oncl");
			break;
		case R.id.tv_mydingdan_map:
			i = new Intent(this, zentebex.weixiushang.fragment.MyDingdanActivity.class);
			break;
		// The only bound id without its own case is tv_weijiedingdan, so the default branch opens
		// the untaken-order list with the login extras.
		default:
			i = new Intent(this, WeijiedanActivity.class);
			i.putExtra("str_user_name", str_user_name);
			i.putExtra("str_password", str_password);
			i.putExtra("is_forwarding", is_forwarding);
			i.putExtra("parent_id", parent_id);
			break;
		}
		startActivity(i);
	}

	/** 未接订单数 */
	private void show_weijiedingdan() {
		// Counts this user's rows with status 0, the status out_msg gives to new orders.
		long count = DatabaseUtils.queryNumEntries(db, "order_msg", "user_name=? AND status=0",
				new String[] { str_user_name });
		tv_weijiedingdan.setText("未接订单：" + count);
	}

	/** 账户余额 */
	private void get_yue() {
		// The network call runs on a separate thread, and the result is posted to the handler so
		// the TextView is changed only on the main thread.
		new Thread() {
			public void run() {
				try {
					JSONObject jo = appContext.get_json_db("http://www.service-portal.example/AppApi/getUserAccount/client_type/android/p/1");
					final String sum = jo.getJSONObject("info").getString("sum");
					handler.post(new Runnable() {
						public void run() {
							tv_yue_map.setText("余额：" + sum + "元");
						}
					});
				} catch (Exception e) {
					// Any failure, including a missing info.sum, leaves the balance text
					// unchanged.
					e.printStackTrace();
				}
			}
		}.start();
	}

	/** 新订单存入本地推送记录 */
	private void out_msg(String json_msg, int repair_id) {
		ContentValues values = new ContentValues();
		try {
			JSONObject jo = new JSONObject(json_msg);
			values.put("adress", jo.optString("address"));
			values.put("msg", jo.optString("remark"));
			values.put("fault", jo.optString("fault_detail"));
			values.put("product", jo.optString("product_name"));
			values.put("repair_name", jo.optString("real_name"));
		} catch (JSONException e) {
		}
		// A malformed order JSON still inserts a row, holding only the repair id, user, time and
		// status.
		values.put("repair_id", repair_id);
		values.put("user_name", str_user_name);
		// Time in milliseconds.
		values.put("add_time", System.currentTimeMillis());
		values.put("status", 0);
		db.insert("order_msg", null, values);
		show_weijiedingdan();
	}

	/** 管理员回复存为文字消息(1)，公司通知存为系统消息(3) */
	private void save_sys_msg(String json_msg, int type) {
		try {
			// Invalid JSON or a missing "msg" field drops the message without notice.
			mMsg.send_msg(new JSONObject(json_msg).getString("msg"), 1, 1, type, "", "", 0);
		} catch (JSONException e) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this).setTitle("重要")
					.setMessage("您真的要退出吗？退出将接收不到订单推送消息。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							close_all();
						}
					}).setNegativeButton("取消", null).show();
			// Back is always consumed; the screen only closes through the dialog.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		mLocClient.stop();
		bmapView.onDestroy();
		// close_all may already have unregistered the receiver and set it to null, and
		// unregistering twice would throw.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	protected void close_all() {
		unregisterReceiver(receiver);
		receiver = null;
		// 2 is a value LiveBroadcastReceiver treats as "do not restart", since it acts only on 1.
		getSharedPreferences(Config.STR_SHARED_TAG, MODE_PRIVATE).edit()
				.putInt(Config.STR_SERVICE_START, 2).commit();
		Common.stop_live_service(this);
		Common.stop_login_service(this);
		finish();
	}

	/* 定义广播接收类 */
	public class MyReceiver extends BroadcastReceiver {
		/**
		 * Inner class so it can reach the activity's handler; only this action with extras is
		 * forwarded.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getExtras();
			if (guangbo.equals(intent.getAction()) && bundle != null) {
				Message msg = new Message();
				// A missing int extra reads as 0, so a broadcast without "what" is handled as case
				// 0.
				msg.what = bundle.getInt("what");
				msg.obj = bundle.getString("obj");
				msg.arg1 = bundle.getInt("arg1");
				handler.sendMessage(msg);
			}
		}
	}
}
