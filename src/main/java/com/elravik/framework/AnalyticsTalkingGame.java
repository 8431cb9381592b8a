/*
 * Forwards game analytics calls from the InterfaceAnalytics contract to the TalkingDataGA SDK. The
 * constructor initialises the SDK with an app ID and a channel ID read from the developer info
 * table. After that, session calls, events, account data, charge and reward records, item purchase
 * and use, and level or task progress are each passed to the matching SDK class. Calls that take a
 * JSONObject read fixed keys and convert numeric strings, and they catch any failure, so a
 * malformed map is logged instead of thrown. Operations the SDK lacks remain as methods that only
 * write a debug line.
 */
package com.elravik.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tendcloud.tenddata.TDGAAccount;
import com.tendcloud.tenddata.TDGAAccount.AccountType;
import com.tendcloud.tenddata.TDGAAccount.Gender;
import com.tendcloud.tenddata.TDGAItem;
import com.tendcloud.tenddata.TDGAMission;
import com.tendcloud.tenddata.TDGAVirtualCurrency;
import com.tendcloud.tenddata.TalkingDataGA;

import java.lang.reflect.Method;
import java.util.Hashtable;

import org.json.JSONObject;

public class AnalyticsTalkingGame implements InterfaceAnalytics {
	
	/**
	 * Log tag shared by the static LogE and LogD helpers.
	 */
	protected static String TAG = "AnalyticsTalkingGame";
	private static final String PLUGIN_VERSION = "2.0.1_3.0.65";
    private static final String SDK_VERSION = "3.0.65";
    private static final String PLUGIN_ID = "103";
    //是否打印日志
	private static boolean isDebug = false;
	/**
	 * Context passed to the constructor; the session methods cast it to Activity.
	 */
	private Context mContext = null;

    /**
     * Reads TalkingGame_AppID and TalkingGame_ChannelID and initialises the SDK. Any exception,
     * including one from the developer info lookup, is only logged, so the object is still built
     * but the SDK may be left uninitialised.
     */
    public AnalyticsTalkingGame(Context context) {
        mContext = context;
        try {
            Hashtable<String,String> devInfo = Wrapper.getDeveloperInfo();
            String appID = devInfo.get("TalkingGame_AppID");
            String channelID = devInfo.get("TalkingGame_ChannelID");
            TalkingDataGA.init(context, appID, channelID);
        } catch (Exception e) {
            LogE("AnalyticsTalkingGame error", e);
        }
    }
    
	/**
	 * Error logging is not gated by the debug flag, and the stack trace goes both to logcat and to
	 * standard error.
	 */
	protected static void LogE(String msg, Exception e) {
		Log.e(TAG, msg, e);
		e.printStackTrace();
	}
    
	protected static void LogD(String msg) {
		if (isDebug) {
			Log.d(TAG, msg);
		}
	}
	
	public void startSession() {
		LogD("startSession() invoked!");
		// The cast requires the constructor's Context to be an Activity, and any other Context
		// throws ClassCastException here. It pairs with stopSession, which calls onPause on the
		// same Activity.
		TalkingDataGA.onResume((Activity) mContext);
	}
	
	public void stopSession() {
		LogD("stopSession() invoked!");
		TalkingDataGA.onPause((Activity) mContext);
	}
	
	public void setSessionContinueMillis(int millis) {
		LogD("TalkingGame does not support setSessionContinueMillis");
	}
	
	public void setCaptureUncaughtException(boolean isEnabled) {
		LogD("TalkingGame does not support setCaptureUncaughtException");
	}

	public void setDebugMode(boolean isDebugMode) {
		LogD("setDebugMode(" + isDebugMode + ") invoked!");
		isDebug = isDebugMode;
	}
	
	public void logError(String errorId, String message) {
		LogD("TalkingGame does not support logError");
	}
	
	public void logEvent(String eventId) {
		LogD("logError(" + eventId + ") invoked!");
		// Sends the event with a null parameter map, so only the event ID is passed.
		TalkingDataGA.onEvent(eventId, null);
	}
	
	public void logEvent(String eventId, Hashtable<String, String> paramMap) { 
		// paramMap must not be null, because its toString runs for the log message even when debug
		// is off.
		LogD("logEvent(" + eventId + ", " + paramMap.toString() + " )invoked!");
		TalkingDataGA.onEvent(eventId, paramMap);
	}

	public void logTimedEventBegin(String eventId) {
		LogD("TalkingGame does not support logTimedEventBegin");
	}
	
	public void logTimedEventEnd(String eventId) {
		LogD("TalkingGame does not support logTimedEventEnd");
	}
	
