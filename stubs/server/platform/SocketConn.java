package platform;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Part of the platform backend stand-in: one client connection of its socket server. */
public final class SocketConn {
	private final Socket socket;
	private final OutputStream out;
	private volatile String user, device;
	volatile long lastHeartbeat;
	volatile boolean retired;

	SocketConn(Socket socket) throws IOException {
		this.socket = socket;
		this.out = socket.getOutputStream();
		socket.setSoTimeout(30000);
	}

	/** The user logged in on this connection, or null. */
	public String user() {
		return user;
	}

	/** The device tag "d" of the login. */
	public String device() {
		return device;
	}

	public long lastHeartbeat() {
		return lastHeartbeat;
	}

	/** Writes one frame as LoginThreadService reads it: int32 body length, int16 cmd, int32 repairId when cmd is 10001, body (UTF-8). */
	public synchronized boolean send(int cmd, int repairId, String body) {
		byte[] b = (body == null ? "" : body).getBytes(StandardCharsets.UTF_8);
		ByteBuffer f = ByteBuffer.allocate(6 + (cmd == 10001 ? 4 : 0) + b.length);
		f.putInt(b.length).putShort((short) cmd);
		if (cmd == 10001) f.putInt(repairId);
		f.put(b);
		try {
			out.write(f.array());
			out.flush();
			PlatformServer.log("socket -> " + user + " " + cmd + " " + body);
			return true;
		} catch (IOException e) {
			close();
			return false;
		}
	}

	void login(String user, String device) {
		this.user = user;
		this.device = device;
	}

	void run() {
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			for (;;) {
				int cmd = in.readInt(), len = in.readInt();
				if (len < 0 || len > (1 << 20)) throw new IOException("bad frame length " + len);
				byte[] b = new byte[len];
				in.readFully(b);
				if (retired) continue;
				Frame f = new Frame(cmd, new String(b, StandardCharsets.UTF_8), user);
				PlatformServer.log("socket <- " + user + " " + f);
				SocketHandler h = SocketSide.server.socketHandlers.get(cmd);
				if (h != null) {
					try {
						h.handle(this, f);
					} catch (Exception e) {
						System.err.println("platform stub: socket cmd " + cmd + " failed:");
						e.printStackTrace();
					}
				}
				SocketSide.record(cmd == 20001 ? new Frame(cmd, f.body, user) : f);
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (IOException e) {
			PlatformServer.log("socket connection: " + e);
		} finally {
			close();
		}
	}

	/** Sends 10003 with the reason, then half-closes; the reader discards the rest until the client goes. */
	void retire(String reason) {
		retired = true;
		SocketSide.byUser.remove(user == null ? "" : user, this);
		send(10003, 0, reason);
		try {
			socket.shutdownOutput();
		} catch (IOException e) {
			close();
		}
	}

	void close() {
		retired = true;
		try {
			socket.close();
		} catch (IOException e) {
		}
		if (user != null) SocketSide.byUser.remove(user, this);
		SocketSide.all.remove(this);
	}
}
