/*
 * Defines the contract for a login and payment front end. It has nested one-method listeners for
 * purchase, game start, registration, login and logout events, each carrying JSON data except
 * logout. It also has methods that open the login, recharge and user-center screens, initialize
 * from a JSON object and register one listener per event kind.
 */
package com.xd.xdsdk;

import org.json.JSONObject;

public interface XDLoginInterface {

	public interface OnPurchaseListener {
		public void OnPurchase(JSONObject data);

	}

	public interface OnStartGameListener {
		public void OnStartGame(JSONObject data);

	}

	public interface OnRegisteredListener {
		public void OnRegistered(JSONObject data);

	}
	public interface OnLoggedinListener{
		public void OnLoggedin(JSONObject data);
	}

	public interface OnLogoutListener {
		public void OnLogout();
	}

	// 仅用作登录，不返回玩家信息，充值需要在onLoggedin中获取玩家id和token信息
	public void openLogin();
	
	public void openLogin(OnResultListener lis);

	public void openRecharge();

	public void openUserCenter();

	public void gotoRecharge();

	public void initSDK(JSONObject object);

	

																		
	// 注册服务器选择事件得回调
	public void setOnStartGameListener(OnStartGameListener onStartGameListener);

	// 监听添加回调的事件
	public void setOnLoggedinListener(OnLoggedinListener onLoggedin);
	
	public void setOnLogoutListener(OnLogoutListener onLogout);

	public void setOnPurchaseListener(OnPurchaseListener onPurchaseListener);

	public void setOnRegisteredListener(OnRegisteredListener onRegisteredListener);

}
