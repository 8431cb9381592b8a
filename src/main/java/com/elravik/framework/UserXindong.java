/*
 * Implements the framework user interface on top of XDCore. Login state, user id and version
 * queries are delegated to XindongWrapper, while logout, exit and account switch run on the main
 * thread. Constructing an instance stores the context and the instance itself in static fields and
 * starts SDK initialisation on the main thread. Every outcome, whether from init, login, token
 * checks or ResultHandler events, funnels through actionResult into UserWrapper.onActionResult as
 * an integer code.
 */
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import com.xd.xdsdk.XDCore;

import java.lang.reflect.Method;

public class UserXindong implements InterfaceUser {
	
	// ===========================================================
		// Constants
		// ===========================================================
		private static final String LOG_TAG = "UserXindong";

		// ===========================================================
		// Fields
		// ===========================================================

		private static Context mContext = null;
		/**
		 * Set by the constructor to the latest instance; actionResult passes it as the source of
		 * every reported event, so it is null until an instance exists.
		 */
		private static InterfaceUser mAdapter = null;
		private static boolean mDebug = false;

		protected static void LogE(String msg, Exception e) {
			Log.e(LOG_TAG, msg, e);
			e.printStackTrace();
		}

		protected static void LogD(String msg) {
			if (mDebug) {
				Log.d(LOG_TAG, msg);
			}
		}

		public UserXindong(Context context) {
			mContext = context;
			mAdapter = this;
			configDeveloperInfo();
		}

		// ===========================================================
		// Methods
		// ===========================================================
		@Override
		public void login() {
			LogD("login() invoked!");
			XindongWrapper.userLogin(new ILoginCallback() {
				@Override
				public void onSuccessed(int ret, String msg) {
					// ret arrives unchanged from XindongWrapper: 2 after a successful token check,
					// or 3, 5 or 6 for failures from ResultHandler or getAccessToken.
					actionResult(ret, msg);
				}
				@Override
				public void onFailed(int ret, String msg) {
					actionResult(ret, msg);
				}
			});
		}

		@Override
		public String getUserID() {
			LogD("getUserID() invoked!");
			return XindongWrapper.getUserID();
		}

		@Override
		public boolean isLogined() {
			LogD("isLogined() invoked!");
			return XindongWrapper.isLogined();
		}
		
		@Override
		public boolean isSupportFunction(String funcName) {
			LogD("isSupportFunction(" + funcName + ") invoked!");
			// getMethods lists public methods including inherited ones, so names declared by
			// Object, such as toString, also count as supported.
			Method[] methods = UserXindong.class.getMethods();
			boolean isSupport = false;
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals(funcName)) {
					isSupport = true;
					break;
				}
			}
			return isSupport;
		}

		@Override
		public void setDebugMode(boolean debug) {
			// Logged before mDebug changes, so this line appears only if debug was already on.
			LogD("setDebugMode(" + debug + ") invoked!");
			mDebug = debug;
			XindongWrapper.setDebugMode(mDebug);
		}

		@Override
		public String getPluginId() {
			LogD("getPluginId() invoked!");
			return XindongWrapper.getPluginId();
		}
		
		@Override
		public String getPluginVersion() {
			LogD("getPluginVersion() invoked!");
			return XindongWrapper.getPluginVersion();
		}

		@Override
		public String getSDKVersion() {
			LogD("getSDKVersion() invoked!");
			return XindongWrapper.getSDKVersion();
		}
		
		public void logout() {
			
			LogD("logout() invoked!");
			PluginWrapper.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					// The outcome comes back through ResultHandler as code 7 on success or 8 on
					// failure.
					XDCore.getInstance().logout(mContext, 0);
				}
			});
		}
		
		
		public void exit() {

			LogD("exit() invoked!");
			PluginWrapper.runOnMainThread(new Runnable() {
				
				@Override
				public void run() {
					XDCore.getInstance().exit(mContext);
				}
			});
		}
		
		public void accountSwitch(){
			LogD("accountSwitch invoked!");
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					// ResultHandler reports a successful switch as 15 after a token check, and a
					// failed one as 16.
					XDCore.getInstance().accountSwitch(mContext);
				}
			});
		}
		
		private void configDeveloperInfo() {
			LogD("configDeveloperInfo invoked!");
			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					// init result: 0 = success, 1 = failure
					ILoginCallback listener = new  ILoginCallback() 
					{

						@Override
						public void onSuccessed(int ret, String msg) {
							actionResult(0,
									msg);
						}
						@Override
						public void onFailed(int ret, String msg) {
							actionResult(1, msg);
						}			
					
					}; 
					// initSDK returns false without calling the listener when the app id or key is
					// missing, so that case is reported here. A true return leaves the result to
					// ResultHandler's init callbacks, and a repeat call after a successful init
					// returns true with no new callback.
					boolean init = 	XindongWrapper.initSDK(mContext, listener);
					if(!init)
					{
						actionResult(1, "XindongWrapper.initSDK false");
					}
				}
			});
		}
		
		
		
		public static void actionResult(int ret, String msg)
		{
			LogD("actionResult code=" + ret + " msg=" + msg);
			// Codes from every path share this one channel, for example 0 or 1 for init, 2 for
			// login success, 7 for logout and 15 for an account switch.
			UserWrapper.onActionResult(mAdapter,ret, msg);
		}		
}
