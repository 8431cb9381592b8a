package com.xd.sdklib.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.xd.xdsdk.XDCore;

import org.apache.http.HttpHost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.params.ConnRoutePNames;

/**
 * The one HTTP client of the platform services. Paths are relative to XDCore.HOST; the session
 * cookies persist. The standard http.proxyHost / http.proxyPort settings are honoured.
 */
public class XDHTTPService {
	private static AsyncHttpClient client = null;

	/**
	 * Built on first use and then shared. The cookie store, cookie policy and proxy are set only
	 * once, so later changes to the proxy properties have no effect.
	 */
	public static AsyncHttpClient inistallize_client() {
		if (client == null) {
			client = new AsyncHttpClient();
			// XDViewCore.context_ must be set before the first request.
			client.setCookieStore(new PersistentCookieStore(XDViewCore.context_));
			// a cookie for .domain goes to all its hosts, as on Android (the web login's cookies need it)
			client.getHttpClient().getParams().setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.NETSCAPE);
			String proxyHost = System.getProperty("http.proxyHost");
			if (proxyHost != null && proxyHost.length() > 0) {
				client.getHttpClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
						new HttpHost(proxyHost, Integer.parseInt(System.getProperty("http.proxyPort", "80"))));
			}
		}
		return client;
	}

	public static void get(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		// The path becomes a full address through XDCore.getSiteURL.
		inistallize_client().get(XDCore.getSiteURL(path), params, handler);
	}

	public static void post(String path, RequestParams params, AsyncHttpResponseHandler handler) {
		inistallize_client().post(XDCore.getSiteURL(path), params, handler);
	}
}
