/*
 * Robolectric tests of the friend screens, each starting from the launcher. Every test makes the
 * other accounts with Others.make and then logs in as the acting user with the password that call
 * or AppHost.register returns. The Book provider stands in for the phone's address book; its
 * static rows are set before setupContentProvider. The helpers open and close drive screens that
 * the app starts. row and collect turn a list row's visible texts into a newline-joined string,
 * which the assertions compare.
 */
package com.caltetor.yb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetor.yb.AppHost;
import com.caltetor.yb.R;
import com.caltetor.yb.adapter.ContactBookAdapter;
import com.caltetor.yb.bean.rsp.ContactRspDto;
import com.caltetor.yb.bean.rsp.SearchedUserRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.database.ContactsDao;
import com.caltetor.yb.protocol.ModifyUserInfoProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.view.AZSlideBar;
import com.zxing.qrcode.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** The friend jobs (J7, J10-J15), each from the launcher: other users are made first, then one logs in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendJobsTest {

	@Test
	public void friendTabLoadsFromServerStoresAndJumps() throws Exception {
		// The names are given in the order the stored contacts must come back in.
		String[] names = { "Abe", "Ada", "Ali", "Amy", "Ann", "Bea", "Bob", "Cal", "Cid", "Coe", "Cy", "Deb", "Dee",
				"Don", "Eli", "Eva", "Eve", "Fay", "Fox", "Gus", "张三", "Zoe" };
		String[] mobiles = new String[names.length];
		for (int i = 0; i < names.length; i++) {
			// The suffixes 10 to 31 keep every number the same length.
			mobiles[i] = "139062000" + (10 + i);
			// Only the sixth-index user is made with the flag set; that user's grid avatar is
			// later asserted red.
			Others.make(mobiles[i], names[i], names[i].equals("Bob"));
		}
		// The acting user gets every number above as a contact. The next user lists the acting
		// user, which produces the one suggestion behind the badge.
		String pwd = Others.make("13906200001", "Me", false, mobiles);
		Others.make("13906200002", "Ray", false, "13906200001");
		HomeActivity home = AppHost.logIn("13906200001", pwd);
		home.onWindowFocusChanged(true);
		AppHost.settle();
		// two pages from the server, sorted and stored; the badge counts Ray's suggestion
		List<ContactRspDto> stored = new ContactsDao(home).getAllContacts();
		assertEquals(Arrays.asList(names), stored.stream().map(ContactRspDto::getNickname).collect(Collectors.toList()));
		// The title and badge come first, then the two fixed cells ("新朋友", "添加好友") at positions 0
		// and 1, then the names from position 2.
		assertTrue(AppHost.texts(home).startsWith("好友\n1\n新朋友\n添加好友\nAbe\nAda\n"));
		AdapterView<?> grid = home.findViewById(R.id.friend_view_gv);
		// Names index 6 sits at grid position 6 + 2 = 8, which is also why stored.get(6) is
		// expected in the profile below.
		ImageView bob = grid.getChildAt(8).findViewById(R.id.contact_item_user_img);
		for (int i = 0; i < 100 && !(bob.getDrawable() instanceof BitmapDrawable); i++) {
			AppHost.settle();
		}
		assertEquals(Color.RED, ((BitmapDrawable) bob.getDrawable()).getBitmap().getPixel(20, 20));
		// A-Z: "B" shows the row of Bea, the first B at grid position 7
		AZSlideBar bar = home.findViewById(R.id.friend_view_slidebar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals("[A, B, C, D, E, F, G, Z]", Arrays.toString(bar.letters));
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		// Each letter row is 15 dp rounded to pixels. At density 1 and with 8 letters that gives
		// rows = 120, and y lands in the middle of the second row, "B".
		float rows = bar.letters.length * (int) (15 * home.getResources().getDisplayMetrics().density + 0.5f);
		float y = (bar.getHeight() - rows) / 2 + rows * 1.5f / bar.letters.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		AppHost.settle();
		// Position 4 starts the grid row holding position 7, where the first B name is.
		assertEquals(4, grid.getFirstVisiblePosition());
		// the touched letter is drawn highlighted (black) in the row that the touch read
		Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
		bar.draw(new Canvas(drawn));
		long sum = 0, n = 0;
		for (int i = 0; i < drawn.getWidth() * drawn.getHeight(); i++) {
			int c = drawn.getPixel(i % drawn.getWidth(), i / drawn.getWidth());
			// Drawn pixels with low blue count as the black highlight; their mean row must lie
			// inside the second letter band.
			if (Color.alpha(c) > 0 && Color.blue(c) < 100) {
				sum += i / drawn.getWidth();
				n++;
			}
		}
		float top = (bar.getHeight() - rows) / 2, row = rows / bar.letters.length;
		assertTrue(n > 0 && sum / n >= top + row && sum / n < top + 2 * row);
		// Once the grid has scrolled, child index = position - first visible, 8 - 4.
		grid.performItemClick(grid.getChildAt(8 - 4), 8, 8);
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertEquals(PersonMainActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(stored.get(6).getUserId(), profile.getIntExtra("userId", -1));
		assertTrue(profile.getBooleanExtra("isContact", false));
		// no network: the contact request fails without an ErrorDto
		String url = Constants.URL_getContactsTest;
		// Leaves the four %s slots so the app still formats a URL, but one that gets no answer.
		// The real URL is restored after the refresh.
		Constants.URL_getContactsTest = "http://127.0.0.1:9/%s/%s/%s/%s";
		home.sendBroadcast(new Intent(HomeActivity.ACTION_REFRESH).putExtra(HomeActivity.REFRESH_FRIEDN_TAB, true));
		AppHost.settle();
		Constants.URL_getContactsTest = url;
		assertEquals(home.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void searchByMobileAddsOrInvites() throws Exception {
		String pwd = AppHost.register("13906300001");
		Others.make("13906300002", "Kim", false);
		Others.make("13906300003", "Jo", true);
		// This runs as whoever UserInfo holds after the last make call, so the signature appears
		// on that user's search row.
		ModifyUserInfoProtocol sign = new ModifyUserInfoProtocol();
		sign.setParamsSign("你好");
		RoomJobsTest.call(sign);
		HomeActivity home = AppHost.logIn("13906300001", pwd);
		AdapterView<?> grid = home.findViewById(R.id.friend_view_gv);
		// Position 1 is the fixed add-friend cell.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ActivityController<AddNewFriendsAcitvity> c = open(home, AddNewFriendsAcitvity.class);
		AddNewFriendsAcitvity add = c.get();
		// Empty, non-digit and own-number searches, each paired with the name of the string
		// resource its toast must show.
		String[][] checks = { { "", "toast_input_empty" }, { "12a", "toast_input_illegal" },
				{ "13906300001", "toast_cannot_add_yourself" } };
		for (String[] check : checks) {
			search(add, check[0]);
			int id = add.getResources().getIdentifier(check[1], "string", add.getPackageName());
			assertEquals(add.getString(id), ShadowToast.getTextOfLatestToast());
		}
		search(add, "13906399999");
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("该手机号尚未注册，是否邀请注册Yo会?", shadowOf(invite).getMessage().toString());
		// Accepting the invite must start an SMS to the searched number with the invite text.
		invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppHost.settle();
		Intent sms = shadowOf(add).getNextStartedActivity();
		assertEquals("smsto:13906399999", sms.getDataString());
		assertEquals(add.getString(R.string.invite_sms), sms.getStringExtra("sms_body"));
		// a user with a signature and an avatar, then one with neither in the same row
		search(add, "13906300003");
		assertEquals("Jo\n你好\n添加\n", row(add, R.id.anfa_listview, 0));
		ImageView jo = rowView(add, R.id.anfa_listview, 0).findViewById(R.id.afli_friend_img);
		for (int i = 0; i < 100 && !(jo.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50); // Volley hands loaded images on in batches, 100 ms apart
			// Advancing the looper clock by 100 ms lets Volley's batched image delivery run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(jo.getDrawable() instanceof BitmapDrawable);
		search(add, "13906300002");
		assertEquals("Kim\n添加\n", row(add, R.id.anfa_listview, 0));
		// The second user has no avatar, and the reused row must not keep the earlier one's image.
		assertFalse(((ImageView) rowView(add, R.id.anfa_listview, 0).findViewById(R.id.afli_friend_img)).getDrawable() instanceof BitmapDrawable);
		rowView(add, R.id.anfa_listview, 0).findViewById(R.id.afli_add_btn).performClick();
		AppHost.settle();
		assertEquals(add.getString(R.string.toast_add_contact_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Kim\n已添加\n", row(add, R.id.anfa_listview, 0));
		// Kim is the only stored contact.
		ContactRspDto kim = new ContactsDao(add).getAllContacts().get(0);
		AdapterView<?> list = add.findViewById(R.id.anfa_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent profile = shadowOf(add).getNextStartedActivity();
		assertEquals(kim.getUserId(), profile.getIntExtra("userId", -1));
		assertTrue(profile.getBooleanExtra("isContact", false));
		add.onBackPressed();
		// The first back clears the results and shows the grid of options again; the second back
		// finishes the screen.
		assertEquals(View.VISIBLE, add.findViewById(R.id.anfa_gridlayout).getVisibility());
		add.onBackPressed();
		close(c);
		// close lets the home screen resume, and the added contact then shows after the fixed
		// cell.
		assertTrue(AppHost.texts(home).contains("添加好友\nKim\n"));
	}

	@Test
	public void scanOfFriendsQrCodeOpensProfile() throws Exception {
		String pwd = AppHost.register("13906350001");
		Others.make("13906350002", "Lee", false);
		// UserInfo holds the user just made, so this is that user's id.
		int lee = UserInfo.getInstance().getUserId();
		// Lee's own code, as his settings show it
		Activity mine = Robolectric.buildActivity(QRcodeActivity.class, new Intent().putExtra("qrstring",
				String.format(RuntimeEnvironment.getApplication().getString(R.string.user_qrcode_format), lee))).setup().get();
		Bitmap code = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.user_qrcode)).getDrawable()).getBitmap();
		HomeActivity home = AppHost.logIn("13906350001", pwd);
		AdapterView<?> grid = home.findViewById(R.id.friend_view_gv);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		AddNewFriendsAcitvity add = AppHost.next(home, AddNewFriendsAcitvity.class);
		add.findViewById(R.id.anfa_qr_code).performClick();
		// peek leaves the request intent in place for AppHost.next and keeps it for receiveResult
		// below.
		Intent request = shadowOf(add).peekNextStartedActivityForResult().intent;
		CaptureActivity scanner = AppHost.next(add, CaptureActivity.class);
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		Camera.Parameters p = camera.getParameters();
		// The preview size must match the frame built by frame().
		p.setPreviewSize(640, 480);
		camera.setParameters(p);
		shadowOf(camera).invokePreviewCallback(frame(code, 640, 480));
		assertTrue(scanner.isFinishing());
		// The scanner's result is handed back to the search screen as Android would deliver it.
		shadowOf(add).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
		PersonMainActivity profile = AppHost.next(add, PersonMainActivity.class);
		assertEquals("Lee", ((TextView) profile.findViewById(R.id.person_main_nickname)).getText().toString());
	}

	@Test
	public void addressBookMatchesAddsAndInvites() throws Exception {
		// The numbers are written with spaces and dashes. The last row is the acting user's own
		// number, and one number has no account.
		Book.rows = new String[][] { { "Kim", "139 0640 0002" }, { "Lou", "139-0640-0003" }, { "Zed", "13906499999" },
				{ "Me", "13906400001" } };
		Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
		Others.make("13906400002", "Kim", false);
		Others.make("13906400003", "Lou", false);
		// The acting user already has the third number as a contact, which is why that row reads
		// "已添加" first.
		String pwd = Others.make("13906400001", "Me", false, "13906400003");
		HomeActivity home = AppHost.logIn("13906400001", pwd);
		AdapterView<?> grid = home.findViewById(R.id.friend_view_gv);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		AddNewFriendsAcitvity add = AppHost.next(home, AddNewFriendsAcitvity.class);
		add.findViewById(R.id.anfa_contact_book).performClick();
		ContactBookActivity book = AppHost.next(add, ContactBookActivity.class);
		assertEquals(View.GONE, book.findViewById(R.id.contact_book_bottom).getVisibility());
		int list = R.id.contact_book_listview;
		// The first three rows must be: the existing contact, the addable match, then the number
		// with no account offering an invite.
		assertEquals("Lou\n已添加\nKim\n添加\nZed\n邀请\n", row(book, list, 0) + row(book, list, 1) + row(book, list, 2));
		rowView(book, list, 1).findViewById(R.id.afli_add_btn).performClick();
		AppHost.settle();
		assertEquals(book.getString(R.string.toast_add_contact_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Kim\n已添加\n", row(book, list, 1));
		rowView(book, list, 2).findViewById(R.id.afli_add_btn).performClick();
		assertEquals("smsto:13906499999", shadowOf(book).getNextStartedActivity().getDataString());
		AdapterView<?> rows = book.findViewById(list);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertEquals("Kim", AppHost.next(book, PersonMainActivity.class).<TextView>findViewById(R.id.person_main_nickname)
				.getText().toString());
		// the plain list of the phone's contacts
		Activity all = Robolectric.buildActivity(ContactActivity.class).setup().get();
		AppHost.settle();
		assertEquals("手机通讯录\nKim\n139 0640 0002\nLou\n139-0640-0003\nZed\n13906499999\nMe\n13906400001\n", AppHost.texts(all));
	}

	@Test
	public void suggestionsAreAddable() throws Exception {
		Book.rows = new String[][] { { "Sue", "13906500003" } };
		Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
		String pwd = AppHost.register("13906500001");
		Others.make("13906500002", "Ray", false, "13906500001");
		Others.make("13906500003", "Sue", false);
		HomeActivity home = AppHost.logIn("13906500001", pwd);
		AdapterView<?> grid = home.findViewById(R.id.friend_view_gv);
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// the suggestions find no network: the address book's match still shows, and coming back brings both
		String url = Constants.URL_recommendContacts;
		// Only the opening request misses the server; resume asks again with the real URL.
		Constants.URL_recommendContacts = "http://127.0.0.1:9/recommend_contacts";
		ActivityController<NewFriendsRemindActivity> c = open(home, NewFriendsRemindActivity.class);
		Constants.URL_recommendContacts = url;
		NewFriendsRemindActivity news = c.get();
		int list = R.id.nfra_listview;
		assertEquals("Sue\n来自手机通讯录\n添加\n", row(news, list, 0));
		c.pause().resume();
		AppHost.settle();
		assertEquals("Ray\n添加\nSue\n来自手机通讯录\n添加\n", row(news, list, 0) + row(news, list, 1));
		rowView(news, list, 0).findViewById(R.id.afli_add_btn).performClick();
		AppHost.settle();
		assertEquals(news.getString(R.string.toast_add_contact_success), ShadowToast.getTextOfLatestToast());
		assertEquals("Ray\n已添加\n", row(news, list, 0));
		AdapterView<?> rows = news.findViewById(list);
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Intent profile = shadowOf(news).getNextStartedActivity();
		// The suggested user is now a contact, but the address-book match is not, so its profile
		// opens with isContact false.
		assertFalse(profile.getBooleanExtra("isContact", true));
		news.findViewById(R.id.nfra_back).performClick();
		close(c);
		assertTrue(AppHost.texts(home).contains("添加好友\nRay\n"));
	}

	@Test
	public void profileAddsFriendThenStartsDrawingAndShowsAvatar() throws Exception {
		// A mounted external storage is needed for the disk cache that the second viewing reads.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String pwd = AppHost.register("13906600001");
		Others.make("13906600002", "Noa", true);
		int noa = UserInfo.getInstance().getUserId();
		HomeActivity home = AppHost.logIn("13906600001", pwd);
		AdapterView<?> grid = home.findViewById(R.id.friend_view_gv);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		AddNewFriendsAcitvity add = AppHost.next(home, AddNewFriendsAcitvity.class);
		search(add, "13906600002");
		AdapterView<?> list = add.findViewById(R.id.anfa_listview);
		list.performItemClick(list.getChildAt(0), 0, 0);
		PersonMainActivity person = AppHost.next(add, PersonMainActivity.class);
		TextView button = person.findViewById(R.id.launch_painting);
		assertEquals(person.getString(R.string.add_friend), button.getText().toString());
		button.performClick();
		AppHost.settle();
		assertEquals(person.getString(R.string.toast_add_contact_success), ShadowToast.getTextOfLatestToast());
		// After adding, the same button starts a drawing instead.
		assertEquals(person.getString(R.string.add_painting), button.getText().toString());
		assertEquals(noa, new ContactsDao(person).getAllContacts().get(0).getUserId());
		assertTrue(AppHost.texts(home).contains("添加好友\nNoa\n"));
		button.performClick();
		Intent draw = shadowOf(person).getNextStartedActivity();
		assertEquals(BuildPaintingActivity.class.getName(), draw.getComponent().getClassName());
		assertEquals(noa, draw.getIntExtra("user_id", -1));
		assertEquals(0, draw.getIntExtra("type", -1));
		person.findViewById(R.id.person_main_img_net).performClick();
		ImageShowerActivity shower = AppHost.next(person, ImageShowerActivity.class);
		ImageView full = shower.findViewById(R.id.trans_imageview);
		assertEquals(Color.RED, ((BitmapDrawable) full.getDrawable()).getBitmap().getPixel(10, 10));
		// Any touch down closes the image viewer.
		shower.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(shower.isFinishing());
		// the second time, the picture comes from the disk cache
		person.findViewById(R.id.person_main_img_net).performClick();
		full = AppHost.next(person, ImageShowerActivity.class).findViewById(R.id.trans_imageview);
		assertEquals(Color.RED, ((BitmapDrawable) full.getDrawable()).getBitmap().getPixel(10, 10));
	}

	@Test
	public void numberedNamesSortInEveryFriendList() throws Exception {
		// in the book's order: names that first differ at a digit, or one the start of another;
		// then numbers with no account, enough to scroll
		Book.rows = new String[][] { { "Ann2", "13906810002" }, { "Ann1", "13906810003" }, { "Ann", "13906810004" },
				{ "Kai", "13906819991" }, { "Lin", "13906819992" }, { "Max", "13906819993" }, { "Ned", "13906819994" },
				{ "Oli", "13906819995" }, { "Pam", "13906819996" }, { "Rex", "13906819997" } };
		// The first three rows get accounts; the remaining seven have none and make the list long
		// enough to scroll.
		Robolectric.setupContentProvider(Book.class, ContactsContract.AUTHORITY);
		String pwd = AppHost.register("13906810001");
		for (int i = 0; i < 3; i++) {
			Others.make(Book.rows[i][1], Book.rows[i][0], false);
		}
		ModifyUserInfoProtocol sign = new ModifyUserInfoProtocol();
		sign.setParamsSign("你好");
		// This sets the signature of the last user made, "Ann", shown only on her row.
		RoomJobsTest.call(sign);
		HomeActivity home = AppHost.logIn("13906810001", pwd);
		AdapterView<?> grid = home.findViewById(R.id.friend_view_gv);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		AddNewFriendsAcitvity add = AppHost.next(home, AddNewFriendsAcitvity.class);
		add.findViewById(R.id.anfa_contact_book).performClick();
		ContactBookActivity book = AppHost.next(add, ContactBookActivity.class);
		int list = R.id.contact_book_listview;
		assertEquals("Ann\n你好\n添加\nAnn1\n添加\nAnn2\n添加\n", row(book, list, 0) + row(book, list, 1) + row(book, list, 2));
		// scrolled past Ann, her row is reused for a number without a signature
		ListView rows = book.findViewById(list);
		// Scrolls by the second row's bottom so Ann's row leaves the screen and its view is reused
		// for a row without a signature.
		rows.scrollListBy(rows.getChildAt(1).getBottom());
		AppHost.settle();
		assertFalse(AppHost.texts(book).contains("你好"));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		ActivityController<NewFriendsRemindActivity> c = open(home, NewFriendsRemindActivity.class);
		NewFriendsRemindActivity news = c.get();
		int suggested = R.id.nfra_listview;
		assertEquals("Ann\nAnn1\nAnn2\n", name(news, suggested, 0) + name(news, suggested, 1) + name(news, suggested, 2));
		// Added in reverse of the shown order; the home list must still come out sorted.
		for (int i = 2; i >= 0; i--) {
			rowView(news, suggested, i).findViewById(R.id.afli_add_btn).performClick();
			AppHost.settle();
		}
		news.findViewById(R.id.nfra_back).performClick();
		close(c);
		assertTrue(AppHost.texts(home).contains("添加好友\nAnn\nAnn1\nAnn2\n"));
	}

	@Test
	public void addressBookSelectionCountsOnlySelectedRows() {
		List<SearchedUserRspDto> users = new ArrayList<>();
		for (String mobile : new String[] { "13906820001", "13906820002" }) {
			SearchedUserRspDto u = new SearchedUserRspDto();
			u.setMobile(mobile);
			users.add(u);
		}
		// The selection-count callback is ignored here.
		ContactBookAdapter adapter = new ContactBookAdapter(RuntimeEnvironment.getApplication(), count -> {
		});
		adapter.setItems(users);
		adapter.setSelect(0, true);
		adapter.setSelect(1, true);
		// Deselecting row 0 after selecting both must leave a count of 1 and only the second
		// mobile.
		adapter.setSelect(0, false);
		assertEquals(1, adapter.getSelectedCount());
		assertEquals("[13906820002]", Arrays.toString(adapter.getCheckItemMobiles()));
	}

	/** The phone's address book: one contact per {name, number} row. */
	public static class Book extends ContentProvider {
		/**
		 * The rows are static and shared by every test that installs the provider, so each such
		 * test sets them first.
		 */
		static String[][] rows = {};

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The phones path gets number, name and contact id columns; any other path gets id and
			// name. A given projection replaces both.
			boolean phones = uri.getPath().startsWith("/data/phones");
			String[] cols = projection != null ? projection
					: phones ? new String[] { Phone.NUMBER, Phone.DISPLAY_NAME, Phone.CONTACT_ID }
							: new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME };
			MatrixCursor c = new MatrixCursor(cols);
			for (int i = 0; i < rows.length; i++) {
				// A null selection returns every row. Otherwise only the exact text "contact_id=N"
				// matches, where N is the 1-based row index; any other selection returns an empty
				// cursor.
				if (selection == null || selection.equals(Phone.CONTACT_ID + "=" + (i + 1))) {
					List<Object> values = new ArrayList<>();
					for (String col : cols) {
						// Every column that is neither number nor name gets the 1-based index, so
						// rows[1] has id 2.
						values.add(col.equals(Phone.NUMBER) ? rows[i][1] : col.equals(Phone.DISPLAY_NAME) ? rows[i][0] : i + 1);
					}
					c.addRow(values);
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A camera preview frame (NV21) of the picture centred on a white scene. */
	private static byte[] frame(Bitmap picture, int w, int h) {
		Bitmap scene = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(scene);
		canvas.drawColor(Color.WHITE);
		// The picture is scaled into a centred 440-px square; for 640×480 that is the rect 100,20
		// to 540,460. w and h must each be at least 440.
		canvas.drawBitmap(picture, null, new Rect((w - 440) / 2, (h - 440) / 2, (w + 440) / 2, (h + 440) / 2), null);
		// NV21 is a w×h luma plane followed by w×h/2 bytes of interleaved chroma. Filling with 128
		// makes the chroma neutral, so the frame is grey-scale.
		byte[] nv21 = new byte[w * h * 3 / 2];
		Arrays.fill(nv21, (byte) 128);
		for (int i = 0; i < w * h; i++) {
			int px = scene.getPixel(i % w, i / w);
			// Luma uses the 299/587/114 thousandth weights. White gives 255, which becomes byte
			// -1.
			nv21[i] = (byte) ((Color.red(px) * 299 + Color.green(px) * 587 + Color.blue(px) * 114) / 1000);
		}
		return nv21;
	}

	private static <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
		// Consumes the activity intent the screen started last, checks its class and starts it
		// with that intent. Settling afterwards lets the screen's first loads arrive.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), i.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
		AppHost.settle();
		return c;
	}

	/** Ends a finished screen as Android would, and lets the screen below answer. */
	private static void close(ActivityController<?> c) {
		assertTrue(c.get().isFinishing());
		// The screen must already be finishing. The full lifecycle, followed by settle, lets the
		// screen below resume and refresh.
		c.pause().stop().destroy();
		AppHost.settle();
	}

	private static void search(AddNewFriendsAcitvity add, String mobile) {
		((EditText) add.findViewById(R.id.anfa_search_et)).setText(mobile);
		add.findViewById(R.id.anfa_search_btn).performClick();
		// The search answer has arrived when this returns.
		AppHost.settle();
	}

	private static View rowView(Activity a, int list, int i) {
		// i is the index among the row views on screen, not the adapter position; the two differ
		// after scrolling.
		return ((ViewGroup) a.findViewById(list)).getChildAt(i);
	}

	private static String name(Activity a, int list, int i) {
		return ((TextView) rowView(a, list, i).findViewById(R.id.afli_friend_name)).getText() + "\n";
	}

	/** The texts shown in a row of a list. */
	private static String row(Activity a, int list, int i) {
		StringBuilder sb = new StringBuilder();
		collect(rowView(a, list, i), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Only a view's own visibility is checked, so a visible child of a hidden group is still
		// collected. Buttons count as TextViews, so their labels such as "添加" are included, depth
		// first.
		if (v.getVisibility() == View.VISIBLE && v instanceof TextView && ((TextView) v).length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
