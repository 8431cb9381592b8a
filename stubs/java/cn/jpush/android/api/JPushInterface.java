package cn.jpush.android.api;

import android.content.Context;

import java.nio.charset.Charset;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the JPush push SDK: it keeps the push state, alias and tags of this device as the
 * push service would, with no connection to it. An alias or tags request while the service is not
 * running (before init, or stopped) answers 6002, the SDK's timeout; otherwise it is applied and
 * answers 0. A null alias or tags leaves that part as it is.
 */
public class JPushInterface {
	private static final int TIMEOUT = 6002;
	private static final int MAX_TAG_BYTES = 40;

	public static boolean inited = false;
	public static boolean debugMode = false;
	public static boolean stopped = false;
	public static String alias = null;
	public static Set<String> tags = new LinkedHashSet<String>();

	public static void init(Context context) {
		inited = true;
	}

	public static void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
		setAliasAndTags(context, newAlias, null, callback);
	}

	public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
		setAliasAndTags(context, null, newTags, callback);
	}

	public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
			TagAliasCallback callback) {
		// Answers at once, on the caller's thread. The JPush SDK answers later through the
		// callback, after a round trip to its service.
		if (!inited || stopped) {
			callback.gotResult(TIMEOUT, newAlias, newTags);
			return;
		}
		if (newAlias != null) {
			alias = newAlias;
		}
		if (newTags != null) {
			tags = new LinkedHashSet<String>(newTags);
		}
		callback.gotResult(0, newAlias, newTags);
	}

	/**
	 * Keeps, in order, the tags JPush accepts: letters, digits and _@!#$&*+=.|￥, at most 40 bytes.
	 */
	public static Set<String> filterValidTags(Set<String> candidates) {
		Set<String> valid = new LinkedHashSet<String>();
		for (String tag : candidates) {
			if (tag != null && tag.matches("[\\p{L}\\p{N}_@!#$&*+=.|￥]+")
					&& tag.getBytes(Charset.forName("UTF-8")).length <= MAX_TAG_BYTES) {
				valid.add(tag);
			}
		}
		return valid;
	}
}
