/*
 * Starts the SDK bridge, the in-game web view and local notifications once the engine activity is
 * created. Each lifecycle callback runs the engine's own handling first and then forwards to
 * SDKPlatform.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity: it sets up the SDK bridge, the in-game web view and the local
 * notifications, and hands each lifecycle callback to SDKPlatform.
 */
public class AppActivity extends Cocos2dxActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SDKPlatform.init(this);
		InnerWebViewHelper.init(this);
		MyNotification.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKPlatform.onResume();
		// PushService posts alarms as notifications only while this flag is false, so none appear
		// while the game is in front.
		MyNotification.setIsVisible(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SDKPlatform.onPause();
		// From here until the next resume, arriving alarms show as notifications.
		MyNotification.setIsVisible(false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SDKPlatform.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SDKPlatform.onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SDKPlatform.onRestart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SDKPlatform.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SDKPlatform.onActivityResult(requestCode, resultCode, data);
	}
}
