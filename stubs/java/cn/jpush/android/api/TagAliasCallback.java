package cn.jpush.android.api;

import java.util.Set;

/**
 * Stand-in for JPush's answer to an alias or tags request: 0 is done, 6002 a timeout.
 */
public interface TagAliasCallback {
	public void gotResult(int code, String alias, Set<String> tags);
}
