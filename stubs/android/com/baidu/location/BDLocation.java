// Stand-in for Baidu location SDK's BDLocation: one location result; getLocType() is 161 when located, 62 when not.
package com.baidu.location;

public class BDLocation {

	public static final int TypeNetWorkLocation = 161;

	private double latitude;
	private double longitude;
	private float radius;
	private int locType = 62;
	private String addrStr;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** Accuracy in metres. */
	public float getRadius() {
		return radius;
	}

	public int getLocType() {
		return locType;
	}

	/** The address, or null when none was asked for or found. */
	public String getAddrStr() {
		return addrStr;
	}

	void setLocated(double latitude, double longitude, float radius) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.locType = TypeNetWorkLocation;
	}

	void setAddrStr(String addrStr) {
		this.addrStr = addrStr;
	}
}
