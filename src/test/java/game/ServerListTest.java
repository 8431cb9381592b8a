/*
 * Exercises the server list screens and XDServerService. It covers what the list shows for
 * accounts with and without played servers, and how choosing a server or calling startGame sets
 * XDPlatform's current server. It also covers how the fast list and sortServer order servers.
 * Helpers read the list back as text, where a row is either a label or a group whose second child
 * holds the server name.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elravik.framework.UserXindong;
import com.xd.sdklib.R;
import com.xd.sdklib.helper.XDNotification;
import com.xd.sdklib.helper.XDServerService;
import com.xd.sdklib.helper.XDView;
import com.xd.xdsdk.XDPlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ServerListTest extends GameHarness {


	/** The texts of the list's labels and buttons, in order. */
	private static List<String> shown(int list) {
		List<String> texts = new ArrayList<String>();
		ViewGroup group = (ViewGroup) view(list);
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView) {
				texts.add(((TextView) child).getText().toString());
			} else if (child instanceof ViewGroup) {
				texts.add(((TextView) ((ViewGroup) child).getChildAt(1)).getText().toString());
			}
		}
		return texts;
	}

	private static void openServers() throws Exception {
		XDPlatform.getInstance().openServer();
		listShown();
	}

	private static void listShown() throws Exception {
		idleUntil(() -> view(R.id.serverlist) != null && ((ViewGroup) view(R.id.serverlist)).getChildCount() > 0);
	}

	/**
	 * Clicks the first button whose text matches exactly, and fails the test if none does.
	 */
	private static void press(int list, String text) {
		ViewGroup group = (ViewGroup) view(list);
		for (int i = 0; i < group.getChildCount(); i++) {
			if (group.getChildAt(i) instanceof Button && ((Button) group.getChildAt(i)).getText().toString().equals(text)) {
				group.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError(text + " is not shown");
	}

	@Test
	public void theListShowsThePlayedAndAllServersAndStartsTheChosenOne() throws Exception {
		// A user object alone, not logged in, reports code 0. Opening the server list then shows
		// the login view, and closing it reports code 6.
		new UserXindong(activity);
		received(USER + "0 ");
		XDPlatform.getInstance().openServer();
		assertTrue(view(R.id.loginButton) != null);
		click(R.id.close);
		received(USER + "6 ");
		logInAs(new UserXindong(activity), "alice", "s2", "s5");

		XDPlatform.getInstance().openServer();
		// A progress dialog shows while the list loads and is dismissed once rows appear.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		listShown();
		assertFalse(loading.isShowing());
		// Expected order: the top row is the last played server, then the played section with s5
		// before s2, then five of the eight servers from s8 down, then a "更多" button for the rest.
		assertEquals(Arrays.asList("5服 星河", "我玩过的服务器", "5服 星河", "2服 虎跃", "服务器列表",
				"8服 战神", "7服 天启", "6服 云海", "5服 星河", "4服 麟起", "更多"), shown(R.id.serverlist));

		// "更多" opens the full list of all eight servers, s8 down to s1.
		press(R.id.serverlist, "更多");
		assertEquals(Arrays.asList("8服 战神", "7服 天启", "6服 云海", "5服 星河", "4服 麟起", "3服 凤鸣",
				"2服 虎跃", "1服 龙腾"), shown(R.id.serverlist_all));
		click(R.id.back);
		listShown();

		// Choosing a server sets its sid, app and name on XDPlatform and closes the view; when the
		// list is reopened, its top row names that server.
		press(R.id.serverlist, "7服 天启");
		XDPlatform platform = XDPlatform.getInstance();
		assertEquals("s7", platform.currentSid);
		assertEquals("jsandroid", platform.currentApp);
		assertEquals("7服 天启", platform.currentServerName);
		assertFalse(XDView.getInstance().isShowing());
		settle();
		openServers();
		assertEquals("7服 天启", shown(R.id.serverlist).get(0));
	}

	@Test
	public void anAccountThatPlayedNoServerSeesAllServers() throws Exception {
		logInAs(new UserXindong(activity), "bob");
		openServers();
		// With no played server, the top row is an empty string and the played section has no
		// rows.
		assertEquals(Arrays.asList("", "我玩过的服务器", "服务器列表", "8服 战神", "7服 天启", "6服 云海", "5服 星河",
				"4服 麟起", "更多"), shown(R.id.serverlist));
	}

	@Test
	public void startGameTakesTheLastServerOrTheNewOne() throws Exception {
		UserXindong user = new UserXindong(activity);
		logInAs(user, "alice");
		// With no played server, startGame picks s8, the highest-numbered one; once bob has played
		// s3, it picks s3.
		XDPlatform.getInstance().startGame();
		assertEquals("s8", XDPlatform.getInstance().currentSid);
		assertEquals("8服 战神", XDPlatform.getInstance().currentServerName);

		user.logout();
		received(USER + "7 ");
		logInAs(user, "bob", "s3");
		XDPlatform.getInstance().startGame();
		assertEquals("s3", XDPlatform.getInstance().currentSid);
		assertEquals("3服 凤鸣", XDPlatform.getInstance().currentServerName);
	}

	@Test
	public void fastServerListAndSortServer() throws Exception {
		logInAs(new UserXindong(activity), "alice", "s4");
		final JSONObject[] fast = new JSONObject[1];
		XDServerService.getFastServerList(new XDNotification.FastServerList() {
			public void loaded(JSONObject fastList) {
				fast[0] = fastList;
			}
		});
		idleUntil(() -> fast[0] != null);
		// The fast list holds all eight servers in ascending order, s1 first, and names s4 as the
		// last server played.
		assertEquals(8, fast[0].getJSONArray("serverlist").length());
		assertEquals("s1", fast[0].getJSONArray("serverlist").getJSONObject(0).getString("sid"));
		JSONObject last = fast[0].getJSONObject("lastserver");
		assertEquals("jsandroid s4 4服 麟起", last.getString("app") + " " + last.getString("sid") + " " + last.getString("name"));

		// Sorting follows the number in the sid, not the text, so s10 follows s7 and the duplicate
		// s2 is kept. In the second call, the range 3 to 7 covers the last five positions with
		// index 7 included, so s9 s3 s7 s1 s5 becomes s1 s3 s5 s7 s9.
		assertEquals("s1 s2 s2 s7 s10 s33 ", sorted(0, 5, "s10", "s2", "s33", "s1", "s7", "s2"));
		// a range leaves the servers before it where they are
		assertEquals("s90 s80 s70 s1 s3 s5 s7 s9 ", sorted(3, 7, "s90", "s80", "s70", "s9", "s3", "s7", "s1", "s5"));
	}

	/**
	 * Builds a JSONArray of objects holding only a sid and sorts it in place between start and
	 * end. Returns the sids in their new order, each followed by a space.
	 */
	private static String sorted(int start, int end, String... sids) throws Exception {
		JSONArray servers = new JSONArray();
		for (String sid : sids) {
			servers.put(new JSONObject().put("sid", sid));
		}
		XDServerService.sortServer(servers, start, end);
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < servers.length(); i++) {
			order.append(servers.getJSONObject(i).getString("sid")).append(' ');
		}
		return order.toString();
	}
}
