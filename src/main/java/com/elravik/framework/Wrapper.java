/*
 * Loads the developer settings from an asset once and caches them, and sends form POSTs off the
 * main thread, handing each result back on the main thread. getDeveloperInfo needs
 * PluginWrapper.init to have run first, since it opens the asset through that context.
 */
package com.elravik.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

/**
 * The developer settings, read once from the app's assets, and the framework's HTTP requests.
 */
public class Wrapper {
	private static final String LOG_TAG = "Wrapper";
	private static final String DEVELOPER_INFO = "developer_info.properties";
	/**
	 * Null until the first getDeveloperInfo call and never reset here afterwards, so later calls
	 * reuse the table even when the read failed and left it empty.
	 */
	private static Hashtable<String, String> sDeveloperInfo = null;

	public static Hashtable<String, String> getDeveloperInfo() {
		if (sDeveloperInfo == null) {
			Hashtable<String, String> info = new Hashtable<String, String>();
			try {
				InputStream in = PluginWrapper.getContext().getAssets().open(DEVELOPER_INFO);
				Properties settings = new Properties();
				// Reading through a UTF-8 reader keeps non-ASCII values intact, where
				// Properties.load on a raw stream would decode ISO-8859-1.
				settings.load(new InputStreamReader(in, "UTF-8"));
				in.close();
				for (String key : settings.stringPropertyNames()) {
					info.put(key, settings.getProperty(key));
				}
			} catch (IOException e) {
				Log.e(LOG_TAG, "cannot read " + DEVELOPER_INFO, e);
			}
			sDeveloperInfo = info;
		}
		return sDeveloperInfo;
	}

	/**
	 * POSTs the fields as a form on a worker thread; the body of a 200 answer goes to onResponse,
	 * anything else to onError, both on the main thread.
	 */
	static void post(final String url, final Map<String, String> fields, final SdkHttpListener listener) {
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				String body = null;
				try {
					StringBuilder form = new StringBuilder();
					for (Map.Entry<String, String> field : fields.entrySet()) {
						// Joins key=value pairs with &, URL-encoding each side, so {a=1, b=x y}
						// gives a=1&b=x+y, in the map's iteration order.
						form.append(form.length() > 0 ? "&" : "").append(URLEncoder.encode(field.getKey(), "UTF-8"))
								.append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
					}
					// A malformed url throws MalformedURLException, which is an IOException, so it
					// ends in onError just like a network failure.
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					// Only status 200 yields a body; any other status, even another 2xx, leaves
					// body null and so reports onError.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0;) {
							bytes.write(buffer, 0, n);
						}
						in.close();
						// Decoding once, after all bytes are collected, keeps multi-byte
						// characters whole when they straddle two 4096-byte reads.
						body = bytes.toString("UTF-8");
					}
				} catch (IOException e) {
					Log.e(LOG_TAG, "POST " + url + " failed", e);
				}
				final String response = body;
				mainThread.post(new Runnable() {
					public void run() {
						// A 200 with an empty body gives "" rather than null, so it still reaches
						// onResponse.
						if (response != null) {
							listener.onResponse(response);
						} else {
							listener.onError();
						}
					}
				});
			}
		}.start();
	}
}
