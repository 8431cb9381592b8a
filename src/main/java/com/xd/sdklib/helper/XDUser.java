/*
 * Keeps the logged-in user in one static field, built from login JSON: access token, user_id,
 * name, the raw data and its start_params. setUser replaces the stored user only when the incoming
 * token differs, and logout clears it. getStartParams writes app, sid, servername and type into
 * start_params, using the last-server fields when the data has lastserver and the new-server
 * fields otherwise.
 */
package com.xd.sdklib.helper;

import org.json.JSONException;
import org.json.JSONObject;

public class XDUser {


	private static XDUser user;

	private String id = "";
	private String RealID = "";
	private JSONObject start_params = null;
	private JSONObject origin_data = null;
	private String name;

	/**
	 * A missing or non-string access_token gives an empty id, and a missing user_id leaves RealID
	 * empty.
	 */
	private XDUser(JSONObject data) {
		id = getToken(data);
		name = data.optString("name");
		origin_data = data;
		start_params = data.optJSONObject("start_params");
		try {
	        RealID = data.getString("user_id");
        } catch (JSONException e) {
	        e.printStackTrace();
        }
	}
	
	/**
	 * The instance getters read the static user rather than this object.
	 */
	public String getToken(){
		return user != null ? user.id : "";
	}
	public String getID(){
		return user != null ? user.RealID : "";
	}
	
	public static XDUser setUser(JSONObject data) {
		// The same token keeps the existing object, so a repeated login does not reset its data.
		if (!XDUser.hasLoggedin(data)) {
			user = new XDUser(data);

		}
		return user;
	}

	public static XDUser getUser() {

		return user;
	}

	public static String getUserName(){
		return user.name;
	}
	public static void logout() {
		if (XDUser.hasLoggedin()) {
			user = null;
		}
	}

	public static boolean hasLoggedin() {
		return user != null && !user.id.equals("");
	}

	public static boolean hasLoggedin(String userId) {
		return XDUser.hasLoggedin() && user.id.equals(userId);
	}

	public static boolean hasLoggedin(JSONObject data) {
		String userId = getToken(data);
		return XDUser.hasLoggedin(userId);
	}

	private static String getToken(JSONObject data) {
		String userId = "";
		try {
			Object token = data.get("access_token");
			userId = (String) token;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userId;
	}

	public JSONObject getStartParams() {
		JSONObject object = null;
		if (start_params != null) {
			try {
				// start_params itself is modified and returned, so every call writes into the same
				// object.
				if (origin_data.has("lastserver")) {
					object = start_params;
					object.put("app", "jsandroid");
					object.put("sid", origin_data.getString("lastsid"));
					object.put("servername", origin_data.getString("lastserver"));
					object.put("type", "lastserver");
				} else {
					object = start_params;
					object.put("app", "jsandroid");
					object.put("sid", origin_data.getString("newsid"));
					object.put("servername", origin_data.getString("newserver"));
					object.put("type", "newserver");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return object;
	}

	public JSONObject getStartParamByApp(String app) {
		JSONObject params = null;
		if (start_params != null) {
			try {
				params = start_params;
				params.put("sid", getCurrentServerId());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return params;
	}

	private String getCurrentServerId() throws JSONException {
		if (origin_data.has("lastsid")) {
			return origin_data.getString("lastsid");
		} else {
			return origin_data.getString("newsid");
		}
	}

}
