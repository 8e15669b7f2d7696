package platform;

/** Part of the platform backend stand-in: one frame received from a socket client (user: the connection's login, or null). */
public final class Frame {
	public final int cmd;
	public final String body;
	public final String user;
	public final long time;

	Frame(int cmd, String body, String user) {
		this.cmd = cmd;
		this.body = body;
		this.user = user;
		this.time = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		return cmd + " " + user + " " + body;
	}
}
