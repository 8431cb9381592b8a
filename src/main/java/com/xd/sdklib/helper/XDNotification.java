/*
 * Gives each platform answer its own one-method callback type. All of them nest inside and extend
 * XDNotification, so any can be passed where that type is expected. List answers arrive as
 * JSONArray, single records as JSONObject.
 */
package com.xd.sdklib.helper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callbacks through which the platform services hand their answers to the views.
 */
public interface XDNotification {

	public interface Logout extends XDNotification {
		/**
		 * Carries no data; XDLoginService.logout calls it whether the logout request succeeded or
		 * failed.
		 */
		public void done();
	}

	public interface CheckSign extends XDNotification {
		public void loaded(JSONObject isSign);
	}

	public interface OrderHistory extends XDNotification {
		public void loaded(JSONArray orders);
	}

	public interface LiquanPay extends XDNotification {
		public void loaded(JSONObject result);
	}

	public interface CheckUserPlayed extends XDNotification {
		/**
		 * Both answers arrive together in a single call.
		 */
		public void loaded(JSONObject isPlayed, JSONObject liquan);
	}

	public interface Liquan extends XDNotification {
		public void loaded(JSONArray liquanlist);
	}

	public interface SignOrder extends XDNotification {
		public void loaded(JSONObject signOrder);
	}

	public interface CreateOrder extends XDNotification {
		public void loaded(JSONObject orderInfo);
	}

	public interface ServerHistory extends XDNotification {
		public void loaded(JSONArray serverlist);
	}

	public interface FastServerList extends XDNotification {
		public void loaded(JSONObject fastList);
	}

	public interface ServerList extends XDNotification {
		public void loaded(JSONObject serverlist);
	}
}
