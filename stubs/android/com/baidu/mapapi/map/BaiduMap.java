// Stand-in for Baidu map SDK's BaiduMap: keeps the markers, info window and location data it is given.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private MyLocationData myLocationData;

	BaiduMap() {
	}

	/** Adds the overlay; for MarkerOptions the result is the new Marker. */
	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		if (overlay instanceof Marker) {
			markers.add((Marker) overlay);
		}
		return overlay;
	}

	/** Removes every marker and the info window. */
	public void clear() {
		markers.clear();
		infoWindow = null;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/** The info window shown, or null. */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** Clicks a marker as a user's tap would: the listener is called. Returns its answer, or false. */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public MyLocationData getLocationData() {
		return myLocationData;
	}

	/** The stand-in draws no map, so it has no centre or zoom to change. */
	public void setMapStatus(MapStatusUpdate update) {
	}

	/** Applied at once: the stand-in has nothing to animate. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}
}
