/*
 * Tests the home screen's team tab and the screens it opens against the in-process AppHost.SERVER,
 * using users and rooms made with RoomJobsTest's helpers. In most tests one number signs in,
 * another makes rooms and adds the first user to them with a status, and the first user then logs
 * in, reads grid cells and clicks them. Cells 0 to 2 open the create, invitation and unfollowed
 * screens; market programs and then followed teams come after them from cell 3. Some tests hold
 * the SERVER monitor or empty its programs list to change timing or content, restoring the list
 * afterwards. The last test checks sharing of a market program page to WeChat.
 */
package com.caltetor.yb.activity;

import static com.caltetor.yb.activity.RoomJobsTest.add;
import static com.caltetor.yb.activity.RoomJobsTest.cellText;
import static com.caltetor.yb.activity.RoomJobsTest.click;
import static com.caltetor.yb.activity.RoomJobsTest.pictureShown;
import static com.caltetor.yb.activity.RoomJobsTest.room;
import static com.caltetor.yb.activity.RoomJobsTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetor.yb.AppHost;
import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.MarketProgramDto;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.bean.rsp.RoomUserRspDto;
import com.caltetor.yb.database.RoomUsersDao;
import com.caltetor.yb.protocol.BuildRoomProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.view.HomeTabTeamView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Teams and market programs (J9, J18, J19, J20), from the launcher against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

	/**
	 * getNextStartedActivity takes the intent off the queue, so each call sees only activities
	 * started by its own click.
	 */
	static String started(HomeActivity home, int position) {
		click(home, R.id.team_view_gv, position);
		return Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void teamTabListsInvitationsProgramsAndFollowedTeams() throws Exception {
		// signIn returns the password; the user id is saved before the second signIn switches the
		// current user.
		String pwd = signIn("13907000901");
		int me = UserInfo.getInstance().getUserId();
		signIn("13907000902");
		// The status 0 room becomes the last, followed cell, while the status 1 room appears only
		// as the invitation count "1" in cell 1.
		add(room("骑行队", 1).getRoomId(), me, 0);
		add(room("邀请队", 1).getRoomId(), me, 1);

		HomeActivity home = AppHost.logIn("13907000901", pwd);
		Adapter cells = ((AdapterView<?>) home.findViewById(R.id.team_view_gv)).getAdapter();
		int last = cells.getCount() - 1;
		assertEquals("1", cellText(home, R.id.team_view_gv, 1, R.id.new_team_tip));
		assertEquals("涂鸦课堂", cellText(home, R.id.team_view_gv, 3, R.id.team_market_item_name));
		// Programs come just before the followed teams, so the cell before the last one holds a
		// program.
		assertTrue(cells.getItem(last - 1) instanceof MarketProgramDto);
		assertEquals("骑行队", cellText(home, R.id.team_view_gv, last, R.id.team_item_name));
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.team_view_gv);
		// The supplier fetches a fresh cell view on each call, so pictureShown can check again
		// once the image has loaded.
		assertTrue(pictureShown(() -> grid.getAdapter().getView(last, null, grid).findViewById(R.id.team_item_img)));

		click(home, R.id.team_view_gv, 0);
		Intent create = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(BuildPaintingActivity.class.getName(), create.getComponent().getClassName());
		assertEquals(1, create.getIntExtra("type", -1));
		assertEquals(NewTeamRemindActivity.class.getName(), started(home, 1));
		// After the invitations screen has been opened, cell 1 no longer shows a count.
		assertNull(cellText(home, R.id.team_view_gv, 1, R.id.new_team_tip));
		assertEquals(UnfollowedTeamActivity.class.getName(), started(home, 2));
		click(home, R.id.team_view_gv, 3);
		AppHost.next(home, YoMarketTeamActivity.class);
		click(home, R.id.team_view_gv, last);
		PaintInfosActivity team = AppHost.next(home, PaintInfosActivity.class);
		assertEquals("骑行队", ((TextView) team.findViewById(R.id.tvGroupName)).getText().toString());
	}

	@Test
	public void teamTabWithoutProgramsKeepsAFullBatchOfChangedTeams() throws Exception {
		String pwd = signIn("13907000911");
		room("单车队", 1);
		// a server with no market programs for this user
		List<Object> programs = ReflectionHelpers.getField(AppHost.SERVER, "programs");
		List<Object> kept = new ArrayList<>(programs);
		synchronized (AppHost.SERVER) {
			programs.clear();
		}
		try {
			HomeActivity home = AppHost.logIn("13907000911", pwd);
			// With no programs, the user's only team moves up to cell 3.
			assertEquals("单车队", cellText(home, R.id.team_view_gv, 3, R.id.team_item_name));
			// 49 teams made on another phone and the team opened (read): one full batch of 50 changed teams
			for (int i = 0; i < 49; i++) {
				BuildRoomProtocol p = new BuildRoomProtocol();
				p.setParams("队" + i, "", null, null, 1);
				assertEquals(34, RoomJobsTest.call(p));
			}
			// Opening the team and settling makes the tab reload its changed teams.
			click(home, R.id.team_view_gv, 3);
			AppHost.settle();
			// Three fixed cells plus 50 teams gives 53.
			assertEquals(3 + 50, ((AdapterView<?>) home.findViewById(R.id.team_view_gv)).getAdapter().getCount());
		} finally {
			synchronized (AppHost.SERVER) {
				programs.addAll(kept);
			}
		}
	}

	@Test
	public void teamImagesArriveWhenTheMarketAnswersFirst() throws Exception {
		String pwd = signIn("13907000913");
		HomeActivity home = AppHost.logIn("13907000913", pwd);
		// A second tab object on the same activity, whose requests are driven by hand below.
		HomeTabTeamView tab = new HomeTabTeamView(home);
		AppHost.settle();
		room("滑板队", 1);
		home.sendBroadcast(new Intent(HomeActivity.ACTION_REFRESH).putExtra(HomeActivity.REFRESH_TEAM_TAB, true));
		AppHost.settle();
		// the market's reply is handled while the reply of the team's image is still on its way
		tab.requestMarketPrograms();
		answered();
		tab.requestFromDB();
		answered();
		AppHost.settle();
		AdapterView<?> grid = (AdapterView<?>) tab.getView().findViewById(R.id.team_view_gv);
		int last = grid.getAdapter().getCount() - 1;
		assertTrue(pictureShown(() -> grid.getAdapter().getView(last, null, grid).findViewById(R.id.team_item_img)));
	}

	/** Lets the app's requests answer, their replies not yet handled on the main thread. */
	private static void answered() throws InterruptedException {
		// Polls every 50 ms until the AsyncTask pool has nothing running and every task it was
		// given has finished; the main looper is not run here.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		do {
			Thread.sleep(50);
		} while (pool.getActiveCount() > 0 || pool.getTaskCount() > pool.getCompletedTaskCount());
	}

	@Test
	public void joinTeamFromInvitations() throws Exception {
		String pwd = signIn("13907000903");
		int me = UserInfo.getInstance().getUserId();
		signIn("13907000904");
		add(room("新车队", 1).getRoomId(), me, 1);
		HomeActivity home = AppHost.logIn("13907000903", pwd);
		click(home, R.id.team_view_gv, 1);
		ActivityController<NewTeamRemindActivity> c;
		// the server answers slowly: the screen comes back before its pictures have answered
		synchronized (AppHost.SERVER) {
			c = Robolectric.buildActivity(NewTeamRemindActivity.class, Shadows.shadowOf(home).getNextStartedActivity()).setup();
			c.pause().resume();
		}
		NewTeamRemindActivity remind = c.get();
		ListView list = (ListView) remind.findViewById(R.id.new_team_remind_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新车队", ((TextView) row.findViewById(R.id.new_team_remind_name)).getText().toString());
		row.findViewById(R.id.new_team_remind_follow_btn).performClick();
		AppHost.settle();
		// A fresh row view is fetched, since the one clicked before does not show the new state;
		// the button now reads followed and is disabled.
		Button follow = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.new_team_remind_follow_btn);
		assertEquals("已关注", follow.getText().toString());
		assertFalse(follow.isEnabled());

		list.performItemClick(row, 0, 0);
		AppHost.next(remind, PaintInfosActivity.class);
		// Closing the invitations screen and settling puts the joined team in the home grid's last
		// cell.
		c.pause().stop().destroy();
		AppHost.settle();
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.team_view_gv);
		assertEquals("新车队", cellText(home, R.id.team_view_gv, grid.getAdapter().getCount() - 1, R.id.team_item_name));
	}

	@Test
	public void followAndUnfollowATeamFoundAmongUnfollowed() throws Exception {
		signIn("13907000905");
		RoomRspDto r = room("山地队", 1);
		String pwd = signIn("13907000906");
		HomeActivity home = AppHost.logIn("13907000906", pwd);
		click(home, R.id.team_view_gv, 2);
		UnfollowedTeamActivity unfollowed = AppHost.next(home, UnfollowedTeamActivity.class);
		AdapterView<?> grid = (AdapterView<?>) unfollowed.findViewById(R.id.unfollowed_team_gv);
		int pos = 0;
		// Looks for the room made by the other user, as the grid may also hold rooms from earlier
		// tests.
		while (!r.getRoomId().equals(((RoomRspDto) grid.getAdapter().getItem(pos)).getRoomId())) {
			pos++;
		}
		// a team made in the app has a background and no avatar: its row shows the background
		int at = pos;
		assertTrue(pictureShown(() -> grid.getAdapter().getView(at, null, grid).findViewById(R.id.unfollowed_team_lv_item_img)));
		click(unfollowed, R.id.unfollowed_team_gv, pos);
		PaintInfosActivity team = AppHost.next(unfollowed, PaintInfosActivity.class);
		// A user who has not followed the team does not see the img_rewrite view.
		assertEquals(View.GONE, team.findViewById(R.id.img_rewrite).getVisibility());
		team.findViewById(R.id.ll_group).performClick();
		RoomSettingActivity settings = AppHost.next(team, RoomSettingActivity.class);
		Button quit = (Button) settings.findViewById(R.id.room_setting_quit_btn);
		// One button both follows and unfollows: its text flips between 关注 and 取消关注, and after
		// following, the settings grid holds 3 entries.
		assertEquals("关注", quit.getText().toString());
		quit.performClick();
		AppHost.settle();
		assertEquals("取消关注", quit.getText().toString());
		assertEquals(3, ((AdapterView<?>) settings.findViewById(R.id.room_setting_gv)).getAdapter().getCount());
		quit.performClick();
		AppHost.settle();
		assertEquals("关注", quit.getText().toString());
	}

	@Test
	public void unfollowedTeamsFollowedElsewhereLeaveTheGrid() throws Exception {
		signIn("13907000931");
		room("湖畔队", 1);
		String pwd = signIn("13907000932");
		HomeActivity home = AppHost.logIn("13907000932", pwd);
		click(home, R.id.team_view_gv, 2);
		ActivityController<UnfollowedTeamActivity> c = Robolectric.buildActivity(UnfollowedTeamActivity.class,
				Shadows.shadowOf(home).getNextStartedActivity()).setup();
		AppHost.settle();
		Adapter teams = ((AdapterView<?>) c.get().findViewById(R.id.unfollowed_team_gv)).getAdapter();
		assertTrue(teams.getCount() > 0);
		// every team followed on another screen, stored as the room settings' follow stores it
		RoomUsersDao dao = new RoomUsersDao(c.get());
		for (int i = 0; i < teams.getCount(); i++) {
			RoomUserRspDto followed = new RoomUserRspDto();
			followed.setUserId(UserInfo.getInstance().getUserId());
			followed.setRoomId(((RoomRspDto) teams.getItem(i)).getRoomId());
			followed.setStatus(0);
			dao.addARoomUser(followed);
		}
		c.pause().resume();
		// The same adapter object now reports 0, so resuming filtered its list in place.
		assertEquals(0, teams.getCount());
	}

	@Test
	public void marketProgramPageSharedToWeChat() throws Exception {
		String pwd = signIn("13907000907");
		HomeActivity home = AppHost.logIn("13907000907", pwd);
		click(home, R.id.team_view_gv, 3);
		YoMarketTeamActivity page = AppHost.next(home, YoMarketTeamActivity.class);
		MarketProgramDto program = (MarketProgramDto) page.getIntent().getSerializableExtra("marketTeam");
		assertEquals("涂鸦课堂", ((TextView) page.findViewById(R.id.market_team_title)).getText().toString());
		// The page loads the program's content URL with the current user id added as a query
		// parameter.
		assertEquals(program.getContentUrl() + "?userId=" + UserInfo.getInstance().getUserId(),
				Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.webView_market_team)).getLastLoadedUrl());

		// The two share buttons in order, paired with the chat-session and timeline scenes
		// expected in the request.
		int[] buttons = { R.id.share_weixin_team, R.id.share_friend_weixin_team };
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int i = 0; i < 2; i++) {
			// Each turn reopens the share dialog, because the latest alert dialog is the one
			// searched for the button.
			page.findViewById(R.id.market_team_share).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(buttons[i]).performClick();
			AppHost.settle();
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
			assertEquals(scenes[i], req.scene);
			assertEquals(program.getShareUrl(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertTrue(req.message.thumbData.length > 0);
			assertTrue((req.message.title + req.message.description).contains("和我一起在Yo里画画吧"));
		}

		// a program whose description has no image part is shared with the app's icon
		JsonObject json = new Gson().toJsonTree(program).getAsJsonObject();
		json.addProperty("description", "和我一起在Yo里画画吧");
		YoMarketTeamActivity plain = Robolectric.buildActivity(YoMarketTeamActivity.class,
				new Intent(page.getIntent()).putExtra("marketTeam", new Gson().fromJson(json, MarketProgramDto.class))).setup().get();
		// The earlier request is kept so the check below proves a new request was sent, not the
		// one from the loop.
		Object before = WXAPIFactory.lastRequest();
		plain.findViewById(R.id.market_team_share).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.share_weixin_team).performClick();
		AppHost.settle();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
		assertTrue(req != before && req.message.thumbData.length > 0);
	}
}
