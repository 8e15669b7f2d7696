/*
 * Acts as an HTTP proxy that answers every request itself instead of forwarding it: a CONNECT is
 * not tunnelled to the named host but ended here with TLS from a local keystore, and the one
 * request inside is served the same way. Each connection carries a single request and is then
 * closed, unlike HTTP/1.1 keep-alive. Paths with an AppApi segment go to the action registered
 * under the segment after it, other paths to the longest registered prefix, and every handler runs
 * holding the Data.class lock.
 */
package platform;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the platform backend stand-in: its HTTP side, an HTTP proxy (with CONNECT + TLS) that serves every request itself. */
final class HttpSide {
	private static final Pattern PAIR = Pattern.compile("(\\w+)/([^/]+)");
	private static PlatformServer server;
	private static SSLSocketFactory tls;

	private HttpSide() {
	}

	static void start(PlatformServer s, int port) throws IOException {
		server = s;
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(InetAddress.getByAddress(new byte[] { 127, 0, 0, 1 }), port), 50);
		SocketSide.daemon("platform-http", () -> {
			while (true) {
				try {
					Socket c = ss.accept();
					SocketSide.daemon("platform-http-conn", () -> serve(c));
				} catch (IOException e) {
					System.err.println("platform stub: http accept: " + e);
				}
			}
		});
	}

	private static void serve(Socket sock) {
		try (Socket c = sock) {
			c.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(c.getInputStream());
			String[] line = requestLine(in);
			if (line == null) return;
			Map<String, String> headers = readHeaders(in);
			if (!line[0].equals("CONNECT")) {
				handle(line, headers, in, c.getOutputStream(), null);
				return;
			}
			String host = line[1].replaceFirst(":\\d+$", "");
			int port = line[1].matches(".*:\\d+") ? Integer.parseInt(line[1].replaceFirst(".*:", "")) : 443;
			SSLSocketFactory f;
			try {
				f = tls();
			} catch (Exception e) {
				System.err.println("platform stub: no TLS keystore: " + e);
				write(c.getOutputStream(), Response.text(502, "platform stub: no TLS keystore: " + e));
				return;
			}
			OutputStream out = c.getOutputStream();
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
			// Unlike a real CONNECT proxy, no connection to host:port is opened; the host and port
			// are only handed to the SSL socket, and the client is shown this keystore's
			// certificate whatever host it asked for.
			try (SSLSocket ssl = (SSLSocket) f.createSocket(c, host, port, true)) {
				ssl.setUseClientMode(false);
				InputStream sin = new BufferedInputStream(ssl.getInputStream());
				String[] inner = requestLine(sin);
				if (inner != null) handle(inner, readHeaders(sin), sin, ssl.getOutputStream(), host);
			}
		} catch (Exception e) {
			PlatformServer.log("http connection: " + e);
		}
	}

	private static synchronized SSLSocketFactory tls() throws Exception {
		if (tls == null) {
			char[] pw = System.getProperty("platform.keystore.password", "changeit").toCharArray();
			KeyStore ks = KeyStore.getInstance(new File(System.getProperty("platform.keystore", "target/stub-keystore.jks")), pw);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			SSLContext ctx;
			try {
				ctx = SSLContext.getInstance("TLS", "SunJSSE");
			} catch (Exception e) {
				ctx = SSLContext.getInstance("TLS");
			}
			ctx.init(kmf.getKeyManagers(), null, null);
			tls = ctx.getSocketFactory();
		}
		return tls;
	}

	private static void handle(String[] line, Map<String, String> headers, InputStream in, OutputStream out, String defaultHost) throws IOException {
		String method = line[0], target = line[1], host = headers.get("host");
		if (target.startsWith("http://") || target.startsWith("https://")) {
			int s = target.indexOf("//") + 2, e = s;
			while (e < target.length() && target.charAt(e) != '/' && target.charAt(e) != '?') e++;
			host = target.substring(s, e);
			target = target.substring(e);
			if (!target.startsWith("/")) target = "/" + target;
		}
		if (host == null) host = defaultHost;
		if (host != null) host = host.replaceFirst(":\\d+$", "");
		int q = target.indexOf('?');
		String path = q < 0 ? target : target.substring(0, q), query = q < 0 ? null : target.substring(q + 1);
		if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		byte[] body = readBody(in, headers);
		Response r;
		try {
			r = dispatch(method, host, path, query, headers, body);
		} catch (Exception e) {
			System.err.println("platform stub: " + method + " " + host + path + " failed:");
			e.printStackTrace();
			r = Response.text(500, "platform stub: " + e);
		}
		PlatformServer.log(method + " " + host + target + " -> " + r.status);
		write(out, r);
	}

	static Response dispatch(String method, String host, String path, String query, Map<String, String> headers, byte[] body) throws Exception {
		String[] raw = path.split("/", -1);
		List<Integer> seg = new ArrayList<>();
		for (int i = 0; i < raw.length; i++)
			if (!raw[i].isEmpty()) seg.add(i);
		Handler h = null;
		String action = null;
		int rest = raw.length;
		for (int k = 0; k + 1 < seg.size(); k++) {
			if (raw[seg.get(k)].equals("AppApi")) {
				action = decode(raw[seg.get(k + 1)], false);
				h = server.actions.get(action);
				rest = seg.get(k + 1) + 1;
				break;
			}
		}
		if (h == null) {
			StringBuilder norm = new StringBuilder();
			for (int i : seg)
				norm.append(norm.length() > 0 ? "/" : "").append(raw[i]);
			String best = null;
			for (String p : server.prefixes.keySet())
				if ((norm.toString().equals(p) || norm.toString().startsWith(p + "/")) && (best == null || p.length() > best.length())) best = p;
			if (best == null) return Response.text(404, "platform stub: nothing serves " + path);
			h = server.prefixes.get(best);
			action = best;
			rest = seg.get(best.split("/").length - 1) + 1;
		}
		Request r = new Request(method, host, path, action, headers, body);
		Matcher m = PAIR.matcher(String.join("/", Arrays.asList(raw).subList(Math.min(rest, raw.length), raw.length)));
		while (m.find())
			r.params.put(m.group(1), decode(m.group(2), false));
		if (query != null) form(query, r.params);
		String type = headers.getOrDefault("content-type", "").toLowerCase();
		if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), r.params);
		else if (type.startsWith("multipart/form-data")) multipart(headers.get("content-type"), body, r);
		Object o;
		synchronized (Data.class) {
			o = h.handle(r);
		}
		if (o == null) return Response.text(404, "platform stub: no answer for " + path);
		if (o instanceof Response) return (Response) o;
		if (o instanceof JSONObject || o instanceof JSONArray)
			return new Response(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
		return Response.text(200, o.toString());
	}

	private static void form(String s, Map<String, String> into) {
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) continue;
			int e = kv.indexOf('=');
			into.put(decode(e < 0 ? kv : kv.substring(0, e), true), e < 0 ? "" : decode(kv.substring(e + 1), true));
		}
	}

	private static void multipart(String contentType, byte[] body, Request r) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
		if (!bm.find()) return;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			start += 2;
			int next = indexOf(body, delim, start), hEnd = indexOf(body, crlf2, start);
			if (next < 0) break;
			if (hEnd >= 0 && hEnd < next) {
				String head = new String(body, start, hEnd - start, StandardCharsets.UTF_8);
				byte[] data = Arrays.copyOfRange(body, hEnd + 4, Math.max(hEnd + 4, next - 2));
				String name = attr(head, "(?:^|[;\\s])name"), filename = attr(head, "filename");
				Matcher ct = Pattern.compile("(?im)^content-type:\\s*(.+?)\\s*$").matcher(head);
				if (filename != null) r.files.add(new Request.Upload(name, filename, ct.find() ? ct.group(1) : null, data));
				else if (name != null) r.params.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("(?i)" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	/** Percent-decoding as UTF-8; plus also turns '+' into a space (query strings and forms). */
	static String decode(String s, boolean plus) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+' && plus) {
				b.write(' ');
			} else {
				byte[] x = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				if (Character.isHighSurrogate(c) && i + 1 < s.length()) x = s.substring(i, ++i + 1).getBytes(StandardCharsets.UTF_8);
				b.write(x, 0, x.length);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	private static String[] requestLine(InputStream in) throws IOException {
		String l = readLine(in);
		while (l != null && l.isEmpty())
			l = readLine(in);
		if (l == null) return null;
		String[] p = l.split(" +");
		if (p.length < 2) throw new IOException("bad request line: " + l);
		return p;
	}

	private static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> h = new LinkedHashMap<>();
		for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
			int c = l.indexOf(':');
			if (c > 0) h.put(l.substring(0, c).trim().toLowerCase(), l.substring(c + 1).trim());
		}
		return h;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			b.write(c);
		if (c < 0 && b.size() == 0) return null;
		String s = new String(b.toByteArray(), StandardCharsets.UTF_8);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
		if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			for (;;) {
				String l = readLine(in);
				int n = l == null ? 0 : Integer.parseInt(l.replaceFirst(";.*", "").trim(), 16);
				if (n == 0) break;
				b.write(in.readNBytes(n));
				readLine(in);
			}
			for (String l = readLine(in); l != null && !l.isEmpty(); l = readLine(in)) {
			}
			return b.toByteArray();
		}
		String len = headers.get("content-length");
		return len == null ? new byte[0] : in.readNBytes(Integer.parseInt(len.trim()));
	}

	private static void write(OutputStream out, Response r) throws IOException {
		// Codes other than 200, 404 and 500 are sent with the reason phrase "Status" rather than
		// their standard one.
		String reason = r.status == 200 ? "OK" : r.status == 404 ? "Not Found" : r.status == 500 ? "Internal Server Error" : "Status";
		String head = "HTTP/1.1 " + r.status + " " + reason + "\r\nContent-Type: " + r.contentType + "\r\nContent-Length: " + r.body.length
				+ "\r\nConnection: close\r\nProxy-Connection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(r.body);
		out.flush();
	}
}
