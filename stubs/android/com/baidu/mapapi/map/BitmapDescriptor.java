// Stand-in for Baidu map SDK's BitmapDescriptor: names the drawable resource of an icon.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	public int getResourceId() {
		return resourceId;
	}
}
