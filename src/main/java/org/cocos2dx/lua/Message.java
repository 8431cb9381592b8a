/*
 * Serializable record of one scheduled notification: title, content, trigger time in epoch
 * seconds, ID and loop flag. It is set only by the package-private constructor and read through
 * its getters.
 */
package org.cocos2dx.lua;

import java.io.Serializable;

@SuppressWarnings("serial")
public class Message implements Serializable{
	
	private String title;
	private String content;
	private int time;
	private int messageId;
	private int loop;
	
	Message()
	{
	}

	Message(String tl,String ct, int t, int id, int lp)
	{
		title = tl;
		content = ct;
		time = t;
		messageId = id;
		loop = lp;
	}
	
	public String GetTitle()
	{
		return title;
	}

	public String GetContent()
	{
		return content;
	}

	public int GetTime()
	{
		return time;
	}

	public int GetMessageId()
	{
		return messageId;
	}
	
	public int GetLoop()
	{
		return loop;
	}
}
