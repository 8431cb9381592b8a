/*
 * Checks MyNotification and PushService. SendNotification turns a time in epoch seconds into an
 * AlarmManager alarm whose PendingIntent targets the push service action, with the id as request
 * code. When started, the service posts the message only while the game is not visible. fire
 * stands between the two, playing the alarm going off.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import game.GameHarness;

public class NotificationTest extends GameHarness {

	/**
	 * Epoch seconds one hour ahead, as SendNotification takes its time in seconds.
	 */
	private static int inAnHour() {
		return (int) (System.currentTimeMillis() / 1000) + 3600;
	}

	private AlarmManager alarms() {
		return (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
	}

	@Test
	public void futureTimesSetAnAlarmOnceOrDailyAndPastOnesNone() {
		int at = inAnHour();
		// A last argument of 0 schedules once: the trigger is at*1000 ms with interval 0. A last
		// argument of 1 repeats daily with INTERVAL_DAY.
		MyNotification.SendNotification("Boss", "The boss is back", at, 7, 0);
		ScheduledAlarm once = shadowOf(alarms()).getNextScheduledAlarm();
		assertEquals(at * 1000L, once.getTriggerAtMs());
		assertEquals(0, once.getIntervalMs());
		assertEquals("org.cocos2dx.lua.push_service", shadowOf(once.operation).getSavedIntent().getAction());
		assertEquals(7, shadowOf(once.operation).getRequestCode());
		assertTrue(shadowOf(once.operation).isServiceIntent());

		MyNotification.SendNotification("Daily", "Collect your reward", at, 8, 1);
		ScheduledAlarm daily = shadowOf(alarms()).getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, daily.getIntervalMs());
		assertEquals(8, shadowOf(daily.operation).getRequestCode());

		shadowOf(alarms()).getScheduledAlarms().clear();
		// at - 7200 lies one hour in the past, and neither the one-off nor the daily form
		// schedules anything.
		MyNotification.SendNotification("Late", "Too late", at - 7200, 9, 0);
		MyNotification.SendNotification("Late", "Too late", at - 7200, 10, 1);
		assertNull(shadowOf(alarms()).getNextScheduledAlarm());
	}

	/**
	 * Delivers a copy of the alarm's intent to the service the manifest routes its action to, as the
	 * system does when the alarm goes off (Robolectric refuses to start a service from an implicit
	 * intent).
	 */
	private void fire(int id, String content) {
		MyNotification.SendNotification("Boss", content, inAnHour(), id, 0);
		Intent alarm = shadowOf(shadowOf(alarms()).getNextScheduledAlarm().operation).getSavedIntent();
		// The manifest must route the alarm's action to PushService; startCommand passes the
		// notification id as start id.
		assertEquals(PushService.class.getName(), activity.getPackageManager().resolveService(alarm, 0).serviceInfo.name);
		Robolectric.buildService(PushService.class, new Intent(alarm)).create().startCommand(0, id);
	}

	@Test
	public void theServicePostsTheMessageOnlyWhileTheGameIsNotVisible() throws Exception {
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		fire(11, "The boss is back");
		assertEquals(0, shadowOf(manager).size());

		// Pausing makes the game count as not visible; before that, the service posts nothing.
		controller.pause();
		fire(12, "The boss is back");
		Notification posted = shadowOf(manager).getNotification(12);
		assertEquals("Boss", shadowOf(posted).getContentTitle());
		assertEquals("The boss is back", shadowOf(posted).getContentText());
		// the same id set again carries the new message
		fire(12, "The boss is back at noon");
		assertEquals("The boss is back at noon", shadowOf(shadowOf(manager).getNotification(12)).getContentText());
	}
}
