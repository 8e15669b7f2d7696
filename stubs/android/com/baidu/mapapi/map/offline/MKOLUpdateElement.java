// Stand-in for Baidu map SDK's MKOLUpdateElement: a city's local offline map and its download progress in percent.
package com.baidu.mapapi.map.offline;

public class MKOLUpdateElement {

	public int cityID;
	public String cityName;
	public int ratio;
	public boolean update;
}
