// Stand-in for xUtils 2's BitmapUtils: display loads an http(s) URL or a local file path with
// BitmapFactory on a background thread and sets it on the ImageView on the main thread. No cache.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "BitmapUtils");
			t.setDaemon(true);
			return t;
		}
	});
	// The last uri asked for each view: a slower earlier load does not overwrite a later one.
	private static final Map<ImageView, String> LATEST = new WeakHashMap<ImageView, String>();

	public BitmapUtils(Context context) {
	}

	public void display(final ImageView view, final String uri) {
		synchronized (LATEST) {
			LATEST.put(view, uri);
		}
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = load(uri);
				if (bitmap == null)
					return;
				main.post(new Runnable() {
					public void run() {
						synchronized (LATEST) {
							if (uri != LATEST.get(view))
								return;
						}
						view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) {
		if (uri == null)
			return null;
		try {
			if (!uri.startsWith("http://") && !uri.startsWith("https://"))
				return BitmapFactory.decodeFile(uri);
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			try {
				if (conn.getResponseCode() / 100 != 2)
					return null;
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.w("BitmapUtils", "cannot load " + uri, e);
			return null;
		}
	}
}
