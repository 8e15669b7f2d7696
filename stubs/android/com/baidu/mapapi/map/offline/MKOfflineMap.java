// Stand-in for Baidu map SDK's MKOfflineMap: lists the cities of a small file (system property
// offline.cities, else stubs/offline_cities.txt, lines "id,name") and "downloads" a started city
// by raising its ratio 25 points every 500 ms on the main looper, telling the listener each step.
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In this stub no offline map is ever fetched: the city list is read from a local text file, and
 * download progress is simulated on the main looper. The Baidu SDK instead downloads real map data
 * from its servers.
 */
public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_VER_UPDATE = 4;
	public static final int TYPE_NEW_OFFLINE = 6;

	static final int STEP = 25;
	static final long STEP_MS = 500;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, MKOLUpdateElement> local = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private final Map<Integer, Runnable> running = new HashMap<Integer, Runnable>();
	private ArrayList<MKOLSearchRecord> cities;
	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		if (cities == null) {
			cities = readCities();
		}
		return new ArrayList<MKOLSearchRecord>(cities);
	}

	/** The cities with local data, or null when there is none. */
	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		if (local.isEmpty()) {
			return null;
		}
		return new ArrayList<MKOLUpdateElement>(local.values());
	}

	public MKOLUpdateElement getUpdateInfo(int cityId) {
		return local.get(cityId);
	}

	/** Starts or resumes the download of a listed city; false for an unknown or finished one. */
	public boolean start(final int cityId) {
		MKOLSearchRecord record = findCity(cityId);
		if (record == null) {
			return false;
		}
		MKOLUpdateElement e = local.get(cityId);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = cityId;
			e.cityName = record.cityName;
			local.put(cityId, e);
		}
		if (e.ratio >= 100 || running.containsKey(cityId)) {
			return e.ratio < 100;
		}
		// Each step adds 25 points after 500 ms, so a new city reaches 100 after four steps, about
		// two seconds, and the listener hears every step including the last.
		Runnable step = new Runnable() {
			@Override
			public void run() {
				MKOLUpdateElement el = local.get(cityId);
				if (el == null) {
					running.remove(cityId);
					return;
				}
				el.ratio = Math.min(100, el.ratio + STEP);
				if (el.ratio < 100) {
					handler.postDelayed(this, STEP_MS);
				} else {
					running.remove(cityId);
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityId);
				}
			}
		};
		running.put(cityId, step);
		handler.postDelayed(step, STEP_MS);
		return true;
	}

	public boolean pause(int cityId) {
		Runnable step = running.remove(cityId);
		if (step == null) {
			return false;
		}
		handler.removeCallbacks(step);
		return true;
	}

	public boolean remove(int cityId) {
		pause(cityId);
		return local.remove(cityId) != null;
	}

	public void destroy() {
		for (Runnable step : running.values()) {
			handler.removeCallbacks(step);
		}
		running.clear();
		listener = null;
	}

	private MKOLSearchRecord findCity(int cityId) {
		for (MKOLSearchRecord r : getOfflineCityList()) {
			if (r.cityID == cityId) {
				return r;
			}
		}
		return null;
	}

	private static ArrayList<MKOLSearchRecord> readCities() {
		String path = System.getProperty("offline.cities", "stubs/offline_cities.txt");
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				new FileInputStream(path), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				int comma = line.indexOf(',');
				if (line.isEmpty() || line.startsWith("#") || comma < 0) {
					continue;
				}
				MKOLSearchRecord r = new MKOLSearchRecord();
				r.cityID = Integer.parseInt(line.substring(0, comma).trim());
				r.cityName = line.substring(comma + 1).trim();
				list.add(r);
			}
		} catch (IOException e) {
			Log.w("MKOfflineMap", "no offline city list at " + path, e);
		}
		return list;
	}
}
