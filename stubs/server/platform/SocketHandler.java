package platform;

/** Part of the platform backend stand-in: handles one frame that a client sent on the socket. */
public interface SocketHandler {
	void handle(SocketConn c, Frame f) throws Exception;
}
