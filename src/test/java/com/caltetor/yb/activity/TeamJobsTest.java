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
import com.caltetor.yb.user.UserInfo;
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

/** Teams and market programs (J9, J18, J19, J20), from the launcher against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class TeamJobsTest {

	static String started(HomeActivity home, int position) {
		click(home, R.id.team_view_gv, position);
		return Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void teamTabListsInvitationsProgramsAndFollowedTeams() throws Exception {
		String pwd = signIn("13907000901");
		int me = UserInfo.getInstance().getUserId();
		signIn("13907000902");
		add(room("骑行队", 1).getRoomId(), me, 0);
		add(room("邀请队", 1).getRoomId(), me, 1);

		HomeActivity home = AppHost.logIn("13907000901", pwd);
		Adapter cells = ((AdapterView<?>) home.findViewById(R.id.team_view_gv)).getAdapter();
		int last = cells.getCount() - 1;
		assertEquals("1", cellText(home, R.id.team_view_gv, 1, R.id.new_team_tip));
		assertEquals("涂鸦课堂", cellText(home, R.id.team_view_gv, 3, R.id.team_market_item_name));
		assertTrue(cells.getItem(last - 1) instanceof MarketProgramDto);
		assertEquals("骑行队", cellText(home, R.id.team_view_gv, last, R.id.team_item_name));
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.team_view_gv);
		assertTrue(pictureShown(() -> grid.getAdapter().getView(last, null, grid).findViewById(R.id.team_item_img)));

		click(home, R.id.team_view_gv, 0);
		Intent create = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(BuildPaintingActivity.class.getName(), create.getComponent().getClassName());
		assertEquals(1, create.getIntExtra("type", -1));
		assertEquals(NewTeamRemindActivity.class.getName(), started(home, 1));
		assertNull(cellText(home, R.id.team_view_gv, 1, R.id.new_team_tip));
		assertEquals(UnfollowedTeamActivity.class.getName(), started(home, 2));
		click(home, R.id.team_view_gv, 3);
		AppHost.next(home, YoMarketTeamActivity.class);
		click(home, R.id.team_view_gv, last);
		PaintInfosActivity team = AppHost.next(home, PaintInfosActivity.class);
		assertEquals("骑行队", ((TextView) team.findViewById(R.id.tvGroupName)).getText().toString());
	}

	@Test
	public void joinTeamFromInvitations() throws Exception {
		String pwd = signIn("13907000903");
		int me = UserInfo.getInstance().getUserId();
		signIn("13907000904");
		add(room("新车队", 1).getRoomId(), me, 1);
		HomeActivity home = AppHost.logIn("13907000903", pwd);
		click(home, R.id.team_view_gv, 1);
		ActivityController<NewTeamRemindActivity> c = Robolectric.buildActivity(NewTeamRemindActivity.class,
				Shadows.shadowOf(home).getNextStartedActivity()).setup();
		NewTeamRemindActivity remind = c.get();
		ListView list = (ListView) remind.findViewById(R.id.new_team_remind_listview);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新车队", ((TextView) row.findViewById(R.id.new_team_remind_name)).getText().toString());
		row.findViewById(R.id.new_team_remind_follow_btn).performClick();
		AppHost.settle();
		Button follow = (Button) list.getAdapter().getView(0, null, list).findViewById(R.id.new_team_remind_follow_btn);
		assertEquals("已关注", follow.getText().toString());
		assertFalse(follow.isEnabled());

		list.performItemClick(row, 0, 0);
		AppHost.next(remind, PaintInfosActivity.class);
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
		while (!r.getRoomId().equals(((RoomRspDto) grid.getAdapter().getItem(pos)).getRoomId())) {
			pos++;
		}
		// a team made in the app has a background and no avatar: its row shows the background
		int at = pos;
		assertTrue(pictureShown(() -> grid.getAdapter().getView(at, null, grid).findViewById(R.id.unfollowed_team_lv_item_img)));
		click(unfollowed, R.id.unfollowed_team_gv, pos);
		PaintInfosActivity team = AppHost.next(unfollowed, PaintInfosActivity.class);
		assertEquals(View.GONE, team.findViewById(R.id.img_rewrite).getVisibility());
		team.findViewById(R.id.ll_group).performClick();
		RoomSettingActivity settings = AppHost.next(team, RoomSettingActivity.class);
		Button quit = (Button) settings.findViewById(R.id.room_setting_quit_btn);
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
	public void marketProgramPageSharedToWeChat() throws Exception {
		String pwd = signIn("13907000907");
		HomeActivity home = AppHost.logIn("13907000907", pwd);
		click(home, R.id.team_view_gv, 3);
		YoMarketTeamActivity page = AppHost.next(home, YoMarketTeamActivity.class);
		MarketProgramDto program = (MarketProgramDto) page.getIntent().getSerializableExtra("marketTeam");
		assertEquals("涂鸦课堂", ((TextView) page.findViewById(R.id.market_team_title)).getText().toString());
		assertEquals(program.getContentUrl() + "?userId=" + UserInfo.getInstance().getUserId(),
				Shadows.shadowOf((android.webkit.WebView) page.findViewById(R.id.webView_market_team)).getLastLoadedUrl());

		int[] buttons = { R.id.share_weixin_team, R.id.share_friend_weixin_team };
		int[] scenes = { SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline };
		for (int i = 0; i < 2; i++) {
			page.findViewById(R.id.market_team_share).performClick();
			ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(buttons[i]).performClick();
			AppHost.settle();
			SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastRequest();
			assertEquals(scenes[i], req.scene);
			assertEquals(program.getShareUrl(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
			assertTrue(req.message.thumbData.length > 0);
			assertTrue((req.message.title + req.message.description).contains("和我一起在Yo里画画吧"));
		}
	}
}
