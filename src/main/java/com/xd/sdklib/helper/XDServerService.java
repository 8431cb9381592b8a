/*
 * Builds requests for the game's server list, play history, liquan, order and payment-sign
 * endpoints, sends them through XDHTTPService, and hands each parsed JSON reply to the matching
 * XDNotification callback. Several calls read the user id or last server from
 * XDUser.getUser().getStartParams(), so a user with start_params must be set before them. A
 * missing userid is only printed, and the request then goes out with an empty id. Order requests
 * are signed by getDigest, which takes the MD5 either of sorted key=value pairs plus the app key,
 * or of an underscore-joined field list plus a fixed key. getServerList reorders the server map
 * into arrays by descending numeric sid.
 */
package com.xd.sdklib.helper;

import android.util.Log;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDCore;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static. Paths ending in '/' get the app name appended by the methods that use
 * them.
 */
public class XDServerService extends XDService {
	private static String GET_SERVER_URL = "/games/getservers/";
	private static String GET_USER_HISTORY_URL = "/users/get_user_history/";

	/**
	 * This path already carries its own query string, and updateHistory adds app and sid as
	 * RequestParams on top of it.
	 */
	private static String UPDATE_HISTORY_URL = "/m/updatehistory/?js&sid=js";

	private static String GET_FAST_SERVER_URL = "/games/getservers_withtime/jsandroid";
	private static String CREATE_NEW_ORDER = "/sdk/create_order";
	private static String CREATE_NEW_GUEST_ORDER = "/sdk/create_temp_order";

	private static String SIGN_ORDER = "/sdk/alipay_sign";

	private static String LIQUAN_LIST = "/liquan/getLiquanByUserId";

	private static String CHECK_USER_PLAYED = "/games/checkUserPlayed_by_mobile";

	private static String LIQUAN_PAY = "/orders/m_order_submit";

	private static String ORDERS_HISTORY = "/orders/history_mobile_client";

	private static String CHECK_SIGN = "/sdk/alipay_check_sign";

