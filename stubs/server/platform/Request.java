package platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the platform backend stand-in: one HTTP request. params merges, in this order (a later
 * source wins on the same name), the path's /k/v pairs after the action (or prefix), the query
 * string and the body (form-urlencoded, or the text fields of multipart/form-data).
 */
public final class Request {
	public final String method;
	/** Host name without port. */
	public final String host;
	/** Raw path, without the query, e.g. "//AppApi/login_check_login/client_type/android/t/..". */
	public final String path;
	/** The segment after AppApi, or the matched prefix for prefix handlers. */
	public final String action;
	/** Header names in lower case. */
	public final Map<String, String> headers;
	public final Map<String, String> params = new LinkedHashMap<>();
	public final List<Upload> files = new ArrayList<>();
	public final byte[] body;

	/** A file of a multipart body. */
	public static final class Upload {
		public final String name, filename, contentType;
		public final byte[] data;

		Upload(String name, String filename, String contentType, byte[] data) {
			this.name = name;
			this.filename = filename;
			this.contentType = contentType;
			this.data = data;
		}
	}

	Request(String method, String host, String path, String action, Map<String, String> headers, byte[] body) {
		this.method = method;
		this.host = host;
		this.path = path;
		this.action = action;
		this.headers = Collections.unmodifiableMap(headers);
		this.body = body;
	}

	/** The parameter, or null. */
	public String param(String name) {
		return params.get(name);
	}

	public String param(String name, String def) {
		String v = params.get(name);
		return v == null ? def : v;
	}

	/** The first uploaded file of this field, or null. */
	public Upload file(String name) {
		for (Upload u : files)
			if (u.name.equals(name)) return u;
		return null;
	}

	@Override
	public String toString() {
		return method + " " + host + path + " " + params + (files.isEmpty() ? "" : " +" + files.size() + " file(s)");
	}
}
