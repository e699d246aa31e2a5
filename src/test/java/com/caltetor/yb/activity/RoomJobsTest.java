/*
 * Exercises private rooms on Robolectric against AppHost.SERVER. Static helpers drive the app's
 * protocol classes directly to build server state: sign in, upload, build a room, post a drawing
 * and add members. Each test then logs in through the UI and checks the Yo tab, room page, room
 * settings, friend picker or rename screen. signIn copies the login's user id and token into the
 * shared UserInfo singleton. Tests therefore sign in the acting user last, right before the helper
 * calls made in that user's name. call makes an asynchronous protocol request blocking by settling
 * until its handler gets a message.
 */
package com.caltetor.yb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetor.yb.AppHost;
import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.bean.rsp.UserInfoRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.database.RoomsDao;
import com.caltetor.yb.protocol.AddContactsProtocol;
import com.caltetor.yb.protocol.AddUsersInRoomProtocol;
import com.caltetor.yb.protocol.BaseProtocol;
import com.caltetor.yb.protocol.BuildRoomProtocol;
import com.caltetor.yb.protocol.GetSysmegsProtocol;
import com.caltetor.yb.protocol.LoginProtocol;
import com.caltetor.yb.protocol.SendMsgProtocol;
import com.caltetor.yb.protocol.UploadFileProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.view.AZSlideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Supplier;

/** Private rooms (J8, J16, J17, J21, J22, J23), from the launcher against the server's replacement. */
@RunWith(RobolectricTestRunner.class)
public class RoomJobsTest {
	/**
	 * PNG bytes decoded once from Base64 with flags 0, uploaded as room backgrounds and drawing
	 * previews.
	 */
	static final byte[] PNG = android.util.Base64.decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==", 0);

