// Stand-in for Baidu location SDK's LocationClient: start() reports, on the main looper, the last
// known location of Android's LocationManager (with the Geocoder's address when asked), and again
// every scanSpan ms (when >= 1000) until stop().
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * In this stub, positions come from the last fix cached by Android's LocationManager, and no fresh
 * fix is taken as the Baidu SDK does. A device with no cached fix therefore reports locType 62 on
 * every scan, and a found fix is always typed 161 whichever provider gave it.
 */
public class LocationClient {

	private static Context geocoderOwner;
	private static Geocoder geocoder;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable report = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = locate();
			for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
				l.onReceiveLocation(location);
			}
			if (started && option.getScanSpan() >= 1000) {
				handler.postDelayed(this, option.getScanSpan());
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option != null ? option : new LocationClientOption();
	}

	public void start() {
		started = true;
		handler.removeCallbacks(report);
		handler.post(report);
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(report);
	}

	public boolean isStarted() {
		return started;
	}

	private BDLocation locate() {
		BDLocation result = new BDLocation();
		Location last = lastKnownLocation();
		if (last == null) {
			return result;
		}
		result.setLocated(last.getLatitude(), last.getLongitude(), last.getAccuracy());
		if (option.isNeedAddress()) {
			result.setAddrStr(address(last));
		}
		return result;
	}

	/** The Geocoder that gives the addresses: one per application, so a test can set its results. */
	public static synchronized Geocoder getGeocoder(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (geocoder == null || geocoderOwner != app) {
			geocoderOwner = app;
			geocoder = new Geocoder(app);
		}
		return geocoder;
	}

	private Location lastKnownLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		List<String> providers = new ArrayList<String>();
		providers.add(LocationManager.GPS_PROVIDER);
		providers.add(LocationManager.NETWORK_PROVIDER);
		providers.add(LocationManager.PASSIVE_PROVIDER);
		try {
			for (String p : lm.getProviders(false)) {
				if (!providers.contains(p)) {
					providers.add(p);
				}
			}
		} catch (RuntimeException e) {
			// the three named providers are enough
		}
		for (String p : providers) {
			try {
				Location l = lm.getLastKnownLocation(p);
				if (l != null) {
					return l;
				}
			} catch (RuntimeException e) {
				// no permission for, or no such, provider: try the next
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	private String address(Location l) {
		try {
			// In this stub, addresses come from Android's Geocoder, not Baidu's service, and no
			// result or any exception gives a null address.
			List<Address> found = getGeocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
			if (found == null || found.isEmpty()) {
				return null;
			}
			Address a = found.get(0);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
				String line = a.getAddressLine(i);
				if (line != null) {
					sb.append(sb.length() > 0 ? " " : "").append(line);
				}
			}
			return sb.length() > 0 ? sb.toString() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
