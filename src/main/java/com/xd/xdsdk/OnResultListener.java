/*
 * Callback that receives an SDK status constant and a message string.
 */
package com.xd.xdsdk;

public interface OnResultListener {
	void onResult(Constants status, String msg);
}
