// Stand-in for Baidu map SDK's GeoCodeOption: what to geocode (the app sets nothing on it).
package com.baidu.mapapi.search.geocode;

public class GeoCodeOption {
}
