package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.elravik.framework.PluginWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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

		SDKPlatform.destoryAndExit();
		AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(exit.isShowing());
		assertEquals("是否确定退出？", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
	}
}
