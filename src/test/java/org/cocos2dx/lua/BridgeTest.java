/*
 * Exercises the static bridge between the game and Android: SDKPlatform's exit dialog, payment
 * fields and Lua events, and InnerWebViewHelper's embedded web view, clipboard and browser calls.
 * Calls made from another thread are checked only after the main looper has run. Results are read
 * from Robolectric shadows and from the messages collected in NativeEngine.received.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.NativeEngine;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import game.GameHarness;

public class BridgeTest extends GameHarness {

	@Test
	public void theExitDialogAsksAndNoGoesOn() {
		// Answering no dismisses the confirm dialog, and the activity keeps running; doSdkQuit
		// then shows a confirm dialog again.
		SDKPlatform.destoryAndExit();
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否确定退出？", shadowOf(exit).getMessage());
		assertEquals("是", exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(exit.isShowing());
		assertFalse(activity.isFinishing());

		SDKPlatform.doSdkQuit();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void doPaymentStoresTheOrderAndLuaEventsReachTheEngine() throws Exception {
		SDKPlatform.doLogin();
		// The fields are private statics, so they are read by reflection. The arguments from "o1"
		// onward land in them in order, while 1 and "t1" are not among the fields checked.
		SDKPlatform.doPayment(1, "t1", "o1", "6", "10", "gem", "p1", "hero", "u1", "e1", "e2", "3", "100");
		StringBuilder stored = new StringBuilder();
		for (String name : new String[] { "m_id", "m_amount", "m_rate", "m_productName", "m_productId", "m_userName",
				"m_userId", "m_ext1", "m_ext2", "m_roleLevel", "m_balance" }) {
			Field field = SDKPlatform.class.getDeclaredField(name);
			field.setAccessible(true);
			stored.append(field.get(null)).append(' ');
		}
		assertEquals("o1 6 10 gem p1 hero u1 e1 e2 3 100 ", stored.toString());

		// A shorter call leaves the unused parts empty, so the login event reads "lua login 1"
		// followed by two spaces.
		SDKPlatform.sendLuaEvent("login", 1);
		SDKPlatform.sendLuaEvent("pay", 0, "ok", "onPaid");
		assertEquals(Arrays.asList("lua login 1  ", "lua pay 0 ok onPaid"), NativeEngine.received);
	}

	@Test
	public void openUrlShowsThePageWhereAskedAndKeepsLinksInside() {
		// The four numbers place the page: left and top margins of 10 and 20, a width of 300 and a
		// height of 200.
		InnerWebViewHelper.openURL("http://game.example/news", 10, 20, 300, 200);
		FrameLayout.LayoutParams place = (FrameLayout.LayoutParams) InnerWebViewHelper.m_webLayout.getLayoutParams();
		assertEquals(View.VISIBLE, InnerWebViewHelper.m_webLayout.getVisibility());
		assertEquals(Arrays.asList(10, 20, 300, 200), Arrays.asList(place.leftMargin, place.topMargin, place.width, place.height));
		WebView web = InnerWebViewHelper.m_webView;
		assertEquals("http://game.example/news", shadowOf(web).getLastLoadedUrl());

		// Both links are handled inside. The http link loads in the same view, while tel: loads
		// nothing and leaves the rank page current.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://game.example/rank"));
		assertEquals("http://game.example/rank", shadowOf(web).getLastLoadedUrl());
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
		assertEquals("http://game.example/rank", shadowOf(web).getLastLoadedUrl());
		// setURL reloads the open view.
		InnerWebViewHelper.setURL("http://game.example/help");
		assertEquals("http://game.example/help", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void openWebviewShowsTheHtmlAndRemoveGivesTheGameItsFocusBack() {
		// With no web view open, these calls must pass without effect, and removeWebView leaves
		// the layout hidden.
		InnerWebViewHelper.setURL("http://game.example/none");
		InnerWebViewHelper.setData("<p>none</p>");
		InnerWebViewHelper.removeWebView();
		assertEquals(View.GONE, InnerWebViewHelper.m_webLayout.getVisibility());

		// openWebview loads the HTML string as data rather than as a URL; setData replaces it in
		// the same view.
		InnerWebViewHelper.openWebview("<p>notice</p>", 0, 0, 400, 300);
		WebView web = InnerWebViewHelper.m_webView;
		assertEquals("<p>notice</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(400, InnerWebViewHelper.m_webLayout.getLayoutParams().width);
		InnerWebViewHelper.setData("<p>update</p>");
		assertEquals("<p>update</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		// Removing drops the view from the layout and from m_webView, and gives focus back to the
		// game's GL view.
		InnerWebViewHelper.removeWebView();
		assertEquals(View.GONE, InnerWebViewHelper.m_webLayout.getVisibility());
		assertNull(InnerWebViewHelper.m_webView);
		assertEquals(0, InnerWebViewHelper.m_webLayout.getChildCount());
		assertTrue(Cocos2dxGLSurfaceView.getInstance().isFocused());
	}

	@Test
	public void callsFromTheGameThreadRunInOrderOnTheUiThread() throws Exception {
		// Called from another thread, the calls take effect only once the main looper runs, and
		// they run in order. The second openURL leaves one web view, not two, and setURL's page is
		// the last one loaded.
		onGameThread(() -> {
			InnerWebViewHelper.openURL("http://game.example/news", 0, 0, 300, 200);
			InnerWebViewHelper.openURL("http://game.example/rank", 0, 0, 300, 200);
			InnerWebViewHelper.setURL("http://game.example/help");
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, InnerWebViewHelper.m_webLayout.getChildCount());
		assertEquals("http://game.example/help", shadowOf(InnerWebViewHelper.m_webView).getLastLoadedUrl());

		onGameThread(() -> {
			// Removing twice in a row must leave the layout hidden and empty.
			InnerWebViewHelper.removeWebView();
			InnerWebViewHelper.removeWebView();
		});
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, InnerWebViewHelper.m_webLayout.getVisibility());
		assertEquals(0, InnerWebViewHelper.m_webLayout.getChildCount());
	}

	/**
	 * join makes sure every call has been made before the test idles the main looper.
	 */
	private static void onGameThread(Runnable calls) throws InterruptedException {
		Thread game = new Thread(calls);
		game.start();
		game.join();
	}

	@Test
	public void systemCopyAndSystemOpenUrl() {
		// The text goes to the clipboard, and a toast confirms the copy.
		InnerWebViewHelper.systemCopy("GIFT-2026");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("GIFT-2026", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("已複製到剪貼板", ShadowToast.getTextOfLatestToast());

		InnerWebViewHelper.systemOpenURL("http://game.example/forum");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://game.example/forum", browser.getDataString());

		shadowOf(activity.getApplication()).checkActivities(true);
		InnerWebViewHelper.systemOpenURL("game://nowhere");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