	/** Sends one request of the app's protocols and returns the code it answered with. */
	public static int call(BaseProtocol p) {
		// -1 means no answer yet. The one-element array lets the anonymous handler write the value
		// the loop reads.
		final int[] what = { -1 };
		p.request(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		});
		// Waits at most 30 seconds of wall time. If no message arrives, -1 is returned and the
		// caller's assertEquals on the code fails.
		long end = System.currentTimeMillis() + 30000;
		do {
			AppHost.settle();
		} while (what[0] == -1 && System.currentTimeMillis() < end);
		return what[0];
	}

	/** Registers a number and logs it in through the protocols, as the login screen does; returns the password. */
	public static String signIn(String mobile) {
		// The password comes from AppHost.register. The login result's id and token are stored in
		// UserInfo, as the login screen stores them, for the helper calls that follow.
		String pwd = AppHost.register(mobile);
		LoginProtocol login = new LoginProtocol();
		login.setParams(mobile, pwd);
		call(login);
		UserInfo.getInstance().setUserId(login.getResult().getUserId());
		UserInfo.getInstance().setToken(login.getResult().getToken());
		return pwd;
	}

	static Long upload(byte[] data, String type, String mediaType) throws IOException {
		// Writes the bytes to a temp file and uploads it with the File form of setParams, passing
		// type and mediaType through unchanged.
		File f = File.createTempFile("upload", ".bin");
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		UploadFileProtocol p = new UploadFileProtocol();
		p.setParams(f, type, mediaType);
		// Fails the test unless the request answered 144; only then is the server's file id read
		// from the result.
		assertEquals(144, call(p));
		return p.getResult().getFileId();
	}

	public static RoomRspDto room(String name, int type) throws IOException {
		BuildRoomProtocol p = new BuildRoomProtocol();
		// Each room gets a freshly uploaded PNG as its background; its name and type are passed
		// through.
		p.setParams(name, "", null, upload(PNG, "bg", "image/png"), type);
		assertEquals(34, call(p));
		return p.getResult();
	}

	/** A drawing (its strokes file and its preview) sent into the room as the drawing screen sends it; returns the strokes file id. */
	static Long draw(Long roomId) throws IOException {
		// The strokes file is a small JSON document uploaded as application/json. A second upload
		// of PNG supplies the preview.
		Long file = upload("{\"bg\":0,\"ss\":[]}".getBytes(StandardCharsets.UTF_8), "drawing message", "application/json");
		SendMsgProtocol p = new SendMsgProtocol();
		// Sends the strokes file id and the preview id into the room and expects answer code 40.
		p.setParams(roomId, 1, file, upload(PNG, "preview", "image/png"));
		assertEquals(40, call(p));
		return file;
	}

	public static void add(Long roomId, int userId, int status) {
		AddUsersInRoomProtocol p = new AddUsersInRoomProtocol();
		// Wraps the one user id in an array; status is passed through unchanged.
		p.setParams(roomId, new int[] { userId }, status);
		assertEquals(37, call(p));
	}

	public static void click(Activity a, int gridId, int position) {
		AdapterView<?> g = (AdapterView<?>) a.findViewById(gridId);
		// Builds a fresh cell from the adapter and clicks it with position as both position and
		// id, so the grid's item-click listener runs as on a tap.
		g.performItemClick(g.getAdapter().getView(position, null, g), position, position);
	}

	public static String cellText(Activity a, int gridId, int position, int textId) {
		AdapterView<?> g = (AdapterView<?>) a.findViewById(gridId);
		View v = g.getAdapter().getView(position, null, g).findViewById(textId);
		// Returns null when the text view is not visible, so a hidden badge reads as null rather
		// than as its stale text.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : null;
	}

	/** Whether the image view shows a picture loaded from the server (the image loader answers on its own threads). */
	static boolean pictureShown(Supplier<View> image) throws InterruptedException {
		// Polls up to 100 times 50 ms apart, about five seconds. The view is fetched anew each
		// round because grid cells are rebuilt by getView.
		for (int i = 0; i < 100 && !(((ImageView) image.get()).getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50);
			AppHost.settle();
		}
		return ((ImageView) image.get()).getDrawable() instanceof BitmapDrawable;
	}

	/** Logs in and opens the first private room of the Yo tab. */
	static PaintInfosActivity openRoom(String mobile, String pwd) throws Exception {
		// Position 2 is the first room cell; 0 opens room creation and 1 the system messages, as
		// yoTabListsRoomsWithBadgesAndOpensThem checks.
		HomeActivity home = AppHost.logIn(mobile, pwd);
		click(home, R.id.yo_view_gv, 2);
		return AppHost.next(home, PaintInfosActivity.class);
	}

	@Test
	public void yoTabListsRoomsWithBadgesAndOpensThem() throws Exception {
		String pwd = signIn("13907000801");
		int me = UserInfo.getInstance().getUserId();
		// Fetches the first user's system messages through the protocol and counts those with
		// status 1. The badge on cell 1 must show this count.
		GetSysmegsProtocol sys = new GetSysmegsProtocol();
		sys.setParams(me, 1);
		call(sys);
		long unread = sys.getResult().getSysMsgs().stream().filter(m -> m.getStatus() == 1).count();
		assertTrue(unread > 0);
		// The second user owns the room and adds the first user with status 0, then posts one
		// drawing.
		signIn("13907000802");
		RoomRspDto r = room("周末画画", 0);
		add(r.getRoomId(), me, 0);
		draw(r.getRoomId());

		HomeActivity home = AppHost.logIn("13907000801", pwd);
		// Three cells: create, system messages and the one room.
		assertEquals(3, ((AdapterView<?>) home.findViewById(R.id.yo_view_gv)).getAdapter().getCount());
		assertEquals(String.valueOf(unread), cellText(home, R.id.yo_view_gv, 1, R.id.new_sysmegs_tip));
		assertEquals("周末画画", cellText(home, R.id.yo_view_gv, 2, R.id.yo_item_name));
		// The one drawing posted into the room shows as badge 1 on its cell.
		assertEquals("1", cellText(home, R.id.yo_view_gv, 2, R.id.yo_item_tip));
		AdapterView<?> grid = (AdapterView<?>) home.findViewById(R.id.yo_view_gv);
		// The supplier rebuilds the grid cell on every call, so each poll sees the current
		// picture.
		assertTrue(pictureShown(() -> grid.getAdapter().getView(2, null, grid).findViewById(R.id.yo_item_img)));
		assertEquals(1, new RoomsDao(home).getPrivateRooms().size());

		click(home, R.id.yo_view_gv, 0);
		Intent create = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(BuildPaintingActivity.class.getName(), create.getComponent().getClassName());
		// Cell 0 starts BuildPaintingActivity with type 0.
		assertEquals(0, create.getIntExtra("type", -1));
		click(home, R.id.yo_view_gv, 1);
		assertEquals(SystemsMegsActivity.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		click(home, R.id.yo_view_gv, 2);
		PaintInfosActivity room = AppHost.next(home, PaintInfosActivity.class);
		assertEquals("周末画画", ((TextView) room.findViewById(R.id.tvGroupName)).getText().toString());
		// Once the room has been opened, its badge is hidden, so cellText returns null.
		assertNull(cellText(home, R.id.yo_view_gv, 2, R.id.yo_item_tip));
	}

	@Test
	public void createRoomWithAFriendAndAssetBackground() throws Exception {
		// The first signIn only makes the friend's account. The second makes the acting user, who
		// then adds the friend by mobile.
		signIn("13907000810");
		String pwd = signIn("13907000803");
		AddContactsProtocol contact = new AddContactsProtocol();
		contact.setParams(UserInfo.getInstance().getUserId(), "13907000810", "mobile");
		assertEquals(19, call(contact));
		HomeActivity home = AppHost.logIn("13907000803", pwd);
		click(home, R.id.yo_view_gv, 0);
		BuildPaintingActivity build = AppHost.next(home, BuildPaintingActivity.class);
		ListView bgs = (ListView) build.findViewById(R.id.build_painting_choose_bg_lv);
		assertTrue(bgs.getAdapter().getCount() > 1);
		((EditText) build.findViewById(R.id.build_painting_name)).setText("海边");
		build.findViewById(R.id.build_painting_begin_btn).performClick();
		// Starting without a chosen background is refused with the 请选择背景 toast.
		assertEquals("请选择背景", ShadowToast.getTextOfLatestToast());

		// Row 1 is clicked twice with a settle after each; afterwards its checkbox must be visible
		// and checked.
		click(build, R.id.build_painting_choose_bg_lv, 1);
		AppHost.settle();
		click(build, R.id.build_painting_choose_bg_lv, 1);
		AppHost.settle();
		CheckBox picked = (CheckBox) bgs.getChildAt(1).findViewById(R.id.build_painting_item_checkbox);
		assertTrue(picked.getVisibility() == View.VISIBLE && picked.isChecked());
		build.findViewById(R.id.build_painting_choose_friends).performClick();
		Intent choose = Shadows.shadowOf(build).getNextStartedActivityForResult().intent;
		// The picker is built from the asked intent rather than through AppHost.next, so its
		// result can be passed back by hand with receiveResult.
		AddUsersInRoomActivity pick = org.robolectric.Robolectric.buildActivity(AddUsersInRoomActivity.class, choose).setup().get();
		click(pick, R.id.auira_gv, 0);
		pick.findViewById(R.id.auira_next).performClick();
		Shadows.shadowOf(build).receiveResult(choose, Activity.RESULT_OK, Shadows.shadowOf(pick).getResultIntent());
		build.findViewById(R.id.build_painting_begin_btn).performClick();
		AppHost.settle();
		PaintInfosActivity room = AppHost.next(build, PaintInfosActivity.class);
		assertEquals("海边", ((TextView) room.findViewById(R.id.tvGroupName)).getText().toString());
		// The home grid below also lists the new room, at position 2.
		assertEquals("海边", cellText(home, R.id.yo_view_gv, 2, R.id.yo_item_name));
		// the picked friend is a member: the room's settings list the add cell, the friend and me
		room.findViewById(R.id.ll_group).performClick();
		RoomSettingActivity settings = AppHost.next(room, RoomSettingActivity.class);
		assertEquals(3, ((AdapterView<?>) settings.findViewById(R.id.room_setting_gv)).getAdapter().getCount());
	}

	@Test
	public void roomPageShowsDrawingsPraisesAndOpensReplayRedrawSettings() throws Exception {
		String pwd = signIn("13907000804");
		// The acting user owns one room holding one drawing, so the room page shows that drawing's
		// preview.
		RoomRspDto r = room("画廊", 0);
		Long drawing = draw(r.getRoomId());
		PaintInfosActivity room = openRoom("13907000804", pwd);
		assertTrue(pictureShown(() -> room.findViewById(R.id.ivPicture)));
		TextView praises = (TextView) room.findViewById(R.id.paint_info_item_praise_num_tv);
		// The praise count starts at 0, and one click plus settle makes it 1.
		assertEquals("0", praises.getText().toString());
		room.findViewById(R.id.paint_info_item_praise_btn).performClick();
		AppHost.settle();
		assertEquals("1", praises.getText().toString());

		room.findViewById(R.id.img_play).performClick();
		Intent replay = Shadows.shadowOf(room).getNextStartedActivity();
		assertEquals(DrawPictureActivity.class.getName(), replay.getComponent().getClassName());
		// Replay gets the strokes file id returned by draw as a string extra, and redraw gets the
		// room id as a string extra.
		assertEquals(String.valueOf(drawing), replay.getStringExtra("file_id"));
		room.findViewById(R.id.img_rewrite).performClick();
		Intent redraw = Shadows.shadowOf(room).getNextStartedActivity();
		assertEquals(ReDrawPictureActivity.class.getName(), redraw.getComponent().getClassName());
		assertEquals(String.valueOf(r.getRoomId()), redraw.getStringExtra("p_roomid"));
		room.findViewById(R.id.ll_group).performClick();
		// Only checks that the settings screen opens from the room page.
		AppHost.next(room, RoomSettingActivity.class);
	}

	@Test
	public void roomSettingsListMembersAndQuitRoom() throws Exception {
		signIn("13907000805");
		int friend = UserInfo.getInstance().getUserId();
		String pwd = signIn("13907000806");
		// The second user builds the room and adds the first, so the settings grid has 3 cells.
		add(room("同学会", 0).getRoomId(), friend, 0);
		HomeActivity home = AppHost.logIn("13907000806", pwd);
		click(home, R.id.yo_view_gv, 2);
		PaintInfosActivity room = AppHost.next(home, PaintInfosActivity.class);
		room.findViewById(R.id.ll_group).performClick();
		RoomSettingActivity settings = AppHost.next(room, RoomSettingActivity.class);
		assertEquals(3, ((AdapterView<?>) settings.findViewById(R.id.room_setting_gv)).getAdapter().getCount());
		// Cell 2 opens a profile started with the friend's id, and the adapter's item 2 carries
		// the same id.
		click(settings, R.id.room_setting_gv, 2);
		assertEquals(friend, Shadows.shadowOf(settings).getNextStartedActivity().getIntExtra("userId", -1));
		assertEquals(friend, ((UserInfoRspDto) ((AdapterView<?>) settings.findViewById(R.id.room_setting_gv)).getItemAtPosition(2)).getUserId());

		// the first try finds no network: its loading goes, and the next try leaves the room
		String url = Constants.URL_removeUsersFromRoom;
		// Points the remove URL at a local port so the first quit fails to connect. The original
		// URL is restored right after the settle, before the second try.
		Constants.URL_removeUsersFromRoom = "http://127.0.0.1:9/room/{roomId}/remove_user";
		settings.findViewById(R.id.room_setting_quit_btn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewById(R.id.btn_logout_confirm).performClick();
		AppHost.settle();
		Constants.URL_removeUsersFromRoom = url;
		assertEquals(settings.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
		// After the failure the confirm dialog is no longer showing.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		settings.findViewById(R.id.room_setting_quit_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getWindow().getDecorView().findViewById(R.id.btn_logout_confirm).performClick();
		AppHost.settle();
		// A successful quit starts HomeActivity, finishes settings and leaves no private room in
		// RoomsDao.
		Intent back = Shadows.shadowOf(settings).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		assertEquals(0, new RoomsDao(settings).getPrivateRooms().size());
		// the home screen below takes the intent: its Yo tab keeps only the two fixed cells
		home.onNewIntent(back);
		AppHost.settle();
		assertEquals(2, ((AdapterView<?>) home.findViewById(R.id.yo_view_gv)).getAdapter().getCount());
	}

	@Test
	public void inviteContactIntoRoom() throws Exception {
		signIn("13907000807");
		int friend = UserInfo.getInstance().getUserId();
		String pwd = signIn("13907000808");
		AddContactsProtocol contact = new AddContactsProtocol();
		contact.setParams(UserInfo.getInstance().getUserId(), "13907000807", "mobile");
		// The friend is the acting user's only contact when the picker opens, so it sits at
		// position 0.
		assertEquals(19, call(contact));
		// With only the owner as member, the settings grid has 2 cells.
		room("邀请", 0);
		PaintInfosActivity room = openRoom("13907000808", pwd);
		room.findViewById(R.id.ll_group).performClick();
		RoomSettingActivity settings = AppHost.next(room, RoomSettingActivity.class);
		AdapterView<?> members = (AdapterView<?>) settings.findViewById(R.id.room_setting_gv);
		assertEquals(2, members.getAdapter().getCount());
		click(settings, R.id.room_setting_gv, 0);
		AddUsersInRoomActivity pick = AppHost.next(settings, AddUsersInRoomActivity.class);
		click(pick, R.id.auira_gv, 0);
		pick.findViewById(R.id.auira_next).performClick();
		// Confirming the pick settles the add request. The picker finishes, and the settings grid,
		// read through the same adapter view, grows to 3.
		AppHost.settle();
		assertTrue(pick.isFinishing());
		assertEquals(3, members.getAdapter().getCount());
		click(settings, R.id.room_setting_gv, 2);
		assertEquals(friend, Shadows.shadowOf(settings).getNextStartedActivity().getIntExtra("userId", -1));
	}

	@Test
	public void friendPickerShowsItsLettersWhenNotAllFriendsFit() throws Exception {
		// Makes 24 users numbered 13907820010 to 13907820033 and named Ao to Xo: for i = 23, 10 +
		// 23 gives 33 and 'A' + 23 gives 'X'.
		String[] mobiles = new String[24];
		for (int i = 0; i < mobiles.length; i++) {
			mobiles[i] = "139078200" + (10 + i);
			Others.make(mobiles[i], (char) ('A' + i) + "o", false);
		}
		// The acting user is made last and adds all 24 numbers as contacts in one request.
		String pwd = Others.make("13907820001", "Me", false, mobiles);
		room("好多人", 0);
		PaintInfosActivity room = openRoom("13907820001", pwd);
		room.findViewById(R.id.ll_group).performClick();
		RoomSettingActivity settings = AppHost.next(room, RoomSettingActivity.class);
		click(settings, R.id.room_setting_gv, 0);
		AddUsersInRoomActivity pick = AppHost.next(settings, AddUsersInRoomActivity.class);
		AdapterView<?> grid = (AdapterView<?>) pick.findViewById(R.id.auira_gv);
		// Not every friend fits: the last visible position is below 23, and in that case the
		// letter bar is visible.
		assertTrue(grid.getLastVisiblePosition() < mobiles.length - 1);
		assertEquals(View.VISIBLE, ((AZSlideBar) pick.findViewById(R.id.auira_slidebar)).getVisibility());
	}

	@Test
	public void pickedFriendStaysPickedWhenTheFriendListChanges() throws Exception {
		// Others.make logs each new user in, so right after this call UserInfo holds Bo's id.
		Others.make("13907810002", "Bo", false);
		int bo = UserInfo.getInstance().getUserId();
		Others.make("13907810003", "Al", false);
		// The acting user signs in last and has only Bo as a friend when the picker opens.
		String pwd = signIn("13907810001");
		AddContactsProtocol contact = new AddContactsProtocol();
		contact.setParams(UserInfo.getInstance().getUserId(), "13907810002", "mobile");
		assertEquals(19, call(contact));
		room("邀请", 0);
		HomeActivity home = AppHost.logIn("13907810001", pwd);
		click(home, R.id.yo_view_gv, 2);
		PaintInfosActivity room = AppHost.next(home, PaintInfosActivity.class);
		room.findViewById(R.id.ll_group).performClick();
		RoomSettingActivity settings = AppHost.next(room, RoomSettingActivity.class);
		click(settings, R.id.room_setting_gv, 0);
		// Keeps the picker's controller so it can be paused and resumed after the friend list
		// changes.
		ActivityController<AddUsersInRoomActivity> c = Robolectric.buildActivity(AddUsersInRoomActivity.class,
				Shadows.shadowOf(settings).getNextStartedActivity()).setup();
		// Picks position 0, which is Bo while Bo is the only friend.
		click(c.get(), R.id.auira_gv, 0);
		// meanwhile another phone of the same user adds Al, who sorts before Bo, and the friend list is fetched
		contact.setParams(UserInfo.getInstance().getUserId(), "13907810003", "mobile");
		assertEquals(19, call(contact));
		// The same protocol object, given new params, adds Al. The broadcast then asks home to
		// refresh its friend tab, and pause/resume lets the picker redraw with Al sorted before
		// Bo.
		home.sendBroadcast(new Intent(HomeActivity.ACTION_REFRESH).putExtra(HomeActivity.REFRESH_FRIEDN_TAB, true));
		AppHost.settle();
		c.pause().resume();
		c.get().findViewById(R.id.auira_next).performClick();
		AppHost.settle();
		click(settings, R.id.room_setting_gv, 2);
		// The member added is still Bo, not Al, who now holds position 0 in the new list.
		assertEquals(bo, Shadows.shadowOf(settings).getNextStartedActivity().getIntExtra("userId", -1));
	}

	@Test
	public void renameRoom() throws Exception {
		String pwd = signIn("13907000809");
		RoomRspDto r = room("旧名", 0);
		PaintInfosActivity page = openRoom("13907000809", pwd);
		page.findViewById(R.id.tvGroupName).performClick();
		Intent i = Shadows.shadowOf(page).getNextStartedActivityForResult().intent;
		// The rename screen is asked for a result, with the room id as an int extra.
		assertEquals(r.getRoomId().intValue(), i.getIntExtra("roomId", -1));
		ChangeRoomNameActivity rename = org.robolectric.Robolectric.buildActivity(ChangeRoomNameActivity.class, i).setup().get();
		EditText name = (EditText) rename.findViewById(R.id.change_room_name_edit_text);
		// 31 characters, one over the 30 that the toast names.
		name.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
		rename.findViewById(R.id.change_room_name_save).performClick();
		assertEquals("不能超过30个字符", ShadowToast.getTextOfLatestToast());
		name.setText("新名");
		rename.findViewById(R.id.change_room_name_save).performClick();
		AppHost.settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(rename).getResultCode());
		// Passes the rename result back by hand; the room page then shows the new name.
		Shadows.shadowOf(page).receiveResult(i, Activity.RESULT_OK, Shadows.shadowOf(rename).getResultIntent());
		assertEquals("新名", ((TextView) page.findViewById(R.id.tvGroupName)).getText().toString());
	}
}
