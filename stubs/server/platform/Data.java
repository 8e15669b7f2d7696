package platform;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the platform backend stand-in: its data, every *.json of the directory -Dplatform.data
 * (default stubs/data), by file name without ".json". The objects are live: handlers and tests
 * change them, reset() reloads the files. HTTP handlers run holding the Data.class lock.
 */
public final class Data {
	private static final Map<String, JSONObject> files = new HashMap<>();

	private Data() {
	}

	public static File dir() {
		return new File(System.getProperty("platform.data", "stubs/data"));
	}

	static synchronized void reload() {
		File[] list = dir().listFiles((d, n) -> n.endsWith(".json"));
		if (list == null) throw new IllegalStateException("platform stub: no data directory " + dir().getAbsolutePath());
		files.clear();
		for (File f : list) {
			try {
				files.put(f.getName().substring(0, f.getName().length() - 5),
						new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)));
			} catch (Exception e) {
				throw new IllegalStateException("platform stub: bad data file " + f + ": " + e, e);
			}
		}
	}

	/** The object of name.json, or null. */
	public static synchronized JSONObject get(String name) {
		return files.get(name);
	}

	/** Replaces (or adds) a data object until the next reset. */
	public static synchronized void put(String name, JSONObject o) {
		files.put(name, o);
	}

	/** The array under key in name.json; made empty and stored when absent. */
	public static synchronized JSONArray list(String name, String key) {
		JSONObject o = files.get(name);
		if (o == null) files.put(name, o = new JSONObject());
		JSONArray a = o.optJSONArray(key);
		if (a == null) {
			a = new JSONArray();
			try {
				o.put(key, a);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		return a;
	}

	/** users.json "users". */
	public static JSONArray users() {
		return list("users", "users");
	}

	public static synchronized User user(String userName) {
		return find("user_name", userName);
	}

	public static synchronized User userByPhone(String phone) {
		return find("phone", phone);
	}

	private static User find(String key, String value) {
		if (value == null || value.isEmpty()) return null;
		JSONArray a = users();
		for (int i = 0; i < a.length(); i++) {
			JSONObject u = a.optJSONObject(i);
			if (u != null && value.equals(u.optString(key))) return new User(u);
		}
		return null;
	}
}
