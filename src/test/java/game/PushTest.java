/*
 * Checks PushJ, which passes push switches, alias and tags on to JPushInterface, whose static
 * fields record what it was given. Tests advance the main looper to run the work PushJ posts
 * there.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.elravik.framework.PushJ;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.Before;
import org.junit.Test;

public class PushTest extends GameHarness {

	/**
	 * These fields are static and survive between tests, so each test starts from an
	 * uninitialised, running service with no alias or tags.
	 */
	@Before
	public void pushServiceFresh() {
		JPushInterface.inited = false;
		JPushInterface.debugMode = false;
		JPushInterface.stopped = false;
		JPushInterface.alias = null;
		JPushInterface.tags = new LinkedHashSet<String>();
	}

	private static void noNetwork(Context context) {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void startsJPushOnTheMainThreadAndSwitchesIt() {
		PushJ push = new PushJ(activity);
		assertFalse(JPushInterface.inited);
		// Init is posted to the main looper, so inited stays false until the looper runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(JPushInterface.inited);
		push.closePush();
		assertTrue(JPushInterface.stopped);
		push.startPush();
		assertFalse(JPushInterface.stopped);
		push.setDebugMode(false);
		assertFalse(JPushInterface.debugMode);
		push.setDebugMode(true);
		assertTrue(JPushInterface.debugMode);
	}

	@Test
	public void anAliasThatTimesOutIsTriedAgainAMinuteLaterWhileOnline() {
		PushJ push = new PushJ(activity);
		// The alias is not applied at once; it lands only after the looper has run a full 60
		// seconds, and 59 are not enough.
		push.setAlias("hero");
		assertNull(JPushInterface.alias);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertNull(JPushInterface.alias);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("hero", JPushInterface.alias);

		push.closePush();
		// With push closed and no active network, "villain" is never applied, even after 120
		// seconds, so the earlier alias remains.
		noNetwork(activity);
		assertFalse(push.networkReachable(activity));
		push.setAlias("villain");
		push.startPush();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
		assertEquals("hero", JPushInterface.alias);
	}

	@Test
	public void tagsAreDedupedAndFilteredAndDeletesChangeNothing() {
		PushJ push = new PushJ(activity);
		shadowOf(Looper.getMainLooper()).idle();
		push.setAlias("hero");
		// First-seen order is kept. The second "vip", "bad tag" with its space, the empty tag and
		// the 41-character one are dropped, while "公会" stays.
		push.setTags(new ArrayList<String>(Arrays.asList("vip", "s1", "vip", "bad tag", "", "x123456789x123456789x123456789x123456789x", "公会")));
		assertEquals(Arrays.asList("vip", "s1", "公会"), new ArrayList<String>(JPushInterface.tags));

		// Deleting the alias or a tag leaves both recorded values unchanged.
		push.delAlias("hero");
		push.delTags(new ArrayList<String>(Arrays.asList("vip")));
		assertEquals("hero", JPushInterface.alias);
		assertEquals(3, JPushInterface.tags.size());
	}
}
