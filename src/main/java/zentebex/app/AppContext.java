/*
 * Application object holding app-wide helpers: a network check, signed JSON fetching through
 * ApiClient, loading the first page of the user's work orders, and a lookup into an in-memory map.
 */
package zentebex.app;

import java.util.HashMap;

import org.json.JSONObject;

import zentebex.app.api.ApiClient;
import zentebex.app.bean.OrderList;
import zentebex.common.Config;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 全局应用程序
 */
public class AppContext extends Application {

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected; a network that is still
		// connecting counts as connected.
		return ni != null && ni.isConnectedOrConnecting();
	}

	/**
	 * 以保存的登录信息签名后获取json
	 */
	public JSONObject get_json_db(String url) throws Exception {
		return ApiClient.get_json_db(this, url);
	}

	private final HashMap<String, Object> memCache = new HashMap<String, Object>();

	/**
	 * 取当前用户的工单：wait_order 待处理，completed_order 已完成
	 */
	public OrderList getOrderList(String catalog) throws Exception {
		// Any catalog other than "completed_order", null included, loads the waiting list.
		boolean completed = "completed_order".equals(catalog);
		String action = completed ? "GetCompletedOrderList" : "GetWaitOrderList";
		// The URL keeps the client_type/android segment, which ApiClient replaces with the login
		// signature; the page is fixed at 1.
		JSONObject jo = get_json_db(Config.STR_SERVICE_URL + "AppApi/" + action + "/client_type/android/p/1");
		// Passes 1 for completed orders and 2 for waiting ones.
		return OrderList.parse(jo, completed ? 1 : 2);
	}

	/**
	 * 取内存缓存中该key的对象，没有则为null
	 */
	public Object getMemCache(String key) {
		return memCache.get(key);
	}
}
