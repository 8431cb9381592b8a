package org.cocos2dx.lua;

import android.app.Activity;

import com.elravik.framework.PluginWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

/**
 * The start: starts the server stand-in, then launches AppActivity, the game's launcher, with
 * Robolectric as its Android host (the stand-in for a device), and prints what it set up. Run by the README's start command; the test
 * runs leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

	@Test
	public void start() throws Exception {
		PlatformServer.start();
		System.out.println("server stand-in on 127.0.0.1:" + System.getProperty("http.proxyPort")
				+ " (http.proxyHost / http.proxyPort point XDCore.HOST and the game's servers at it)");
		Activity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("AppActivity started: " + activity.getTitle()
				+ (SDKPlatform.m_activity == activity && PluginWrapper.getContext() == activity
						? ", SDK bridge and plugin framework set up" : ", SDK bridge NOT set up")
				+ (InnerWebViewHelper.m_webLayout.getParent() != null ? ", web view container ready" : ""));
	}
}
