package com.elravik.framework;

/**
 * Outcome of an SDK step (init, login, token check): the code and message to report.
 */
public interface ILoginCallback {
	/**
	 * Both calls pass on the code and message to report, unchanged.
	 */
	public void onSuccessed(int code, String msg);

	public void onFailed(int code, String msg);
}
