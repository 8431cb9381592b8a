/*
 * Routes activity lifecycle callbacks and activity results to PluginWrapper, shows a quit
 * confirmation dialog, and sends events to Lua through two native methods. The dialog builder is
 * made once in init and reused by every quit request. Its yes button finishes the activity and
 * ends the process, and its no button only closes the dialog. doPayment only stores its arguments
 * in static fields for later use.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.elravik.framework.PluginWrapper;
import com.xd.sdklib.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Static bridge between the game and the ElraVik plugin wrapper. init must run first, because quit,
 * exit and payment logging depend on the stored activity.
 */
public class SDKPlatform  {
    private static final String nd91Channle = "000007";
	
	public static String TAG = "SDKPlatform";
	private static final String TAG_STRING = "ELRAVIK";
    public static String CHANNEL_ID = "111111";
	public static Activity m_activity = null;
	private static AlertDialog.Builder alertDialogBuilder;
	public static String m_authorization = null;
	private static String m_appName = null;
	private static String m_accessToken = null;

	private static Activity mAct = null;
	private static Handler mUIHandler = null;

	private static boolean mFirst = false;

	private static Dialog myDialog = null;
	private static Map<String, String> mShareInfo = null;
	private static ArrayList<String> mTagInfo = null;

	private static Map<String, String> mArchInfo = null;

	static int m_waresid = 100;
	private static String m_id = null;
	private static String m_amount = null;
	private static String m_rate = null;
	private static String m_productName = null;
	private static String m_productId = null;
	private static String m_notifyUrl = "";
	private static String m_userName = null;
	private static String m_userId = null;
	private static String m_ext1 = null;
	private static String m_ext2 = null;
	private static String m_appOrderid = null;
	private static String m_roleLevel = "1";
	private static String m_balance = "1";

	/**
	 * new Handler() binds to the looper of the calling thread, so init must be called on a thread
	 * that has one, normally the UI thread.
	 */
	public static void init(Activity activity) {
		m_activity = activity;
		m_appName = m_activity.getString(R.string.app_name);
		// The dialog is cancelable, so back or a tap outside it closes it the same way "否" does.
		alertDialogBuilder = new AlertDialog.Builder(m_activity).setMessage("是否确定退出？")
				.setCancelable(true)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						exit();
					}
				})
				.setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		mAct = activity;
		mUIHandler = new Handler();

        Log.d(TAG, "init");
		PluginWrapper.init(activity);
	}


	/**
	 * Asks for confirmation through the dialog instead of exiting right away.
	 */
	public static void destoryAndExit(){
		doSdkQuit();
	}
	public static void doLogin()
	{
	}
	/**
	 * The parameters share names with the static fields, so the SDKPlatform. prefix is required;
	 * without it each assignment would only overwrite the parameter. wareid and tradeNo are not
	 * stored.
	 */
	public static void doPayment(int wareid, String tradeNo, String m_id,String m_amount,String m_rate,String m_productName,String m_productId,String m_userName,String m_userId,String m_ext1,String m_ext2,String m_roleLevel, String m_balance)
	{

		Log.d(TAG, "payment ---->>> start"+m_amount);
		SDKPlatform.m_id = m_id;
		SDKPlatform.m_amount = m_amount;
		SDKPlatform.m_rate = m_rate;
		SDKPlatform.m_productName = m_productName;
		SDKPlatform.m_productId = m_productId;
		SDKPlatform.m_userName = m_userName;
		SDKPlatform.m_userId = m_userId;
		SDKPlatform.m_ext1 = m_ext1;
		SDKPlatform.m_ext2 = m_ext2;
		SDKPlatform.m_roleLevel = m_roleLevel;
		SDKPlatform.m_balance = m_balance;
	}

	public static void doSdkQuit()
	{
		Log.d(TAG, "exit game!");

		alertDialogBuilder.show();
	}
	/**
	 * finish() alone would leave the process and the native engine running; System.exit(0) ends
	 * the process right after it.
	 */
	private static void exit()
	{

		m_activity.finish();
		System.exit(0);
	}




	/**
	 * Implemented in native code; the game's native library must be loaded before these are
	 * called.
	 */
	private static native void nativeSendLuaEvent(String luaEvent, int result,String result_str,String innerLua);
	private static native void nativeSetSDKReady();


	/**
	 * Sends the event with empty strings for both extra arguments.
	 */
	public static void sendLuaEvent(String LuaEvent, int Result)
	{
		nativeSendLuaEvent(LuaEvent, Result,"","");
	}

	public static void sendLuaEvent(String LuaEvent, int Result,String sdk_str,String lua)
	{
		nativeSendLuaEvent(LuaEvent, Result,sdk_str,lua);
	}


	/**
	 * Each lifecycle method must be called from the activity callback of the same name so that the
	 * plugin sees every state change.
	 */
	public static void onResume() {
		PluginWrapper.onResume();
	}

	public static void onPause() {
		PluginWrapper.onPause();
	}

	public static void onDestroy() {
		PluginWrapper.onDestroy();
	}

	public static void onNewIntent(Intent intent) {
		PluginWrapper.onNewIntent(intent);
	}

	public static void onRestart() {
		PluginWrapper.onRestart();
	}

	public static void onStop() {
		PluginWrapper.onStop();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginWrapper.onActivityResult(requestCode, resultCode, data);
	}
}
