package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the TalkingData game analytics SDK (com.tendcloud.tenddata). Nothing leaves the
 * machine: each call is recorded, in order, as one line of what the analytics service would
 * receive, in {@link #received}. Calls before init are recorded too, as the SDK queues them.
 */
public class TalkingDataGA {
	public static final List<String> received = Collections.synchronizedList(new ArrayList<String>());

	static void send(Object... parts) {
		StringBuilder line = new StringBuilder();
		for (Object part : parts) {
			line.append(line.length() > 0 ? " " : "").append(part);
		}
		received.add(line.toString());
	}

	public static void init(Context context, String appId, String channelId) {
		send("init", appId, channelId);
	}

	public static void onResume(Activity activity) {
		send("onResume", activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		send("onPause", activity.getClass().getSimpleName());
	}

	public static void onEvent(String eventId, Map<String, ?> eventData) {
		send("onEvent", eventId, eventData == null ? "{}" : new TreeMap<String, Object>(eventData));
	}
}
