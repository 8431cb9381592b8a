/*
 * Checks what the TalkingData analytics plugin and ThirdPartHelper pass on to TalkingDataGA, which
 * records each call as one line in its received list. Each test builds a plugin on the activity
 * GameHarness launched. reported() clears that list, runs a batch of calls and returns only the
 * lines they added, so earlier lines such as init never leak into a comparison.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elravik.framework.AnalyticsTalkingGame;
import com.tendcloud.tenddata.TalkingDataGA;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.lua.ThirdPartHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class AnalyticsTest extends GameHarness {

	private AnalyticsTalkingGame analytics;

	private interface Calls {
		void run() throws Exception;
	}

	/**
	 * Returns a copy, so lines recorded by later calls cannot change what a test compares.
	 */
	private List<String> reported(Calls calls) throws Exception {
		TalkingDataGA.received.clear();
		calls.run();
		return new ArrayList<String>(TalkingDataGA.received);
	}

	/**
	 * Takes alternating keys and values, so json("a", "1") gives {"a":"1"}. Every value is a
	 * string, which means numeric fields reach the plugin as text it must parse.
	 */
	private static JSONObject json(String... keysAndValues) throws Exception {
		JSONObject object = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			object.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return object;
	}

	/**
	 * Only type, gender and age vary between accounts; id p1, name hero, level 12 and server s1
	 * are fixed.
	 */
	private static JSONObject account(String type, String gender, String age) throws Exception {
		return json("Account_Id", "p1", "Account_Type", type, "Account_Name", "hero", "Account_Level", "12",
				"Account_Gender", gender, "Account_Age", age, "Server_Id", "s1");
	}

	@Test
	public void startsWithTheSettingsAndReportsSessionsAndEvents() throws Exception {
		analytics = new AnalyticsTalkingGame(activity);
		assertEquals(Arrays.asList("init talkinggame-app-id xindong"), TalkingDataGA.received);
		final Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("stage", "3");
		// Sessions map to onResume and onPause with the activity's class name, and an event
		// without parameters reports an empty map {}.
		assertEquals(Arrays.asList("onResume AppActivity", "onPause AppActivity", "onEvent open {}", "onEvent win {stage=3}"),
				reported(() -> {
					analytics.startSession();
					analytics.stopSession();
					analytics.logEvent("open");
					analytics.logEvent("win", params);
				}));
	}

	@Test
	public void setAccountAppliesTheFieldsUpToTheFirstMissingOrBadOne() throws Exception {
		analytics = new AnalyticsTalkingGame(activity);
		JSONObject full = account("4", "1", "20");
		// A full account gives setAccount followed by one line per field, in the order type, name,
		// level, gender, age, server. That makes seven lines, with type 4 reported as QQ and
		// gender 1 as FEMALE.
		assertEquals(Arrays.asList("setAccount p1", "account p1 type QQ", "account p1 name hero", "account p1 level 12",
				"account p1 gender FEMALE", "account p1 age 20", "account p1 server s1"), reported(() -> analytics.setAccount(full)));

		// Codes 7 to 16 map to TYPE1 to TYPE10. Codes 3 and 5 both give QQ_WEIBO, and the
		// out-of-range codes 17 and -1 give ANONYMOUS.
		String[][] types = { { "0", "ANONYMOUS" }, { "1", "REGISTERED" }, { "2", "SINA_WEIBO" }, { "3", "QQ_WEIBO" },
				{ "5", "QQ_WEIBO" }, { "6", "ND91" }, { "7", "TYPE1" }, { "16", "TYPE10" }, { "17", "ANONYMOUS" },
				{ "-1", "ANONYMOUS" } };
		for (String[] type : types) {
			JSONObject each = account(type[0], "0", "20");
			assertEquals(type[0], "account p1 type " + type[1], reported(() -> analytics.setAccount(each)).get(1));
		}
		String[][] genders = { { "0", "MALE" }, { "1", "FEMALE" }, { "2", "UNKNOW" }, { "-1", "UNKNOW" } };
		for (String[] gender : genders) {
			JSONObject each = account("1", gender[0], "20");
			// Index 4 is the gender line, after setAccount, type, name and level.
			assertEquals("account p1 gender " + gender[1], reported(() -> analytics.setAccount(each)).get(4));
		}

		JSONObject noLevel = account("1", "0", "20");
		noLevel.remove("Account_Level");
		// Without a level, only setAccount, type and name are reported, because the fields stop at
		// the first missing one.
		assertEquals(3, reported(() -> analytics.setAccount(noLevel)).size());
		JSONObject badAge = account("1", "0", "old");
		// An age of "old" still lets gender through at index 4 but ends the run there, giving five
		// lines.
		assertEquals("account p1 gender MALE", reported(() -> analytics.setAccount(badAge)).get(4));
		assertEquals(5, reported(() -> analytics.setAccount(badAge)).size());
		// A non-numeric type stops the run right after setAccount, leaving one line.
		assertEquals(1, reported(() -> analytics.setAccount(account("QQ", "0", "20"))).size());
	}

	@Test
	public void chargesItemsAndMissionsReachTheirCalls() throws Exception {
		analytics = new AnalyticsTalkingGame(activity);
		// Amounts given as "6" and "60" come out as 6.0 and 60.0, while item counts stay whole
		// numbers.
		assertEquals(Arrays.asList("onChargeRequest o1 gem 6.0 CNY 60.0 alipay", "onChargeSuccess o1", "onReward 5.0 quest",
				"onPurchase sword 2 30.0", "onUse sword 1", "onBegin L1", "onCompleted L1", "onFailed L1 boss",
				"onBegin T1", "onCompleted T1", "onFailed T1 timeout"), reported(() -> {
					analytics.onChargeRequest(json("Order_Id", "o1", "Product_Name", "gem", "Currency_Amount", "6",
							"Currency_Type", "CNY", "Virtual_Currency_Amount", "60", "Payment_Type", "alipay"));
					analytics.onChargeSuccess("o1");
					analytics.onReward(json("Item_Count", "5", "Use_Reason", "quest"));
					analytics.onPurchase(json("Item_Id", "sword", "Item_Count", "2", "Virtual_Currency", "30"));
					analytics.onUse(json("Item_Id", "sword", "Item_Count", "1"));
					analytics.startLevel(json("Level_Id", "L1"));
					analytics.finishLevel("L1");
					analytics.failLevel(json("Level_Id", "L1", "Fail_Reason", "boss"));
					analytics.startTask(json("Task_Id", "T1"));
					analytics.finishTask("T1");
					analytics.failTask(json("Task_Id", "T1", "Fail_Reason", "timeout"));
				}));

		// None of these may report anything: a charge missing Payment_Type, a non-numeric amount,
		// an item count of "2.0", and methods that have no TalkingData call.
		assertEquals(0, reported(() -> {
			analytics.onChargeRequest(json("Order_Id", "o2", "Product_Name", "gem", "Currency_Amount", "6",
					"Currency_Type", "CNY", "Virtual_Currency_Amount", "60"));
			analytics.onChargeRequest(json("Order_Id", "o3", "Product_Name", "gem", "Currency_Amount", "six",
					"Currency_Type", "CNY", "Virtual_Currency_Amount", "60", "Payment_Type", "alipay"));
			analytics.onPurchase(json("Item_Id", "sword", "Item_Count", "2.0", "Virtual_Currency", "30"));
			analytics.setSessionContinueMillis(1000);
			analytics.setCaptureUncaughtException(true);
			analytics.logError("e", "message");
			analytics.logTimedEventBegin("t");
			analytics.logTimedEventEnd("t");
		}).size());
	}

	@Test
	public void functionSupportAndDebugLog() throws Exception {
		analytics = new AnalyticsTalkingGame(activity);
		assertTrue(analytics.isFunctionSupported("logEvent"));
		// A method every object has, such as toString, also counts as supported.
		assertTrue(analytics.isFunctionSupported("toString"));
		assertFalse(analytics.isFunctionSupported("logPurchase"));

		analytics.setDebugMode(true);
		analytics.startSession();
		analytics.setDebugMode(false);
		analytics.stopSession();
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsTalkingGame")) {
			logged.add(item.msg);
		}
		// The log must hold startSession, made while debug was on, and the setDebugMode(false)
		// call itself, but not the stopSession made after it.
		assertEquals(Arrays.asList("startSession() invoked!", "setDebugMode(false) invoked!"), logged);
	}

	@Test
	public void thirdPartHelperReportsSuccessfulChargesWhileSwitchedOn() throws Exception {
		ThirdPartHelper.setChargeSuccessActionStatus(true);
		assertEquals(Arrays.asList("onChargeSuccess o1"), reported(() -> {
			ThirdPartHelper.onSDKChargeReturn("o1", true);
			// A failed charge is not reported.
			ThirdPartHelper.onSDKChargeReturn("o2", false);
			ThirdPartHelper.setChargeSuccessActionStatus(false);
			// Once switched off, even a successful charge is not reported.
			ThirdPartHelper.onSDKChargeReturn("o3", true);
		}));
		// Turned back on because GameHarness does not reset this switch between tests.
		ThirdPartHelper.setChargeSuccessActionStatus(true);
	}
}
