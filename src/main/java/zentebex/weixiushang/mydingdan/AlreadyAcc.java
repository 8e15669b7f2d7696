/*
 * Shows a repairer's orders, fetched page by page from the server and filtered by type, both as a
 * scrolling list and as markers on a Baidu map. A filter click resets paging through initDo and
 * calls show_all_list. That method builds a signed GET URL on a worker thread and passes the
 * parsed reply to mHandler, which appends the page to data_listover for the list and redraws the
 * map markers for that page. Scrolling to the end of the list requests the next page with the same
 * filter. A location client tracks the current position, which centres the map once and gives the
 * distance to a tapped marker; the marker popup also opens order details or route guidance.
 */
package zentebex.weixiushang.mydingdan;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.app.AppContext;
import zentebex.app.widget.DialogLoading;
import zentebex.common.Common;
import zentebex.weixiushang.ChoiceTimeActivity;
import zentebex.weixiushang.OrderDwActivity;
import zentebex.weixiushang.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMarkerClickListener;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlreadyAcc extends Activity implements OnScrollListener {
	String TAG = AlreadyAcc.class.getName();

	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Current coordinates, overwritten by every location fix and read when a marker is tapped to
	 * compute the distance; they stay 0 until the first fix arrives.
	 */
	private double mCurrentLantitude;
	private double mCurrentLongitude;
	// 定位相关
	LocationClient mLocationClient;
	MyLocationListener mMyLocationListener;
	/**
	 * Written from the location callback; it is true only until the first fix, so the map is
	 * centred on the user just once per onCreate.
	 */
	private volatile boolean isFristLocation = true;
	private float mCurrentAccracy;
	int count;
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;

	@ViewInject(R.id.lv_list_md)
	private ListView lv_list_md;
	@ViewInject(R.id.tv_nothing)
	private TextView tv_nothing;
	/**
	 * Index of the last visible list row, set in onScroll and compared with the adapter's last
	 * index to detect reaching the bottom.
	 */
	private int visibleLastIndex = 0;
	private AppContext appContext;
	private DialogLoading mPLoading;

	@ViewInject(R.id.lin_list_show)
	private LinearLayout lin_list_show;
	@ViewInject(R.id.btn_uploads)
	private Button btn_uploads;
	@ViewInject(R.id.lin_map_show)
	private LinearLayout lin_map_show;

	@ViewInject(R.id.all_list)
	private RadioButton all_list;
	@ViewInject(R.id.all_map)
	private RadioButton all_map;

	@ViewInject(R.id.all_list_item)
	private RadioButton all_list_item;
	@ViewInject(R.id.success_list_item)
	private RadioButton success_list_item;
	@ViewInject(R.id.fail_list_item)
	private RadioButton fail_list_item;
	@ViewInject(R.id.delay_list_item)
	private RadioButton delay_list_item;
	@ViewInject(R.id.all_list_item_m)
	private RadioButton all_list_item_m;
	@ViewInject(R.id.success_list_item_m)
	private RadioButton success_list_item_m;
	@ViewInject(R.id.fail_list_item_m)
	private RadioButton fail_list_item_m;
	@ViewInject(R.id.delay_list_item_m)
	private RadioButton delay_list_item_m;


	private Common common;
	/**
	 * Filter suffix appended to the request URL, set by filter clicks and again by next-page
	 * loads.
	 */
	String what = "";
	/**
	 * Saved on every scroll and restored after the adapter is rebuilt, so loading a page does not
	 * jump the list back to the top.
	 */
	private int firstVisiblePosition = 0;
	BitmapDescriptor bitmap;
	/**
	 * Fields of the last tapped marker; the route links read pop_address when they are clicked.
	 */
	String pop_name, pop_guzhang, pop_address;

	@ViewInject(R.id.relative_daohang)
	private RelativeLayout relative_daohang;
	@ViewInject(R.id.tv_mine_add)
	private TextView tv_mine_add;
	@ViewInject(R.id.tv_sum_add)
	private TextView tv_sum_add;
	@ViewInject(R.id.tv_dao)
	private TextView tv_dao;
	@ViewInject(R.id.tv_daoh)
	private TextView tv_daoh;
	/**
	 * Loaded from preferences in onCreate; used to sign every request and passed on to the order
	 * detail screen.
	 */
	private String userName = null, password = null;
	private String str_server_url = "http://www.repairs.example/";

	/**
	 * data_listover accumulates every page loaded since the last filter change and backs the
	 * adapter; data_list holds only the latest page.
	 */
	List<AlreadyAccData> data_listover = new ArrayList<AlreadyAccData>();
	List<AlreadyAccData> data_list = new ArrayList<AlreadyAccData>();
	public Handler itemHandler;
	AlreadyAccAdapter madapter;
	/**
	 * Reset to 1 by initDo and incremented by one for each next-page load.
	 */
	int int_page;// 记录当前第几面，默认第一页
	PopupWindow pop;

	/**
	 * Runs on the main thread for each reply from show_all_list, where msg.obj is the parsed
	 * JSONObject and its text is parsed again here. If msg.obj is null because the reply could not
	 * be parsed, the null access lands in the catch and shows the generic error toast.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed first so the loading dialog closes on every reply, including failed ones.
			mPLoading.dismiss();
			// 预约时间，没有预约时为"0"
			String reserve = "0";
			try {
				JSONObject joReturn = new JSONObject(msg.obj.toString());
				final int status = joReturn.getInt("status");

				// Markers are cleared on every reply, so the map shows only the orders from the
				// most recent page.
				mBaiduMap.clear();

				if (status == 1) {
					lv_list_md.setVisibility(View.VISIBLE);
					tv_nothing.setVisibility(View.GONE);
					JSONArray jaInfo = new JSONArray(
							joReturn.getString("info"));

					data_list.clear();
					count = jaInfo.length();
					for (int i = 0; i < jaInfo.length(); i++) {

						JSONObject Info = new JSONObject(
								jaInfo.getString(i));

						// Icon choice: a completed status uses i46; otherwise an is_liubiao value
						// other than "0" uses i47, and anything else uses i41.
						if (Info.getString("status").equals("已完成")) {
							bitmap = BitmapDescriptorFactory
									.fromResource(R.drawable.i46);
						} else {
							if (!Info.getString("is_liubiao").equals("0")) {
								bitmap = BitmapDescriptorFactory
										.fromResource(R.drawable.i47);
							} else {
								bitmap = BitmapDescriptorFactory
										.fromResource(R.drawable.i41);
							}
						}

						// reserve holds seconds, multiplied by 1000 to get milliseconds; the
						// 19-character "yyyy-MM-dd HH:mm:ss" text is cut to 16 characters,
						// dropping the trailing ":ss".
						if (!Info.getString("reserve").equals("0")) {
							long yuyue_time = Long.parseLong(Info
									.getString("reserve")) * 1000;
							SimpleDateFormat times = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							String time = times.format(yuyue_time);
							reserve = time.substring(0, 16);
						} else {
							reserve = "0";
						}

						AlreadyAccData data = new AlreadyAccData(Info
								.getString("order_id"), Info
								.getString("status"), Info.getString("id"),
								Info.getString("add_time"), Info
										.getString("product_name"),
								Info.getString("fault_detail"), Info
										.getString("address"), Info
										.getString("special_requests"),
								reserve, Info.getString("real_name"),
								Info.getString("phone"), Info
										.getString("is_prepaid"), "");
						data_list.add(data);

						// Orders with an empty u_lat still get a list row but no map marker.
						if (!Info.getString("u_lat").equals("")) {
							// 定义Maker坐标点
							LatLng point = new LatLng(Info
									.getDouble("u_lat"), Info
									.getDouble("u_lng"));
							OverlayOptions option = new MarkerOptions()
									.position(point).icon(bitmap);
							// 在地图上添加Marker，并显示
							Marker marker = (Marker) mBaiduMap
									.addOverlay(option);

							// These extras are what onMarkerClick reads back to fill the popup and
							// the detail intent.
							Bundle bundle = new Bundle();
							bundle.putSerializable("product_name", Info
									.getString("product_name"));
							bundle.putSerializable("fault_detail", Info
									.getString("fault_detail"));
							bundle.putSerializable("address", Info
									.getString("address"));
							bundle.putSerializable("order_id", Info
									.getString("order_id"));
							bundle.putSerializable("repair_id", Info
									.getString("id"));

							marker.setExtraInfo(bundle);
						}
					}
					data_listover.addAll(data_list);
					if (madapter != null) {
						madapter.notifyDataSetChanged();
					}

					// An empty list here means a status-1 reply with no entries and no earlier
					// pages, since initDo cleared the list before page 1.
					if (data_listover.size() == 0) {
						Toast.makeText(AlreadyAcc.this,
								"加载失败，请检查网络设置", Toast.LENGTH_SHORT)
								.show();
						lv_list_md.setVisibility(View.GONE);
						tv_nothing.setVisibility(View.VISIBLE);
						return;
					} else {
						// The adapter is rebuilt on each non-empty reply, then the saved scroll
						// position is restored.
						madapter = new AlreadyAccAdapter(AlreadyAcc.this,
								R.layout.listitem_completed_order,
								data_listover);
						lv_list_md.setAdapter(madapter);
						lv_list_md.setSelection(firstVisiblePosition);
					}
				} else {
					// For a non-1 status, the server's info text is toasted if rows are already
					// shown; with no rows, the empty view is shown instead.
					if (data_listover.size() > 0) {
						Toast.makeText(AlreadyAcc.this,
								joReturn.getString("info"),
								Toast.LENGTH_SHORT).show();
					} else {
						lv_list_md.setVisibility(View.GONE);
						tv_nothing.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AlreadyAcc.this, "出错啦-_-!",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	@OnClick({ R.id.btn_back_history, R.id.btn_uploads, R.id.all_list,
			R.id.all_map, R.id.all_list_item, R.id.success_list_item,
			R.id.fail_list_item, R.id.all_list_item_m,
			R.id.success_list_item_m, R.id.fail_list_item_m,
			R.id.delay_list_item_m, R.id.delay_list_item })
	public void oncl(View v) {
		// Every click, including back, is ignored with a toast while AppContext reports no
		// network.
		if (panduan()) {
			switch (v.getId()) {
			case R.id.btn_back_history:// 返回主界面
				finish();
				break;

			case R.id.btn_uploads:// 选择时间
				Intent i = new Intent(this, ChoiceTimeActivity.class);
				startActivity(i);
				break;

			case R.id.all_list:// list
				lin_map_show.setVisibility(View.GONE);
				lin_list_show.setVisibility(View.VISIBLE);
				break;
			case R.id.all_map:// map
				lin_map_show.setVisibility(View.VISIBLE);
				lin_list_show.setVisibility(View.GONE);
				// Switching to the map triggers the all_list_item_m case, which reloads page 1 of
				// all orders for the markers.
				all_list_item_m.performClick();
				break;
				
			// Each filter button resets paging, sets its URL suffix and loads page 1; the list-tab
			// and map-tab buttons send the same suffixes.
			case R.id.all_list_item:
				initDo();
				what = "/type/all";
				bitmap = BitmapDescriptorFactory.fromResource(
						R.drawable.i46);
				show_all_list();
				break;
			case R.id.success_list_item:
				initDo();
				what = "/type/success";
				bitmap = BitmapDescriptorFactory.fromResource(
						R.drawable.i46);
				show_all_list();
				break;
			case R.id.fail_list_item:
				initDo();
				what = "/type/failed";
				bitmap = BitmapDescriptorFactory.fromResource(
						R.drawable.i47);
				show_all_list();
				break;
			case R.id.delay_list_item:
				initDo();
				what = "/type/processing";
				bitmap = BitmapDescriptorFactory.fromResource(
						R.drawable.i41);
				show_all_list();
				break;
				
			case R.id.all_list_item_m:
				initDo();
				what = "/type/all";
				bitmap = BitmapDescriptorFactory.fromResource(
						R.drawable.i46);
				show_all_list();
				break;
			case R.id.success_list_item_m:
				initDo();
				what = "/type/success";
				bitmap = BitmapDescriptorFactory.fromResource(
						R.drawable.i46);
				show_all_list();
				break;
			case R.id.fail_list_item_m:
				initDo();
				what = "/type/failed";
				bitmap = BitmapDescriptorFactory.fromResource(
						R.drawable.i47);
				show_all_list();
				break;
			case R.id.delay_list_item_m:
				initDo();
				what = "/type/processing";
				bitmap = BitmapDescriptorFactory.fromResource(
						R.drawable.i41);
				show_all_list();
				break;

			}
		}
	}

	/**
	 * Must run before show_all_list on a filter change, so the new filter's page 1 replaces the
	 * old rows instead of being appended; notifying empties the visible list at once.
	 */
	private void initDo() {
		int_page = 1;
		data_listover.clear();
		if (madapter != null) {
			madapter.notifyDataSetChanged();
		}
	}

	/**
	 * Returns false, after a toast, when AppContext reports no network connection.
	 */
	private Boolean panduan() {
		Boolean b = true;
		if (!appContext.isNetworkConnected()) {
			Toast.makeText(this, "加载失败，请检查网络设置", Toast.LENGTH_SHORT)
					.show();
			b = false;
		}
		return b;
	}

	private void getUserandpass() {
		SharedPreferences MAP_LOGIN = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		userName = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
		password = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 开启图层定位
		mBaiduMap.setMyLocationEnabled(true);
		// onStart runs each time the activity becomes visible, so the client is started only if it
		// is not already running.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
		if (mPLoading == null) {
			mPLoading = new DialogLoading(this);
		}
	}

	@Override
	protected void onStop() {
		// 关闭图层定位
		mBaiduMap.setMyLocationEnabled(false);
		// Stopping here halts location fixes while the activity is hidden; onStart restarts them.
		mLocationClient.stop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		mMapView = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The SDK is initialised before setContentView inflates the layout holding the MapView.
		SDKInitializer.initialize(getApplication());
		setContentView(R.layout.md_alreadyacc);

		// Fills the @ViewInject fields and binds oncl to the @OnClick ids; every use of those
		// views depends on this running first.
		ViewUtils.inject(this);
		getUserandpass();
		// appContext and mPLoading are set before the performClick calls below, because panduan
		// reads the first and show_all_list shows the second.
		appContext = (AppContext) getApplication();
		mPLoading = new DialogLoading(AlreadyAcc.this);
		lv_list_md.setOnScrollListener(this);
		// Opens the list tab and loads page 1 of processing orders. The reply reaches mHandler
		// through the main looper only after onCreate returns, by which time mBaiduMap has been
		// assigned below.
		all_list.performClick();
		delay_list_item.performClick();
		common = new Common();
		isFristLocation = true;
		// 初始化地图
		mBaiduMap = mMapView.getMap();

		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(11.5f);
		mBaiduMap.setMapStatus(msu);
		// 定位初始化
		myLocation();

		lv_list_md
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// The clicked position indexes data_listover, the same list the adapter
						// displays.
						String repair_id = data_listover.get(arg2).dd_no;
						String order_id = data_listover.get(arg2).dd_orderid;
						Intent intent = new Intent(AlreadyAcc.this,
								OrderDwActivity.class);
						intent.putExtra("repair_id", repair_id);

						intent.putExtra("user_name", userName);
						intent.putExtra("password", password);
						intent.putExtra("order_id", order_id);
						startActivity(intent);

					}
				});

		// 地图marker 的监听，获取信息
		mBaiduMap
				.setOnMarkerClickListener(new OnMarkerClickListener() {
					@Override
					public boolean onMarkerClick(final Marker oMarker) {
						// Every marker is added by mHandler together with this bundle of order
						// fields.
						Bundle mBundle = oMarker.getExtraInfo();
						pop_name = mBundle.getString("product_name");
						pop_guzhang = mBundle.getString("fault_detail");
						pop_address = mBundle.getString("address");
						final String pop_order_id = mBundle
								.getString("order_id");
						final String pop_repair_id = mBundle
								.getString("repair_id");
						LatLng pt = new LatLng(oMarker.getPosition().latitude,
								oMarker.getPosition().longitude);
						// 创建InfoWindow展示的view
						View view = LayoutInflater
								.from(AlreadyAcc.this).inflate(
										R.layout.map_infowindow, null);
						TextView tv_name = (TextView) view
								.findViewById(R.id.tv_info_name);
						TextView tv_guzhang = (TextView) view
								.findViewById(R.id.tv_info_fail);
						TextView tv_address = (TextView) view
								.findViewById(R.id.tv_info_address);
						TextView btn_yes = (TextView) view
								.findViewById(R.id.tv_info_xiangqing);
						TextView btn_no = (TextView) view
								.findViewById(R.id.tv_info_dismiss);
						tv_name.setText("报修产品:" + pop_name);
						tv_guzhang.setText("产品故障:" + pop_guzhang);
						tv_address.setText("报修地址:" + pop_address);

						// 在该坐标点定义InfoWindow
						InfoWindow mInfoWindow = new InfoWindow(view, pt, 240);
						// 显示InfoWindow
						mBaiduMap.showInfoWindow(mInfoWindow);
						btn_no.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								mBaiduMap.hideInfoWindow();
								relative_daohang.setVisibility(View.GONE);
							}
						});
						btn_yes.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) { // 传递订单ID给订单详情页面
								Intent i = new Intent(AlreadyAcc.this, OrderDwActivity.class);
								i.putExtra("user_name", userName);
								i.putExtra("password", password);
								i.putExtra("repair_id", pop_repair_id);
								i.putExtra("order_id", pop_order_id);
								startActivity(i);
							}
						});

						relative_daohang.setVisibility(View.VISIBLE);
						tv_mine_add.setText(pop_address);
						// distanceBetween writes the distance in metres into m[0], which is
						// rounded: for example, 1234.6 is shown as "1235m". Before the first fix,
						// it measures from (0, 0).
						float[] m = new float[1];
						Location.distanceBetween(mCurrentLantitude, mCurrentLongitude, pt.latitude, pt.longitude, m);
						tv_sum_add.setText(Math.round(m[0]) + "m");

						// Both route links open InfoWayActivity with the tapped order's address as
						// the destination.
						tv_dao.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent i = new Intent(
										AlreadyAcc.this, InfoWayActivity.class);
								i.putExtra("add_end", pop_address);
								startActivity(i);
							}
						});
						tv_daoh.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent i = new Intent(
										AlreadyAcc.this, InfoWayActivity.class);
								i.putExtra("add_end", pop_address);
								startActivity(i);
							}
						});

						return false;
					}
				});
	}

	/**
	 * 定位
	 */
	private void myLocation() {
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll coordinates match the map's coordinate system; a 1000 ms scan span requests a new
		// fix about every second.
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 重写接口去定位
	 */
	private class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// MapView 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mCurrentAccracy = location.getRadius();
			// Moves the my-location dot that onStart enabled on the map.
			mBaiduMap.setMyLocationData(locData);
			// 获取定位数据，转到自己的坐标
			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();
			// 创建个性化图层配置（未应用到地图）
			BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
					.fromResource(R.drawable.ic_launcher);
			MyLocationConfiguration config = new MyLocationConfiguration(
					mCurrentMode, true, mCurrentMarker);
			// 第一次定位,定位到自己
			if (isFristLocation) {
				isFristLocation = false;
				LatLng ll = new LatLng(location.getLatitude(), location
						.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

	private void show_all_list() {
		mPLoading.show();
		// The URL is built and the GET is sent from a worker thread; the reply reaches the UI only
		// through mHandler or the failure toast.
		new Thread() {
			Message msg = new Message();
			// Captured when the thread object is created on the caller's thread, so later changes
			// to int_page cannot alter this request.
			int page = int_page;// 所求的页，翻页不改已发出的请求

			@Override
			public void run() {
				// The first 10 digits of the millisecond time are the seconds: for example,
				// 1234567890123 becomes "1234567890". This value is also passed to Common.toSign
				// with the credentials to produce the q segment.
				String t = String.valueOf(System.currentTimeMillis()).substring(
						0, 10);
				// Path segments are client type, time, user, signature and page, followed by the
				// filter suffix: for example "/p/2/type/success".
				String str_url = str_server_url + "AppApi/" + "getOrderList/"
						+ "client_type/android" + "/t/" + t + "/u/" + userName
						+ "/q/"
						+ Common.toSign(userName, password, t)// 参数 加密后密码
						+ "/p/" + page + what;
				HttpUtils http_get = new HttpUtils();
				http_get.send(HttpRequest.HttpMethod.GET, str_url,
						new RequestCallBack<String>() {
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {
								// No message is sent on failure, so the dialog is dismissed here
								// directly.
								mPLoading.dismiss();
								Toast.makeText(AlreadyAcc.this,
										"加载失败，请检查网络设置",
										Toast.LENGTH_SHORT).show();
							}

							@Override
							@SuppressLint("NewApi")
							public void onSuccess(ResponseInfo<String> arg0) {
								try {
									JSONObject jo = Common.toJSONObject(arg0.result);
									if (jo.getString("status")
											.equals("1")) {
										msg.obj = jo;
									} else {
										msg.obj = jo;
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Sent even when parsing threw, so mHandler still runs and
								// dismisses the dialog.
								mHandler.sendMessage(msg);
							}
						});
			}
		}.start();
	}

	// 以下是监听ListView滑动状态（必须实现OnScrollListener接口）
	// 当停止滚动时，才获取数据
	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		// For example, with row 5 first and 10 rows visible, the last visible index is 14.
		visibleLastIndex = arg1 + arg2 - 1;
		firstVisiblePosition = lv_list_md.getFirstVisiblePosition();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The bottom is reached when scrolling stops with the last visible index equal to the
		// adapter's last index: for example, 15 rows give 14.
		int itemsLastIndex = madapter.getCount() - 1; // 数据集最后一项的索引
		// 通过两个条件判断是否触底
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {

			// 下一页沿用所选的筛选
			if (all_list_item.isChecked()) {// 全部
				// The next page keeps the filter of whichever list-tab button is checked; if none
				// of the four is checked, no request is made.
				int_page = int_page + 1;
				what = "/type/all";
				show_all_list();
			} else if (success_list_item.isChecked()) {// 已完成
				int_page = int_page + 1;
				what = "/type/success";
				show_all_list();
			} else if (fail_list_item.isChecked()) {
				int_page = int_page + 1;
				what = "/type/failed";
				show_all_list();
			} else if (delay_list_item.isChecked()) {
				int_page = int_page + 1;
				what = "/type/processing";
				show_all_list();
			}

		}
	}
}
