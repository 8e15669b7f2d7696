// Stand-in for Baidu map SDK's Overlay: something added to a BaiduMap.
package com.baidu.mapapi.map;

public abstract class Overlay {

	Overlay() {
	}
}
