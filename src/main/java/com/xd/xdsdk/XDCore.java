/*
 * Central SDK entry point: holds the static result listener and app credentials, and turns game
 * calls (init, login, logout, account switch, payment, exit) into calls on the XDPlatform
 * singleton, reporting outcomes as Constants through that listener. getInstance first makes sure
 * XDPlatform exists. initSDK copies the listener and credentials into XDPlatform's own static
 * fields, so setCallback has to come before initSDK. Several methods only check XDUser's login
 * state before acting.
 */
package com.xd.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.xd.sdklib.R;
import com.xd.sdklib.helper.XDNotification;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class XDCore {
	public final static String HOST = "http://www.sdkportal.example";
	public static final String OAUTHHOST = "https://api.sdkportal.example/v1";

	// 论坛地址
	public static final String ucentBbs_src = "http://bbs.sdkportal.example/forum.php?gid=53";
	public static final String ucentBbs_text = "将神论坛";
	public static final int logo_name = R.drawable.logo_js;

	// 官网
	public static final String ucentWeb_src = "http://game.sdkportal.example/";  
	public static final String ucentWeb_text = "将神官网";

	// 游戏名称
	public static final String gameName = "js";  
	// 游戏名称，用于客户端
	public static final String gameNameClient = "jsandroid";  
	// 渠道名称
	public static final String SOURCE = "";			   
	// 游戏显示名称
	public static final String gameDisplayName = "将神";    

	/**
	 * Static, so setCallback on any instance replaces the one listener that every method reports
	 * to.
	 */
	private static OnResultListener lis;

	// 保证核心操作的线程安全
	protected volatile static XDCore platform;

	private static XDView rootDialog;
	
	public String currentSid;
	public String currentApp;
	public String currentServerName;
	
	private int orientation = 0;
	
	private static String appid = "";
	private static String appkey = "";
	private static String url = "";
	private static boolean isAccountSwitch = false;
	private static boolean isInited = false;
	
	private String loginMethod = "login";

	// 游戏接收相关通知
	private XDLoginInterface.OnStartGameListener gamestartListener = null;
	private XDLoginInterface.OnLoggedinListener loggedinListener = null;
	private XDLoginInterface.OnRegisteredListener registerListener = null;
	private XDLoginInterface.OnLogoutListener logoutListener = null;
	private XDLoginInterface.OnPurchaseListener purchaseListener = null;

	public boolean forceLogin = true;

	protected static boolean showWelcome = true;

	public static String getSiteURL(String path) {
		return HOST + path;
	}

	public static XDCore getInstance() {
		// Makes sure the XDPlatform singleton exists before this class's own lazily created
		// instance.
		XDPlatform.getInstance();
		if (platform == null) {
			synchronized (XDCore.class) {
				if (platform == null) {
					platform = new XDCore();
				}
			}
		}
		return platform;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean isLogined() {
		return XDUser.hasLoggedin();
	}

	public void setCallback(OnResultListener lis) {
		this.lis = lis;
	}

	public void initSDK(Activity activity, String appid, String appkey,
			String secretKey, int aOrientation) {
		// XDPlatform keeps separate static copies of the listener and credentials, so they are
		// passed on here; a later setCallback does not reach XDPlatform.
		XDPlatform.set(lis,appid,appkey);
		
		// Creates the root dialog, or replaces it when the activity has changed.
		XDPlatform.getInstance(activity);
		goonInitSDK(appid, appkey, "", aOrientation);
		// Init success is reported only on the first call; later calls just refresh the stored
		// settings.
		if (!isInited) {
			lis.onResult(Constants.XD_ACTION_RET_INIT_SUCCESS, "");
		}
		isInited = true;
	}

	private void goonInitSDK(String appid, String appkey, String secretKey,
			int aOrientation) {
		// Static fields, read later by payForProduct when it builds the payment request.
		this.appid = appid;
		this.appkey = appkey;
		orientation = aOrientation;
	}

	public String getUserId() {
		return isLogined() ? XDUser.getUser().getID() : "";
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void logout(Context ctx, int key) {
		XDPlatform.getInstance().logout(new XDNotification.Logout() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void done() {
				if (XDUser.hasLoggedin()) {

					// Still being logged in after logout counts as failure.
					lis.onResult(Constants.XD_ACTION_RET_LOGOUT_FAIL, "");
				} else {
					lis.onResult(Constants.XD_ACTION_RET_LOGOUT_SUCCESS, "");
				}
			}

		});
	}

	// 无对应中心接口
	public void enterPlatform(Context ctx) {
	}

	// 无对应中心接口
	public void showToolBar(int toolBarPlace) {
	}

	// 无对应中心接口
	public void hideToolBar() {
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void accountSwitch(Context ctx) {
		// Set before logging out and read through isAcntSvch; cleared here on failure or by
		// resetAcntSvch.
		isAccountSwitch = true;
		XDPlatform.getInstance().logout(new XDNotification.Logout() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void done() {
				if (XDUser.hasLoggedin()) {
					isAccountSwitch = false;
					lis.onResult(Constants.XD_ACTION_RET_ACCOUNTSWITCH_FAIL, "");
				} else {					
					// Logout succeeded, so the login screen opens for the next account.
					XDPlatform.getInstance().openLogin();
				}
			}
		});
	}

	public void exit(Context ctx) {
		// The listener is told before ctx is cast to Activity, so a non-Activity ctx fails only
		// after the exit result is reported.
		lis.onResult(Constants.XD_ACTION_RET_EXIT_PAGE, "游戏退出");
		((Activity) ctx).finish();
	}

	public void pause() {
	}

	// 无对应中心接口
	public void onDestroy(Context ctx) {
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void Login(Context ctx, int key) {
		if (XDUser.hasLoggedin()) {
			Log.v("XDSDK", "已经登录，请不要重复登录");
		}else {
			XDPlatform.getInstance().checkUser();
		}
	}

	public String getOrderId() {
		// A random UUID with its hyphens removed gives a 32-character hex string.
		return UUID.randomUUID().toString().replace("-", "");
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void payForProduct(Context ctx, Map<String, String> info) {
		try {
			// A missing or non-numeric price or count makes Integer.valueOf throw
			// NumberFormatException, which is reported below as a parameter error.
			int price = Integer.valueOf(info.get("Product_Price"));
			int count = Integer.valueOf(info.get("Product_Count"));
			if (price > 0 && count > 0) {
				Map<String, String> payInfo = new HashMap<String, String>();
				// The amount sent is price times count; for example, price "6" and count "2" give
				// "12".
				payInfo.put("amount", String.valueOf(price * count));
				payInfo.put("appid", appid);
				payInfo.put("appkey", appkey);
				// A caller-supplied OrderId is used as is; otherwise a new one is generated.
				if (info.get("OrderId") == null) {
					payInfo.put("orderid", getOrderId());
				} else {
					payInfo.put("orderid", info.get("OrderId"));
				}

				if (info.get("EXT") != null) {
					payInfo.put("ext", info.get("EXT"));
				}
				if (info.get("Sid") != null) {
					payInfo.put("sid", info.get("Sid"));
				}
				if (info.get("Role_Id") != null) {
					payInfo.put("role_id", info.get("Role_Id"));
				}
				if (info.get("Product_Id") != null) {
					payInfo.put("product_id", info.get("Product_Id"));
				}

				XDPlatform.getInstance().Pay(ctx, payInfo);
			} else {
				lis.onResult(Constants.XD_PAYRESULT_FAIL, "参数错误");
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			lis.onResult(Constants.XD_PAYRESULT_FAIL, "参数错误");
		}
	}

	// 获取access Token接口
	public String getAccessToken() {
		return isLogined() ? XDUser.getUser().getToken() : "";
	}

	public static String getSDKVersion() {
		return "V1.0.1";
	}
	
	public static final boolean isAcntSvch(){
		return isAccountSwitch;
	}
 
	public static final boolean resetAcntSvch() {
		// Returns the assigned value, so the result is always false.
		return isAccountSwitch = false;
	}
	
	public final OnResultListener getRetInfo() {
		// Forwards to the static listener at call time, so a listener set later is still used.
		return new OnResultListener() {
			@Override
			public void onResult(Constants status, String msg) {
				lis.onResult(status, msg);
			}
		};
	}
}
