// Stand-in for xUtils 2's HttpUtils: send runs a GET or POST with HttpURLConnection on a background
// thread and calls the RequestCallBack on the main thread (onStart, onLoading, then onSuccess with the
// body as a UTF-8 string, or onFailure on an I/O error or a status outside 2xx). Proxies come from the
// JVM's http(s).proxyHost settings.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Each whole response is buffered in memory before any callback, so onLoading fires once with the
 * final counts and never for an upload, unlike xUtils, which reports progress while it streams.
 * The body is always handed over as a String, whatever T the callback declares.
 */
public class HttpUtils {
	private static final int TIMEOUT = 15000;
	private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		if (Looper.myLooper() == Looper.getMainLooper()) {
			callBack.onStart();
		} else {
			main.post(new Runnable() {
				public void run() {
					callBack.onStart();
				}
			});
		}
		POOL.execute(new Runnable() {
			public void run() {
				request(method, url, params, callBack, main);
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> void request(HttpMethod method, String url, RequestParams params,
			final RequestCallBack<T> callBack, Handler main) {
		HttpURLConnection conn = null;
		try {
			if (params != null && !params.queryParams.isEmpty())
				url += (url.indexOf('?') < 0 ? "?" : "&") + formEncode(params.queryParams);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST && params != null && !params.bodyParams.isEmpty())
				writeBody(conn, params.bodyParams);
			int code = conn.getResponseCode();
			if (code < 200 || code >= 300) {
				String reason = "HTTP " + code + (conn.getResponseMessage() == null ? "" : " " + conn.getResponseMessage());
				fail(main, callBack, new HttpException(reason));
				return;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			final long current = body.size();
			final long total = conn.getContentLengthLong() < 0 ? current : conn.getContentLengthLong();
			// The cast is unchecked, so a callback typed for anything but String still receives a
			// String and fails with ClassCastException only where it uses the result as T.
			final ResponseInfo<T> info = new ResponseInfo<T>((T) new String(body.toByteArray(), StandardCharsets.UTF_8));
			main.post(new Runnable() {
				public void run() {
					callBack.onLoading(total, current, false);
					callBack.onSuccess(info);
				}
			});
		} catch (IOException | RuntimeException e) {
			fail(main, callBack, new HttpException(String.valueOf(e.getMessage()), e));
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static void fail(Handler main, final RequestCallBack<?> callBack, final HttpException error) {
		main.post(new Runnable() {
			public void run() {
				callBack.onFailure(error, error.getMessage());
			}
		});
	}

	// Strings only: form-urlencoded. With a File among them: multipart/form-data.
	private static void writeBody(HttpURLConnection conn, List<Object[]> fields) throws IOException {
		boolean multipart = false;
		for (Object[] f : fields)
			multipart |= f[1] instanceof File;
		conn.setDoOutput(true);
		if (!multipart) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(formEncode(fields).getBytes(StandardCharsets.UTF_8));
			out.close();
			return;
		}
		String boundary = "----HttpUtils" + Long.toHexString(System.nanoTime());
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		for (Object[] f : fields) {
			StringBuilder head = new StringBuilder("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(f[0]).append('"');
			if (f[1] instanceof File) {
				File file = (File) f[1];
				head.append("; filename=\"").append(file.getName()).append("\"\r\n")
						.append("Content-Type: application/octet-stream\r\n\r\n");
				out.write(head.toString().getBytes(StandardCharsets.UTF_8));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
			} else {
				head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(f[1]);
				out.write(head.toString().getBytes(StandardCharsets.UTF_8));
			}
			out.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		out.close();
	}

	private static String formEncode(List<Object[]> fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (Object[] f : fields) {
			if (sb.length() > 0)
				sb.append('&');
			sb.append(URLEncoder.encode((String) f[0], "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(f[1]), "UTF-8"));
		}
		return sb.toString();
	}

	static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;)
			out.write(buf, 0, n);
	}
}
