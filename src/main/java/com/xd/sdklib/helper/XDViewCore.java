/*
 * Builds the SDK's full-screen dialog and swaps layouts inside one container to show each screen:
 * the server picker, the recharge menu, the order-history table, the gift-voucher list and its
 * confirm page, and the Alipay form. Each screen is built the same way. setView replaces the
 * container's children, findViewById then binds the new widgets, setUp*Button wires back and
 * close, and show() displays the dialog. Server data (history, all), the played-server check
 * result (isSubmit), the chosen fee (alifee) and the last order (orderInfo_) are instance fields
 * that callbacks fill and later clicks read. Payment goes from order creation to server signing,
 * then Alipay on a worker thread, then mHandler on the thread that built the dialog.
 */
package com.xd.sdklib.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.xd.sdklib.R;
import com.loopj.android.http.PersistentCookieStore;
import com.xd.xdsdk.Constants;
import com.xd.xdsdk.XDCore;
import com.xd.xdsdk.XDPlatform;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.cookie.BasicClientCookie;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract base dialog; subclasses supply the XDViewIF screens used here, such as showLogin and
 * showServerList.
 */
public abstract class XDViewCore extends Dialog implements XDViewIF {

	/**
	 * Static and overwritten by every construction, so all static helpers (alert, dip2px,
	 * openBroser) use the most recently built dialog's context.
	 */
	public static Context context_ = null;
	protected float scale;
	protected DisplayMetrics screenSize;
	/**
	 * Played-server list; setUpAlipayButton refreshes it, and setServerList, alipayReady and
	 * makeSureInfo read entry 0..n for "sname", "sid" and "app".
	 */
	protected JSONArray history = null;
	/**
	 * Full server catalogue; groups are read from its "jsandroid" and "js" arrays.
	 */
	protected JSONObject all = null;
	protected ProgressDialog progressDialog;
	protected LayoutInflater mInflater;
	protected LinearLayout dialogLayout;
	/**
	 * Set by the latest checkUserPlayed callback; submit handlers read it at click time, so it
	 * reflects whichever server was checked last.
	 */
	protected Boolean isSubmit = false;
	/**
	 * Amount in yuan as text; the fee spinner overwrites it, and submitAlipay reads it only when
	 * the user confirms.
	 */
	protected String alifee = "100";
	
	/**
	 * what-codes for mHandler messages; gotoAlipay only posts RQF_PAY.
	 */
	private final static int RQF_PAY = 1;
	private final static int RQF_LOGIN = 2; 
	
	/**
	 * Maps each group title to its server array; addAGroupToView removes then re-puts the key so a
	 * rebuild replaces the old array.
	 */
	private JSONObject subMenu = new JSONObject();
	/**
	 * Grid constants are in dp and are multiplied by scale before use; three buttons fit in one
	 * row.
	 */
	private final Integer MAX_PER_LINE = 3;
	private final Integer BUTTON_WIDTH = 143;
	private final Integer BUTTON_HEIGHT = 31;
	private final Integer BUTTON_SPACING = 4;
	private final Integer LEFT_BASE = 0;
	/**
	 * Running vertical cursor in dp for laying out the server grid; each label or row advances it,
	 * so it must be reset before a list is rebuilt.
	 */
	private Integer containerHeight = 50;
	/**
	 * Voucher button height in raw pixels, not scaled by density.
	 */
	private final Integer liquanHeight = 100;
	/**
	 * Order returned by the last createNewOrder call; mHandler passes it on when a payment
	 * succeeds.
	 */
	JSONObject orderInfo_ = null;
	
