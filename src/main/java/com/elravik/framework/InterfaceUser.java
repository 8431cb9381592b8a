package com.elravik.framework;

/**
 * The user plugin protocol; results go back through UserWrapper.onActionResult.
 */
public interface InterfaceUser {
	/**
	 * No return value; the login result reaches the engine through UserWrapper.onActionResult.
	 */
	public void login();

	public String getUserID();

	public boolean isLogined();

	public boolean isSupportFunction(String funcName);

	public void setDebugMode(boolean debug);

	public String getPluginId();

	public String getPluginVersion();

	public String getSDKVersion();
}
