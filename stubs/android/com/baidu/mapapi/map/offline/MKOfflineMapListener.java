// Stand-in for Baidu map SDK's MKOfflineMapListener: told of offline-map events (for TYPE_DOWNLOAD_UPDATE, state is the city id).
package com.baidu.mapapi.map.offline;

public interface MKOfflineMapListener {
	void onGetOfflineMapState(int type, int state);
}