	/**
	 * screenSize must be read before the container is sized, and context_ must be set before scale
	 * and mInflater are derived from it. The container gets the screen's full pixel width and
	 * height.
	 */
	public XDViewCore(Context context) {
		super(context, R.style.dialog);
		screenSize = XDViewCore.getDisplayMetrics(context);
		XDViewCore.context_ = context;
		scale = context_.getResources().getDisplayMetrics().density;
		mInflater = (LayoutInflater) XDViewCore.context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layoutall = (LinearLayout)mInflater.inflate(R.layout.dialoglayout, null);
		dialogLayout = (LinearLayout)layoutall.findViewById(R.id.dialoglayout);
		dialogLayout.setBackgroundColor(context_.getResources().getColor(R.color.background));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenSize.widthPixels, screenSize.heightPixels);
		dialogLayout.setLayoutParams(params);
		setContentView(layoutall);
		
	}

	/**
	 * Inflates the given layout into the container and then displays the dialog.
	 */
	public void show(int viewid){
		setView(viewid);
		show();
	}

	@Override
	public void show() {
		// Guard so that switching screens while the dialog is already visible does not call show
		// again.
		if(!isShowing()){
			super.show();
		}
	}
	
	/**
	 * The URL is first rewritten by XDLoginService.getAutoLoginUrlWithRedirect, then opened with
	 * an ACTION_VIEW intent from the shared context_.
	 */
	protected static void openBroser(String url){
		url = XDLoginService.getAutoLoginUrlWithRedirect(url);
		Log.d("open Browser", url);
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		XDViewCore.context_.startActivity(browserIntent);
	}

	public boolean isContextChanged(Context context) {
		return XDViewCore.context_ != context;
	}

	/**
	 * Every screen change goes through here, so findViewById only finds the new screen's widgets
	 * after this call. The setUp*Button methods must therefore run after it.
	 */
	protected void setView(View view) {
		dialogLayout.removeAllViews();
		dialogLayout.addView(view);
	}

	protected void setView(int viewid) {
		dialogLayout.removeAllViews();
		dialogLayout.addView(mInflater.inflate(viewid,null));
	}

	protected static DisplayMetrics getDisplayMetrics(Context cx) {
		return cx.getApplicationContext().getResources().getDisplayMetrics();
	}
	
	/**
	 * The three back-button setups all bind R.id.back; whichever runs last decides where back
	 * leads.
	 */
	protected void setUpBackButton() {
		ImageButton switcher = (ImageButton) findViewById(R.id.back);
		switcher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				XDViewCore.this.showLogin();
			}
		});
	}

	protected void setUpServerBackButton() {
		ImageButton switcher = (ImageButton) findViewById(R.id.back);
		switcher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				XDViewCore.this.showServerList();
			}
		});
	}

	/**
	 * Back leads to the recharge menu by rebuilding it through setUpAlipayButton.
	 */
	protected void setUpChargeButton() {
		ImageButton switcher = (ImageButton) findViewById(R.id.back);
		switcher.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setUpAlipayButton();
			}
		});
	}
	
	/**
	 * The close view's tag picks the reported result. "UserCenter" reports
	 * XD_ACTION_RET_PLATFORM_BACK and "Login" reports XD_ACTION_RET_LOGIN_CANCEL; any other tag
	 * only dismisses. The dismiss happens before the callback fires.
	 */
	protected void setUpCloseButton() {
		ImageButton close = (ImageButton) findViewById(R.id.close);
		View.OnClickListener listener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				int id = v.getId();
				if (id == R.id.close) {
					Constants action = null;
					if(v.getTag().equals("UserCenter")){
						action = Constants.XD_ACTION_RET_PLATFORM_BACK;
					}else if(v.getTag().equals("Login")){
						action = Constants.XD_ACTION_RET_LOGIN_CANCEL;
					}
					XDViewCore.this.dismiss();
				    if(action != null){
				    	XDCore.getInstance().getRetInfo().onResult(action, "");
				    }
				}
			}
			
		};
		close.setOnClickListener(listener);
	}
	
	/**
	 * Checks run in order and stop at the first empty field, which gets focus. Only when both
	 * fields have text is loginWithUsername called.
	 */
	protected void submitLogin(EditText username, EditText password){
		if(username.getText().toString().length() <= 0){
			Log.d("login", "用户名空");
			username.requestFocus();
		} else if(password.getText().toString().length() <= 0) {
			Log.d("login", "密码空");
			password.requestFocus();
		} else {
			Log.d("register", "开始登陆");
			XDLoginService.loginWithUsername(username.getText().toString(), password.getText().toString());
		}
	}

	/**
	 * The first failing check wins. Empty fields only take focus, while a short password or a
	 * mismatch also shows an alert. For example, "abc12" (5 characters) fails the 6-character rule
	 * before the confirm field is compared.
	 */
	protected void submitRegister(EditText username, EditText password, EditText confirm){
		if(username.getText().toString().length() <= 0){
			Log.d("register", "用户名空");
			username.requestFocus();
		} else if(password.getText().toString().length() <= 0) {
			Log.d("register", "密码空");
			password.requestFocus();
		} else if(confirm.getText().toString().length() <= 0) {
			Log.d("register", "确认密码空");
			confirm.requestFocus();
		} else if(password.getText().toString().length() < 6) {
			Log.d("register", "至少6位");
			XDView.alert("密码至少6位");
			password.requestFocus();
		} else if(!confirm.getText().toString().contentEquals(password.getText().toString())) {
			Log.d("register", "确认密码不相同");
			XDView.alert("确认密码不相同");
			confirm.requestFocus();
		} else {
			Log.d("register", "开始注册");
			XDLoginService.register(username.getText().toString(), password.getText().toString(), confirm.getText().toString());
		}
	}

	/**
	 * Parses the string Build.VERSION.SDK. A non-numeric value yields 0, which falls into every
	 * "<= GINGERBREAD_MR1" branch.
	 */
	private int checkApiVersion() {
		int version = 0;
		try {
			version = Integer.valueOf(Build.VERSION.SDK);
		} catch (NumberFormatException e) {
		}
		return version;
	}
	
	/**
	 * Overlays fade masks at the top and bottom of the server list. Each is 12.5dp tall; the top
	 * one sits 42dp down and the bottom one 50dp above the screen's pixel height. At scale 2 the
	 * masks are 25px tall, with the top one 84px down.
	 */
	private void setUpServerListView() {
		FrameLayout layout = (FrameLayout) findViewById(R.id.serverlist_layout);
		FrameLayout.LayoutParams params_top = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (12.5f * scale + 0.5f));
		params_top.topMargin = (int) (42f * scale + 0.5f);
		params_top.gravity = Gravity.TOP;

		FrameLayout.LayoutParams params_bottom = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (12.5f * scale + 0.5f));
		params_bottom.topMargin = screenSize.heightPixels - (int) (50f * scale + 0.5f);
		// Older APIs pin the bottom mask with BOTTOM gravity; newer ones rely on TOP gravity plus
		// the computed topMargin.
		if (checkApiVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			params_bottom.gravity = Gravity.BOTTOM;
		} else {
			params_bottom.gravity = Gravity.TOP;
		}

		ImageView top = new ImageView(context_);
		ImageView bottom = new ImageView(context_);
		top.setImageResource(R.drawable.scroll_mask_top);
		bottom.setImageResource(R.drawable.scroll_mask_bottom);
		top.setLayoutParams(params_top);
		bottom.setLayoutParams(params_bottom);
		top.setPadding(0, 0, 0, 0);
		bottom.setPadding(0, 0, 0, 0);
		top.setScaleType(ImageView.ScaleType.FIT_CENTER);
		bottom.setScaleType(ImageView.ScaleType.FIT_CENTER);
		layout.addView(top);
		layout.addView(bottom);
	}

	/**
	 * Shows one whole group with limit -1, so there is no "更多" cut-off. The cursor starts at 0
	 * because there is no current-server header here. The title must match one of the three group
	 * labels exactly; any other title leaves the list empty apart from the masks.
	 */
	protected void setMoreServerList(String title) {
		FrameLayout layout = (FrameLayout) findViewById(R.id.serverlist_all);
		layout.removeAllViews();
		containerHeight = 0;
		try {
			Log.d("click", title);
			if (title.contentEquals("我玩过的服务器")) {
				int l = history.length();
				if (checkApiVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					if (l > 15) {
						// On old APIs the minimum height is 20px per server with a 400px floor for
						// history. For example, 30 servers give 600px.
						layout.setMinimumHeight(l * 20);
					} else {
						layout.setMinimumHeight(400);
					}
					layout.setMinimumWidth(655);
				}
				addAGroupToView(layout, null, history, -1);
			} else if (title.contentEquals("服务器列表")) {
				int l = all.getJSONArray("jsandroid").length();
				if (checkApiVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					layout.setMinimumHeight(l * 20);
					layout.setMinimumWidth(655);
				}
				addAGroupToView(layout, null, all.getJSONArray("jsandroid"), -1);
			} else if (title.contentEquals("网页版服务器")) {
				int l = all.getJSONArray("js").length();
				if (checkApiVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1) {
					layout.setMinimumHeight(l * 20);
					layout.setMinimumWidth(655);
				}
				addAGroupToView(layout, null, all.getJSONArray("js"), -1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setUpServerListView();
	}

	/**
	 * Does nothing until both history and all are loaded, so it can be called from either loader.
	 * When it does run, it dismisses progressDialog, so that dialog must already exist.
	 */
	protected void setServerList() {
		if (history != null && all != null) {
			FrameLayout layout = (FrameLayout) findViewById(R.id.serverlist);
			if (checkApiVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1) {
				layout.setMinimumHeight(600);
				// At scale 2, 143 * 2 + 0.5 truncates to 286, times 3 is 858, plus 8 gives 866px.
				layout.setMinimumWidth(((int) (BUTTON_WIDTH * scale + 0.5f)) * 3 + BUTTON_SPACING * 2);
			}
			layout.removeAllViews();
			// Starts the grid 50dp down to leave room for the current-server row added just below.
			containerHeight = 50;
			LinearLayout currentServer = new LinearLayout(context_);
			TextView label = new TextView(context_);
			TextView server = new TextView(context_);
			label.setTextColor(context_.getResources().getColor(R.color.serverlist_label));
			server.setTextColor(context_.getResources().getColor(R.color.serverlist_current));
			label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			server.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			label.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			server.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			FrameLayout.LayoutParams cp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
			cp.topMargin = (int) (10f * scale + 0.5f);
			currentServer.setLayoutParams(cp);
			currentServer.setOrientation(LinearLayout.HORIZONTAL);
			currentServer.setGravity(Gravity.CENTER_HORIZONTAL);
			currentServer.addView(label);
			currentServer.addView(server);
			layout.addView(currentServer);
			try {
				label.setText("当前所在服务器：");
				// The first history entry is shown as the current server; an empty history shows
				// an empty name.
				server.setText(history.length() > 0 ? history.getJSONObject(0).getString("sname") : "");
				// Each group shows at most 6 slots here; longer groups end in a "更多" button.
				addAGroupToView(layout, "我玩过的服务器", history, 6);
				if (all.has("jsandroid")) {
					addAGroupToView(layout, "服务器列表", all.getJSONArray("jsandroid"), 6);
				}
				if (all.has("js")) {
					addAGroupToView(layout, "网页版服务器", all.getJSONArray("js"), 6);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setUpServerListView();
			progressDialog.dismiss();
			show();
		}
	}

	/**
	 * Places an optional title label (25dp) and then buttons in rows of three, 38dp apart. Columns
	 * sit at x = 0, 147 and 294dp. A null title skips both the label and the subMenu entry.
	 * Because containerHeight is shared, groups stack one below another in call order.
	 */
	private void addAGroupToView(FrameLayout layout, String title, JSONArray data, Integer limit) {
		try {
			if (title != null) {
				subMenu.remove(title);
				subMenu.put(title, data);
				TextView label = new TextView(context_);
				label.setText(title);
				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				label.setTextColor(context_.getResources().getColor(R.color.serverlist_label));
				label.setBackgroundResource(R.color.none);
				int width = (int) (400 * scale + 0.5f);
				int height = (int) (20 * scale + 0.5f);
				int left = (int) (LEFT_BASE * scale + 0.5f);
				int top = (int) (containerHeight * scale + 0.5f);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
				params.leftMargin = left;
				params.topMargin = top;
				params.gravity = Gravity.LEFT | Gravity.TOP;
				label.setLayoutParams(params);
				layout.addView(label);
				containerHeight += 25;
			}

			for (int i = 0; i < data.length(); i++) {
				JSONObject server = data.getJSONObject(i);
				String serverName = server.getString("sname");
				int x = (BUTTON_WIDTH + BUTTON_SPACING) * (i % MAX_PER_LINE);
				// With limit 6 and 10 servers, indices 0 to 4 become servers and index 5 becomes
				// "更多". With exactly 6 servers all six are shown. A limit of -1 never truncates.
				if (limit > 0 && data.length() > limit && i >= (limit - 1)) {
					Button button = addButtonToView(layout, "更多", x, R.drawable.server_list_button2);
					button.setTag("more-" + title);
					break;
				}
				// Index 3, 6 and so on start a new row 38dp lower; index 0 stays on the current
				// row.
				if (i > 0 && i % MAX_PER_LINE == 0) {
					containerHeight += 38;
				}
				Button button = addButtonToView(layout, serverName, x, R.drawable.server_list_button);
				// serverSelect splits this tag on "-" and reads parts 0, 1 and 2 as app, sid and
				// name.
				button.setTag(((String) server.get("app")) + "-" + ((String) server.get("sid")) + "-" + serverName);
			}
			// Advances past the last row so the next group starts below it.
			containerHeight += 38;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Places one button at the current containerHeight; x is in dp and is scaled together with
	 * LEFT_BASE. For example, x = 147 at scale 1.5 gives (int)(220.5 + 0.5) = 221px.
	 */
	private Button addButtonToView(FrameLayout layout, String title, Integer x, int image) {
		int width = (int) (BUTTON_WIDTH * scale + 0.5f);
		int height = (int) (BUTTON_HEIGHT * scale + 0.5f);
		int left = (int) ((LEFT_BASE + x) * scale + 0.5f);
		int top = (int) (containerHeight * scale + 0.5f);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		params.gravity = Gravity.LEFT | Gravity.TOP;
		Button button = new Button(context_);
		button.setLayoutParams(params);
		button.setBackgroundResource(image);
		button.setPadding(0, 0, 0, 0);
		button.setGravity(Gravity.CENTER);
		button.setText(title);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		button.setOnClickListener(serverSelect());
		layout.addView(button);
		return button;
	}

	/**
	 * A "more-<title>" tag opens that group's full list. Any other tag becomes {app, sid,
	 * servername}, which is handed to startGameWithSelectedServer before the dialog closes.
	 */
	private View.OnClickListener serverSelect() {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Button button = (Button) v;
				String[] tags = ((String) button.getTag()).split("-");
				if (tags[0].contentEquals("more")) {
					showMoreServers(tags[1]);
				} else {
					JSONObject server = new JSONObject();
					try {
						server.put("app", tags[0]);
						server.put("sid", tags[1]);
						server.put("servername", tags[2]);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					XDPlatform.getInstance().startGameWithSelectedServer(server);
					XDViewCore.close();
				}
			}
		};
	}

	/**
	 * setView must come first so the back and close buttons exist before they are wired, and
	 * setMoreServerList can then find serverlist_all.
	 */
	private void showMoreServers(String title) {
		setView(R.layout.serverlist_all);
		setUpServerBackButton();
		setUpCloseButton();
		setMoreServerList(title);
		show();
	}

	/**
	 * Dismisses the dialog returned by XDView.getInstance(), which is not necessarily this
	 * instance.
	 */
	public static void close() {
		XDView.getInstance().dismiss();
	}

	public static void alert(CharSequence message) {
		XDViewCore.alert(message, null);
	}

	/**
	 * Uses the shared context_. With a null listener the "确定" button still dismisses the alert, as
	 * AlertDialog does by default.
	 */
	public static void alert(CharSequence message, DialogInterface.OnClickListener listener) {
		AlertDialog dialog = new AlertDialog.Builder(context_).create();
		dialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", listener);
		dialog.setMessage(message);
		dialog.show();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = this.getCurrentFocus();
			if (XDView.isShouldHideInput(v, ev)) {
				if (XDView.hideInputMethod(context_, v)) {
					return true;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * True only for a focused EditText when the touch falls outside its window-relative box. The
	 * bounds are strict, so a touch exactly on an edge counts as outside.
	 */
	public static boolean isShouldHideInput(View v, MotionEvent event) {
		boolean res = false;
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0], top = leftTop[1], bottom = top + v.getHeight(), right = left + v.getWidth();
			if ((!(event.getX() > left) || !(event.getX() < right) || !(event.getY() > top) || !(event.getY() < bottom))) {
				res = true;
			}
		}
		return res;
	}

	/**
	 * Returns false when no input method service is available; otherwise returns whether the
	 * keyboard was actually hidden.
	 */
	public static Boolean hideInputMethod(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			return imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		return false;
	}

	/**
	 * Loads url in the layout's WebView. Navigation stays inside the view, except the OAuth
	 * callback, which hands the login over to the native HTTP client.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	protected void setUpWebView(String url) {
		WebView webview = (WebView) findViewById(R.id.web);
		WebSettings settings = webview.getSettings();

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);

		webview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("Web", "Processing webview url click..." + url);
				// On the callback, the WebView's cookies for XDCore.HOST are copied into a
				// PersistentCookieStore, which is installed on the HTTP client before checkUser
				// runs. This way later API calls carry the web login.
				if (url.contains("/m/oauth_callback")) {
					// copy the web login cookies into the HTTP client's cookie store
					PersistentCookieStore myCookieStore = new PersistentCookieStore(XDView.context_);
					String cookiestr = CookieManager.getInstance().getCookie(XDCore.HOST + "/");
					String[] cookies = cookiestr.split(";");
					for (String keyValue : cookies) {
						// The limit of 2 keeps any "=" inside a value, so "a=b=c" becomes name "a"
						// and value "b=c". A pair with no "=" gets an empty value.
						String[] cookieSet = keyValue.trim().split("=", 2);
						BasicClientCookie newCookie = new BasicClientCookie(cookieSet[0], cookieSet.length > 1 ? cookieSet[1] : "");
						newCookie.setVersion(0);
						newCookie.setDomain(".sdkportal.example");
						newCookie.setPath("/");
						myCookieStore.addCookie(newCookie);
					}
					XDHTTPService.inistallize_client().setCookieStore(myCookieStore);
					XDPlatform.getInstance().checkUser();
					return true;
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
				Log.d("Web", "doUpdateVisitedHistory: " + url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				view.setInitialScale(57);
				Log.d("Web", "Finished loading URL: " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Log.d("Web", "Error: " + description);
			}
		});

		// These settings apply before loadUrl below, so the first page already runs with
		// JavaScript on and no cache.
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webview.loadUrl(url);
	}
	
	//Alipay dialog
	public void setUpAlipayButton() {
		// Builds the recharge menu and starts refreshing history, which alipayReady and
		// makeSureInfo use to fill their server spinners. If a user opens those screens before the
		// reply arrives, they see the previous value of history, or an empty spinner while it is
		// still null.
		setView(R.layout.recharge);

		Button start_alipay = (Button) findViewById(R.id.open_alipay);
		Button open_liquan = (Button) findViewById(R.id.open_liquan);
		Button open_history = (Button) findViewById(R.id.open_history);
		XDServerService.getPlayedHistory(new XDNotification.ServerHistory() {
			
			@Override
			public void loaded(JSONArray serverlist) {
				XDViewCore.this.history = serverlist;

			}
		});

		View.OnClickListener alipaylistener = new View.OnClickListener() {
			public void onClick(View arg) {
				XDViewCore.this.alipayReady();
			}
		};
		
		View.OnClickListener liquanlistener = new View.OnClickListener() {
			public void onClick(View v) {
				XDViewCore.this.startLiquan();
			}
		};
		
		View.OnClickListener historylistener = new View.OnClickListener() {
			public void onClick(View v) {
				XDViewCore.this.startCheckHistory();
			}
		};
		
		start_alipay.setOnClickListener(alipaylistener);
		open_liquan.setOnClickListener(liquanlistener);
		open_history.setOnClickListener(historylistener);
		// The dialog is shown first and the close button wired afterwards; the back button keeps
		// whatever earlier screen bound it.
		this.show();
		setUpCloseButton();
	}
	
	/**
	 * Fetches orders and, in the callback, swaps to the history layout before looking up
	 * history_list. It then builds either a table (a header plus one row per order) or a notice
	 * when there are none. Back returns to the recharge menu.
	 */
	public void startCheckHistory(){
		XDServerService.getOrdersHistory(new XDNotification.OrderHistory() {

			@Override
			@SuppressLint("ResourceAsColor")
			public void loaded(JSONArray orders) {
				try {
					int titleWidth = 270;
					int amountWidth = 130;
					int typeWidth = 150;
					int timeWidth = 250;
					int statusWidth = 150;
					
					XDViewCore.this.setView(R.layout.histroy);
					FrameLayout historyLayout = (FrameLayout) XDViewCore.this.findViewById(R.id.history_list);
					historyLayout.removeAllViews();
					if(orders.length() > 0){
						TableLayout innerHistory = new TableLayout(XDViewCore.context_);
						TableLayout.LayoutParams params = new TableLayout.LayoutParams(
						             TableLayout.LayoutParams.FILL_PARENT,
						             TableLayout.LayoutParams.WRAP_CONTENT);
						innerHistory.setLayoutParams(params);
						TableRow headerView = new TableRow(context_);
						headerView.setPadding(1, 1, 1, 1);
						headerView.setBackgroundColor(context_.getResources().getColor(R.color.tableborder));
						TextView serverTitle = new TextView(context_);
						TextView typeTitle = new TextView(context_);
						TextView amountTitle = new TextView(context_);
						TextView timeTitle = new TextView(context_);
						TextView statusTitle = new TextView(context_);
						
						serverTitle.setText("服务器"); 
						amountTitle.setText("金额");
						typeTitle.setText("支付方式");
						timeTitle.setText("支付时间");
						statusTitle.setText("状态");
						// A single params object is shared by every header and body cell; each
						// cell's width is then set separately with dip2px.
						TableRow.LayoutParams paramr = new TableRow.LayoutParams(
						             TableLayout.LayoutParams.FILL_PARENT,
						             TableLayout.LayoutParams.WRAP_CONTENT);
						paramr.setMargins(1, 1, 1, 1);
						headerView.addView(serverTitle);
						headerView.addView(amountTitle);
						headerView.addView(typeTitle);
						headerView.addView(timeTitle);
						headerView.addView(statusTitle);
						innerHistory.addView(headerView);
						serverTitle.setLayoutParams(paramr);
						amountTitle.setLayoutParams(paramr);
						typeTitle.setLayoutParams(paramr);
						timeTitle.setLayoutParams(paramr);
						statusTitle.setLayoutParams(paramr);
						serverTitle.setBackgroundColor(context_.getResources().getColor(R.color.tableheader));
						amountTitle.setBackgroundColor(context_.getResources().getColor(R.color.tableheader));
						typeTitle.setBackgroundColor(context_.getResources().getColor(R.color.tableheader));
						timeTitle.setBackgroundColor(context_.getResources().getColor(R.color.tableheader));
						statusTitle.setBackgroundColor(context_.getResources().getColor(R.color.tableheader));
						serverTitle.setTextColor(context_.getResources().getColor(R.color.tablebody));
						amountTitle.setTextColor(context_.getResources().getColor(R.color.tablebody));
						typeTitle.setTextColor(context_.getResources().getColor(R.color.tablebody));
						timeTitle.setTextColor(context_.getResources().getColor(R.color.tablebody));
						statusTitle.setTextColor(context_.getResources().getColor(R.color.tablebody));
						serverTitle.setGravity(Gravity.CENTER);
						amountTitle.setGravity(Gravity.CENTER);
						typeTitle.setGravity(Gravity.CENTER);
						timeTitle.setGravity(Gravity.CENTER);
						statusTitle.setGravity(Gravity.CENTER);
						for(int i = 0;i < orders.length();i++)
						{
							TableRow bodyRow = new TableRow(context_);
							bodyRow.setPadding(1,0,1,1);
							bodyRow.setBackgroundColor(context_.getResources().getColor(R.color.tableborder));
							JSONObject history = orders.getJSONObject(i);
							TextView serverText = new TextView(context_);
							TextView amountText = new TextView(context_);
							TextView typeText = new TextView(context_);
							TextView timeText = new TextView(context_);
							TextView statusText = new TextView(context_);
							serverText.setPadding(2,5,2,5);
							amountText.setPadding(2,5,2,5);
							typeText.setPadding(2,5,2,5);
							timeText.setPadding(2,5,2,5);
							statusText.setPadding(2,5,2,5);
							
							serverText.setLayoutParams(paramr);
							amountText.setLayoutParams(paramr);
							typeText.setLayoutParams(paramr);
							timeText.setLayoutParams(paramr);
							statusText.setLayoutParams(paramr);
							serverText.setBackgroundColor(context_.getResources().getColor(R.color.tablebody));
							amountText.setBackgroundColor(context_.getResources().getColor(R.color.tablebody));
							typeText.setBackgroundColor(context_.getResources().getColor(R.color.tablebody));
							timeText.setBackgroundColor(context_.getResources().getColor(R.color.tablebody));
							statusText.setBackgroundColor(context_.getResources().getColor(R.color.tablebody));
							serverText.setTextColor(context_.getResources().getColor(R.color.tableheader));
							amountText.setTextColor(context_.getResources().getColor(R.color.tableheader));
							typeText.setTextColor(context_.getResources().getColor(R.color.tableheader));
							timeText.setTextColor(context_.getResources().getColor(R.color.tableheader));
							statusText.setTextColor(context_.getResources().getColor(R.color.tableheader));
							serverText.setGravity(Gravity.CENTER);
							amountText.setGravity(Gravity.CENTER);
							typeText.setGravity(Gravity.CENTER);
							timeText.setGravity(Gravity.CENTER);
							statusText.setGravity(Gravity.CENTER);
							String time = "";
							// A chargeTime of "0" shows "0". Otherwise userChargeTime loses its
							// last three characters, so "10:20:30" becomes "10:20".
							if(!history.getString("chargeTime").equals("0")){
								 time = history.getString("userChargeTime");
								 time = time.substring(0, time.length() - 3);
							}else{
								time = "0";
							}
							serverText.setText(history.getString("serverName"));
							// At density 2, dip2px(270) is (int)(540.5) / 2 = 270px; at density 3
							// it is 810 / 2 = 405px.
							serverText.setWidth(dip2px(titleWidth));
							amountText.setText(history.getString("appAmount") + "元");
							amountText.setWidth(dip2px(amountWidth));
							typeText.setText(history.getString("paymentName"));
							typeText.setWidth(dip2px(typeWidth));
							timeText.setText(time);
							timeText.setWidth(dip2px(timeWidth));
							statusText.setText(history.getString("statusCN"));
							statusText.setWidth(dip2px(statusWidth));
							bodyRow.addView(serverText);
							bodyRow.addView(amountText);
							bodyRow.addView(typeText);
							bodyRow.addView(timeText);
							bodyRow.addView(statusText);
							
							innerHistory.addView(bodyRow);
							
						}
						
						historyLayout.addView(innerHistory);
					}else{
					
						TextView notice = new TextView(context_);
						notice.setText("没有您的充值记录！");
						notice.setGravity(Gravity.CENTER);
						notice.setTextColor(context_.getResources().getColor(R.color.serverlist_label));
						historyLayout.addView(notice);
					
					}
					XDViewCore.this.show();
					XDViewCore.this.setUpCloseButton();
					XDViewCore.this.setUpChargeButton();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	
	/**
	 * Lays vouchers out two per row in raw pixels: topMargin = 100 * (i / 2) + (i / 2 + 1) * 20
	 * and leftMargin = (i % 2) * dip2px(450). For example, i = 3 is in row 1 with top 140px, in
	 * the right column. Each entry's data sits under the key "Liquan". Any exception aborts the
	 * whole screen, including the show call.
	 */
	public void startLiquan(){
		XDServerService.getLiquanList(new XDNotification.Liquan() {
			
			@Override
			public void loaded(JSONArray liquanlist) {
				try {
					XDViewCore.this.setView(R.layout.liquan);
					FrameLayout liquanLayout = (FrameLayout) XDViewCore.this.findViewById(R.id.liquan_list);
					if (checkApiVersion() <= Build.VERSION_CODES.GINGERBREAD_MR1) {
						liquanLayout.setMinimumHeight(600);
						liquanLayout.setMinimumWidth(((int) (BUTTON_WIDTH * scale + 0.5f)) * 3 + BUTTON_SPACING * 2);
					}
					liquanLayout.removeAllViews();
					for(int i = 0;i < liquanlist.length();i++){
						JSONObject liquan = liquanlist.getJSONObject(i).getJSONObject("Liquan");
						Button liquanbtn = new Button(context_);
						FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, liquanHeight);
						params.gravity = Gravity.LEFT | Gravity.TOP;
						params.topMargin = liquanHeight * (i / 2) + (i / 2 + 1) *20;
						params.leftMargin = (i % 2) * dip2px(450);
						liquanbtn.setLayoutParams(params);
						liquanbtn.setGravity(Gravity.CENTER);
						liquanbtn.setText(liquan.getString("par_value")+"元" + " " + liquan.getString("liquan_name") + "礼券");
						liquanbtn.setTextSize(14f);
						liquanbtn.setBackgroundResource(R.drawable.server_list_button);
						liquanbtn.setOnClickListener(liquan_pay(liquan));
						liquanLayout.addView(liquanbtn);
					}
					// The notice is added on top of an emptied layout only when the list has no
					// vouchers.
					if(liquanlist.length() == 0){
						TextView notice = new TextView(XDViewCore.context_);
						notice.setText("您现在还没有礼券！");
						notice.setGravity(Gravity.CENTER);
						notice.setTextColor(context_.getResources().getColor(R.color.serverlist_label));
						liquanLayout.addView(notice);
					}
					XDViewCore.this.show();
					XDViewCore.this.setUpCloseButton();
					XDViewCore.this.setUpChargeButton();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	@SuppressLint("ResourceAsColor")
	private View.OnClickListener liquan_pay(final JSONObject liquan){
		
		return new View.OnClickListener(){
			public void onClick(View v) {
				XDViewCore.this.makeSureInfo(liquan);
			}

		};
	}
	
	/**
	 * Confirm page for one voucher. Choosing a server from history runs checkUserPlayed for it.
	 * The reply sets isSubmit and rebinds the submit button with the voucher object returned by
	 * that reply. Until a reply arrives, this method gives the submit button no listener.
	 */
	public void makeSureInfo(final JSONObject liquan){
		this.setView(R.layout.makesure);
		TextView per_value = (TextView)findViewById(R.id.per_value);
		TextView username = (TextView)findViewById(R.id.username);
		try {
			ArrayList<String> stringArrayList = new ArrayList<String>();
			// The arrays are indexed like the spinner, so spinner position arg2 maps straight to
			// sidlist[arg2] and serverapp[arg2].
			final String[] sidlist = new String[this.history != null ? this.history.length() : 0];
			final String[] serverapp = new String[this.history != null ? this.history.length() : 0];
			if (this.history != null) {
				for (int i = 0; i < this.history.length(); i++) {
					JSONObject server = this.history.getJSONObject(i);
					String serverName = server.getString("sname");
					stringArrayList.add(serverName);
					sidlist[i] = server.getString("sid");
					serverapp[i] = server.getString("app");
				}
			}
			
			String[] serverNames = stringArrayList.toArray(new String[stringArrayList.size()]);
			Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(XDViewCore.context_, R.layout.spinnerlayout, serverNames);
			adapter.setDropDownViewResource(R.layout.spinnerlayout);
			spinner.setAdapter(adapter);
			
			android.widget.AdapterView.OnItemSelectedListener selecter= new android.widget.AdapterView.OnItemSelectedListener() {   
				
	            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  

		      		  final String sid = sidlist[arg2];  	
		      		  final String app = serverapp[arg2];
		              XDServerService.checkUserPlayed(new XDNotification.CheckUserPlayed() {
						
						@Override
						public void loaded(JSONObject isPlayed, JSONObject liquan) {
							try {
								if (isPlayed.getString("res").equals("true")) {
									isSubmit = true;
								} else {
									isSubmit = false;
								}
								ImageButton submitbut = (ImageButton)findViewById(R.id.submitButton);
								// null once the player has left this screen
								if (submitbut != null) {
									submitbut.setOnClickListener(submitLiquan(sid,liquan));
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, sid, liquan, app);
	                               
	            }
	
				@Override
	            public void onNothingSelected(AdapterView<?> arg0) { 
	            	      
	           }    
	        };  
	       
			spinner.setOnItemSelectedListener(selecter);  
			spinner.setVisibility(View.VISIBLE);  																									
			per_value.setText("充值金额：" + liquan.getString("par_value")+"元");
			username.setText("账    号：" + XDUser.getUserName());
			setUpCloseButton();
			setUpChargeButton();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Dialog shown when a voucher payment is reported successful; its button only dismisses it.
	 */
	public void paySuccess(){
		  AlertDialog.Builder builder = new AlertDialog.Builder(XDViewCore.context_);
		  builder.setMessage("充值成功！");
		  builder.setTitle("恭喜您");
		  builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
			   }
		  });
		  builder.create().show();
	}
	
	public void payFail(){
		  AlertDialog.Builder builder = new AlertDialog.Builder(XDViewCore.context_);
		  builder.setMessage("充值失败，请重试");
		  builder.setTitle("提示");
		  builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int which) {
			    dialog.dismiss();
			   }
		  });
		  builder.create().show();
	}
	
	/**
	 * Pays with the voucher only if the last played-server check passed. Otherwise it shows a
	 * notice that the server has no game character.
	 */
	private View.OnClickListener submitLiquan(final String sid, final JSONObject liquan) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				if(isSubmit){
					XDServerService.liquanPay(new XDNotification.LiquanPay() {
						
						@Override
						public void loaded(JSONObject result) {
							Log.v("res",result.toString());
							// A missing or non-boolean "res" reads as false and shows the failure
							// dialog; the string "true" also counts as true.
							if (result.optBoolean("res")) {
								paySuccess();
							} else {
								payFail();
							}
						}
					}, liquan, sid);
				}else{
				    AlertDialog.Builder builder = new AlertDialog.Builder(XDViewCore.context_);
				    builder.setMessage("该服务器没有游戏角色");
				    builder.setTitle("提示");
				    builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
				     @Override
				     public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				     }
				    });
				    builder.create().show();
				    
				}
			}
		};
	}
	
	/**
	 * When the check passed, the official-channel notice is shown first, and confirming starts
	 * payment. alifee is read at the moment of confirmation, so a fee changed after binding is
	 * still used.
	 */
	private View.OnClickListener submitAlipay(final String sid){
		
		return new View.OnClickListener(){
			public void onClick(View v) {
				if(isSubmit){
				    AlertDialog.Builder builder = new AlertDialog.Builder(XDViewCore.context_);
				    builder.setMessage("请用户认准星辰娱乐官方充值平台和官方联运平台为Android端唯一充值平台，由用户通过其他非官方渠道进行充值而造成的充值异常等一切不利后果，由玩家承担。");
				    builder.setTitle("提示");
				    builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
				     @Override
				     public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				      XDViewCore.this.startAlipay(alifee, sid);
				     }
				    });
				    builder.create().show();
				}else{
				    AlertDialog.Builder builder = new AlertDialog.Builder(XDViewCore.context_);
				    builder.setMessage("该服务器没有游戏角色");
				    builder.setTitle("提示");
				    builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {
				     @Override
				     public void onClick(DialogInterface dialog, int which) {
				      dialog.dismiss();
				     }
				    });
				    builder.create().show();
				    
				}
			}

		};
	}
	
	/**
	 * Alipay form: a server spinner (from history), a fee spinner and the account name. Picking a
	 * server runs the same played-server check as makeSureInfo and binds submitAlipay for that
	 * sid.
	 */
	public void alipayReady(){
		
		this.setView(R.layout.alipay);
		TextView username = (TextView)findViewById(R.id.username);
		try {
			ArrayList<String> stringArrayList = new ArrayList<String>();
			final String[] sidlist = new String[this.history != null ? this.history.length() : 0];
			final String[] serverapp = new String[this.history != null ? this.history.length() : 0];
			if (this.history != null) {
				for (int i = 0; i < this.history.length(); i++) {
					JSONObject server = this.history.getJSONObject(i);
					String serverName = server.getString("sname");
					stringArrayList.add(serverName);
					sidlist[i] = server.getString("sid");
					serverapp[i] = server.getString("app");
				}
			}
			
			String[] serverNames = stringArrayList.toArray(new String[stringArrayList.size()]);
			Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
			Spinner spinnerfee = (Spinner) findViewById(R.id.Spinner02);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(XDViewCore.context_, R.layout.spinnerlayout, serverNames);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
			
			String[] feearr = {"10元","20元","50元","100元","300元","500元"};
			// Kept parallel to feearr; position arg2 selects the numeric amount for the label at
			// the same index.
			final String[] feenum = {"10","20","50","100","300","500"};
			ArrayAdapter<String> adapterfee = new ArrayAdapter<String>(XDViewCore.context_, R.layout.spinnerlayout, feearr);
			adapterfee.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinnerfee.setAdapter(adapterfee);
			
			android.widget.AdapterView.OnItemSelectedListener selecter= new android.widget.AdapterView.OnItemSelectedListener() {   
				
	            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  

		      		  final String sid = sidlist[arg2];  	
		      		  final String app = serverapp[arg2];
		              XDServerService.checkUserPlayed(new XDNotification.CheckUserPlayed() {
						
						@Override
						public void loaded(JSONObject isPlayed, JSONObject liquan) {
							try {
								if (isPlayed.getString("res").equals("true")) {
									isSubmit = true;
								} else {
									isSubmit = false;
								}
								ImageButton submitbut = (ImageButton)findViewById(R.id.submitButton);
								// null once the player has left this screen
								if (submitbut != null) {
									submitbut.setOnClickListener(submitAlipay(sid));
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}, sid, null, app);
	                               
	            }
	
				@Override
	            public void onNothingSelected(AdapterView<?> arg0) { 
	            	      
	           }    
	        };
	        
	        android.widget.AdapterView.OnItemSelectedListener selecterfee= new android.widget.AdapterView.OnItemSelectedListener() {   
				
	            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {  
	            	String fee = feenum[arg2];	
	            	alifee = fee;
	            	// The displayed 元宝 value is ten times the yuan amount; choosing "50元" sets
	            	// alifee to "50" and shows 500元宝.
	            	Integer feeval = Integer.parseInt(fee) * 10;
	            	TextView yuanb = (TextView)findViewById(R.id.fee_val);
	            	yuanb.setText(feeval.toString()+"元宝");
	            }
	
				@Override
	            public void onNothingSelected(AdapterView<?> arg0) { 
	            	      
	           }    
	        };
	        
            
			spinner.setOnItemSelectedListener(selecter);  
			spinnerfee.setOnItemSelectedListener(selecterfee);
			spinner.setVisibility(View.VISIBLE);  																									
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// This runs even if building the spinners threw, so the account, buttons and dialog are
		// still shown.
		username.setText("账    号：" + XDUser.getUserName());
		setUpCloseButton();
		setUpChargeButton();
		this.show();
	}
	
	/**
	 * Creates an order for the fee and server, records it in orderInfo_ for mHandler, and passes
	 * it to gotoAlipay.
	 */
	public void startAlipay(String fee,String sid){
		XDServerService.createNewOrder(new XDNotification.CreateOrder() {
			
			@Override
			public void loaded(JSONObject orderInfo) {
				XDViewCore.this.orderInfo_ = orderInfo;
				XDViewCore.this.gotoAlipay(orderInfo);
			}
		}, fee, sid);
	}
	
	public void startAlipay(final Map<String, String> payInfo){
		// The amount must be a numeric string; anything else throws NumberFormatException before
		// any order is created.
		int fee = Integer.valueOf(payInfo.get("amount"));
		final String appid = payInfo.get("appid");
		final String appkey = payInfo.get("appkey");
		String orderid = payInfo.get("orderid");
		String ext = payInfo.get("ext");
		String sid = payInfo.get("sid");
		String product_id = payInfo.get("product_id");
		String role_id = payInfo.get("role_id");
		
		Map<String, String> info = new HashMap<String, String>();
		info.put("appid", appid);
		info.put("orderid", orderid);
		if(ext != null && !ext.equals("")){
			// An ext longer than 512 characters aborts with only a log line, and no callback is
			// reported.
			if(ext.length() > 512){
				Log.v("XDSDK", "EXT length out of range. check it again!");
				return ;
			}
			info.put("ext", ext);
		}
		
		// Optional keys are sent only when present and non-empty.
		if(sid != null && !sid.equals("")){
			info.put("sid", sid);
		}
		if(product_id != null && !product_id.equals("")){
			info.put("product_id", product_id);
		}
		if(role_id != null && !role_id.equals("")){
			info.put("role_id", role_id);
		}
		XDServerService.createNewOrder(new XDNotification.CreateOrder() {
			
			@Override
			public void loaded(JSONObject orderInfo) {
				XDViewCore.this.orderInfo_ = orderInfo;
				// appid and appkey from the caller are attached to the returned order before
				// signing.
				try {
					orderInfo.put("appid", appid);
					orderInfo.put("appkey", appkey);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				XDViewCore.this.gotoAlipay(orderInfo);
			}
		}, fee, info);
	}
	
	/**
	 * Asks the server to sign the order, then runs the Alipay pay call on a new thread so it stays
	 * off the UI thread. The raw result goes to mHandler as an RQF_PAY message. context_ must be
	 * an Activity for the cast.
	 */
	public void gotoAlipay(JSONObject orderInfo){
		XDServerService.signOrderInfo(new XDNotification.SignOrder() {
			
			@Override
			public void loaded(JSONObject signOrder) {
				try {
					final String signature = signOrder.getString("res");
					new Thread() {
						public void run() {
							String result = "";
							try {
								// 构造AliPay对象
								AliPay alipay = new AliPay((Activity) XDViewCore.context_,XDViewCore.this.mHandler);
								// 调用支付接口
								result = alipay.pay(signature);
								// Takes the text after "result={" up to the final character, so
								// "...result={abc}" yields "abc". If the marker is missing,
								// indexOf gives -1 and the cut starts at index 7.
								int start = result.indexOf("result={") + 8;
								
								String res = result.substring(start, result.length() - 1);
								String sign_string = URLEncoder.encode(res, "utf-8");
								
								XDServerService.checkSign(new XDNotification.CheckSign() {
									
									@Override
									public void loaded(JSONObject isSign) {
										try {
											// Only a Boolean true sets Result.isSignOk; a string
											// "true" does not.
											if(isSign.get("res").equals(true)){
												Result.isSignOk = true;
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, sign_string);
								Message msg = new Message();
								msg.what = RQF_PAY;
								msg.obj = result;
								XDViewCore.this.mHandler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, orderInfo);
	}

	/**
	 * Created with the default constructor, so it runs on the thread that built the dialog. For
	 * RQF_PAY, an empty Result message counts as success: orderInfo_ is passed to triggerPurchase.
	 * Otherwise triggerPurchase receives null. Either way a toast shows the message.
	 */
	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Result result = new Result((String)msg.obj);
			switch (msg.what) {
			//支付
			case RQF_PAY:
				String meg = result.getResult();
				if (meg.equals("")) {
					meg = "充值成功";
					XDPlatform.getInstance().triggerPurchase(XDViewCore.this.orderInfo_);
				} else {
					XDPlatform.getInstance().triggerPurchase(null);
				}
				Toast.makeText(context_, meg,Toast.LENGTH_SHORT).show();
				break;
			case RQF_LOGIN:
				Toast.makeText(context_, result.getResult(),Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Scales by density, rounds, then halves. For example, 450 at density 2 gives (int)(900.5) / 2
	 * = 450, and at density 1.5 gives 675 / 2 = 337.
	 */
	public static int dip2px(Integer dipValue) {
		final float scale = context_.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f)/2;
	}
}
