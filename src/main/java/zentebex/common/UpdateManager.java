/*
 * Checks the server for a newer app version and offers a download. checkUpdate2 fetches the
 * version record, stores its name, link and notes in static fields, and compares the server's
 * version code with the installed one. showUpdateDialog later reads those static fields, so it
 * works from any instance once a check has run. A context must be set first, through the
 * constructor or setContext; an instance from getInstance has none.
 */
package zentebex.common;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新管理：向服务器查询最新版本，与已安装的versionCode比较
 */
public class UpdateManager {

	/**
	 * Created lazily by getInstance, with no context.
	 */
	private static UpdateManager instance;

	// 最新版本信息，新的实例(MainActivity)也能读到
	private static String versionName = "";
	private static String downloadUrl = "";
	private static String updateContent = "";

	private Context mContext;

	public boolean checkUpdate = false;

	public UpdateManager() {
	}

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public static UpdateManager getInstance() {
		if (instance == null) {
			instance = new UpdateManager();
		}
		return instance;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	/**
	 * 检查是否有新版本(在子线程中调用)
	 */
	public boolean checkUpdate2() throws Exception {
		// Blocking network call, so it must run off the main thread.
		HttpURLConnection conn = (HttpURLConnection) new URL(Config.STR_SERVICE_URL
				+ "AppApi/get_version/client_type/android").openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			conn.disconnect();
		}
		// Parsing runs after disconnect, on the fully buffered body.
		JSONObject jo = Common.toJSONObject(out.toString("UTF-8"));
		// A null result or a status other than "1" means there is no update to report.
		if (jo == null || !"1".equals(jo.getString("status"))) {
			return false;
		}
		JSONObject info = jo.getJSONObject("info");
		// The record is stored even when it is not newer, so the dialog shows the latest server
		// data.
		versionName = info.optString("version_name");
		downloadUrl = info.optString("download_url");
		updateContent = info.optString("content");
		int curVersionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
		// For example, server code 12 against installed 11 returns true, and equal codes return
		// false. A missing version_code throws JSONException.
		return info.getInt("version_code") > curVersionCode;
	}

	/**
	 * 提示有新版本，打开下载页面
	 */
	public void showUpdateDialog() {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本 " + versionName)
				.setMessage(updateContent)
				.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hands the download link to whatever app handles ACTION_VIEW for it;
						// nothing is downloaded here.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
					}
				})
				.setNegativeButton("以后再说", null)
				.create().show();
	}
}
