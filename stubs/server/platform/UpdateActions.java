package platform;

import org.json.JSONObject;

/** Part of the platform backend stand-in: the update check of zentebex.common.UpdateManager. */
class UpdateActions {
	/** Config.STR_SERVICE_URL */
	static final String SERVICE_URL = "http://www.fixhub.example/";

	static void register(PlatformServer s) {
		// GET <STR_SERVICE_URL>AppApi/get_version/client_type/android, unsigned; data: version.json
		s.on("get_version", r -> {
			JSONObject v = Data.get("version");
			if (v == null) return PlatformServer.fail("没有版本信息");
			return PlatformServer.ok(new JSONObject()
					.put("version_code", v.getInt("version_code"))
					.put("version_name", v.optString("version_name"))
					.put("download_url", v.optString("download_url", SERVICE_URL + "download/weixiushang.apk"))
					.put("content", v.optString("content")));
		});
	}
}
