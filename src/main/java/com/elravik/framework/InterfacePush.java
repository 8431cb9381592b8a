/*
 * Declares the calls a push plugin must answer: debug and version queries, starting and closing
 * push, and adding or removing one alias or a list of tags.
 */
package com.elravik.framework;

import java.util.ArrayList;

/**
 * The push plugin protocol.
 */
public interface InterfacePush {
	public void setDebugMode(boolean debug);

	public String getSDKVersion();

	public String getPluginVersion();

	public void startPush();

	public void closePush();

	public void setAlias(String alias);

	public void delAlias(String alias);

	public void setTags(ArrayList<String> tags);

	public void delTags(ArrayList<String> tags);
}
