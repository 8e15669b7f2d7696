package platform;

import org.json.JSONObject;

/** Part of the platform backend stand-in: a user of users.json; data is the live entry (changes stay until reset). */
public final class User {
	public final JSONObject data;

	User(JSONObject data) {
		this.data = data;
	}

	public String name() {
		return data.optString("user_name");
	}

	public String password() {
		return data.optString("password");
	}

	/** md5 of the password: "password_md5" once a new password was set by its md5 (login_check_code np). */
	public String passwordMd5() {
		return data.optString("password_md5", PlatformServer.md5(password()));
	}

	/** A field as a string, "" when absent. */
	public String get(String key) {
		return data.optString(key);
	}

	@Override
	public String toString() {
		return name();
	}
}
