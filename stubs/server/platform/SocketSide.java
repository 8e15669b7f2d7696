package platform;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * Part of the platform backend stand-in: the socket server of LoginThreadService. Client frames:
 * int32 cmd, int32 body length, body. Server frames: int32 body length, int16 cmd, int32 repair_id
 * (only when cmd is 10001), body (see SocketConn.send).
 */
final class SocketSide {
	static PlatformServer server;
	static final Map<String, SocketConn> byUser = new ConcurrentHashMap<>();
	static final Set<SocketConn> all = ConcurrentHashMap.newKeySet();
	private static final List<Frame> frames = new ArrayList<>();

	private SocketSide() {
	}

	static void start(PlatformServer s, int port) throws IOException {
		server = s;
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 50);
		daemon("platform-socket", () -> {
			while (true) {
				try {
					SocketConn c = new SocketConn(ss.accept());
					all.add(c);
					daemon("platform-socket-conn", c::run);
				} catch (IOException e) {
					System.err.println("platform stub: socket accept: " + e);
				}
			}
		});
	}

	static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** 20001: {"t","q","u","d"}, q = md5(u + md5(password) + t) as LoginThreadService sends it. */
	static void login(SocketConn c, Frame f) {
		JSONObject j;
		try {
			j = new JSONObject(f.body);
		} catch (Exception e) {
			c.send(10004, 0, "登录数据错误");
			return;
		}
		String u = j.optString("u"), t = j.optString("t"), q = j.optString("q");
		User user = Data.user(u);
		if (user == null) {
			c.send(10004, 0, "用户不存在");
		} else if (!q.equals(PlatformServer.md5(u + user.passwordMd5() + t))) {
			c.send(10004, 0, "用户名或密码错误");
		} else {
			if (c.user() != null) byUser.remove(c.user(), c);
			c.login(u, j.optString("d"));
			byUser.put(u, c);
			c.send(10002, 0, PlatformServer.ok("登录成功").toString());
		}
	}

	/** 20008: the client is alive. */
	static void heartbeat(SocketConn c, Frame f) {
		c.lastHeartbeat = System.currentTimeMillis();
	}

	static SocketConn conn(String user) {
		SocketConn c = user == null ? null : byUser.get(user);
		return c != null && !c.retired ? c : null;
	}

	/** Tells every connection 10003 (the client's socket thread then ends) and forgets them. */
	static void dropAll() {
		for (SocketConn c : all)
			c.retire("服务已重置");
		byUser.clear();
	}

	static void record(Frame f) {
		synchronized (frames) {
			frames.add(f);
			frames.notifyAll();
		}
	}

	static List<Frame> frames() {
		synchronized (frames) {
			return new ArrayList<>(frames);
		}
	}

	static void clearFrames() {
		synchronized (frames) {
			frames.clear();
		}
	}

	static Frame waitFor(int cmd, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		synchronized (frames) {
			for (;;) {
				for (Frame f : frames)
					if (f.cmd == cmd) return f;
				long left = end - System.currentTimeMillis();
				if (left <= 0) return null;
				try {
					frames.wait(left);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return null;
				}
			}
		}
	}
}
