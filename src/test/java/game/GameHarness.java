package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.elravik.framework.IAPXindong;
import com.elravik.framework.UserXindong;
import com.elravik.framework.Wrapper;
import com.elravik.framework.XindongWrapper;
import com.tendcloud.tenddata.TalkingDataGA;
import com.xd.sdklib.helper.Result;
import com.xd.sdklib.helper.XDHTTPService;
import com.xd.sdklib.helper.XDLoginService;
import com.xd.sdklib.helper.XDUser;
import com.xd.sdklib.helper.XDView;
import com.xd.sdklib.helper.XDViewCore;
import com.xd.xdsdk.XDCore;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.cocos2dx.lib.NativeEngine;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.InnerWebViewHelper;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

/**
 * Each test starts as a new game process would: the SDK's static state cleared, the server
 * stand-in empty, AppActivity launched. The helpers do the engine's and the player's part.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameHarness {
	protected static final String USER = "user com.elravik.framework.UserXindong ";
	protected static final String IAP = "iap com.elravik.framework.IAPXindong ";
	protected ActivityController<AppActivity> controller;
	protected AppActivity activity;

	@Before
	public void launch() throws Exception {
		// Static SDK state outlives a test in the same JVM, so each field is reset by reflection
		// to its starting value.
		clear(XDUser.class, "user", null);
		clear(XDCore.class, "isInited", false);
		clear(XDCore.class, "isAccountSwitch", false);
		clear(XindongWrapper.class, "isInited", false);
		clear(XindongWrapper.class, "isLogined", false);
		clear(XindongWrapper.class, "sUid", "");
		clear(XindongWrapper.class, "loginListener", null);
		clear(XDHTTPService.class, "client", null);
		clear(XDLoginService.class, "autoLoginUrl", null);
		clear(IAPXindong.class, "mOrderId", null);
		// The settings cache is cleared too, or the next test would keep this one's developer
		// info.
		clear(Wrapper.class, "sDeveloperInfo", null);
		clear(InnerWebViewHelper.class, "m_topLayout", null);
		clear(InnerWebViewHelper.class, "m_webView", null);
		Result.isSignOk = false;
		AliPay.setPaid(false);
		NativeEngine.received.clear();
		TalkingDataGA.received.clear();
		// Started before the launch, so any request the activity makes can find it.
		PlatformServer.start();
		// setup() runs create, start and resume, so SDKPlatform has been initialised when the test
		// body begins.
		controller = Robolectric.buildActivity(AppActivity.class).setup();
		activity = controller.get();
	}

	/** A field of the SDK's dialog, as the views read it. */
	protected static Object dialogField(String name) throws Exception {
		Field field = XDViewCore.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(XDView.getInstance());
	}

	private static void clear(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Runs the main thread until the condition holds, as the game's loop would, for 10 s at most. */
	protected static void idleUntil(Callable<Boolean> condition) throws Exception {
		// 1000 rounds of 10 ms give the 10 s limit. The sleep lets answers from worker threads
		// reach the looper.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out; the engine received " + NativeEngine.received);
	}

	/** Lets the answers still on their way arrive: idles until the main thread got nothing for 200 ms. */
	protected static void settle() throws Exception {
		// The count restarts whenever the looper had work, so the loop ends only after 20 quiet
		// rounds, about 200 ms.
		for (int quiet = 0; quiet < 20; quiet++) {
			if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				quiet = 0;
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Waits for the engine to receive a line starting with the prefix and gives the rest. */
	protected static String received(final String prefix) throws Exception {
		final String[] line = new String[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				synchronized (NativeEngine.received) {
					for (String each : NativeEngine.received) {
						if (each.startsWith(prefix)) {
							line[0] = each;
							// Removing inside the for-each works only because the loop returns
							// right after.
							NativeEngine.received.remove(each);
							return true;
						}
					}
				}
				return false;
			}
		});
		// Example: prefix USER + "2 " and a line ending in "2 alice" give "alice".
		return line[0].substring(prefix.length());
	}

	protected static View view(int id) {
		return XDView.getInstance().findViewById(id);
	}

	protected static void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	protected static void click(int id) {
		view(id).performClick();
	}

	protected static String latestDialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Creates the account on the platform, with the servers it played, and logs in through the user plugin. */
	protected static void logInAs(UserXindong user, String name, String... played) throws Exception {
		PlatformServer.addAccount(name, "secret1");
		for (String sid : played) {
			PlatformServer.addPlayed(name, sid);
		}
		user.login();
		// The dialog opens only after the platform's answer, so the test waits for it before
		// typing.
		idleUntil(() -> XDView.getInstance().isShowing());
		logIn(name, "secret1");
		// A successful login sends the engine code 2, with the account name as the message.
		assertEquals(name, received(USER + "2 "));
	}

	/** Fills the login dialog and submits it. */
	protected static void logIn(String name, String password) {
		type(com.xd.sdklib.R.id.username, name);
		type(com.xd.sdklib.R.id.password, password);
		click(com.xd.sdklib.R.id.loginButton);
	}
}
