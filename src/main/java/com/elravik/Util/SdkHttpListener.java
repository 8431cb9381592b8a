package com.elravik.Util;

/**
 * Answer of a framework HTTP request, delivered on the main thread.
 */
public interface SdkHttpListener {
	public void onResponse(String response);

	/**
	 * Called with no detail: a failed request, a non-200 answer and an unreadable address all end
	 * here.
	 */
	public void onError();
}
