/*
 * Fetches JSON from the service after adding a login signature built from the saved user name, the
 * saved password and the current time. Missing saved values become empty strings.
 */
package zentebex.app.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import zentebex.app.AppContext;
import zentebex.app.common.StringUtils;
import zentebex.common.Common;
import zentebex.common.Config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 接口访问：在client_type/android后加上登录签名/t/u/q
 */
public class ApiClient {

	public static JSONObject get_json_db(AppContext appContext, String url) throws Exception {
		SharedPreferences share = appContext.getSharedPreferences(Config.STR_SHARED_TAG, Context.MODE_PRIVATE);
		String u = share.getString(Config.STR_SHARED_USER_NAME, "");
		String p = share.getString(Config.STR_SHARED_PASSWORD, "");
		// Current Unix time in seconds.
		String t = String.valueOf((int) (System.currentTimeMillis() / 1000));
		// For example, ".../GetWaitOrderList/client_type/android/p/1" becomes
		// ".../client_type/android/t/<t>/u/<u>/q/<sign>/p/1". A URL without that segment is sent
		// unsigned.
		String sign = "client_type/android/t/" + t + "/u/" + u + "/q/" + Common.toSign(u, p, t);
		HttpURLConnection conn = (HttpURLConnection) new URL(url.replaceFirst("client_type/android", sign)).openConnection();
		// Ten seconds each for connecting and for reading; a timeout or an HTTP error status
		// propagates as an exception.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Copies until read reports the end of the stream.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return StringUtils.toJSONObject(out.toString("UTF-8"));
		} finally {
			// Disconnects whether reading succeeded or threw.
			conn.disconnect();
		}
	}
}
