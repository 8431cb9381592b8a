/*
 * Translates each XDCore result into the framework's numeric callbacks. Init results go to
 * XindongWrapper.initListener and login outcomes to XindongWrapper.loginListener. Logout,
 * platform, page and account-switch events go to UserXindong.actionResult, and payment outcomes go
 * to IAPXindong.payResult. A successful login or account switch is not reported directly: it first
 * triggers XindongWrapper.getAccessToken, whose server check decides the final success or failure
 * code. Timeout, cancel and failed logins, and a successful logout, also clear the shared
 * XindongWrapper.isLogined flag.
 */
package com.elravik.framework;

import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;

class ResultHandler implements OnResultListener {


	@Override
	public void onResult(Constants result, String msg) {
		XindongWrapper.LogD("result = " + result);
		// Results with no case below fall to the default branch and produce no callback at all.
		switch (result) {
		case XD_ACTION_RET_INIT_SUCCESS:{
			if(XindongWrapper.initListener != null){
				// Both init branches pass ret 0, so success and failure are told apart only by
				// which listener method runs.
				XindongWrapper.initListener.onSuccessed(0,msg);
			}
			break;	
		}
			
		case XD_ACTION_RET_INIT_FAIL:{
			if(XindongWrapper.initListener != null){
				XindongWrapper.initListener.onFailed(0,msg);
			}
			break;
		}
			
		case XD_ACTION_RET_LOGIN_SUCCESS:{
			XindongWrapper.LogD( "SDK login success" );
			// The login listener hears nothing here; it receives onSuccessed(2, ext) or
			// onFailed(5, ...) only once the token check in getAccessToken completes.
			XindongWrapper.getAccessToken(XindongWrapper.loginListener);
			break;
		}
		case XD_ACTION_RET_LOGIN_TIMEOUT:{
			XindongWrapper.isLogined = false;
			XindongWrapper.loginListener.onFailed(3, msg);
			break;			
		}
		case XD_ACTION_RET_LOGIN_NO_NEED:{
			// Unlike the timeout, cancel and fail branches, this one leaves isLogined as it was.
			XindongWrapper.loginListener.onFailed(5,"NO_NEED  msg=" + msg);
			
			break;
		}
		case XD_ACTION_RET_LOGIN_CANCEL:{
			XindongWrapper.isLogined = false;
			XindongWrapper.loginListener.onFailed(6, msg);
			
			break;
		}
		case XD_ACTION_RET_LOGIN_FAIL:{
			XindongWrapper.isLogined = false;
			XindongWrapper.loginListener.onFailed(5,msg);
			
			break;
		}
		
		case XD_ACTION_RET_LOGOUT_SUCCESS:{
			XindongWrapper.isLogined = false;
			UserXindong.actionResult(7,msg);
			break;
		}
		case XD_ACTION_RET_LOGOUT_FAIL:{
			UserXindong.actionResult(8,msg);
			break;
		}
		case XD_ACTION_RET_PLATFORM_ENTER:{
			UserXindong.actionResult(9,msg);
			break;
		}
		case XD_ACTION_RET_PLATFORM_BACK:{
			UserXindong.actionResult(10,msg);
			break;
		}
		case XD_ACTION_RET_PAUSE_PAGE:{
			UserXindong.actionResult(11,msg);
			break;
		}
		case XD_ACTION_RET_EXIT_PAGE:{
			UserXindong.actionResult(12,msg);
			break;
		}
		case XD_ACTION_RET_ACCOUNTSWITCH_SUCCESS:{
			//切换账号成功后回调此方法通知游戏，通知游戏时候需要向游戏服务器验证token信息
			//先将access_token获取到传递给游戏CP服务器用来验证登录的合法性和后续充值相关操作
			XindongWrapper.getAccessToken(new TokenCallback());
			break;
		}
		case XD_ACTION_RET_ACCOUNTSWITCH_FAIL:{
			UserXindong.actionResult(16,msg);
			break;
		}	
	/************支付相关回调的处理*************/
		case XD_PAYRESULT_SUCCESS:{
			// Payment outcomes map to 0 success, 1 fail, 2 cancel, 3 network error and 4
			// incomplete product info.
			IAPXindong.payResult(0, msg);
			break;
		}
		case XD_PAYRESULT_FAIL:{
			IAPXindong.payResult(1, msg);
			break;
		}
		case XD_PAYRESULT_CANCEL:{	
			IAPXindong.payResult(2, msg);
			break;
		}
		case XD_PAYRESULT_NETWORK_ERROR:{
			IAPXindong.payResult(3, msg);
			break;
		}
		case XD_PAYRESULT_PRODUCTIONINFOR_INCOMPLETE:{
			IAPXindong.payResult(4, msg);
			break;
		}		
		default:
			break;
		}
	}

}
