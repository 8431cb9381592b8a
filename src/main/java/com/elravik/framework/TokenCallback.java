/*
 * Reports an account-switch token check as action 15, or as 16 with "ret:msg".
 */
package com.elravik.framework;

class TokenCallback implements ILoginCallback {
	@Override
	public void onSuccessed(int ret, String msg) {
		UserXindong.actionResult(15, msg);
	}
	@Override
	public void onFailed(int ret, String msg) {
		UserXindong.actionResult(16, ret+":"+msg);				
	}

}
