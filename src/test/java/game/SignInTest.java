/*
 * Walks the account flows of UserXindong and XDView: login with field checks and refusals,
 * cancelling, an expired token, registration, logout, account switch, exit, the user centre, web
 * login and the captcha. Each flow is driven by clicking or typing into the shown views. Its
 * outcome is read from the coded reports the game receives, from whether XDView still shows, and
 * from the user object.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elravik.framework.UserXindong;
import com.xd.sdklib.R;
import com.xd.sdklib.helper.XDCaptcha;
import com.xd.sdklib.helper.XDView;
import com.xd.xdsdk.XDPlatform;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

public class SignInTest extends GameHarness {

	/**
	 * The constructor's code 0 report, with empty text, is consumed here so that tests read only
	 * the reports their own steps cause.
	 */
	private UserXindong start() throws Exception {
		UserXindong user = new UserXindong(activity);
		assertEquals("", received(USER + "0 "));
		return user;
	}

	private UserXindong loggedIn(String name) throws Exception {
		UserXindong user = start();
		logInAs(user, name);
		return user;
	}

	@Test
	public void loginChecksTheFieldsShowsARefusalAndReportsTheCheckedUser() throws Exception {
		PlatformServer.addAccount("alice", "secret1");
		UserXindong user = start();
		user.login();
		idleUntil(() -> XDView.getInstance().isShowing());

		// Each empty field takes the focus, the user name being checked before the password.
		logIn("", "secret1");
		assertTrue(view(R.id.username).isFocused());
		logIn("alice", "");
		assertTrue(view(R.id.password).isFocused());
		// A wrong password brings up a separate refusal dialog, while the login view stays open.
		logIn("alice", "wrong");
		idleUntil(() -> ShadowDialog.getLatestDialog() != XDView.getInstance());
		assertEquals("用户名或密码错误", latestDialogMessage());
		assertTrue(XDView.getInstance().isShowing());

		// Success reports code 2 with the user name, closes the view, and leaves the user logged
		// in with id 1000.
		logIn("alice", "secret1");
		assertEquals("alice", received(USER + "2 "));
		assertFalse(XDView.getInstance().isShowing());
		assertTrue(user.isLogined());
		assertEquals("1000", user.getUserID());
	}

	@Test
	public void closingTheLoginDialogCancels() throws Exception {
		start().login();
		idleUntil(() -> XDView.getInstance().isShowing());
		click(R.id.close);
		received(USER + "6 ");
		assertFalse(XDView.getInstance().isShowing());
	}

	@Test
	public void aTokenTheLoginCheckRefusesFailsTheLogin() throws Exception {
		PlatformServer.addAccount("alice", "secret1");
		UserXindong user = start();
		user.login();
		idleUntil(() -> XDView.getInstance().isShowing());
		// The token issued for this login is expired, so the check fails with a code 5 report
		// mentioning "invalid access_token", and the user stays logged out.
		PlatformServer.expireNextToken();
		logIn("alice", "secret1");
		assertTrue(received(USER + "5 ").contains("invalid access_token"));
		assertFalse(user.isLogined());
	}

	@Test
	public void registerChecksTheFieldsThenCreatesTheAccountAndLogsIn() throws Exception {
		start().login();
		idleUntil(() -> XDView.getInstance().isShowing());
		click(R.id.switchToRegister);
		// Back from registration returns to the login view.
		click(R.id.back);
		assertNotNull(view(R.id.loginButton));
		click(R.id.switchToRegister);

		// Submitting empty fields focuses the user name. A 5-character password gets "密码至少6位", and
		// a mismatched confirmation gets "确认密码不相同"; the view stays open each time.
		click(R.id.registerButton);
		assertTrue(view(R.id.reg_username).isFocused());
		type(R.id.reg_username, "bob");
		type(R.id.reg_password, "12345");
		type(R.id.reg_confirm, "12345");
		click(R.id.registerButton);
		assertEquals("密码至少6位", latestDialogMessage());
		type(R.id.reg_password, "123456");
		click(R.id.registerButton);
		assertEquals("确认密码不相同", latestDialogMessage());
		assertTrue(XDView.getInstance().isShowing());

		// Once the passwords match, bob is registered and logged in, reported with code 2.
		type(R.id.reg_confirm, "123456");
		click(R.id.registerButton);
		assertEquals("bob", received(USER + "2 "));
	}

	@Test
	public void logoutSwitchAndExit() throws Exception {
		UserXindong user = loggedIn("alice");
		PlatformServer.addAccount("carol", "secret1");
		// Logout reports code 7. accountSwitch then shows the login view, and logging in as carol
		// reports code 15 and id 1001.
		user.logout();
		received(USER + "7 ");
		assertFalse(user.isLogined());

		user.accountSwitch();
		idleUntil(() -> XDView.getInstance().isShowing());
		logIn("carol", "secret1");
		received(USER + "15 ");
		assertEquals("1001", user.getUserID());

		// exit reports code 12 with "游戏退出" and finishes the activity.
		user.exit();
		assertEquals("游戏退出", received(USER + "12 "));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void userCentreShowsTheAccountAndOpensChangePasswordSignedIn() throws Exception {
		loggedIn("alice");
		XDPlatform.getInstance().openUserCenter();
		assertEquals("alice", ((TextView) view(R.id.uc_username)).getText().toString());

		Intent[] opened = new Intent[1];
		// The button is clicked again on each wait until the opened URL contains auto_login, so an
		// earlier page without it is skipped.
		idleUntil(() -> {
			click(R.id.changePassword);
			opened[0] = shadowOf(activity).getNextStartedActivity();
			return opened[0].getDataString().contains("auto_login");
		});
		Intent browser = opened[0];
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		// The URL carries uid 1000, a token, and the change-password page, URL-encoded, as the
		// redirect.
		assertTrue(browser.getDataString().startsWith("https://www.sdkportal.example/users/auto_login?uid=1000&token="));
		assertTrue(browser.getDataString().endsWith("&redirect="
				+ URLEncoder.encode("https://www.sdkportal.example/users/change_password/", "UTF-8")));

		// Closing the user centre reports code 10, and its logout button reports code 7.
		click(R.id.close);
		received(USER + "10 ");
		XDPlatform.getInstance().openUserCenter();
		click(R.id.logoutButton);
		received(USER + "7 ");
	}

	@Test
	public void webLoginHandsTheWebSessionToTheClient() throws Exception {
		start().login();
		idleUntil(() -> XDView.getInstance().isShowing());
		// The QQ button loads the portal's OAuth page in the web view inside XDView.
		click(R.id.qqLogin);
		WebView web = (WebView) view(R.id.web);
		assertEquals("https://www.sdkportal.example/oauth/qqwrap/true?scheme=jsios", shadowOf(web).getLastLoadedUrl());

		// the web page's part: the provider signs the player in and the platform sets its cookie
		HttpURLConnection page = (HttpURLConnection) new URL("http://www.sdkportal.example/oauth/qqwrap/true?scheme=jsios").openConnection();
		page.setInstanceFollowRedirects(false);
		assertEquals(302, page.getResponseCode());
		CookieManager.getInstance().setCookie("http://www.sdkportal.example/", page.getHeaderField("Set-Cookie"));
		// a cookie with no value beside the session
		CookieManager.getInstance().setCookie("http://www.sdkportal.example/", "seen");
		// Handing the redirect target to the web view's client completes the login, reported with
		// code 2 and the name qq_player.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page.getHeaderField("Location"));

		assertEquals("qq_player", received(USER + "2 "));
	}

	@Test
	public void showCaptchaOpensTheCaptchaDialog() throws Exception {
		start();
		// showCaptcha needs no login and leaves an XDCaptcha as the latest, showing dialog.
		XDView.showCaptcha();
		assertTrue(ShadowDialog.getLatestDialog() instanceof XDCaptcha);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}
}
