// Stand-in for Baidu location SDK's BDLocationListener: receives each located result.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
