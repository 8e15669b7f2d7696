/*
 * Puts two markers on a map, one for the device position from the location client and one for the
 * add_end address geocoded on a background thread, and writes the straight-line distance between
 * them. The two results can arrive in either order, and each one calls showWay, which redraws from
 * whichever of start and end is known. The location client runs between onStart and onStop, and
 * the map view follows the activity's resume, pause and destroy; setting mMapView to null in
 * onDestroy stops late callbacks from drawing.
 */
package zentebex.weixiushang.mydingdan;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import zentebex.weixiushang.R;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.List;

/**
 * 导航：在地图上标出我的位置和报修地址(add_end)，并显示两地的直线距离
 */
public class InfoWayActivity extends Activity {

	@ViewInject(R.id.bmapView)
	private MapView mMapView;
	@ViewInject(R.id.tv_way_end)
	private TextView tv_way_end;
	@ViewInject(R.id.tv_way_info)
	private TextView tv_way_info;

	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	private String add_end;
	private LatLng start, end;	// 我的位置、报修地址的位置
	/**
	 * In showWay this tells "not found" (true with end null) apart from "still searching".
	 */
	private boolean endSearched;	// 地址已查过

	@OnClick(R.id.btn_back)
	private void oncl(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The map SDK is initialised before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplication());
		setContentView(R.layout.activity_info_way);
		ViewUtils.inject(this);

		add_end = getIntent().getStringExtra("add_end");
		tv_way_end.setText(add_end);
		tv_way_info.setText("正在定位…");
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(15f));

		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				if (mMapView == null) {
					return;
				}
				// Only network fixes are used; any other fix type is reported as no position.
				if (location == null || location.getLocType() != BDLocation.TypeNetWorkLocation) {
					tv_way_info.setText("无法获取您的位置");
					return;
				}
				mBaiduMap.setMyLocationData(new MyLocationData.Builder().accuracy(location.getRadius())
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build());
				start = new LatLng(location.getLatitude(), location.getLongitude());
				showWay();
			}
		});
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		mLocationClient.setLocOption(option);

		searchEnd();
	}

	/**
	 * 在后台线程把地址查成经纬度
	 */
	private void searchEnd() {
		new Thread() {
			@Override
			public void run() {
				LatLng found = null;
				try {
					// Asks for at most one match; an empty list, a result without a latitude, or
					// any exception leaves found null.
					List<Address> list = new Geocoder(InfoWayActivity.this).getFromLocationName(add_end, 1);
					if (list != null && !list.isEmpty() && list.get(0).hasLatitude()) {
						found = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
					}
				} catch (Exception e) {
					// 查不到时只显示我的位置
				}
				// end and endSearched are written only on the UI thread.
				final LatLng result = found;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						end = result;
						endSearched = true;
						showWay();
					}
				});
			}
		}.start();
	}

	/**
	 * 标出起点和终点，显示距离
	 */
	private void showWay() {
		if (mMapView == null) {
			return;
		}
		// All overlays are cleared first, so repeated calls redraw the markers rather than
		// stacking them.
		mBaiduMap.clear();
		if (start != null) {
			mBaiduMap.addOverlay(new MarkerOptions().position(start)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_launcher)));
			// The map centres on the device position, not on the address.
			mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(start));
		}
		if (end != null) {
			mBaiduMap.addOverlay(new MarkerOptions().position(end)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.i41)));
		}
		if (start != null && end != null) {
			float[] m = new float[1];
			Location.distanceBetween(start.latitude, start.longitude, end.latitude, end.longitude, m);
			// Below 1000 m the distance is shown in whole metres, otherwise in kilometres to one
			// decimal: 650.4 gives 650米 and 2345 gives 2.3公里.
			tv_way_info.setText(m[0] < 1000 ? "直线距离约" + Math.round(m[0]) + "米"
					: String.format("直线距离约%.1f公里", m[0] / 1000));
		} else if (endSearched && end == null) {
			// Reached once the geocoder has finished without a match, whatever the position state.
			tv_way_info.setText("无法在地图上找到该地址");
		} else if (start != null) {
			// The position is known but the lookup is still running; when neither is known, the
			// initial text stays.
			tv_way_info.setText("正在查找地址…");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		mBaiduMap.setMyLocationEnabled(true);
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	@Override
	protected void onStop() {
		mBaiduMap.setMyLocationEnabled(false);
		// Stopping here means no fixes arrive while the screen is hidden.
		mLocationClient.stop();
		super.onStop();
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
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		mMapView = null;
	}
}
