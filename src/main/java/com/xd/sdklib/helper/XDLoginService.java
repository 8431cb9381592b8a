package com.xd.sdklib.helper;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDCore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * The account side of the platform. The session lives in the HTTP client's cookies: a session the
 * platform already knows logs in without the dialog. A platform answer holding an access_token is
 * the user's data; one holding an error is its refusal.
 */
public class XDLoginService extends XDService {
	private static String GET_USER_URL = "/sdk/get_user";
	private static String LOGIN_URL = "/sdk/login";
	private static String REGISTER_URL = "/sdk/register";
	private static String LOGOUT_URL = "/sdk/logout";
	private static String AUTO_LOGIN_URL = "/sdk/auto_login_url";
	private static String RECHARGE_URL = "/m/recharge";

	/**
	 * Set by getUser and sent with login and register; it stays empty until getUser has run.
	 */
	private static String clientId = "";
	private static String autoLoginUrl = null;

	public void getUser(OnResultListener lis, String appid, String appkey) {
		getUser(lis, appid, appkey, true);
	}

	/**
	 * Asks the platform whose session this is; an unknown session opens the login dialog when
	 * showLogin is set.
	 */
	public void getUser(final OnResultListener lis, String appid, String appkey, final boolean showLogin) {
		// Stored before the request, so the dialog's login and register use this app id.
		clientId = appid;
		RequestParams params = new RequestParams();
		params.put("client_id", appid);
		XDHTTPService.get(GET_USER_URL, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				// Without access_token the session is unknown. With showLogin off, nothing at all
				// is reported to lis.
				if (data.has("access_token")) {
					loggedIn(data);
				} else if (showLogin) {
					XDView.getInstance().showLogin();
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				// Only a failed request reaches lis. A login goes to the engine through loggedIn
				// and XDCore's result listener instead.
				lis.onResult(Constants.XD_ACTION_RET_LOGIN_FAIL, String.valueOf(e));
			}
		});
	}

	public static void loginWithUsername(String username, String password) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("client_id", clientId);
		XDHTTPService.post(LOGIN_URL, params, sessionHandler());
	}

	public static void register(String username, String password, String confirm) {
		RequestParams params = new RequestParams();
		params.put("username", username);
		params.put("password", password);
		params.put("password_confirm", confirm);
		params.put("client_id", clientId);
		XDHTTPService.post(REGISTER_URL, params, sessionHandler());
	}

	/**
	 * The platform forgets the session; the user is cleared before done(), which reads it.
	 */
	public static void logout(final XDNotification.Logout notice) {
		XDHTTPService.get(LOGOUT_URL, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				// On failure the user and auto-login address are kept, but done() still runs, so
				// the caller never waits forever.
				XDUser.logout();
				autoLoginUrl = null;
				notice.done();
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				notice.done();
			}
		});
	}

	public static void fetchAutoLoginUrl() {
		XDHTTPService.get(AUTO_LOGIN_URL, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				// A reply without url resets the address to null, so pages open without the
				// auto-login redirect.
				autoLoginUrl = data.optString("url", null);
			}
		});
	}

	/**
	 * The auto-login address with the page as its redirect, so the browser opens it signed in;
	 * the page itself until that address has been fetched.
	 */
	public static String getAutoLoginUrlWithRedirect(String url) {
		if (autoLoginUrl == null) {
			return url;
		}
		try {
			// Example: auto-login address /a?t=1 and page /p give /a?t=1&redirect=%2Fp.
			return autoLoginUrl + (autoLoginUrl.contains("?") ? "&" : "?") + "redirect="
					+ URLEncoder.encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return url;
		}
	}

	public static void openUrlToRecharge(JSONObject data) {
		// app and sid are appended without URL encoding. A missing key gives an empty value.
		XDViewCore.openBroser(XDCore.getSiteURL(RECHARGE_URL + "?app=" + data.optString("app")
				+ "&sid=" + data.optString("sid")));
	}

	private static JsonHttpResponseHandler sessionHandler() {
		return new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				if (data.has("access_token")) {
					loggedIn(data);
				} else {
					// Shows the platform's error text, or the fixed message when the reply has
					// none.
					XDView.alert(data.optString("error", "登录失败"));
				}
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				XDView.alert("网络错误，请重试");
			}
		};
	}

	private static void loggedIn(JSONObject data) {
		// The user is stored before the dialog closes and the engine is told, so the listeners see
		// the new user.
		XDUser.setUser(data);
		XDView.close();
		Constants action = Constants.XD_ACTION_RET_LOGIN_SUCCESS;
		// The switch flag is cleared here, so only this login reports an account switch and later
		// ones report plain success.
		if (XDCore.isAcntSvch()) {
			XDCore.resetAcntSvch();
			action = Constants.XD_ACTION_RET_ACCOUNTSWITCH_SUCCESS;
		}
		XDCore.getInstance().getRetInfo().onResult(action, "");
	}
}
