/*
 * Checks the home screen after a register and login through AppHost: how tabs 2 and 3 slide, that
 * the settings button opens SettingActivity, that the contacts service stores server changes and
 * broadcasts tab refreshes, and that the friend tab drops its receiver when the activity is
 * destroyed. The helpers find the service's poller threads by their stacks, wake them with
 * interrupts, collect the refresh extras from broadcasts, and read tab offsets once the main
 * looper has idled.
 */
package com.caltetor.yb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.caltetor.yb.AppHost;
import com.caltetor.yb.R;
import com.caltetor.yb.database.ContactsDao;
import com.caltetor.yb.database.RoomsDao;
import com.caltetor.yb.protocol.AddContactsProtocol;
import com.caltetor.yb.protocol.BuildRoomProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.view.HomeTabFriendView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The home screen (J6) and its contacts service, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void tabsSlideAndSettingsOpens() throws Exception {
		HomeActivity home = AppHost.logIn("13906100001", AppHost.register("13906100001"));
		// Gaining window focus is what lowers tabs 2 and 3; tab 2 and the third content pane then
		// share one offset, down, which every later result is compared against.
		home.onWindowFocusChanged(true);
		View tab2 = home.findViewById(R.id.home_tab2), tab3 = home.findViewById(R.id.home_tab3);
		float down = tab2.getTranslationY();
		assertTrue(down > 0);
		assertEquals(down, home.findViewById(R.id.home_content3).getTranslationY(), 0);
		String low = down + "," + down;
		// Tapping tab 3 from the lowered state raises both to 0.0,0.0 and tapping it again drops
		// tab 3 back; tab 1 lowers both; tab 2 raises only itself, and a second tap lowers both
		// again.
		assertEquals("0.0,0.0", slide(home, R.id.home_tab3, tab2, tab3));
		assertEquals("0.0," + down, slide(home, R.id.home_tab3, tab2, tab3));
		assertEquals(low, slide(home, R.id.home_tab1, tab2, tab3));
		assertEquals("0.0," + down, slide(home, R.id.home_tab2, tab2, tab3));
		assertEquals(low, slide(home, R.id.home_tab2, tab2, tab3));
		home.onWindowFocusChanged(true);
		assertEquals(down, tab2.getTranslationY(), 0);
		home.findViewById(R.id.home_setting_btn).performClick();
		assertEquals(SettingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serviceStoresChangesAndRefreshesTabs() throws Exception {
		Others.make("13906100012", "Carl", false);
		String pwd = AppHost.register("13906100011");
		// The snapshot taken before login lets the diff below keep only the threads this login
		// started, and there must be exactly three.
		Set<Thread> before = pollers();
		HomeActivity home = AppHost.logIn("13906100011", pwd);
		Set<Thread> service = pollers();
		service.removeAll(before);
		assertEquals(3, service.size());
		poll(service); // nothing yet: each poller finds an empty list
		// another phone of the same user: a room and a team added there, no contact yet
		Handler h = new Handler(Looper.getMainLooper());
		// Type 0 builds room0 and type 1 builds room1; the asserts below find the first among the
		// private rooms and the second among the followed rooms.
		for (int type = 0; type < 2; type++) {
			BuildRoomProtocol room = new BuildRoomProtocol();
			room.setParams("room" + type, "", null, null, type);
			room.request(h);
		}
		AppHost.settle();
		// The requests alone are not enough; the rooms are in RoomsDao only once the poll after
		// them has run.
		poll(service);
		RoomsDao rooms = new RoomsDao(home);
		assertEquals("room0", rooms.getPrivateRooms().get(0).getName());
		assertTrue(rooms.getFollowedRooms().stream().anyMatch(r -> "room1".equals(r.getName())));
		// With no contact yet, the broadcasts ask only the team and yo tabs to refresh, not the
		// friend tab.
		assertEquals("[team_tab, yo_tab]", refreshed().toString());
		assertTrue(AppHost.texts(home).matches("(?s).*系统消息\nroom0\n.*团队\n.*room1\n.*"));
		// a poll that the server refuses, then a contact and a room, which the next poll brings
		String token = UserInfo.getInstance().getToken();
		UserInfo.getInstance().setToken("expired");
		poll(service);
		// Only that one poll sees the replaced token; the saved token is restored before the next
		// requests are sent.
		UserInfo.getInstance().setToken(token);
		AddContactsProtocol add = new AddContactsProtocol();
		add.setParams(UserInfo.getInstance().getUserId(), "13906100012", "mobile");
		add.request(h);
		BuildRoomProtocol room = new BuildRoomProtocol();
		room.setParams("room2", "", null, null, 0);
		room.request(h);
		AppHost.settle();
		// Settling lets the add-contact request answer, yet the local contacts table stays empty
		// until a poll fetches the contact.
		assertEquals(0, new ContactsDao(home).getAllContacts().size());
		poll(service);
		assertEquals("Carl", new ContactsDao(home).getAllContacts().get(0).getNickname());
		assertEquals("room2", rooms.getPrivateRooms().get(0).getName());
		assertTrue(AppHost.texts(home).contains("Carl\n"));
	}

	@Test
	public void friendTabStopsListeningWhenHomeCloses() throws Exception {
		RoomJobsTest.signIn("13906100021");
		// The user is signed in beforehand, so HomeActivity is built directly, and setup() takes
		// it through create, start and resume.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		AppHost.settle();
		assertEquals(1, contactListeners());
		c.pause().stop().destroy();
		assertEquals(0, contactListeners());
	}

	/** The friend tab's receivers of the contacts service's broadcast. */
	private static long contactListeners() {
		// The class-name prefix also matches receiver classes nested inside HomeTabFriendView, and
		// the action check keeps only those listening for get_contacts.
		return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.filter(w -> w.getBroadcastReceiver().getClass().getName().startsWith(HomeTabFriendView.class.getName())
						&& w.getIntentFilter().hasAction("get_contacts")).count();
	}

	/** Wakes the service's pollers as their sleep would end, and lets their requests answer. */
	private static void poll(Set<Thread> service) throws InterruptedException {
		// Clearing first means refreshed() sees only the broadcasts sent during this poll.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		for (Thread t : service) {
			t.interrupt();
		}
		// The 300 ms real-time wait gives the background threads time to send their requests
		// before AppHost.settle lets the answers arrive.
		Thread.sleep(300);
		AppHost.settle();
	}

	/** The tabs the broadcasts sent since the last poll asked to refresh, in name order. */
	private static List<String> refreshed() {
		List<String> tabs = new ArrayList<>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// One intent can set several of these extras, and a key set by two broadcasts is added
			// twice; sorting then gives, e.g., team_tab before yo_tab.
			for (String k : new String[] { "friend_tab", "yo_tab", "team_tab" }) {
				if (i.getBooleanExtra(k, false)) {
					tabs.add(k);
				}
			}
		}
		Collections.sort(tabs);
		return tabs;
	}

	private static Set<Thread> pollers() {
		Set<Thread> found = new HashSet<>();
		// A thread matches if any frame of its stack names a class starting with that prefix, and
		// the set keeps each thread once even when several frames match.
		Thread.getAllStackTraces().forEach((t, stack) -> {
			for (StackTraceElement e : stack) {
				if (e.getClassName().startsWith("com.caltetor.yb.service.GetContactsService")) {
					found.add(t);
				}
			}
		});
		return found;
	}

	/** Taps a tab; returns where tabs 2 and 3 rest once their slides have run. */
	private static String slide(HomeActivity home, int tab, View tab2, View tab3) {
		home.findViewById(tab).performClick();
		// Moving the main looper clock 400 ms lets the slide animations finish before the offsets
		// are read; floats print as, e.g., 0.0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		return tab2.getTranslationY() + "," + tab3.getTranslationY();
	}
}
