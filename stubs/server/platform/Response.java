package platform;

import java.nio.charset.StandardCharsets;

/** Part of the platform backend stand-in: a raw HTTP answer (HTML pages, images). */
public final class Response {
	public final int status;
	public final String contentType;
	public final byte[] body;

	public Response(int status, String contentType, byte[] body) {
		this.status = status;
		this.contentType = contentType;
		this.body = body == null ? new byte[0] : body;
	}

	public static Response html(String html) {
		return new Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	public static Response text(int status, String text) {
		return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}
}
