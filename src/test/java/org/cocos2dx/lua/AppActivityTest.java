/*
 * Launches AppActivity through its full start-up and checks the static state it leaves.
 * SDKPlatform and PluginWrapper hold the activity, the web layout is attached but hidden, and
 * MyNotification counts the game as visible.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.elravik.framework.PluginWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void launchSetsUpTheBridgeThePluginsAndTheWebView() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		assertSame(activity, SDKPlatform.m_activity);
		assertSame(activity, PluginWrapper.getContext());
		assertNotNull(InnerWebViewHelper.m_webLayout.getParent());
		assertEquals(View.GONE, InnerWebViewHelper.m_webLayout.getVisibility());
		assertTrue(MyNotification.getIsVisible());
	}
}
