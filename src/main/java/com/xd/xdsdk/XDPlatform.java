/*
 * Singleton behind XDCore's calls. It keeps its own static copies of the result listener and app
 * credentials, filled by set, plus one XDView root dialog, and picks which screen to show from
 * XDUser's login state. Login checks go to a new XDLoginService, and logout goes through
 * XDLoginService. Starting a game records the chosen server, updates the played history and calls
 * the triggerStartGame hook. The screen methods call rootDialog directly, so getInstance(Context)
 * has to run first.
 */
package com.xd.xdsdk;

import android.content.Context;
import android.util.Log;

import com.xd.sdklib.helper.ScreenObserver;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDNotification;
import com.xd.sdklib.helper.XDServerService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class XDPlatform extends XDCore {

	protected volatile static XDPlatform platform;
	protected static XDView rootDialog;
	private static ScreenObserver mScreenObserver;
	private static OnResultListener lis;
	
	private static String appid = "";
	private static String appkey = "";

	public String currentApp;
	public String currentServerName;
	public String currentSid;
	private String loginMethod = "login";
	public boolean forceLogin = true;
	
	
	public static XDPlatform getInstance() {
		if (platform == null) {
			synchronized (XDPlatform.class) {
				if (platform == null) {
					platform = new XDPlatform();
				}
			}
		}
		return platform;
	}

	public static XDPlatform getInstance(Context context) {
		if (platform == null) {
			synchronized (XDPlatform.class) {
				if (platform == null) {
					platform = new XDPlatform();
				}
			}
		}
		// A new XDView is built when none exists or when the stored one reports a different
		// context, so the dialog follows the current activity.
		if (rootDialog == null || rootDialog.isContextChanged(context)) {
			Log.i("XDView", "rootDialog inistall");
			rootDialog = new XDView(context);
		}
		return platform;
	}

	public static void addGlobalListener(XDNotification notice) {
	}
	
	public static void set(OnResultListener lis,String appid,String appkey) {
		XDPlatform.lis = lis;
		XDPlatform.appid = appid;
		XDPlatform.appkey = appkey;
	}

	public void checkUser() {
		checkUser(lis);
	}

	public void checkUser(boolean showLogin) {
		XDLoginService service = new XDLoginService();
		service.getUser(lis,appid,appkey,showLogin);
	}

	/**
	 * Uses the listener passed in, while checkUser() passes the one stored by set.
	 */
	public void checkUser(OnResultListener lis) {
		XDLoginService service = new XDLoginService();
		service.getUser(lis,appid,appkey);
	}

	public void openLogin(OnResultListener lis) {
		if(!XDUser.hasLoggedin()){
			rootDialog.showLogin();
		}else{
			// Already logged in: nothing is shown and the listener receives
			// XD_ACTION_RET_LOGIN_NO_NEED.
			lis.onResult(Constants.XD_ACTION_RET_LOGIN_NO_NEED, "");
		}
	}

	public void openUserCenter() {
		if (XDUser.hasLoggedin()) {
			rootDialog.showUserCenter();
		}
	}

	public void openRecharge() {
		if (XDUser.hasLoggedin()) {
			rootDialog.showRecharge();
		} else {
			rootDialog.showLogin();
		}
	}

	public void openServer() {
		if (XDUser.hasLoggedin()) {
			rootDialog.showServerList();
		} else {
			rootDialog.showLogin();
		}
	}

	public void gotoRecharge() {
		if (XDUser.hasLoggedin()) {
			JSONObject data = XDUser.getUser().getStartParams();
			XDLoginService.openUrlToRecharge(data);
		} else {
			rootDialog.showLogin();
		}
	}

	public void logout(final XDNotification.Logout userNotice) {
		XDLoginService.logout(new XDNotification.Logout() {
			@Override
			public void done() {
				userNotice.done();
			}

		});
	}

	public void startGame() {

		JSONObject data = XDUser.getUser().getStartParams();
		try {
			startGameNotice(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void startGameWithSelectedServer(JSONObject server) {
		try {
			// Takes the start parameters for the server's app, then overwrites sid, app and
			// servername with the server's values and tags the data as selectedserver.
			JSONObject data = XDUser.getUser().getStartParamByApp(
					server.getString("app"));
			data.put("sid", server.get("sid"));
			data.put("app", server.get("app"));
			data.put("servername", server.get("servername"));
			data.put("type", "selectedserver");
			startGameNotice(data);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void startGameNotice(JSONObject data) throws JSONException {

		// All three keys are required; a missing one makes getString throw JSONException, which
		// both callers only print, and triggerStartGame is then skipped.
		currentSid = data.getString("sid");
		currentApp = data.getString("app");
		currentServerName = data.getString("servername");
		Log.d("update", this.currentApp + this.currentSid);
		XDServerService.updateHistory(this.currentApp, this.currentSid);
		triggerStartGame(data);
	}

	// 设置登陆方法
	@SuppressWarnings("unused")
	public void setLoginMethod(String method) {
		// Any value other than "register" selects "login".
		if (method.equals("register")) {
			this.loginMethod = "register";
		} else {
			this.loginMethod = "login";
		}
	}
	
	@SuppressWarnings("static-access")
	public void triggerPurchase(JSONObject data) {
		OnResultListener lis = XDCore.getInstance().getRetInfo();
	
		// Any non-null data counts as success; its contents are not read.
		if (data != null) {
			lis.onResult(Constants.XD_PAYRESULT_SUCCESS, "");
		} else {
			lis.onResult(Constants.XD_PAYRESULT_FAIL, "");
		}
	}


	
	public void triggerStartGame(JSONObject data) {}
	public void triggerLogout(JSONObject data) {}

	// 仅用作登录，不返回玩家信息，充值需要在onLoggedin中获取玩家id和token信息
	public void openLogin() {
		if (!XDUser.hasLoggedin()) {
			rootDialog.showLogin();
		}
	}

//	支付宝充值
	public void Pay(Context ctx, Map<String, String> info) {
		// Builds the dialog from ctx when no earlier getInstance(Context) call has done so.
		if (rootDialog == null) {
			getInstance(ctx);
		}
		rootDialog.startAlipay(info);
	}
}
