/*
 * Declares the calls an analytics plugin must answer: session start and stop, settings, error
 * logging, plain and parameterised events, timed events and version strings.
 */
package com.elravik.framework;

import java.util.Hashtable;

/**
 * The analytics plugin protocol.
 */
public interface InterfaceAnalytics {
	public void startSession();

	public void stopSession();

	public void setSessionContinueMillis(int millis);

	public void setCaptureUncaughtException(boolean isEnabled);

	public void setDebugMode(boolean isDebugMode);

	public void logError(String errorId, String message);

	public void logEvent(String eventId);

	public void logEvent(String eventId, Hashtable<String, String> paramMap);

	/**
	 * A timed event opened here is closed by logTimedEventEnd with the same eventId.
	 */
	public void logTimedEventBegin(String eventId);

	public void logTimedEventEnd(String eventId);

	public String getSDKVersion();

	public String getPluginVersion();
}
