/*
 * Shows repair orders fetched page by page from a signed HTTP endpoint, both as a scrolling list
 * and as markers on a Baidu map, while tracking the device's position on that map. Filter buttons
 * reset paging through initDo, set type and call show_list. Its worker thread sends the request
 * and passes the parsed JSON to mHandler, which rebuilds the list and markers on the main thread.
 * Scrolling to the bottom raises int_page and requests the next page with the checked list filter.
 * The location client is created in onCreate and only started in onStart, and the stored login is
 * read before the first request is sent.
 */
package zentebex.weixiushang.mydingdan;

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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.app.AppContext;
import zentebex.app.widget.DialogLoading;
import zentebex.common.Common;
import zentebex.weixiushang.JieDanActivity;
import zentebex.weixiushang.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RepairRoomAcc extends Activity implements AbsListView.OnScrollListener {

	/**
	 * Page number sent with the next request; initDo sets it back to 1 and the scroll listener
	 * raises it by one before each further load.
	 */
	int int_page;
	private String not_my;
	private String my;
	private AppContext appContext;
	@ViewInject(R.id.tv_nothing)
	private TextView tv_nothing;
	/**
	 * Keeps the first ten digits of the millisecond clock, which are whole seconds while that
	 * value has thirteen digits; it is fixed when the activity is built, so every request from
	 * this screen signs with the same timestamp.
	 */
	String timestamp = String.valueOf(System.currentTimeMillis()).substring(0,
			10);
	String username, password;
	AlreadyAccAdapter madapter;
	String TAG = RepairRoomAcc.class.getName();
	private DialogLoading mPLoading;

	@ViewInject(R.id.lay_bottomweight)
	private LinearLayout lay_bottomweight;
	@ViewInject(R.id.all_map)
	private RadioButton all_map;
	@ViewInject(R.id.all_map_item)
	private RadioButton all_map_item;
	@ViewInject(R.id.catch_map_item)
	private RadioButton catch_map_item;
	@ViewInject(R.id.nocatch_map_item)
	private RadioButton nocatch_map_item;
	@ViewInject(R.id.all_list)
	private RadioButton all_list;
	@ViewInject(R.id.all_list_item)
	private RadioButton all_list_item;
	@ViewInject(R.id.catch_list_item)
	private RadioButton catch_list_item;
	@ViewInject(R.id.nocatch_list_item)
	private RadioButton nocatch_list_item;

	@ViewInject(R.id.lv_list_md)
	private ListView lv_list_md;// 列表

	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	/**
	 * Volatile because the location callback reads and clears it; it lets only the first fix
	 * recenter the map.
	 */
	private volatile boolean isFristLocation = true;
	// 当前定位的模式
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	private float mCurrentAccracy;
	private Common common;
	String one;
	String two;
	String three;
	String four;
	@ViewInject(R.id.lin_list_page)
	private LinearLayout lin_list_page;
	@ViewInject(R.id.lin_map_page)
	private LinearLayout lin_map_page;
	private String all;

	@OnClick({ R.id.all_list, R.id.all_map, R.id.all_list_item,
			R.id.btn_back_room, R.id.catch_list_item, R.id.nocatch_list_item,
			R.id.all_map_item, R.id.catch_map_item, R.id.nocatch_map_item
			 })
	public void oncl(View v) {
		// A button acts only when panduan finds a network connection; otherwise a toast is the
		// only effect.
		if (panduan()) {
			switch (v.getId()) {
			case R.id.btn_back_room:
				this.finish();
				break;
			case R.id.all_list:
				lin_list_page.setVisibility(View.VISIBLE);
				lin_map_page.setVisibility(View.GONE);
				break;
			case R.id.all_map:
				lin_list_page.setVisibility(View.GONE);
				lin_map_page.setVisibility(View.VISIBLE);
				// The simulated click re-enters oncl with all_map_item, so switching to the map
				// also checks that button and reloads page 1 of every order.
				all_map_item.performClick();
				break;
			case R.id.all_list_item:
				initDo();
				// The filter must be set before show_list, since the worker thread reads this
				// field when it builds the URL.
				type = "all";
				show_list();
				break;
			case R.id.catch_list_item:
				initDo();
				type = "my";
				show_list();
				break;
			case R.id.nocatch_list_item:
				initDo();
				type = "not_my";
				show_list();
				break;
			case R.id.all_map_item:
				initDo();
				type = "all";
				show_list();
				break;
			case R.id.catch_map_item:
				initDo();
				type = "my";
				show_list();
				break;
			case R.id.nocatch_map_item:
				initDo();
				type = "not_my";
				show_list();
				break;

			}
		}

	}
	private Boolean panduan() {
		if (!appContext.isNetworkConnected()) {
			Toast.makeText(this, "加载失败，请检查网络设置", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	/**
	 * Restarts paging for a new filter: page 1, an empty accumulated list, and an adapter refresh
	 * so the old rows vanish before the reply arrives.
	 */
	private void initDo() {
		int_page = 1;
		data_listover.clear();;
		if (madapter != null) {
			madapter.notifyDataSetChanged();
		}
	}
	 

	@Override
	protected void onStart() {
		super.onStart();
		// The dialog is already made in initViewAndData, so these checks only recreate it if it is
		// null.
		if (mPLoading == null)
			mPLoading = new DialogLoading(this);
		// 开启地图的定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// The client built in myLocation is started here and stopped in onStop, so position
		// updates arrive only while the activity is visible.
		if (!mLocationClient.isStarted())
			mLocationClient.start();
		if (mPLoading == null)
			mPLoading = new DialogLoading(this);
	}
	@Override
	protected void onStop() {
		// 关闭地图定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.stop();

		super.onStop();
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		// Nulling the view lets MyLocationListener drop any fix that arrives after destruction.
		mMapView = null;
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Forwarded to the map view, which follows the activity's resume and pause for its own
		// rendering.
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
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The Baidu map SDK has to be initialized before setContentView inflates the layout that
		// holds the MapView.
		SDKInitializer.initialize(getApplication());
		setContentView(R.layout.md_repairroom);
		ViewUtils.inject(this);
		// initViewAndData fires the first request, yet mBaiduMap is assigned only below. This
		// works because the reply reaches mHandler on the main thread, which cannot run before
		// onCreate returns.
		initViewAndData();
		// 地图初始化
		isFristLocation = true;
		mBaiduMap = mMapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(11.5f);
		mBaiduMap.setMapStatus(msu);
		
		//定位
		myLocation();
	}

	LocationClient mLocationClient;
	MyLocationListener mMyLocationListener;
	private double mCurrentLantitude;
	private double mCurrentLongitude;

	/**
	 * Builds the location client without starting it. The options ask for GPS, Baidu's bd09ll
	 * latitude/longitude coordinates and a fix every 1000 ms, each delivered to
	 * MyLocationListener.
	 */
	private void myLocation() {
		mLocationClient = new LocationClient(this);
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(1000);
		mLocationClient.setLocOption(option);
	}


	
	/**
	 * Reads the stored login, registers the scroll listener and makes the first load. appContext
	 * and mPLoading must be set before the simulated clicks, because oncl checks the network
	 * through appContext and show_list shows the dialog at once.
	 */
	private void initViewAndData() {
		common = new Common();
		appContext = (AppContext) getApplication();
		mPLoading = new DialogLoading(this);
		SharedPreferences MAP_LOGIN = getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", MODE_PRIVATE);
		username = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
		password = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
	
		lv_list_md.setOnScrollListener(this);
		// Clicking a RadioButton also checks it, so "my" becomes the filter the scroll listener
		// follows and page 1 of it is requested; the next click shows the list page.
		catch_list_item.performClick();
		all_list.performClick();

		lv_list_md.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(RepairRoomAcc.this,
						JieDanActivity.class);
				// The row position indexes data_listover directly, since that same list backs the
				// adapter; the order's dd_no and the stored credentials go to JieDanActivity.
				intent.putExtra("id", data_listover.get(arg2)
						.dd_no);
				intent.putExtra("u", username);
				intent.putExtra("p", password);
				startActivity(intent);
			}
		});
	}
	String type = "";
	/**
	 * Shows the loading dialog and sends the request from a new thread. A reply that parses to a
	 * non-empty JSON object is put in msg.obj, an empty one sets what to -1, and a parse error
	 * leaves obj unset; in every case msg goes to mHandler, which dismisses the dialog. A network
	 * failure dismisses the dialog and shows a toast without touching the list.
	 */
	private void show_list() {
		mPLoading.show();
		new Thread(){
			Message msg = new Message();
			int page = int_page;// 所求的页，翻页不改已发出的请求
			public void run() {
				// The path carries the timestamp, user name, a signature from common.toSign over
				// user, password and timestamp, then the page and filter type.
				String str_url = "http://www.repairs.example/AppApi/repairRoom/client_type/android/t/"
				+ timestamp + "/u/" + username + "/q/"
				+ common.toSign(username, password, timestamp) + "/p/"
				+ page + "/type/" + type;
				HttpUtils http_get = new HttpUtils();
				http_get.send(HttpRequest.HttpMethod.GET, str_url, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						mPLoading.dismiss();
						Toast.makeText(RepairRoomAcc.this,
								"网络无法连接，请确认是否已联网。", Toast.LENGTH_SHORT).show();
					}
					@SuppressLint("NewApi") @Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject jo = common.toJSONObject(arg0.result);
							if (jo.length() > 0) {
								msg.obj = jo;
							}else{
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

	List<AlreadyAccData> data_listover = new ArrayList<AlreadyAccData>();
	List<AlreadyAccData> data_list = new ArrayList<AlreadyAccData>();
	BitmapDescriptor bitmap;

	/**
	 * Rebuilds the screen from one page of results. A status of 1 means info holds that page's
	 * orders; any other status means there are no more rows. Any exception, including one from a
	 * message without obj, is only printed.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mPLoading.dismiss();
			String zhuangtai = "";
			try {
				JSONObject joReturn = new JSONObject(msg.obj.toString());
				int status = joReturn.getInt("status");
				// Markers are cleared for every parsed reply, so the map shows only the latest
				// page's orders while the list keeps every page.
				mBaiduMap.clear();
				if (status == 1) {
					JSONArray jaInfo = new JSONArray(
							joReturn.getString("info"));
					// data_list holds just this page; its rows are appended to data_listover after
					// the loop.
					data_list.clear();
					for (int i = 0; i < jaInfo.length(); i++) {
						JSONObject Info = new JSONObject(jaInfo.getString(i));
						one = "全部列表(" + Info.getString("total_count") + ")";
						two = "全部(" + Info.getString("total_count") + ")";
						three = "可接(" + Info.getString("total_count") + ")";
						four = "不可接(" + Info.getString("total_count") + ")";
						// New orders or orders being bid on are labeled 可接 with icon i41; an order
						// whose bid was chosen (已选标) is labeled 不可接 with i47.
						if(Info.getString("status").equals("新订单")||Info.getString("status").equals("抢单中")){
							zhuangtai = "可接";
							bitmap = BitmapDescriptorFactory.fromResource(R.drawable.i41);
						}else if(Info.getString("status").equals("已选标")){
							zhuangtai = "不可接";
							bitmap = BitmapDescriptorFactory.fromResource(R.drawable.i47);
						}
						String str = Info.getString("address");
						// Every digit in the listed address becomes an asterisk, so "Room 302"
						// shows as "Room ***"; the marker bundle below takes the address straight
						// from the JSON.
						if(str.length()!=0){
							str = str.replaceAll("\\d", "*");	
						}else{
							str="";
						}
						AlreadyAccData data = new AlreadyAccData("", "",
								Info.getString("id"), Info.getString("addtime"),
								Info.getString("product_name"),
								Info.getString("fault_detail"),
								str, Info.getString("special_requests"),
								"", "", "", Info.getString("is_prepaid"),
								zhuangtai				
								);
						data_list.add(data);

						
							//添加地图标注
							if(!Info.getString("u_lat").equals("")){
							// Only orders with a non-empty u_lat get a marker; its bundle carries
							// name, fault, address and id for display on the map.
							LatLng point = new LatLng(Info.getDouble("u_lat"),Info.getDouble("u_lng"));
							//构建MarkerOption用于在地图上添加Marker
							OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
							//在地图上添加Marker，并显示
							Marker marker = (Marker) mBaiduMap.addOverlay(option);
							Bundle bundle = new Bundle();
							bundle.putSerializable("product_name", Info.getString("product_name"));
							bundle.putSerializable("fault_detail", Info.getString("fault_detail"));
							bundle.putSerializable("address", Info.getString("address"));
							bundle.putSerializable("repair_id", Info.getString("id"));
	
							//在Marker中设置详细信息，显示时需要。
							marker.setExtraInfo(bundle);
						}
					}
					data_listover.addAll(data_list);
					if (madapter != null) {
						madapter.notifyDataSetChanged();
					}
					// An empty result after appending means no rows at all, so the list is hidden
					// and tv_nothing is shown.
					if (data_listover.size() == 0) {
						Toast.makeText(RepairRoomAcc.this, "加载失败，请检查网络设置",Toast.LENGTH_SHORT).show();
						lv_list_md.setVisibility(View.GONE);
						tv_nothing.setVisibility(View.VISIBLE);
					} else {
						lv_list_md.setVisibility(View.VISIBLE);
						tv_nothing.setVisibility(View.GONE);
						// A new adapter is made for each non-empty load, which resets the list to
						// the top, so setSelection restores the first visible row recorded by
						// onScroll.
						madapter = new AlreadyAccAdapter(RepairRoomAcc.this,
								R.layout.listitem_repairoom_order,
								data_listover);
						lv_list_md.setAdapter(madapter);
						lv_list_md.setSelection(scrollPosition);
					}
				} else {
					// Rows already on screen stay and only a toast says there is no more data;
					// with nothing loaded, the empty view replaces the list.
					if(data_listover.size()>0){
						Toast.makeText(RepairRoomAcc.this, "没有数据了",
								Toast.LENGTH_SHORT).show();
					}else{
						lv_list_md.setVisibility(View.GONE);
						tv_nothing.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}	
		};
	};


	// 滚动到底部时加载下一页
	private int visibleLastIndex = 0; // 最后的可视项索引

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
		// Index of the last visible row: first visible 5 with 8 rows shown gives 12.
		visibleLastIndex = arg1 + arg2 - 1;
		scrollPosition = lv_list_md.getFirstVisiblePosition();
	}

	private int scrollPosition = 0;

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A next page is requested when scrolling stops with the last row visible. With 13 rows
		// loaded, itemsLastIndex is 12 and must equal visibleLastIndex. The filter comes from the
		// checked list button only; the map buttons are not consulted.
		int itemsLastIndex = madapter.getCount() - 1; // 数据集最后一项的索引
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& visibleLastIndex == itemsLastIndex) {
			// 下一页沿用所选的筛选
			if (all_list_item.isChecked()) {
				int_page++;
				type = "all";
				show_list();
			} else if (catch_list_item.isChecked()) {
				int_page++;
				type = "my";
				show_list();
			} else if (nocatch_list_item.isChecked()) {
				int_page++;
				type = "not_my";
				show_list();
			}
		}
	}

	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Fixes can still arrive after onDestroy has nulled mMapView; they are ignored here.
			if (location == null || mMapView == null) {
				return;
			}
			// 构造定位数据
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			// 记录定位精度
			mCurrentAccracy = location.getRadius();
			// 设置定位数据
			mBaiduMap.setMyLocationData(locData);
			// The latest fix is kept in these fields as well as being shown by the map's location
			// layer.
			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();
			// 设置自定义图标
			BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory
					.fromResource(R.drawable.ic_launcher);
			MyLocationConfiguration config = new MyLocationConfiguration(
					mCurrentMode, true, mCurrentMarker);

			// Only the first fix after onCreate pans the map to the device; later fixes just move
			// the location dot.
			if (isFristLocation) {
				isFristLocation = false;
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}
	}

}
