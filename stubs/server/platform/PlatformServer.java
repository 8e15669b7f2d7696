package platform;

/*
 * Stands in for the repair platform's backend (its HTTP "/AppApi/..." server and the socket server
 * of LoginThreadService), which cannot be had. It runs in the test JVM (tests and the launcher call
 * start()). HTTP: 127.0.0.1:HTTP_PORT is the JVM's HTTP and HTTPS proxy (-Dhttp.proxyHost/Port,
 * -Dhttps.proxyHost/Port), so the app's URLs keep their host names; HTTPS arrives as CONNECT and is
 * served with the keystore of -Dplatform.keystore. Socket: 127.0.0.1:SOCKET_PORT, reached through
 * -Djdk.net.hosts.file=stubs/hosts. Data comes from stubs/data/*.json (see Data).
 */

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public final class PlatformServer {
	public static final int HTTP_PORT = 18080;
	public static final int SOCKET_PORT = 8001;

	private static PlatformServer instance;

	final Map<String, Handler> actions = new HashMap<>();
	final Map<String, Handler> prefixes = new LinkedHashMap<>();
	final Map<Integer, SocketHandler> socketHandlers = new HashMap<>();

	private PlatformServer() {
	}

	/** Starts both servers once (per class loader); later calls do nothing. */
	public static synchronized void start() {
		if (instance != null) return;
		PlatformServer s = new PlatformServer();
		Data.reload();
		Sms.clear();
		LoginActions.register(s);
		HomeActions.register(s);
		MsgActions.register(s);
		OrderActions.register(s);
		PriceActions.register(s);
		MoneyActions.register(s);
		OldActions.register(s);
		UpdateActions.register(s);
		s.onSocket(20001, SocketSide::login);
		s.onSocket(20008, SocketSide::heartbeat);
		try {
			HttpSide.start(s, HTTP_PORT);
			SocketSide.start(s, SOCKET_PORT);
		} catch (Exception e) {
			throw new IllegalStateException("platform stub: cannot listen: " + e, e);
		}
		instance = s;
	}

	/** Starts if needed, then reloads the data files and forgets SMS codes, socket connections and received frames. */
	public static synchronized void reset() {
		start();
		Data.reload();
		Sms.clear();
		SocketSide.dropAll();
		SocketSide.clearFrames();
	}

	// ---- registration (areas call these from register) ----

	/** Handler for /AppApi/{action}/... */
	public void on(String action, Handler h) {
		actions.put(action, h);
	}

	/** Handler for a non-AppApi path, e.g. "mindex.php/Repair/push_wx_detail" (k/v pairs may follow). */
	public void onPrefix(String pathPrefix, Handler h) {
		prefixes.put(pathPrefix.replaceAll("^/+|/+$", "").replaceAll("/+", "/"), h);
	}

	/** Handler for a socket frame with this cmd from the client. */
	public void onSocket(int cmd, SocketHandler h) {
		socketHandlers.put(cmd, h);
	}

	// ---- helpers for handlers ----

	public static JSONObject ok(Object info) {
		return answer("1", info);
	}

	public static JSONObject fail(String info) {
		return answer("0", info);
	}

	private static JSONObject answer(String status, Object info) {
		try {
			return new JSONObject().put("status", status).put("info", info == null ? JSONObject.NULL : info);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The user u when q == md5(t + md5(password) + u + "android"), else null. */
	public static User checkSign(Request r) {
		String u = r.param("u"), t = r.param("t"), q = r.param("q");
		if (u == null || t == null || q == null) return null;
		User user = Data.user(u);
		return user != null && q.equals(md5(t + user.passwordMd5() + u + "android")) ? user : null;
	}

	/** md5(t + md5(password) + u + "android"), as zentebex.common.Common.toSign. */
	public static String sign(String u, String password, String t) {
		return md5(t + md5(password) + u + "android");
	}

	/** Lowercase hex md5 of the UTF-8 bytes; "" and null stay as they are (as Common.md5). */
	public static String md5(String s) {
		if (s == null || s.isEmpty()) return s;
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				b.append(String.format("%02x", x & 0xff));
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- for tests ----

	/** The last code "sent" to this phone, or null. */
	public static String smsCode(String phone) {
		return Sms.get(phone);
	}

	/** Copy of every frame received from clients since the last reset (or clearFrames), oldest first. */
	public static List<Frame> receivedFrames() {
		return SocketSide.frames();
	}

	public static void clearFrames() {
		SocketSide.clearFrames();
	}

	/** The first received frame with this cmd (waiting up to timeoutMs for it), or null. */
	public static Frame waitForFrame(int cmd, long timeoutMs) {
		return SocketSide.waitFor(cmd, timeoutMs);
	}

	/** Sends a frame to the user's logged-in connection; false when there is none (or writing fails). */
	public static boolean push(String user, int cmd, int repairIdHeader, String jsonBody) {
		SocketConn c = SocketSide.conn(user);
		return c != null && c.send(cmd, repairIdHeader, jsonBody);
	}

	public static boolean isConnected(String user) {
		return SocketSide.conn(user) != null;
	}

	/** Time (ms) of the last heartbeat 20008 of the user's connection, 0 when none. */
	public static long lastHeartbeat(String user) {
		SocketConn c = SocketSide.conn(user);
		return c == null ? 0 : c.lastHeartbeat();
	}

	static void log(String s) {
		if (Boolean.getBoolean("platform.log")) System.out.println("[platform] " + s);
	}
}