	public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }
    
    /**
     * Matches by name only against every public method of this class, including inherited ones
     * such as toString. Overloads therefore count once, and methods that only log unsupported,
     * such as logError, also return true; for example "logEvent" gives true and "trackPage" gives
     * false.
     */
    public boolean isFunctionSupported(String functionName) {
        boolean ret = false;
        Method[] methods = AnalyticsTalkingGame.class.getMethods();
        for (int i=0; i<methods.length; i++) {
            if (methods[i].getName().equals(functionName)) {
                ret = true;
                break;
            }
        }

        return ret;
    }
	
	/**
	 * Each key is read with org.json getString, which throws JSONException when the key is absent,
	 * so the catch ends the method and any fields after the missing key stay unset. Numeric fields
	 * such as Account_Level "12" are parsed with Integer.valueOf, and a non-numeric value ends the
	 * method the same way.
	 */
	public void setAccount(JSONObject paramMap) {
		LogD("setAccount(" + paramMap.toString() + ")invoked!");
		try {
			String accountId = paramMap.getString("Account_Id");
			if (accountId != null) {
				// The account must be set first, because every later setter is applied to the
				// object this returns.
				TDGAAccount account = TDGAAccount.setAccount(accountId);
				String strType = paramMap.getString("Account_Type");
				if (strType != null) {
					int type = Integer.valueOf(strType);
					// The numeric code is mapped through getType; for example "3" becomes 3 and
					// maps to QQ_WEIBO.
					AccountType accountType = getType(type);
					account.setAccountType(accountType);
				}
				String accountName = paramMap.getString("Account_Name");
				if (accountName != null) {
					account.setAccountName(accountName);
				}
				String levelString = paramMap.getString("Account_Level");
				if (levelString != null) {
					int level = Integer.valueOf(levelString);
					account.setLevel(level);
				}
				String genderString = paramMap.getString("Account_Gender");
				if (genderString != null) {
					int genderType = Integer.valueOf(paramMap.getString("Account_Gender"));
					Gender gender = getGender(genderType);
					account.setGender(gender);
				}
				String ageString = paramMap.getString("Account_Age");
				if (ageString != null) {
					int age = Integer.valueOf(ageString);
					account.setAge(age);
				}
				String gameSever = paramMap.getString("Server_Id");
				if (gameSever != null) {
					account.setGameServer(gameSever);
				}
			}
		} catch (Exception e) {
			LogE("setAccount error", e);
		}
	}
	
	/**
	 * All six keys are required, and Currency_Amount and Virtual_Currency_Amount must parse as
	 * doubles, for example "6" becomes 6.0. Otherwise the request is not sent and only the
	 * exception is logged.
	 */
	public void onChargeRequest(JSONObject paramMap) {
		LogD("onChargeRequest(" + paramMap.toString() + ")invoked!");
		try {
			String orderId = paramMap.getString("Order_Id");
			String iapId = paramMap.getString("Product_Name");
			double currencyAmount = Double.valueOf(paramMap.getString("Currency_Amount"));
			String currencyType = paramMap.getString("Currency_Type");
			double virtualCurrencyAmount = Double.valueOf(paramMap.getString("Virtual_Currency_Amount"));
			String paymentType = paramMap.getString("Payment_Type");
			TDGAVirtualCurrency.onChargeRequest(orderId, iapId, currencyAmount, currencyType, virtualCurrencyAmount, paymentType);
		} catch (Exception e) {
			LogE("onChargeRequest error", e);
		}
	}
	
	/**
	 * orderId must be non-null because of the toString call in the log line, and unlike the JSON
	 * methods this one has no catch.
	 */
	public void onChargeSuccess(String orderId) {
		LogD("onChargeSuccess(" + orderId.toString() + ")invoked!");
		TDGAVirtualCurrency.onChargeSuccess(orderId);
	}
	
	public void onReward(JSONObject paramMap) {
		LogD("onReward(" + paramMap.toString() + ")invoked!");
		try {
			// The reward amount is read from the Item_Count key and the reason from Use_Reason.
			double virtualCurrencyAmount = Double.valueOf(paramMap.getString("Item_Count"));
			String reason = paramMap.getString("Use_Reason");
			TDGAVirtualCurrency.onReward(virtualCurrencyAmount, reason);
		} catch (Exception e) {
			LogE("onReward error", e);
		}
	}
	
	public void onPurchase(JSONObject paramMap) {
		LogD("onPurchase(" + paramMap.toString() + ")invoked!");
		try {
			String item = paramMap.getString("Item_Id");
			// Item_Count must be an integer string such as "2"; "2.0" throws NumberFormatException
			// and the purchase is not recorded.
			int itemNumber = Integer.valueOf(paramMap.getString("Item_Count"));
			double priceInVirtualCurrency = Double.valueOf(paramMap.getString("Virtual_Currency"));
			TDGAItem.onPurchase(item, itemNumber, priceInVirtualCurrency);
		} catch (Exception e) {
			LogE("onPurchase error", e);
		}
	}
	
	public void onUse(JSONObject paramMap) {
		LogD("onUse(" + paramMap.toString() + ")invoked!");
		try {
			String item = paramMap.getString("Item_Id");
			int itemNumber = Integer.valueOf(paramMap.getString("Item_Count"));
			TDGAItem.onUse(item, itemNumber);
		} catch (Exception e) {
			LogE("onUse error", e);
		}
	}
	
	/**
	 * Levels and tasks share the mission calls, so a Level_Id and a Task_Id with the same value
	 * reach the SDK as the same mission ID.
	 */
	public void startLevel(JSONObject paramMap) {
		LogD("startLevel(" + paramMap.toString() + ")invoked!");
		try {
			String missionId = paramMap.getString("Level_Id");
			TDGAMission.onBegin(missionId);
		} catch (Exception e) {
			LogE("startLevel error", e);
		}
	}
	
	public void finishLevel(String levelID) {
		LogD("finishLevel(" + levelID + ")invoked!");
		// There is no catch here, so an exception from the SDK reaches the caller.
		TDGAMission.onCompleted(levelID);
	}
	
	public void failLevel(JSONObject paramMap) {
		LogD("failLevel(" + paramMap.toString() + ")invoked!");
		try {
			String missionId = paramMap.getString("Level_Id");
			String cause = paramMap.getString("Fail_Reason");
			TDGAMission.onFailed(missionId, cause);
		} catch (Exception e) {
			LogE("failLevel error", e);
		}
	}
	
	public void startTask(JSONObject paramMap) {
		LogD("startTask(" + paramMap.toString() + ")invoked!");
		try {
			String missionId = paramMap.getString("Task_Id");
			TDGAMission.onBegin(missionId);
		} catch (Exception e) {
			LogE("startTask error", e);
		}
	}
	
	public void finishTask(String taskID) {
		// taskID must not be null because of the toString call.
		LogD("finishTask(" + taskID.toString() + ")invoked!");
		TDGAMission.onCompleted(taskID);
	}
	
	public void failTask(JSONObject paramMap) {
		LogD("failTask(" + paramMap.toString() + ")invoked!");
		try {
			String missionId = paramMap.getString("Task_Id");
			String cause = paramMap.getString("Fail_Reason");
			TDGAMission.onFailed(missionId, cause);
		} catch (Exception e) {
			LogE("failTask error", e);
		}
	}
	
	/**
	 * Maps the caller's integer code to an AccountType. Both 3 and 5 give QQ_WEIBO, 4 gives QQ,
	 * and 7 to 16 give TYPE1 to TYPE10; anything outside 0 to 16, such as -1 or 17, falls back to
	 * ANONYMOUS.
	 */
	private AccountType getType(int type){
		AccountType accountType;
		switch (type) {
			case 0:
				accountType = TDGAAccount.AccountType.ANONYMOUS;
				break;
			case 1:
				accountType = TDGAAccount.AccountType.REGISTERED;
				break;
			case 2:
				accountType = TDGAAccount.AccountType.SINA_WEIBO;
				break;
			case 4:
				accountType = TDGAAccount.AccountType.QQ;
				break;
			case 3:
			case 5:
				accountType = TDGAAccount.AccountType.QQ_WEIBO;
				break;
			case 6:
				accountType = TDGAAccount.AccountType.ND91;
				break;
			case 7:
				accountType = TDGAAccount.AccountType.TYPE1;
				break;
			case 8:
				accountType = TDGAAccount.AccountType.TYPE2;
				break;
			case 9:
				accountType = TDGAAccount.AccountType.TYPE3;
				break;
			case 10:
				accountType = TDGAAccount.AccountType.TYPE4;
				break;
			case 11:
				accountType = TDGAAccount.AccountType.TYPE5;
				break;
			case 12:
				accountType = TDGAAccount.AccountType.TYPE6;
				break;
			case 13:
				accountType = TDGAAccount.AccountType.TYPE7;
				break;
			case 14:
				accountType = TDGAAccount.AccountType.TYPE8;
				break;
			case 15:
				accountType = TDGAAccount.AccountType.TYPE9;
				break;
			case 16:
				accountType = TDGAAccount.AccountType.TYPE10;
				break;
			default:
				accountType = TDGAAccount.AccountType.ANONYMOUS;
				break;
		}
		return accountType;
	}
	
	/**
	 * 0 gives MALE, 1 gives FEMALE, and every other value, such as 2, gives UNKNOW.
	 */
	private Gender getGender(int type){
		Gender gender;
		switch (type) {
		case 0:
			gender = TDGAAccount.Gender.MALE;
			break;
		case 1:
			gender = TDGAAccount.Gender.FEMALE;
			break;
		default:
			gender = TDGAAccount.Gender.UNKNOW;
			break;
		}
		return gender;
	}
	
}
