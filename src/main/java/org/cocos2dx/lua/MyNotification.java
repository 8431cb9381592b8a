/*
 * Schedules local notifications with AlarmManager. init must store the activity before
 * SendNotification runs. SendNotification puts a Message into a Bundle under SER_KEY, attaches it
 * to an intent for the action org.cocos2dx.lua.push_service, and wraps that intent in a service
 * PendingIntent whose request code is MessageID. A static visibility flag is kept through a getter
 * and a setter.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MyNotification extends Activity{
	
	private static Cocos2dxActivity instance = null;
	private static boolean mIsVisible = false;
	
	public static void init(Cocos2dxActivity activity) {
		instance = activity;
	}

	public static void SendNotification(final String title, final String content, final int time, final int MessageID, final int loop)
	{
		System.out.println("SendNotification开始----------------");
		System.out.println(title);
		System.out.println(content);
		System.out.println(time);
		System.out.println(MessageID);
		System.out.println(loop);
		System.out.println("SendNotification结束----------------");
		Message msg = new Message(title, content, time, MessageID, loop);
		Intent intent = new Intent("org.cocos2dx.lua.push_service");
		Bundle bundle = new Bundle();
		bundle.putSerializable(SER_KEY, msg);
		intent.putExtras(bundle);
		// A reused ID replaces the extras of the existing PendingIntent with the new message.
		PendingIntent pendingIntent = PendingIntent.getService(instance, MessageID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager)instance.getSystemService(Service.ALARM_SERVICE);
		// loop 0 schedules a single alarm; any other value repeats it once a day from the first
		// trigger.
		if (loop == 0)
		{
			// time is in epoch seconds, and the 1000L makes the multiply long, so 1,700,000,000
			// becomes 1,700,000,000,000 ms instead of overflowing int. A trigger time that is not
			// in the future schedules nothing.
			if (System.currentTimeMillis() < (time*1000L))
			{
				alarmManager.set(AlarmManager.RTC_WAKEUP, time*1000L, pendingIntent);
			}
		}
		else
		{
			if (System.currentTimeMillis() < (time*1000L))
			{
				alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time*1000L, AlarmManager.INTERVAL_DAY, pendingIntent);
			}
		}
	}
	
	public static boolean getIsVisible()
	{
		return mIsVisible;
	}
	
	public static void setIsVisible(boolean isVisible)
	{
		mIsVisible = isVisible;
	}
	
	public static final String SER_KEY = "org.cocos2dx.lua.Message";	

}
