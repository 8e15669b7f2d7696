// Stand-in for Baidu map SDK's MKOLSearchRecord: a city whose offline map can be downloaded.
package com.baidu.mapapi.map.offline;

public class MKOLSearchRecord {

	public int cityID;
	public String cityName;
}
