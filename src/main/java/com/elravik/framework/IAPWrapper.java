package com.elravik.framework;

import android.content.Context;

import com.elravik.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * The payment plugins' side of the game engine: results go to the engine, order requests to the
 * order-id server named in the developer settings.
 */
public class IAPWrapper {
	private static final String ORDER_ID_SERVER = "orderIdServer";

	public static void onPayResult(InterfaceIAP obj, int ret, String msg) {
		// The engine tells plugins apart by class name, so renaming a plugin class changes what
		// the engine receives.
		nativeOnPayResult(obj.getClass().getName(), ret, msg);
	}

	private static native void nativeOnPayResult(String className, int ret, String msg);

	public static void getPayOrderId(Context ctx, Hashtable<String, String> info, SdkHttpListener listener) {
		// The address is read from developer_info.properties under orderIdServer. The info fields
		// are posted as they are, and ctx is not used.
		Wrapper.post(Wrapper.getDeveloperInfo().get(ORDER_ID_SERVER), info, listener);
	}
}
