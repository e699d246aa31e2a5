package com.caltetor.yb;

import static org.junit.Assert.assertEquals;

import com.caltetor.yb.activity.RoomJobsTest;
import com.caltetor.yb.protocol.BuildRoomProtocol;
import com.caltetor.yb.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The test screen: on create it asks the server to remove user 5 from room 40 and logs the answer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void removesUser5FromRoom40() throws Exception {
		// Users are numbered from 1 and rooms share one id sequence with files and messages on the
		// server: surefire runs this class first (runOrder alphabetical), before they pass 5 and 40.
		for (int n = 0; n < 5 && (n == 0 || UserInfo.getInstance().getUserId() < 5); n++) {
			// The first pass always signs in. Later passes stop once the signed-in id is at least
			// 5, so at most mobiles ending 0 to 4 are used.
			RoomJobsTest.signIn("1390700082" + n);
		}
		// The rooms below are built by this user.
		RoomJobsTest.signIn("13907000829");
		Long roomId = 0L;
		// Each build takes the next id. An id already past 40 ends the loop with a larger value
		// and fails the check below.
		while (roomId < 40) {
			BuildRoomProtocol build = new BuildRoomProtocol();
			build.setParams("房间" + roomId, "", null, null, 0);
			assertEquals(34, RoomJobsTest.call(build));
			roomId = build.getResult().getRoomId();
		}
		assertEquals(Long.valueOf(40), roomId);
		RoomJobsTest.add(40L, 5, 0);

		Robolectric.buildActivity(MainActivity.class).setup();
		// Settles at most 100 times, waiting for the answer to be logged under tag "123".
		for (int i = 0; i < 100 && ShadowLog.getLogsForTag("123").isEmpty(); i++) {
			AppHost.settle();
		}
		assertEquals("删除成功", ShadowLog.getLogsForTag("123").get(0).msg);
	}
}