	public static void checkSign(final XDNotification.CheckSign isSign, String sign_string) {
		// Only the JSON-object success reply is forwarded to isSign.
		String url = CHECK_SIGN+"?sign_string="+sign_string;
		XDHTTPService.get(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				isSign.loaded(data);
			}
		});
	}


	public static void getOrdersHistory(final XDNotification.OrderHistory orderHistory) {
		// getUser() is null before login, and getStartParams() is null when the login data had no
		// start_params; in either case this line throws NullPointerException.
		JSONObject udata = XDUser.getUser().getStartParams();
		String  user_id = "";
		try {
			user_id = udata.getString("userid");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		// When userid is missing the request is still sent, with an empty user_id= value.
		String url=ORDERS_HISTORY + "?app=" + "jsandroid" + "&user_id=" + user_id;
 
		XDHTTPService.get(url, null, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(JSONArray orders) {
				orderHistory.loaded(orders);
			}
			
		});
	}



	/**
	 * Pays with one liquan entry. Its par_value becomes amount and its liquan_code becomes code,
	 * and both are sent with the user id and sid as query parameters of a GET.
	 */
	public static void liquanPay(final XDNotification.LiquanPay liquanpay,JSONObject liquan,String sid) {
		RequestParams params = new RequestParams();
		JSONObject udata = XDUser.getUser().getStartParams();
		String user_id = "";
		String par_value = "";
		String code = "";
		// The try stops at the first failing getString, so later fields keep their empty defaults;
		// for example, a missing par_value also leaves code empty.
		try {
			user_id = udata.getString("userid");
			par_value = liquan.getString("par_value");
			code = liquan.getString("liquan_code");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		params.put("app", "jsandroid");
		params.put("xdid", user_id);
		params.put("amount", par_value);
		params.put("code", code);
		params.put("sid", sid);
		params.put("paymentType", "liquan");
		// The pairs are rendered as key=value text joined by '&' and appended to the path. Null is
		// then passed as params, so they are not sent a second time.
		String url = LIQUAN_PAY+"?"+params.toString();
		
		XDHTTPService.get(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject result) {
				liquanpay.loaded(result);
			}
		});
	}

	/**
	 * liquan is not sent to the server. It is only carried through to the callback, so the caller
	 * continues with the same entry once the played check returns.
	 */
	public static void checkUserPlayed(final XDNotification.CheckUserPlayed checkUserPlayed,String sid,final JSONObject liquan,String app) {
		JSONObject udata = XDUser.getUser().getStartParams();
		String user_id = "";
		try {
			user_id = udata.getString("userid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("sid", sid);
		String url = CHECK_USER_PLAYED + "?user_id=" + user_id
				+ "&app=" + app + "&sid="+sid;

		
		XDHTTPService.get(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject isPlayed) {
				checkUserPlayed.loaded(isPlayed, liquan);
			}
		});
	}

	public static void getLiquanList(final XDNotification.Liquan liquan) {
		JSONObject udata = XDUser.getUser().getStartParams();
		String  user_id = "";
		try {
			user_id = udata.getString("userid");
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		String url=LIQUAN_LIST + "?userid=" + user_id+"&app="+"jsandroid";
		
		XDHTTPService.get(url, null, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(JSONArray data) {
				liquan.loaded(data);
			}
			
		});
		
		
	}

	/**
	 * Builds a signed payment-sign request from orderInfo (id, appid, appAmount, Product_Name,
	 * appkey) and POSTs it. A JSON-object reply goes to signOrder, while an object-shaped failure
	 * reports XD_PAYRESULT_FAIL through XDCore's result listener.
	 */
	public static void signOrderInfo(final XDNotification.SignOrder signOrder, JSONObject orderInfo) {
		
		
		String url = SIGN_ORDER;

		RequestParams params = new RequestParams();

		Map<String,String> info = new HashMap<String,String>();
		boolean useDefaultTitle = false;
		String title = "";
		try {
			info.put("id", orderInfo.getString("id"));
			info.put("client_id", orderInfo.getString("appid"));
			info.put("amount", orderInfo.getString("appAmount"));
			// These are fixed values, but they still take part in the sorted signature string.
			info.put("detail", "detail");
			info.put("notify_url", "www");
			try {
				// The signature uses the URL-encoded title while the request sends the raw title,
				// so both are kept: the encoded one in info and the raw one in title.
				info.put("title",
						URLEncoder.encode(orderInfo.getString("Product_Name"),
								"utf-8"));
				title = orderInfo.getString("Product_Name");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
				useDefaultTitle = true;
			} catch (JSONException e1) {
				e1.printStackTrace();
				useDefaultTitle = true;
			}
		
			// Falls back to a fixed title when Product_Name is missing or cannot be encoded,
			// keeping the same split between the encoded and raw forms.
			if(useDefaultTitle){
				try {
					String encoded = URLEncoder.encode("心动游戏道具支付","UTF-8");
					info.put("title",encoded);
					title = "心动游戏道具支付";
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
			}
		
			// Sorting fixes the order regardless of HashMap iteration; the keys become amount,
			// client_id, detail, id, notify_url, title.
			Set<String> keyset = info.keySet();
			ArrayList<String> keylist = new ArrayList<String>();
			keylist.addAll(keyset);
			Collections.sort(keylist);
			// A missing appkey, or a missing id, appid or appAmount above, jumps to the outer
			// catch, so no sign is added to info.
			String signkey = orderInfo.getString("appkey");
			String presign = "";
			for (String key : keylist) {
				presign = presign + key + "=" + info.get(key) + "&";
			}
			// Drops the trailing '&', so amount=1&id=7& becomes amount=1&id=7. presign is never
			// empty here because detail and notify_url are always put before this point.
			presign = presign.substring(0, presign.length() - 1);

			// The app key is appended directly after the last pair, with no separator.
			String sign = getDigest(presign + signkey);
			info.put("sign", sign);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		// Copies info into params, swapping the encoded title for the raw one; sign is copied
		// exactly as computed.
		for (Map.Entry<String, String> entry : info.entrySet()) {
			if(entry.getKey().equals("title")){
				params.put(entry.getKey(),title);
			}else{
				params.put(entry.getKey(), entry.getValue());
			}
		}

		XDHTTPService.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				signOrder.loaded(data);
			}
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				OnResultListener lis = XDCore.getInstance().getRetInfo();
				lis.onResult(Constants.XD_PAYRESULT_FAIL, "sign order failed");
			}
		});
	}

	/**
	 * Signs with the MD5 of jsandroid_sid_alipay_fee_userid_key. For example, sid s1, fee 6 and
	 * user 42 give jsandroid_s1_alipay_6_42_ followed by signkey. The same values and the sign are
	 * then sent as a GET.
	 */
	public static void createNewOrder(final XDNotification.CreateOrder createOrder, String fee,
			String sid) {
		String url = CREATE_NEW_ORDER;
		String signkey = "SIGN_KEY_PLACEHOLDER";
		String paymentType = "alipay";
		JSONObject udata = XDUser.getUser().getStartParams();
		String userid = "";
		try {
			userid = udata.getString("userid");
		} catch (JSONException e) {
			e.printStackTrace();
		}


		String presign = "jsandroid" + "_" + sid + "_" + paymentType
				+ "_" + fee + "_" + userid + "_" + signkey;

		String sign = getDigest(presign);

		RequestParams params = new RequestParams();
		params.put("app", "jsandroid");
		params.put("appId", sid);
		params.put("paymentType", paymentType);
		params.put("amount", fee);
		params.put("user_id", userid);
		params.put("js_client", "android");
		params.put("sign", sign);

		XDHTTPService.get(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject data) {
				createOrder.loaded(data);
			}
		});
	}


	/**
	 * This variant identifies the user by access token and sends no sign. With no user it reports
	 * XD_PAYRESULT_FAIL and sends nothing.
	 */
	public static void createNewOrder(final XDNotification.CreateOrder createOrder, int fee, Map<String,String> info) {
		String url = CREATE_NEW_ORDER;
		String paymentType = "alipay";
		XDUser udata = XDUser.getUser();
		if(udata==null){
			OnResultListener lis = XDCore.getInstance().getRetInfo();
			lis.onResult(Constants.XD_PAYRESULT_FAIL, "");
			return;
		}
		// getToken returns the stored user's id, which holds the access_token from the login data.
		String userid = udata.getToken();
		RequestParams params = new RequestParams();
	    params.put("client_id", info.get("appid"));
	    params.put("paymentType", paymentType);
	    // fee is in hundredths and goes out as a float string: 600 becomes "6.0" and 1 becomes
	    // "0.01".
	    params.put("amount", fee/100.0f+"");
	    params.put("access_token", userid);
	    params.put("order_id", info.get("orderid"));
	    // The optional fields are added only when info has them; client_id and order_id are put
	    // without this check.
	    if(info.get("sid")!=null){
	    	params.put("sid", info.get("sid"));
	    }
	    if(info.get("ext")!=null){
		    params.put("ext", info.get("ext"));
	    }
	    if(info.get("product_id")!=null){
		    params.put("product_id", info.get("product_id"));
	    }
	    if(info.get("role_id")!=null){
		    params.put("role_id", info.get("role_id"));
	    }
		
		XDHTTPService.post(url, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject data) {
				createOrder.loaded(data);
			}

			// Only the array-shaped failure reply is overridden, and it reports XD_PAYRESULT_FAIL
			// with an empty message.
			@Override
			public void onFailure(Throwable e,
					JSONArray errorResponse) {
				OnResultListener lis = XDCore.getInstance().getRetInfo();
				lis.onResult(Constants.XD_PAYRESULT_FAIL, "");
			}
		});
	}
	public static void getPlayedHistory(final XDNotification.ServerHistory serverHistoryNotice) {
		String url = GET_USER_HISTORY_URL + "jsandroid";
		XDHTTPService.get(url, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONArray data) {
				serverHistoryNotice.loaded(data);
			}
		});
	}

	/**
	 * Wraps the array reply as {serverlist, lastserver:{app, sid, name}}. lastserver comes from
	 * the user's start params, which XDUser fills with either the last or the newest server.
	 */
	public static void getFastServerList(final XDNotification.FastServerList fastServerNotice) {
		String url = GET_FAST_SERVER_URL;
		XDHTTPService.get(url, null, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONArray data) {
				
				try {
					JSONObject fastList = new JSONObject();
					fastList.put("serverlist", data);
					
					JSONObject lastserver = new JSONObject();
					JSONObject udata = XDUser.getUser().getStartParams();
					
					// optString gives an empty string for absent keys instead of throwing.
					lastserver.put("app", udata.optString("app"));
					lastserver.put("sid", udata.optString("sid"));
					lastserver.put("name", udata.optString("servername"));
					fastList.put("lastserver", lastserver);
					
					fastServerNotice.loaded(fastList);
					
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}

		});

	}

	/**
	 * No response handler is passed, so nothing is called back.
	 */
	public static void updateHistory(String app,String sid) {
		RequestParams params= new RequestParams();
		params.put("app", app);
		params.put("sid", sid);
		XDHTTPService.get(UPDATE_HISTORY_URL, params,null);
	}

	/**
	 * The reply maps sid to server name. It is wrapped under jsandroid so the loop builds
	 * {jsandroid:[{sid, sname, app}, ...]}, ordered by descending sid number.
	 */
	public static void getServerList(final XDNotification.ServerList serverListNotice) {
		String url = GET_SERVER_URL + "jsandroid";

		XDHTTPService.get(url, null, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject dataval) {
				JSONObject data = new JSONObject();
				JSONObject finaldata = new JSONObject();

				try {
					data.put("jsandroid", dataval);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Iterator<?> itr = data.keys();
				try {
					while (itr.hasNext()) {
						String app = (String) itr.next();
						JSONObject serverlist = data.getJSONObject(app);
						JSONArray finalsl = new JSONArray();
						JSONObject isidObject = new JSONObject();
						if (serverlist.length() > 0) {
							Iterator<?> itrsl = serverlist
									.keys();
							while (itrsl.hasNext()) {
								String sid = (String) itrsl.next();
								// All digits in the sid are joined, so "s12" gives 12 and "a1b2"
								// also gives 12. A sid with no digits throws
								// NumberFormatException, which this catch does not take.
								int isid = Integer.parseInt(sid.replaceAll(
										"[^0-9]", ""));
								isidObject.put(sid, isid);
							}
						}

						// Selection sort: each pass picks the largest remaining number, appends it
						// and removes its sid, until serverlist is empty. Because of >=, the last
						// of equal numbers wins, and a sid numbered 0 is still picked.
						while (serverlist.length() > 0) {
							String biggest_sid = "";
							int biggest = 0;

							Iterator<?> itrsl = serverlist
									.keys();
							while (itrsl.hasNext()) {
								String sid = (String) itrsl.next();
								int isid = isidObject.getInt(sid);
								if (isid >= biggest) {
									biggest_sid = sid;
									biggest = isid;
								}
							}
							String sname = serverlist.getString(biggest_sid);
							JSONObject server = new JSONObject();
							server.put("sid", biggest_sid);
							server.put("sname", sname);
							server.put("app", app);
							finalsl.put(server);
							serverlist.remove(biggest_sid);
						}
						finaldata.put(app, finalsl);
					}

					serverListNotice.loaded(finaldata);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});
	}

	/**
	 * Returns the digits of the entry's sid as an int, or 0 when the entry or sid is missing or
	 * has no digits, so sortServer treats such entries as smallest.
	 */
	private static Integer getIntSid(JSONArray array, int index) {
		try {
			return Integer.parseInt(array.getJSONObject(index).getString("sid").replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	// 快速排序
	public static void sortServer(JSONArray array, int start, int end) throws JSONException {
		// After this check, start and end must be valid indexes, such as 0 and length()-1, for an
		// in-place ascending sort by getIntSid.
		if (array == null || array.length() == 0) {
			return;
		}
		// The element being compared moves with each swap between i and j, and the loop ends with
		// i == j at its final place.
		int i = start;
		int j = end;
		while (i < j) {
			// 首先从后半部分向前判断
			while (i < j && getIntSid(array, i) <= getIntSid(array, j)) {
				j--;
			}
			// 表示在后半部分中找到小于基准点的元素，将这个元素插入到前半部分的空位
			if (i < j) {
				JSONObject temp = array.getJSONObject(i);
				array.put(i, array.getJSONObject(j));
				array.put(j, temp);
			}

			// 这是再从前半部分向后判断
			while (i < j && getIntSid(array, i) < getIntSid(array, j)) {
				i++;
			}
			// 表示在前半部分中找到大于基准点的元素，将这个元素插入到后半部分的空位
			if (i < j) {
				JSONObject temp = array.getJSONObject(i);
				array.put(i, array.getJSONObject(j));
				array.put(j, temp);
			}
		}
		// 递归，再按照上面的方法从基准点前面的部分找出比基准点小的，
		// 从基准点后面的部分找出比基准点大的
		if (i - start > 1) {
			// A side is recursed only when it holds at least two elements; a single element is
			// already in place.
			sortServer(array, start, i - 1);
		}
		if (end - j > 1) {
			sortServer(array, j + 1, end);
		}
	}
	/**
	 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex characters.
	 */
	public static String getDigest(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] byteArray = messageDigest.digest();
		StringBuffer md5StrBuff = new StringBuffer();
		for (int i = 0; i < byteArray.length; i++) {
			// Pads single-digit bytes, so 0x0a gives "0a" rather than "a" and the length stays
			// fixed.
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			} else {
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
			}
		}
		return md5StrBuff.toString().toLowerCase();
	}

}
