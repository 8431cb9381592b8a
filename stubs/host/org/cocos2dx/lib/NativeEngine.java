package org.cocos2dx.lib;

import com.elravik.framework.IAPWrapper;
import com.elravik.framework.UserWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lua.SDKPlatform;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the game engine's native side (the Cocos2d-x Lua engine): Robolectric shadows of
 * the native methods through which the Java side reaches it, named in robolectric.properties.
 * Each call is recorded in {@link #received}, one line a call, as the engine gets it.
 */
public class NativeEngine {
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	@Implements(SDKPlatform.class)
	public static class Lua {
		@Implementation
		protected static void nativeSendLuaEvent(String luaEvent, int result, String resultStr, String innerLua) {
			received.add("lua " + luaEvent + " " + result + " " + resultStr + " " + innerLua);
		}

		@Implementation
		protected static void nativeSetSDKReady() {
			received.add("sdkReady");
		}
	}

	@Implements(UserWrapper.class)
	public static class User {
		@Implementation
		protected static void nativeOnActionResult(String className, int ret, String msg) {
			received.add("user " + className + " " + ret + " " + msg);
		}
	}

	@Implements(IAPWrapper.class)
	public static class IAP {
		@Implementation
		protected static void nativeOnPayResult(String className, int ret, String msg) {
			received.add("iap " + className + " " + ret + " " + msg);
		}
	}
}
