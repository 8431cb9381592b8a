/*
 * Runs an in-app payment through a server-side order step and then the XDCore SDK, reporting every
 * outcome through IAPWrapper.onPayResult. The constructor stores the context and this instance in
 * static fields and starts SDK initialisation on the main thread. payForProduct, also on the main
 * thread, checks init and login and logs the user in first when needed. getOrderId then builds an
 * order request and IAPWrapper.getPayOrderId posts it; on an "ok" response the returned order ID
 * is stored and payInSDK starts the SDK payment. The static fields are shared by all instances, so
 * the most recently constructed one receives results.
 */
package com.elravik.framework;

import android.content.Context;
import android.util.Log;

import com.elravik.Util.SdkHttpListener;
import com.xd.xdsdk.XDCore;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPXindong implements InterfaceIAP {
	private static final String LOG_TAG = "IAPXindong";
	/**
	 * Sent as the order_type field of every order request.
	 */
	private static final String ORDER_TYPE = "157";
	private static Context mContext = null;
    private static InterfaceIAP mAdapter = null;
    private static boolean mDebug = false;
    /**
     * Set only from a successful order response. getOrderId() returns it and payInSDK sends it, so
     * it keeps the last order until the next one replaces it.
     */
    private static String mOrderId = null;

    protected static void LogE(String msg, Exception e) {
		Log.e(LOG_TAG, msg, e);
		e.printStackTrace();
	}
    
	protected static void LogD(String msg) {
		if (mDebug) {
			Log.d(LOG_TAG, msg);
		}
	}

    public IAPXindong(Context context) {
    	mContext = context;
        // payResult is static and reports through this field, so the field must be set before
        // initialisation can call back.
        mAdapter = this;
        configDeveloperInfo();
    }
    
    public void payForProduct(Hashtable<String, String> info) {
        LogD("payForProduct(" + info.toString() + ")invoked!");
        final Hashtable<String, String> curCPInfo = info;
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Failures before an order is requested are reported with code 1.
                if (!XindongWrapper.isInited()) {
                    payResult(1, "init fail");
                    return;
                }
                if (XindongWrapper.isLogined()) {
                    getOrderId(curCPInfo);
                }
                else{
                    // When the user is not logged in, the order step runs only from the login
                    // success callback, and a failed login ends the payment with code 1.
                    XindongWrapper.userLogin(new ILoginCallback() {
                        @Override
                        public void onFailed(int code, String msg) {
                            payResult(1, "login fail,msg:" + msg);
                        }

                        @Override
                        public void onSuccessed(int code, String msg) {
                            getOrderId(curCPInfo);
                        }
                    });
                }
            }
        });
    }
    
    public String getOrderId() {
    	LogD("getPluginVersion() invoked!");
    	return mOrderId;
    }

    public void setDebugMode(boolean bDebug) {
        LogD("setDebugMode(" + bDebug + ") invoked!");
        mDebug = bDebug;
        XindongWrapper.setDebugMode(mDebug);
    }

    public String getPluginId() {
        LogD("getPluginId()  invoked!");
        return XindongWrapper.getPluginId();
    }

    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return XindongWrapper.getPluginVersion();
    }

    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return XindongWrapper.getSDKVersion();
    }
    
	private void configDeveloperInfo() {
        LogD("configDeveloperInfo() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	// Initialisation results also go through payResult, with code 5 on success and 6
            	// on failure, so the payment listener receives them as well.
            	ILoginCallback listener = new ILoginCallback() {
                    @Override
                    public void onFailed(int code, String msg) {
                    	payResult(6, msg);
                    }

                    @Override
                    public void onSuccessed(int code, String msg) {
                    	payResult(5, msg);
                    }
                };
                boolean initSuccess = XindongWrapper.initSDK(mContext, listener);
                if (!initSuccess)
                {
                    payResult(6, "XindongWrapper.initSDK false");
                }
            }
        });
	}

    
    private static void getOrderId(final Hashtable<String, String> productInfo) {
    	Hashtable<String, String> orderInfo;
    	try {
    		String id = productInfo.get("Product_Id");
        	String strName = productInfo.get("Product_Name");
        	String strPrice = productInfo.get("Product_Price");
            String strCount = productInfo.get("Product_Count");
            String strRole_Id = productInfo.get("Role_Id");
            String strRole_Name = productInfo.get("Role_Name");
            String strServer_id = productInfo.get("Server_Id");
            
            // All seven keys are required; EXT is optional and is sent as private_data only when
            // present.
            if (id == null || strName == null || strPrice == null 
            || strCount == null || strRole_Id == null
            || strRole_Name == null || strServer_id == null) {
        		payResult(1, "some param is empty in productInfo ");
        		return;
        	}
            
            String strExt = productInfo.get("EXT");
            
	        // Counts below 1 are raised to 1, so "0" gives 1. Money is unit price times count, so
	        // price "6" and count "3" give 18.0, sent as "18.0"; coin_num still carries the
	        // unclamped count string. Non-numeric values throw and are reported with code 1.
	        int count=Integer.parseInt(strCount)<1 ? 1 : Integer.parseInt(strCount);
	        float money = Float.parseFloat(strPrice)*count;
	        orderInfo = new Hashtable<String, String>();
	        orderInfo.put("money", String.valueOf(money));
	        orderInfo.put("coin_num", strCount);
	        orderInfo.put("game_user_id", strRole_Id);
	        orderInfo.put("game_server_id", strServer_id);
	        orderInfo.put("product_id", id);
	        orderInfo.put("product_name", strName);
	        orderInfo.put("user_id", XindongWrapper.getUserID());
	        orderInfo.put("order_type", ORDER_TYPE);
	        orderInfo.put("uapi_key", Wrapper.getDeveloperInfo().get("uApiKey"));
	        orderInfo.put("uapi_secret", Wrapper.getDeveloperInfo().get("uApiSecret"));
	        if (strExt != null) {
	        	orderInfo.put("private_data", strExt);
	        }
    	} catch (Exception e) {
			LogE("get orderinfo error", e);
			payResult(1, "get orderinfo error");
			return;
		}
	        
	    // keep the secret out of the log
	    Hashtable<String, String> logInfo = new Hashtable<String, String>(orderInfo);
	    logInfo.remove("uapi_secret");
	    LogD("orderInfo:" + logInfo.toString());
	        
	    // The response is handled asynchronously. The order ID is saved before payInSDK runs
	    // because payInSDK reads it from mOrderId.
	    IAPWrapper.getPayOrderId(mContext, orderInfo, new SdkHttpListener() {
			@Override
			public void onResponse(String response) {
				LogD(response);
				try {
					// A missing status, data or order_id makes the JSON calls throw, which is
					// reported as code 1 with the exception text.
					JSONObject jsonObject = new JSONObject(response);
					String status = jsonObject.getString("status");
					if (status != null && status.equals("ok")) {
						JSONObject data = jsonObject.getJSONObject("data");
						mOrderId = data.getString("order_id");
						
						payInSDK(productInfo);
						
					}
					else{
						payResult(1, "status error");
					}
				} catch (JSONException e) {
					LogE("getPayOrderId response error", e);
					payResult(1, e.toString());
				}
		    }

			@Override
			public void onError() {
				payResult(1, "onError");
			}
	    });
    }
    
    private static void payInSDK(Hashtable<String, String> productInfo) {
    	try {
    		String strPrice = productInfo.get("Product_Price");
            String strCount = productInfo.get("Product_Count");
            String strProductId = productInfo.get("Product_Id");
            String strServerId = productInfo.get("Server_Id");
            String strRole = productInfo.get("Role_Id");
            
            // The price goes to the SDK in hundredths, truncated to an int, so "6.5" gives 650.
            // The count is parsed as a float and truncated, so "3" gives 3, with no lower bound
            // here.
            int price = (int)(100 * Float.parseFloat(strPrice));
	        int count = (int)Float.parseFloat(strCount);
	        Map<String, String> info = new HashMap<String, String>();
	        info.put("Product_Price", String.valueOf(price));
	        info.put("Product_Count", String.valueOf(count));
	        info.put("Sid", strServerId);
	        info.put("Role_Id", strRole);
	        info.put("Product_Id", strProductId);
	        info.put("OrderId", mOrderId);
	        LogD("payForProduct:" + info.toString());
	        XDCore.getInstance().payForProduct(mContext, info);
    	} catch (Exception e) {
			LogE("payInSDK error", e);
			payResult(1, "payInSDK error");
		}
        
    }

    /**
     * Every result goes to the most recently constructed adapter, as stored in mAdapter.
     */
    public static void payResult(int code, String msg) {
    	LogD("payResult code=" + code + " msg="+ msg);
    	IAPWrapper.onPayResult(mAdapter, code, msg);
    }
}
