package com.xd.sdklib.helper;

/**
 * Watches the screen state for the platform; nothing in the SDK starts it yet.
 */
public class ScreenObserver {
}
