package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * The user plugins' side of the game engine: results go to the engine, the login token to the
 * game's login-check server.
 */
public class UserWrapper {

	public static void onActionResult(InterfaceUser obj, int ret, String msg) {
		nativeOnActionResult(obj.getClass().getName(), ret, msg);
	}

	private static native void nativeOnActionResult(String className, int ret, String msg);

	/**
	 * POSTs the fields to the address under server_url.
	 */
	public static void getAccessToken(Context ctx, Hashtable<String, String> info, SdkHttpListener listener) {
		// Copied, so that removing server_url leaves the caller's table unchanged.
		Hashtable<String, String> fields = new Hashtable<String, String>(info);
		// Without server_url the address is null. The key is never sent as a form field.
		String url = fields.remove("server_url");
		Wrapper.post(url, fields, listener);
	}
}
