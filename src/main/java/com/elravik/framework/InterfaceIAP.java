package com.elravik.framework;

import java.util.Hashtable;

/**
 * The payment plugin protocol; results go back through IAPWrapper.onPayResult.
 */
public interface InterfaceIAP {
	/**
	 * The outcome is not returned; it is reported through IAPWrapper.onPayResult.
	 */
	public void payForProduct(Hashtable<String, String> info);

	public String getOrderId();

	public void setDebugMode(boolean debug);

	public String getPluginId();

	public String getPluginVersion();

	public String getSDKVersion();
}
