/*
 * Thin JSON and string helpers; object parsing and emptiness checks go to Common.
 */
package zentebex.app.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zentebex.common.Common;

/**
 * 字符串与json工具：与Common的规则相同
 */
public class StringUtils {

	public static JSONObject toJSONObject(String p) throws JSONException {
		return Common.toJSONObject(p);
	}

	public static JSONArray toJSONArray(String p) throws JSONException {
		// Empty input, as Common.isEmpty defines it, gives null; malformed text throws
		// JSONException.
		return isEmpty(p) ? null : new JSONArray(p);
	}

	public static boolean isEmpty(String input) {
		return Common.isEmpty(input);
	}
}
