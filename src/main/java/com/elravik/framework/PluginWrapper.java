package com.elravik.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Holds the game activity for the plugins and runs their work on the main thread. The lifecycle
 * calls reach it from SDKPlatform; no plugin of this project listens to them.
 */
public class PluginWrapper {
	private static Context sContext = null;
	private static Handler sMainThreadHandler = null;

	/**
	 * Must run before getContext or runOnMainThread. Until then the context and handler are null,
	 * and runOnMainThread throws.
	 */
	public static void init(Context context) {
		sContext = context;
		// Bound to the main looper, whichever thread calls init.
		sMainThreadHandler = new Handler(Looper.getMainLooper());
	}

	public static Context getContext() {
		return sContext;
	}

	/**
	 * Posts the work to the main thread, so it runs after the caller returns.
	 */
	public static void runOnMainThread(Runnable r) {
		sMainThreadHandler.post(r);
	}

	/**
	 * The lifecycle calls below are empty, because no plugin listens to them.
	 */
	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onDestroy() {
	}

	public static void onNewIntent(Intent intent) {
	}

	public static void onRestart() {
	}

	public static void onStop() {
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
