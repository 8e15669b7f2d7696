/*
 * Shows a repairer's orders for one month: a horizontal strip of days with per-day counts, a list
 * of the chosen day's orders, and map markers for those orders. onCreateView inflates the layout
 * once and calls initViewAndData. That reads the stored credentials, builds the day strip and asks
 * show_badge for the month's counts, then starts MyThread, which loads today's orders two seconds
 * later through mHandler. Both network callbacks pass parsed JSON to iHandler on the main thread:
 * what 1 carries a day's orders and what 2 the monthly counts. Day taps and the date picker change
 * the shared int_year, int_month and int_day fields and request again. The location client runs
 * between onStart and onStop and centres the map on its first fix.
 */
package zentebex.weixiushang;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import zentebex.app.adapter.DaysAdapter;
import zentebex.app.adapter.ScheduleListAdapter;
import zentebex.app.bean.DaysEntity;
import zentebex.app.bean.GroupStatusEntity;
import zentebex.app.common.UIHelper;
import zentebex.app.widget.DialogLoading;
import zentebex.common.Common;
import zentebex.view.HorizontalListView;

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
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleActivity extends Fragment {
	String TAG = ScheduleActivity.class.getName();
	@ViewInject(R.id.bmapView)
	private MapView mMapView;

	private BaiduMap mBaiduMap;
	LocationClient mLocationClient;
	@ViewInject(R.id.listView)
	private HorizontalListView mHorizontalListView;
	/**
	 * int_days is the length of the shown month, int_day the current or picked day of month
	 * (1-based), int_month is 1-based, and int_week is Calendar.DAY_OF_WEEK.
	 */
	private int int_days, int_day, int_week, int_month, int_year;
	private DaysAdapter mDaysAdapter;
	private Context context;
	private TextView txt_days;
	@ViewInject(R.id.tv_data)
	private TextView tv_data;

	@ViewInject(R.id.btn_map_schedule)
	private Button btn_map_schedule;

	@ViewInject(R.id.btn_list_schedule)
	private Button btn_list_schedule;

	@ViewInject(R.id.tv_now_time)
	private TextView tv_now_time;

	@ViewInject(R.id.tv_list_null)
	private TextView tv_list_null;

	@ViewInject(R.id.lin_list_null)
	private LinearLayout lin_list_null;

	@ViewInject(R.id.tv_sys_msg)
	private LinearLayout tv_sys_msg;

	private DialogLoading mPLoading;
	/**
	 * Year, month and day joined with no separators or zero padding; setShowtvdata builds a string
	 * the same way to detect today.
	 */
	private String nowthatday;

	/**
	 * 精度半径
	 */
	private float mCurrentAccracy;

	private ArrayList<DaysEntity> list_days;
	// 系统时间
	String timestamp = String.valueOf(System.currentTimeMillis())
			.substring(0, 10);

	// 判断是否首次定位
	private volatile boolean isFristLocation = true;
	private MyLocationConfiguration.LocationMode mCurrentMode = MyLocationConfiguration.LocationMode.NORMAL;
	// 图标
	BitmapDescriptor bitmap;

	/**
	 * Values last handed to the date picker; month is 0-based because DatePickerDialog expects
	 * that, and all three zero mean the picker has not been opened yet.
	 */
	int year = 0;
	int month = 0;
	int day = 0;
	@ViewInject(R.id.lv_repair_list)
	private ListView lv_repair_list;
	/**
	 * 当前纬度
	 */
	private double mCurrentLantitude;

	/**
	 * 当前经度
	 */
	private double mCurrentLongitude;
	String xingqi; // 星期

	private Handler mHorizontalHandler;

	/**
	 * Scrolls the day strip so that index int_day - 1 (the current day) is selected, passing
	 * int_days and 110 through to setMySelection.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mHorizontalListView.setMySelection(int_day - 1, int_days, 110);
		}
	};

	private Common common;
	MyLocationListener mMyLocationListener; // 监听器
	String str_user_name;
	String str_password;
	String str_url;
	/**
	 * Filled by iHandler case 1 and indexed by row position in the order list's click handler, so
	 * both rely on the adapter showing this list in the same order.
	 */
	List<GroupStatusEntity> datalist = new ArrayList<GroupStatusEntity>();
	ScheduleListAdapter madapter;
	String today_date;
	/**
	 * Order count per day of the month, where index 0 is day 1; rebuilt by iHandler case 2.
	 */
	int[] intArr; // 日程维修 数量
	View v_day;
	private String str_daynotknot = "";
	private int int_daynotknot = 0;

	@SuppressLint("HandlerLeak")
	Handler iHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPLoading.dismiss();
			switch (msg.what) {
			case 1:
				try {
					// msg.obj holds the JSONObject from Common.toJSONObject; it is turned back
					// into text and parsed again here.
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					Log.i(TAG, "日程数据返回joReturn------>" + joReturn);
					int status = joReturn.getInt("status");
					// Cleared before the status check, so a day with no orders also leaves no
					// markers from the previous day.
					mBaiduMap.clear(); // 换一天时清掉前一天的标注
					if (status == 1) {
						lin_list_null.setVisibility(View.GONE);
						lv_repair_list.setVisibility(View.VISIBLE);
						JSONArray jaInfo = new JSONArray(
								joReturn.getString("info"));
						JSONObject Info;
						datalist.clear();
						// For each order the icon is chosen in this order: status "已完成" gives i46,
						// otherwise is_liubiao other than "0" gives i47, otherwise i41; bitmap is
						// a field overwritten on every pass and used for this entry's marker.
						for (int i = 0; i < jaInfo.length(); i++) {
							Info = new JSONObject(jaInfo.getString(i));
							if (Info.getString("status").equals("已完成")) {
								bitmap = BitmapDescriptorFactory
										.fromResource(R.drawable.i46);
							} else {
								// 判断是否流标
								if (!Info.getString("is_liubiao").equals("0")) {
									bitmap = BitmapDescriptorFactory
											.fromResource(R.drawable.i47);
								} else {
									bitmap = BitmapDescriptorFactory
											.fromResource(R.drawable.i41);
								}

							}
							// Characters 11 to 15 of add_time; for a value shaped like "yyyy-MM-dd
							// HH:mm:ss" this is the HH:mm part.
							String hour_min = Info.getString("add_time")
									.substring(11, 16);
							GroupStatusEntity mdata = new GroupStatusEntity(
									"报修产品："
											+ Info.getString("product_name"),
									"产品故障：" + Info.getString("fault_detail"),
									"报修地址：" + Info.getString("address"),
									hour_min,
									"" + Info.getString("rostatus"), Info
											.getString("id"), Info
											.getString("order_id"), Info
											.getString("is_liubiao"));
							datalist.add(mdata);
							// Each order gets a list row, but only orders with a non-empty u_lat
							// get a marker, carrying a Bundle of the order's fields as extra info.
							if (!Info.getString("u_lat").equals("")) {
								// 相对应用户的地址
								LatLng point = new LatLng(Info
										.getDouble("u_lat"), Info
										.getDouble("u_lng"));
								// 构建Marker图标
								OverlayOptions option = new MarkerOptions()
										.position(point).icon(bitmap);
								// 在地图上添加Marker，并显示
								Marker marker = (Marker) mBaiduMap
										.addOverlay(option);

								Bundle bundle = new Bundle();
								bundle.putSerializable("product_name",
										Info.getString("product_name"));
								bundle.putSerializable("fault_detail",
										Info.getString("fault_detail"));
								bundle.putSerializable("address",
										Info.getString("address"));
								bundle.putSerializable("order_id",
										Info.getString("order_id"));
								bundle.putSerializable("repair_id",
										Info.getString("id"));
								marker.setExtraInfo(bundle);
							}
						}

						// A new adapter is built on every response, wrapping the refilled
						// datalist.
						madapter = new ScheduleListAdapter(getActivity(),
								R.layout.schedule_item, datalist);
						lv_repair_list.setAdapter(madapter);

					} else {

						lin_list_null.setVisibility(View.VISIBLE);
						lv_repair_list.setVisibility(View.GONE);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 2:
				// Expects info to be an object keyed "1" to the month length; for a 30-day month
				// it reads keys "1".."30" into intArr[0..29]. A missing key or non-numeric value
				// throws, shows the network toast and leaves the strip unchanged.
				intArr = new int[int_days];
				try {
					JSONObject joReturn = new JSONObject(msg.obj.toString());
					JSONObject Info = new JSONObject(joReturn.getString("info"));
					for (int x = 1; x <= int_days; x++) {
						str_daynotknot = Info.getString(x + "");
						int_daynotknot = Integer.parseInt(str_daynotknot);
						intArr[x - 1] = int_daynotknot;
					}

					// Hands the adapter the days, the current day, the weekday and the counts,
					// refreshes it, then posts runnable to scroll to the current day.
					if (mDaysAdapter != null) {
						mDaysAdapter.getData(list_days);
						mDaysAdapter.getData(int_day, int_week, intArr);
						mDaysAdapter.notifyDataSetChanged();
						mHorizontalHandler.post(runnable);
					}
				} catch (Exception e) {
					e.printStackTrace();
					UIHelper.ToastMessage(getActivity(), "网络无法连接。");
				}
				break;
			default:
				break;
			}
		}

	};

	/**
	 * The two buttons swap visibility, so only the button for the other mode is shown: the map
	 * mode hides tv_sys_msg and shows the map, and the list mode does the reverse.
	 */
	@OnClick({ R.id.tv_now_time, R.id.btn_map_schedule,
			R.id.btn_list_schedule, })
	private void oncl(View v) {
		switch (v.getId()) {
		case R.id.tv_now_time:
			showDatePickerFragemnt();
			break;
		case R.id.btn_map_schedule: // 地图
			tv_sys_msg.setVisibility(View.GONE);
			mMapView.setVisibility(View.VISIBLE);
			btn_list_schedule.setVisibility(View.VISIBLE);
			btn_map_schedule.setVisibility(View.GONE);
			break;
		case R.id.btn_list_schedule: // 列表Btn
			tv_sys_msg.setVisibility(View.VISIBLE);
			mMapView.setVisibility(View.GONE);
			btn_list_schedule.setVisibility(View.GONE);
			btn_map_schedule.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	/**
	 * 设置 tv_data
	 * 
	 * @param index
	 */
	private void setShowtvdata(int index) {
		Log.i(TAG, "选择日期----》        " + int_year + int_month + (index + 1));
		Log.i(TAG, "今天----》        " + nowthatday);
		if ((int_year + "" + int_month + (index + 1)).equals(nowthatday + "")) {
			tv_data.setText("今日订单");
		} else {
			tv_data.setText(int_year + "年" + int_month + "月" + (index + 1)
					+ "订单");
		}

	}

	/**
	 * 显示时间选择器
	 */
	private void showDatePickerFragemnt() {
		DialogFragment fragment = new DatePickerFragment();
		fragment.show(getActivity().getSupportFragmentManager(), "datePicker");
	}

	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		SDKInitializer.initialize(getActivity());
		// The inflated view is cached across calls, so injection and data loading happen only once
		// per fragment instance.
		if (view == null) {
			view = inflater.inflate(R.layout.activity_schedule, container,
					false);
			ViewUtils.inject(this, view);
			initViewAndData();
		}

		// A reused view may still be attached to the previous container; Android rejects adding a
		// child that already has a parent, so it is detached first.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		isFristLocation = true;
		// The map zoom and a new location client are set up on every onCreateView, including when
		// the view is reused.
		mBaiduMap = mMapView.getMap();
		/**
		 * 地图初始化
		 */
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(11.5f);
		mBaiduMap.setMapStatus(msu);

		// Only configures the client; onStart starts it.
		myLocation();
		return view;
	}

	/**
	 * 定位信息设置
	 * 
	 */
	private void myLocation() {

		// 定位初始化
		mLocationClient = new LocationClient(getActivity());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll"); // 设置定位返回类型 bd09ll
		// bd09ll asks for Baidu latitude and longitude, and a 1000 ms span makes the client report
		// a fix every second while started.
		option.setScanSpan(1000);// 设置发起定位请求的间隔时间为1000
		mLocationClient.setLocOption(option);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Kept if initViewAndData has already created it.
		if (mPLoading == null) {
			mPLoading = new DialogLoading(getActivity());
		}
		mBaiduMap.setMyLocationEnabled(true);
		if (!mLocationClient.isStarted())
			mLocationClient.start();
	}

	@Override
	public void onStop() {
		super.onStop();
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.stop();
	}

	// 百度地图

	@Override
	public void onDestroy() {
		super.onDestroy();

		// 在onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// Cleared so that MyLocationListener ignores fixes that arrive after destruction.
		mMapView = null;

	}

	@Override
	public void onResume() {
		super.onResume();
		// 在onResume时执行mMapView. onResume ()，实现地图生命周期管理

		mMapView.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();
		// 在onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();

	}

	/**
	 * Any message loads orders for int_day - 1, which is the current or last picked day.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			show_list_data(int_day - 1);
			super.handleMessage(msg);
		}
	};

	/**
	 * 点击处理
	 * 
	 * @param index
	 */
	private void show_list_data(int index) {
		// The URL carries the fixed timestamp, the user name and a signature from Common.toSign
		// over user, password and timestamp; the request body holds the date.
		String str_url = "http://api.repair-host.example/AppApi//getOrderList//client_type/android/t/"
				+ timestamp
				+ "/u/"
				+ str_user_name
				+ "/q/"
				+ Common.toSign(str_user_name, str_password, timestamp)
				+ "/type/all";
		RequestParams params = new RequestParams();
		// Unpadded date; index 4 with int_month 3 sends the year followed by "-3-5".
		params.addBodyParameter("addtime", int_year + "-" + int_month + "-"
				+ (index + 1) + ""); // 年-月-日
		final HttpUtils http_post = new HttpUtils();
		http_post.send(HttpRequest.HttpMethod.POST, str_url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {

						Log.i(TAG, "addtime---------------->" + int_year + "-"
								+ int_month + "-" + (index + 1) + "");
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jo;
						try {
							// The result is parsed here and handed to iHandler as what 1; a parse
							// error only dismisses the loading dialog.
							jo = Common.toJSONObject(responseInfo.result);
							Message msg = new Message();
							msg.obj = jo;
							msg.what = 1;
							iHandler.sendMessage(msg);
						} catch (JSONException e) {
							mPLoading.dismiss();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						mPLoading.dismiss();
						// Skips the toast when the fragment is no longer attached to an activity.
						if (getActivity() != null) {
							Toast.makeText(getActivity(), "联网失败，请确认是否已联网。",
									Toast.LENGTH_SHORT).show();
						}

					}
				});
		// Set as soon as the request is sent, not when the response arrives, so the empty-list
		// label shows the requested date.
		today_date = int_year + "-" + int_month + "-" + (index + 1) + "";
		tv_list_null.setText(today_date);
	}

	private void initViewAndData() {
		getActivity().getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.schedule_title);

		// Missing credentials default to empty strings and are still used in every request URL.
		SharedPreferences MAP_LOGIN = getActivity().getSharedPreferences(
				"MAP_SHARE_LOGIN_TAG", Context.MODE_PRIVATE);
		str_user_name = MAP_LOGIN.getString("MAP_LOGIN_USERNAME", "");
		str_password = MAP_LOGIN.getString("MAP_LOGIN_PASSWORD", "");
		common = new Common();
		list_days = new ArrayList<DaysEntity>();
		mPLoading = new DialogLoading(getActivity());
		mHorizontalHandler = new Handler();
		context = getActivity();
		// 系统时间
		Date currentTime = new Date();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = formatter.format(currentTime);
		tv_now_time.setText(dateString);

		// The loading dialog stays up until iHandler receives the first message.
		mPLoading.show();
		initHorizontalListView();
		new MyThread().start();

		// Opens OrderDwActivity for the tapped row, passing its repair id, order id and the stored
		// credentials.
		lv_repair_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int position, long arg3) {
				// 跳转 详情
				String repair_id = datalist.get(position).number;
				String order_id = datalist.get(position).order_id;
				Intent intent = new Intent(getActivity(),
						OrderDwActivity.class);

				intent.putExtra("repair_id", repair_id);
				intent.putExtra("user_name", str_user_name);
				intent.putExtra("password", str_password);
				intent.putExtra("order_id", order_id);
				startActivity(intent);

			}
		});

	}

	/**
	 * 水平滚动View的初始化
	 */
	private void initHorizontalListView() {

		Calendar cal = Calendar.getInstance();
		int_week = cal.get(Calendar.DAY_OF_WEEK); // 星期
		int_day = cal.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is 0-based, so one is added to give the 1-based month used throughout.
		int_month = cal.get(Calendar.MONTH) + 1;
		int_year = cal.get(Calendar.YEAR);
		nowthatday = int_year + "" + int_month + "" + int_day;

		int_days = Common.getDaysByYearMonth(int_year, int_month);

		mDaysAdapter = new DaysAdapter(getActivity(), list_days);
		mHorizontalListView.setAdapter(mDaysAdapter);

		// getDays appends to the list_days field and returns that same list, so the field keeps
		// the same list object.
		list_days = getDays(int_days, int_year, int_month);
		show_badge();

		// priView remembers the last highlighted cell other than today's; tapping today's cell
		// sets that cell's own colour and resets the previous highlight, and any other cell turns
		// light gray and replaces the previous one.
		mHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			View priView = null;

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				txt_days = (TextView) arg1.findViewById(R.id.tv_date);

				if (position == (int_day - 1)) {
					txt_days.setBackgroundColor(0XF5F5F5);
					if (priView != null) {
						priView.setBackgroundColor(0XFFFFFF);
					}
				} else {
					if (priView == null) {
						txt_days.setBackgroundColor(Color.LTGRAY);
						priView = txt_days;
					} else {
						priView.setBackgroundColor(0XFFFFFF);
						txt_days.setBackgroundColor(Color.LTGRAY);
						priView = txt_days;
					}
				}
				// A tap does not change int_day, so the strip highlight and mHandler still refer
				// to the current or picked day.
				mPLoading.show();
				setShowtvdata(position);
				// 点击事件
				show_list_data(position);

			}
		});
	}

	/**
	 * 定位SDK监听函数
	 */
	private class MyLocationListener implements BDLocationListener {

		/**
		 * Each fix updates the map's location layer and the stored accuracy and coordinates; only
		 * the first fix after onCreateView animates the map to it.
		 */
		@Override
		public void onReceiveLocation(BDLocation location) {
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null)
				return;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mCurrentAccracy = location.getRadius();
			mBaiduMap.setMyLocationData(locData);
			mCurrentLantitude = location.getLatitude();
			mCurrentLongitude = location.getLongitude();
			BitmapDescriptor mCurrentMarker = null;
			mCurrentMarker = BitmapDescriptorFactory
					.fromResource(R.drawable.ic_launcher);
			MyLocationConfiguration config = new MyLocationConfiguration(
					mCurrentMode, true, mCurrentMarker);

			if (isFristLocation) {
				isFristLocation = false;

				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}

		}
	}

	/**
	 * 显示徽章
	 */
	private void show_badge() {
		// Asks for the month's per-day counts with addtime as year-month, unpadded, and delivers
		// the parsed result as what 2.
		String str_url = "http://api.repair-host.example/AppApi/get_master_month_order/client_type/android/t/"
				+ timestamp
				+ "/u/"
				+ str_user_name
				+ "/q/"
				+ Common.toSign(str_user_name, str_password, timestamp);
		RequestParams params = new RequestParams();
		params.addBodyParameter("addtime", int_year + "-" + int_month); // 年-月
		final HttpUtils http_post = new HttpUtils();
		http_post.send(HttpRequest.HttpMethod.POST, str_url, params,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						JSONObject jo;
						try {
							jo = Common.toJSONObject(responseInfo.result);
							Message msg = new Message();
							msg.obj = jo;
							msg.what = 2;
							iHandler.sendMessage(msg);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Unlike show_list_data, this path does not dismiss the loading dialog or
						// check that an activity is attached.
						UIHelper.ToastMessage(getActivity(), "联网失败，请确认是否已联网。");
					}
				});
	}

	/**
	 * 设置星期 这个月天数
	 * 
	 * @param int_days
	 * @param int_year
	 * @param int_month
	 * @return
	 */

	private ArrayList<DaysEntity> getDays(int int_days, int int_year,
			int int_month) {
		for (int i = 0; i < int_days; i++) {
			int day = i + 1;
			int week = i + 1;

			DaysEntity mod_days = new DaysEntity();
			mod_days.setName(day + "");
			mod_days.setDay(day);
			xingqi = Common.getDayOfWeekByDate(int_year + "-" + int_month + "-"
					+ week + "");
			mod_days.setWeek(xingqi);
			Log.i(TAG, "getDays方法------>" + "day  " + day + "xingqi   " + xingqi);
			list_days.add(mod_days);
		}
		return this.list_days;
	}

	/**
	 * 提供选择日期控件
	 * 
	 */
	public class DatePickerFragment extends DialogFragment implements
			DatePickerDialog.OnDateSetListener {

		/**
		 * On the first open, or while any stored day is zero, the picker starts at today;
		 * otherwise it starts at the last picked date, with the 1-based int_month turned back into
		 * the 0-based month.
		 */
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			final Calendar c = Calendar.getInstance();

			if ((year == 0 && month == 0) || day == 0) {
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				year = int_year;
				month = int_month - 1;
				day = int_day;
			}

			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month_of_year,
				int day_of_month) {
			// The picked date replaces the shared fields, converting the picker's 0-based month;
			// for example, choosing month index 2, day 9 sets int_month 3 and int_day 9.
			int_year = year;
			int_month = month_of_year + 1;
			int_day = day_of_month;
			tv_now_time.setText(getValue());
			// 这个月的天数
			int_days = Common.getDaysByYearMonth(int_year, int_month);

			if (int_year != year || int_month != month) {
				intArr = null;
			}
			// The day list is rebuilt for the new month before the counts and the picked day's
			// orders are requested.
			list_days.clear();
			list_days = getDays(int_days, int_year, int_month);
			show_badge();
			setShowtvdata(int_day - 1);
			show_list_data(int_day - 1);
		}

		/**
		 * 获得选中时间
		 * 
		 * @return
		 */
		private String getValue() {

			// Unpadded, for example month 3, day 9 gives the year followed by "-3-9".
			return int_year + "-" + int_month + "-" + int_day;

		}
	}

	/**
	 * 延时加载列表数据
	 *
	 */
	public class MyThread extends Thread {
		/**
		 * Only queues a message; mHandler receives it on the main thread after two seconds and
		 * then loads the current day's orders.
		 */
		public void run() {
			Message msg = new Message();
			mHandler.sendMessageDelayed(msg, 2000); // 延时2秒，发信息
		}
	}

}
