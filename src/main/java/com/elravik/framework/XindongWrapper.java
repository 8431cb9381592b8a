/*
 * Holds the static state of the XDCore integration and performs its steps. initSDK reads developer
 * info and starts the SDK, userLogin starts a login, and getAccessToken verifies the SDK token
 * through UserWrapper and records the user id. The SDK answers asynchronously through
 * ResultHandler, which reads initListener, loginListener and isLogined from here. initSDK must
 * therefore run first, to register that handler and store the context used by later calls.
 * isLogined becomes true only after the server confirms a token.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.xd.xdsdk.XDCore;

import java.util.Hashtable;

import org.json.JSONObject;

public class XindongWrapper {
	// ===========================================================
	// Constants
	// ===========================================================

	private static final String LOG_TAG = "XindongWrapper";
	private static final String PLUGIN_VERSION = "2.0.2_1.0.1";
	private static final String SDK_VERSION = "1.0.1";	
	private static final String PLUGIN_ID = "127";
	private static final String CHANNEL = "xindong";
	// ===========================================================
	// Fields
	// ===========================================================
	private static boolean mDebug = false;
	private static Context mContext = null;
	/**
	 * Package-visible because ResultHandler reads and writes these three fields directly.
	 */
	static ILoginCallback initListener = null;
	static ILoginCallback loginListener = null;
	static boolean isLogined = false;
	private static boolean isInited = false;
	/**
	 * Returned by getUserID; filled from common.uid in a successful token response.
	 */
	private static String sUid = "";

	protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}

	protected static void LogD(String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

	public static boolean initSDK(Context context, ILoginCallback listener){
		if(isInited){
			return isInited;
		}
		// Set before the config check and cleared again when it fails (missing app id or key), so
		// a later call tries again.
		isInited = true;
		initListener = listener;
		mContext = context;
		setXDUserCallback();
		
		Hashtable<String, String> cpInfo = Wrapper.getDeveloperInfo();
		LogD("configDeveloperInfo:" + cpInfo.keySet());
		String appid = cpInfo.get("XDAppId");
		String appkey = cpInfo.get("XDAppKey");
		if(appid != null && appid.length()>0 && appkey != null && appkey.length()>0){			
			String secretkey = cpInfo.get("XDSecretKey");
			String orientation = cpInfo.get("Orientation");
			// 0 = landscape, 1 = portrait
			int ori = 1;
			// Only the exact string "landscape" selects 0; null, "Landscape" or anything else
			// keeps 1.
			if(orientation != null && orientation.equals("landscape")){
				ori = 0;
			}
			LogD("appid="+appid +" XDAppKey="+appkey+" orientation="+ori);
			// The stored context must be an Activity because of this cast; the secret key may be
			// null when absent from developer info.
			XDCore.getInstance().initSDK((Activity)mContext, appid, appkey,secretkey,ori);
		}else{
			LogD("appid or appkey is empty");
			isInited = false;
			return false;
		}
		return isInited;
	}
	
	protected static void setXDUserCallback(){
		// A listener stored earlier by userLogin is kept; only a missing one is replaced by this
		// default, which forwards ret unchanged to actionResult.
		if(loginListener == null){
			loginListener = new ILoginCallback() 
			{
				
				@Override
				public void onSuccessed(int ret, String msg) {
					UserXindong.actionResult(ret, msg);
				}
				
				@Override
				public void onFailed(int ret, String msg) {
					UserXindong.actionResult(ret, msg);
				}
			};
		}	
		// Registers a fresh ResultHandler on every call, so SDK results start flowing only after
		// initSDK has run.
		XDCore.getInstance().setCallback(new ResultHandler());
	}
	
	public static void userLogin(ILoginCallback listener){
		// Replaces the listener that ResultHandler notifies, so only the latest caller hears this
		// login's outcome.
		loginListener = listener;
		PluginWrapper.runOnMainThread(new Runnable() {
			
			@Override
			public void run() {
				XDCore.getInstance().Login(mContext,0);
			}
		});
		
	}
	
	public static void getAccessToken(final ILoginCallback listener){
		// Hashtable rejects null values, so a null SDK token or a missing private_key, uApiKey,
		// uApiSecret or oauthLoginServer entry throws NullPointerException while this table is
		// built.
		Hashtable<String, String> codeInfo = new Hashtable<String, String>();
		codeInfo.put("channel",CHANNEL);
		codeInfo.put("access_token", XDCore.getInstance().getAccessToken());
		codeInfo.put("private_key", Wrapper.getDeveloperInfo().get("private_key"));
		codeInfo.put("uapi_key", Wrapper.getDeveloperInfo().get("uApiKey"));
		codeInfo.put("uapi_secret", Wrapper.getDeveloperInfo().get("uApiSecret"));
		codeInfo.put("server_url",Wrapper.getDeveloperInfo().get("oauthLoginServer"));
		
		UserWrapper.getAccessToken(mContext, codeInfo, new SdkHttpListener() {
            @Override
            public void onResponse(String response) {
                try {
                	LogD("response:" + response);
					JSONObject jsonObj = new JSONObject(response);
					String status = jsonObj.optString("status");
					if(status != null && status.equals("ok"))
					{
						isLogined = true;
						// getJSONObject throws if common is missing, and the catch then resets
						// isLogined to false and reports 5, so a response with status ok but no
						// common still ends as a failure.
						JSONObject json = jsonObj.getJSONObject("common"); 
						sUid = json.optString("uid");
						
	        			String ext = jsonObj.optString("ext");
	        			if(ext == null){
	        				ext = "";
	        			}
	        			// For example, status ok with common.uid 42 and ext abc sets sUid to 42
	        			// and calls onSuccessed(2, "abc").
	        			listener.onSuccessed(2, ext);
					}else
					{
						isLogined = false;
						String errorCode = jsonObj.optString("error_no");
						String error = jsonObj.optString("error");
						// No separator is added, so error_no 101 and error bad give the message
						// error_no=101error=bad.
						listener.onFailed(5, "error_no="+errorCode + "error="+error);
					}
				} catch (Exception e) {
					LogE("getAccessToken error",e);
					isLogined = false;
					listener.onFailed(5, "getAccessToken error");
				}
            }     
            @Override
            public void onError() {
            	// A request that fails at the network level ends the same way as a rejected token,
            	// with isLogined false and code 5.
            	isLogined = false;
            	listener.onFailed(5, "getAccessToken onError");
            }
        });
	}
	
	public static String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	public static String getSDKVersion() {
		return SDK_VERSION;
	}
	
	public static String getPluginId(){
		return PLUGIN_ID;
	}
	
	public static String getUserID(){
		return sUid;
	}

	public static void setDebugMode(boolean debug) {
		// Logged before mDebug changes, so it shows only when debug was already enabled.
		LogD("setDebugMode(" + debug + ") invoked!");
		mDebug = debug;
	}
	
	public static boolean isLogined(){
		return isLogined;
	}
	
	public static boolean isInited(){
		return isInited;
	}

}
