/*
 * Builds the SDK's dialog screens on top of XDViewCore. Each show method swaps in a layout with
 * setView, looks up its widgets, wires listeners, adds a close or back button and then calls show.
 * Button handlers move between screens (login to register, QQ or VC web login) or hand work to
 * submitLogin, submitRegister, the platform logout and the server services. The most recently
 * built instance is kept in a static field so other code can reach the live dialog.
 */
package com.xd.sdklib.helper;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.xd.sdklib.R;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.OnResultListener;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class XDView extends XDViewCore {
	/**
	 * Overwritten by every constructor call, so it holds the last XDView built, or null before any
	 * is built.
	 */
	private static XDView instance;
	
	public XDView(Context context) {
		super(context);
		instance = this;
	}
	
	public static XDView getInstance() {
		return instance;
	}
	
	public static void showCaptcha() {
		XDCaptcha.getInstance(context_).show();
	}
	
	@Override
	public void showLogin() {
		setView(R.layout.login);
		
		TextView  forgetPassword = (TextView) findViewById(R.id.forget_password);
		SpannableString spanableInfo = new SpannableString(context_.getResources().getString(R.string.forgetPassword));
		// Only the first five characters of the forgetPassword string become a link, so that
		// string needs at least five characters or setSpan throws.
		spanableInfo.setSpan(new URLSpan("https://www.sdkportal.example/security/forget_pass/"), 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
		forgetPassword.setText(spanableInfo);
		// Without LinkMovementMethod the URLSpan is drawn, but tapping it does not follow the
		// link.
		forgetPassword.setMovementMethod(LinkMovementMethod.getInstance());
		 
		final ImageButton switcher = (ImageButton)findViewById(R.id.switchToRegister);
		final ImageButton login = (ImageButton)findViewById(R.id.loginButton);
		final ImageButton qq = (ImageButton)findViewById(R.id.qqLogin);
		final ImageButton vc = (ImageButton)findViewById(R.id.verycdLogin);
		final EditText username = (EditText)findViewById(R.id.username);
		final EditText password = (EditText)findViewById(R.id.password);
		
		// One listener dispatches on the clicked view's id, so each of the four buttons below is
		// registered with this same object.
		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.switchToRegister) {
					showRegister();
				} else if (id == R.id.loginButton) {
					submitLogin(username,password);
				} else if (id == R.id.qqLogin) {
					showQQLogin();
				} else if (id == R.id.verycdLogin) {
					showVCLogin();
				}
			}
		};
		
		// Any editor action in either field, such as the keyboard's done key, submits the login;
		// returning false leaves the event unconsumed so default handling still runs.
		TextView.OnEditorActionListener action = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				submitLogin(username,password);
				return false;
			}
		};
		
		username.setOnEditorActionListener(action);
		password.setOnEditorActionListener(action);
		
		switcher.setOnClickListener(listener);
		login.setOnClickListener(listener);
		qq.setOnClickListener(listener);
		vc.setOnClickListener(listener);
		
		this.setUpCloseButton();
		this.show();
	}
	
	@Override
	public void showRegister() {
		setView(R.layout.register);
		
		final EditText username = (EditText)findViewById(R.id.reg_username);
		final EditText password = (EditText)findViewById(R.id.reg_password);
		final EditText confirm = (EditText)findViewById(R.id.reg_confirm);
		// Does nothing and returns false, so keyboard actions in the registration fields never
		// submit; only the register button does.
		TextView.OnEditorActionListener action = new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				return false;
			}
		};
		username.setOnEditorActionListener(action);
		password.setOnEditorActionListener(action);
		confirm.setOnEditorActionListener(action);
		
		ImageButton register = (ImageButton)findViewById(R.id.registerButton);
		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				submitRegister(username,password,confirm);
			}
		});
		this.setUpBackButton();
		
		this.show();
	}
	
	@Override
	public void showUserCenter() {
		this.setView(R.layout.usercenter);
		// Started before the view is filled in; the username shown below comes from XDUser, not
		// from this request.
		XDLoginService.fetchAutoLoginUrl();
		
		TextView Username = (TextView) findViewById(R.id.uc_username);
		Username.setText(XDUser.getUserName());
		
		ImageButton logoutButton = (ImageButton)findViewById(R.id.logoutButton);
		logoutButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Whatever the logout outcome, done reports XD_ACTION_RET_LOGOUT_SUCCESS through
				// getRetInfo, which forwards to the listener set on XDCore.
				XDPlatform.getInstance().logout(new XDNotification.Logout() {
					
					@Override
					public void done() {
						OnResultListener lis=XDCore.getInstance().getRetInfo();
						lis.onResult(Constants.XD_ACTION_RET_LOGOUT_SUCCESS, "");
					}
				});
			}
		});
		Button changePassword = (Button)findViewById(R.id.changePassword);
		changePassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openBroser("https://www.sdkportal.example/users/change_password/");
			}
		});
		
		
		this.setUpCloseButton();
		this.show();
		
	}
	
	@Override
	public void showQQLogin() {
		this.setView(R.layout.web);
		this.setUpBackButton();
		ImageView title = (ImageView)findViewById(R.id.webtitle);
		title.setImageResource(R.drawable.qq_login_title);
		this.setUpWebView("https://www.sdkportal.example/oauth/qqwrap/true?scheme=jsios");
		this.show();
	}
	
	@Override
	public void showVCLogin() {
		this.setView(R.layout.web);
		this.setUpBackButton();
		ImageView title = (ImageView)findViewById(R.id.webtitle);
		title.setImageResource(R.drawable.verycd_login_title);
		this.setUpWebView("https://www.sdkportal.example/oauth/vcwrap?scheme=jsios");
		this.show();
	}
	
	@Override
	public void showServerList() {
		this.setView(R.layout.serverlist);
		// Non-cancelable spinner shown while the lists load.
		progressDialog = ProgressDialog.show(context_, null, "正在载入...", true, false);
		// History and the full list are fetched separately; each callback stores its result in
		// history or all and calls setServerList, so that method runs after each response,
		// possibly before the other one has arrived.
		XDServerService.getPlayedHistory(new XDNotification.ServerHistory() {
			@Override
			public void loaded(JSONArray serverlist) {
				history = serverlist;
				setServerList();
			}
		});
		
		XDServerService.getServerList(new XDNotification.ServerList() {
			@Override
			public void loaded(JSONObject serverlist) {
				all = serverlist;
				setServerList();
			}
		});
		
		this.setUpCloseButton();
		
		
	}
	
	// 显示充值界面，接入支付宝
	public void showRecharge() {
		// Only sets up the payment button; unlike the other screens it swaps no layout and calls
		// no show.
		this.setUpAlipayButton();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false leaves every key press unconsumed by this override.
		return false;
	}
}
