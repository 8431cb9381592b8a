/*
 * Connects the push plugin interface to the JPush SDK. The constructor stores the context, records
 * this instance as the static adapter and initialises JPush on the main thread. Alias and tag
 * calls pass their own callbacks, and on result code 6002 a callback schedules a retry one minute
 * later on a main-looper Handler if a network is available. The Handler repeats the request with
 * the same callback, so retries can chain.
 */
package com.elravik.framework;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

public class PushJ implements InterfacePush{
	protected static String TAG = "PushJ";
	private static final String PLUGIN_VERSION = "2.0.1_1.6.3";
    private static final String SDK_VERSION = "1.6.3";
    private static PushJ mPushJ = null;
    /**
     * Starts true and the constructor sets it true again, so debug lines print until
     * setDebugMode(false) is called.
     */
    private static boolean isDebug = true;
    private Context mContext = null;
    
    private static final int MSG_SET_ALIAS = 1001;
    private static final int MSG_SET_TAGS = 1002;
    
	/**
	 * Reads mHandler, which is declared below, only when a result arrives, and by then all fields
	 * are initialised.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set  alias success";
                LogD(logs);
                break;

            case 6002:
                logs = "Failed to set alias due to timeout. Try again after 60s.";
                Log.i(TAG, logs);
                if (networkReachable(mContext)) {
                    // The delay is 1000 * 60 = 60000 ms, and the alias travels in msg.obj for the
                    // handler to resend.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                } else {
                    Log.i(TAG, "No network");
                }
                break;

            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
            }
        }
        
    };

    private final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs ;
            switch (code) {
            case 0:
                logs = "Set tags  success";
                LogD(logs);
                break;
            case 6002:
                logs = "Failed to set tags due to timeout. Try again after 60s.";
                Log.i(TAG, logs);
                if (networkReachable(mContext)) {
                    // The tag set is passed in msg.obj and resent unchanged.
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000 * 60);
                } else {
                    Log.i(TAG, "No network");
                }
                break;
            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
            }
        }
       
    };
	
    /**
     * Bound to the main looper, so delayed retries run on the main thread whichever thread
     * delivered the callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // Passing null for tags resends only the alias. The same callback is reused,
                    // so another 6002 schedules another retry.
                    JPushInterface.setAliasAndTags(mContext, (String) msg.obj, null, mAliasCallback);
                    break;

                case MSG_SET_TAGS:
                    Log.d(TAG, "Set tags in handler.");
                    JPushInterface.setAliasAndTags(mContext, null, (Set<String>) msg.obj, mTagsCallback);
                    break;

                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };
    
    protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}
    
	protected static void LogD(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}
	
	public PushJ(Context context) {
        mContext = context;
        mPushJ = this;
        isDebug = true;
        LogD("will init JPush111.");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                LogD("will init JPush222.");
                JPushInterface.init(mContext);
            }
        });
	}
	
    
    public void setDebugMode(boolean isDebugMode) {
    	LogD("setDebugMode invoked!");
        isDebug = isDebugMode;
        // Only true is forwarded to JPush; false only turns off this class's debug lines.
        if (isDebug) {
        	JPushInterface.setDebugMode(isDebug);
		}
	}

	@Override
	public String getSDKVersion() {
		LogD("getSDKVersion invoked!");
		return SDK_VERSION;
	}

	@Override
	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	@Override
	public void startPush() {
		LogD("startPush invoked!");
		JPushInterface.resumePush(mContext);
	}

	@Override
	public void closePush() {
		LogD("closePush invoked!");
		JPushInterface.stopPush(mContext);
	}

	@Override
	public void setAlias(String sAlias) {
		// sAlias must not be null because toString is called on it.
		LogD("setAlias(" + sAlias.toString() + ")  invoked!");
        JPushInterface.setAlias(mContext, sAlias, mAliasCallback);
	}

	@Override
	public void delAlias(String sAlias) {
		LogD("delAlias doesn`t support");
	}

	@Override
	public void setTags(ArrayList<String> tags) {
		LogD("setTag(" + tags.toString() + ")  invoked!");
		// Copies into a LinkedHashSet, keeping first-seen order and dropping repeats, so
		// ["a","b","a"] becomes {a, b}; filterValidTags then checks the set before it is sent.
		Set<String> tag = new LinkedHashSet<String>();
		for (int i = 0; i < tags.size(); i++) {
			tag.add(tags.get(i));
		}
		JPushInterface.setTags(mContext, JPushInterface.filterValidTags(tag), mTagsCallback);
	}

	@Override
	public void delTags(ArrayList<String> tags) {
		LogD("delTags doesn`t support");
	}
	
	/**
	 * Returns true only when there is an active network that reports itself available; no active
	 * network or any exception gives false.
	 */
	public boolean networkReachable(Context ctx) {
	        boolean bRet = false;
	        try {
	                ConnectivityManager conn = (ConnectivityManager)ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	                NetworkInfo netInfo = conn.getActiveNetworkInfo();
	                if (netInfo == null) {
	                        bRet = false;
	                } else {
	                        bRet = netInfo.isAvailable();
	                }
	        } catch (Exception e) {
	                e.printStackTrace();
	        }

	        return bRet;
	}
        
	/**
	 * Returns the most recently constructed instance, or null before any is built.
	 */
	public static PushJ getAdapter() {
		return mPushJ;
	}

}
