/*
 * Handles each start request once and then stops itself; the message arrives as a serialized
 * Message extra under MyNotification.SER_KEY.
 */
package org.cocos2dx.lua;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teltedor.ndss.xindong.R;

/**
 * Receives the alarms MyNotification sets (action org.cocos2dx.lua.push_service) and, while the
 * game is not visible, posts the message as a notification under its id.
 */
public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Message msg = intent == null ? null : (Message) intent.getSerializableExtra(MyNotification.SER_KEY);
		if (msg != null && !MyNotification.getIsVisible()) {
			// Using the message id as the request code keeps one PendingIntent per message, and
			// each one opens AppActivity.
			PendingIntent open = PendingIntent.getActivity(this, msg.GetMessageId(),
					new Intent(this, AppActivity.class), 0);
			Notification notification = new Notification.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(msg.GetTitle())
					.setContentText(msg.GetContent())
					.setContentIntent(open)
					.setAutoCancel(true)
					.build();
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// A later message with the same id replaces the shown notification instead of adding a
			// second one.
			manager.notify(msg.GetMessageId(), notification);
		}
		// Stops only if no newer start request has arrived, and START_NOT_STICKY keeps the system
		// from restarting the service after a kill.
		stopSelf(startId);
		return START_NOT_STICKY;
	}
}
