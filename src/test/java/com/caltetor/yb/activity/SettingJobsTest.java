/*
 * Exercises the settings screens on Robolectric. Each test registers a fresh number, logs in to
 * home and opens SettingActivity from its button. Child screens are reached with open and
 * AppHost.next. Those started for a result get their result passed back by hand through giveBack
 * or receiveResult. click clears the toast record first, so a test reads only the toast its own
 * click showed. In the avatar test, the Media provider and crop play the gallery, camera and
 * system crop screens.
 */
package com.caltetor.yb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltetor.yb.AppHost;
import com.caltetor.yb.R;
import com.caltetor.yb.user.UserInfo;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

/** The settings jobs (J5, J28-J35), each from the launcher through home's settings button. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	/**
	 * Registers the number and logs in with the password that register returns.
	 */
	private static HomeActivity home(String mobile) throws Exception {
		return AppHost.logIn(mobile, AppHost.register(mobile));
	}

	private static SettingActivity settings(HomeActivity home) {
		home.findViewById(R.id.home_setting_btn).performClick();
		return AppHost.next(home, SettingActivity.class);
	}

	private static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		return AppHost.next(from, screen);
	}

	/** The intent of the screen an activity has asked for a result from last. */
	private static Intent asked(Activity a) {
		// peek leaves the intent queued, so asking twice returns the same one.
		return shadowOf(a).peekNextStartedActivityForResult().intent;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Clicks, and returns the toast it shows (or null). */
	private static String click(Activity a, int id) {
		// Reset first, so a toast left over from an earlier step is not returned as this click's.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		AppHost.settle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Hands the result a finished screen set back to the screen that asked for it. */
	private static void giveBack(Activity asker, Activity child) {
		// The child must already have finished itself. Its own intent is passed as the request
		// intent, and receiveResult matches the request by that intent.
		assertTrue(child.isFinishing());
		shadowOf(asker).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		AppHost.settle();
	}

	private static String decode(ImageView v) throws Exception {
		// Copies every pixel into an ARGB array for ZXing's luminance source. decode throws if no
		// QR code is found, which fails the test.
		Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		RGBLuminanceSource src = new RGBLuminanceSource(b.getWidth(), b.getHeight(), px);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(src))).getText();
	}

	@Test
	public void profileSummaryAndQrCode() throws Exception {
		SettingActivity s = settings(home("13900900001"));
		int id = UserInfo.getInstance().getUserId();
		assertEquals("13900900001", text(s, R.id.tv_yo_account));
		assertEquals("13900900001", text(s, R.id.tv_yo_phone_num));
		assertEquals("0", text(s, R.id.contacts_count));
		assertTrue(text(s, R.id.yo_version).startsWith("关于Yo 会"));
		assertEquals("yb:///user/" + id + "/profile", decode((ImageView) s.findViewById(R.id.img_yo_qrcode)));
		QRcodeActivity qr = open(s, R.id.lin_yo_qrcode, QRcodeActivity.class);
		assertEquals("yb:///user/" + id + "/profile", decode((ImageView) qr.findViewById(R.id.user_qrcode)));
	}

	@Test
	public void nicknameCheckedSavedAndShownBack() throws Exception {
		HomeActivity home = home("13900900002");
		SettingActivity s = settings(home);
		ChangeNickNameActivity n = open(s, R.id.set_nickname, ChangeNickNameActivity.class);
		String illegal = s.getString(R.string.toast_nickname_illegal);
		type(n, R.id.nickname_edit_text, "");
		assertEquals(s.getString(R.string.toast_nickname_empty), click(n, R.id.change_nickname_save));
		// One letter, a leading underscore and 17 letters are each refused with the same illegal
		// toast, and the screen stays open.
		for (String bad : new String[] {"a", "_ab", "abcdefghijklmnopq"}) {
			type(n, R.id.nickname_edit_text, bad);
			assertEquals(illegal, click(n, R.id.change_nickname_save));
		}
		assertFalse(n.isFinishing());
		type(n, R.id.nickname_edit_text, "小明");
		click(n, R.id.change_nickname_save);
		giveBack(s, n);
		assertEquals("小明", text(s, R.id.set_nickname));
		assertEquals("小明", text(settings(home), R.id.set_nickname));
	}

	@Test
	public void signatureSavedAndShownBack() throws Exception {
		HomeActivity home = home("13900900003");
		SettingActivity s = settings(home);
		ChangeSignnatureActivity c = open(s, R.id.set_sign, ChangeSignnatureActivity.class);
		type(c, R.id.sign_edit_text_setting, "今天天气很好我们一起去画画吧好不好呀");
		click(c, R.id.change_sign_save_setting);
		giveBack(s, c);
		// The 18-character signature is shown as its first 10 characters followed by six dots.
		assertEquals("今天天气很好我们一起......", text(s, R.id.set_sign));
		assertEquals("今天天气很好我们一起......", text(settings(home), R.id.set_sign));
	}

	@Test
	public void passwordCheckedAndChanged() throws Exception {
		SettingActivity s = settings(home("13900900004"));
		ChangePassActivity p = open(s, R.id.lin_yo_pass, ChangePassActivity.class);
		// Each pair of boxes goes with the toast at the same index. Both boxes empty, or an empty
		// second box, gives the null toast. A five- or seven-digit entry gives the six-digit
		// toast, and two different six-digit entries give the error toast.
		String[][] boxes = {{"", ""}, {"12345", "123456"}, {"123456", ""}, {"123456", "1234567"}, {"123456", "654321"}};
		int[] toasts = {R.string.password_cannot_null, R.string.password_must_six, R.string.password_cannot_null,
				R.string.password_must_six, R.string.password_error};
		for (int i = 0; i < toasts.length; i++) {
			type(p, R.id.et_input_new_psw_one, boxes[i][0]);
			type(p, R.id.et_input_new_psw_two, boxes[i][1]);
			assertEquals(s.getString(toasts[i]), click(p, R.id.tv_save_psw));
		}
		// After the refused tries the first box has been cleared.
		assertEquals("", text(p, R.id.et_input_new_psw_one));
		type(p, R.id.et_input_new_psw_one, "246810");
		type(p, R.id.et_input_new_psw_two, "246810");
		assertEquals(s.getString(R.string.modify_password_success), click(p, R.id.tv_save_psw));
		assertTrue(p.isFinishing());
		// Logging in with the new password shows that the server took it.
		assertNotNull(AppHost.logIn("13900900004", "246810"));
	}

	@Test
	public void genderSavedAndShownBack() throws Exception {
		HomeActivity home = home("13900900005");
		SettingActivity s = settings(home);
		s.findViewById(R.id.lin_yo_sex).performClick();
		ShadowToast.reset();
		// The toast record is reset after the dialog opens, so only the save toast of item 1 is
		// read. That item is shown as 女, on a reopened settings screen too.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		AppHost.settle();
		assertEquals(s.getString(R.string.modify_sex_success), ShadowToast.getTextOfLatestToast());
		assertEquals("女", text(s, R.id.tv_yo_sex));
		assertEquals("女", text(settings(home), R.id.tv_yo_sex));
	}

	/** The avatar on the personal panel, once Volley has loaded it (its answers wait 100 ms on the main looper). */
	private static Bitmap avatarShown(SettingActivity s) throws InterruptedException {
		s.findViewById(R.id.setting_personal_setting_lable).performClick();
		ImageView v = (ImageView) s.findViewById(R.id.seting_img_net);
		// Up to 100 rounds of a 50 ms sleep plus 200 ms of main-looper idle, which lets the
		// delayed Volley answers through.
		for (int i = 0; i < 100 && !(v.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		}
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/** The phone's media store: a file scanned into it gets a content uri that opens that file. */
	public static class Media extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			// arg is a file path; the answer carries that file's content uri under EXTRA_STREAM.
			b.putParcelable(Intent.EXTRA_STREAM, store(new File(arg)));
			return b;
		}

		static Uri store(File f) {
			// The uri is keyed by the hashCode of the file name alone, so storing a file of the
			// same name again gives the same uri and re-registers its streams.
			Uri uri = Uri.parse("content://media/external/images/media/" + f.getName().hashCode());
			ShadowContentResolver r = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
			// Each open makes a new stream on the file. An IOException is rethrown unchecked
			// because the supplier cannot throw checked exceptions.
			r.registerInputStreamSupplier(uri, () -> {
				try {
					return new FileInputStream(f);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			r.registerOutputStreamSupplier(uri, () -> {
				try {
					return new FileOutputStream(f);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			});
			return uri;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			// Every uri reports image/png; query and insert answer null, and delete and update
			// answer 0.
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Plays the system crop screen: the image at the uri it is given, squared and scaled to the asked size, returned inline. */
	private static void crop(Activity s, Uri expected) throws Exception {
		Intent crop = asked(s);
		// The crop intent must carry the uri of the image picked or shot.
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(expected, crop.getData());
		Bitmap picked;
		try (InputStream in = s.getContentResolver().openInputStream(crop.getData())) {
			picked = BitmapFactory.decodeStream(in);
		}
		// Keeps the top-left square: a 400x320 photo gives 320x320, scaled to the outputX and
		// outputY the app asked for (0 if an extra is absent).
		int side = Math.min(picked.getWidth(), picked.getHeight());
		Bitmap out = Bitmap.createScaledBitmap(Bitmap.createBitmap(picked, 0, 0, side, side),
				crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
		ShadowToast.reset();
		// The cropped bitmap goes back in the data extra, and the app must answer with the success
		// toast.
		shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", out));
		AppHost.settle();
		assertEquals(s.getString(R.string.modify_image_success), ShadowToast.getTextOfLatestToast());
	}

	/** A photo of one colour, as the gallery or the camera saves it. */
	private static void photo(OutputStream out, int color) throws Exception {
		// Writes a 400x320 PNG of one colour and closes the stream the caller opened.
		try (OutputStream o = out) {
			Bitmap b = Bitmap.createBitmap(400, 320, Bitmap.Config.ARGB_8888);
			b.eraseColor(color);
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
	}

	@Test
	public void avatarFromGalleryOrCameraCroppedAndUploaded() throws Exception {
		// Mounted external storage and the Media provider under the media authority are set up
		// before settings opens.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(Media.class, "media");
		HomeActivity home = home("13900900006");
		SettingActivity s = settings(home);

		s.findViewById(R.id.seting_img_net).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.openPhones).performClick();
		Intent pick = asked(s);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery's pick is a.png in external storage, written blue through the provider's
		// output stream.
		Uri picked = Media.store(new File(Environment.getExternalStorageDirectory(), "a.png"));
		photo(s.getContentResolver().openOutputStream(picked), Color.BLUE);
		shadowOf(s).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		crop(s, picked);

		s.findViewById(R.id.seting_img_net).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.openCamera).performClick();
		Intent shot = asked(s);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.getAction());
		// The camera photo is written red to the uri the app put in EXTRA_OUTPUT. The result
		// carries no data, and the crop is then expected on temp.jpg in external storage.
		photo(s.getContentResolver().openOutputStream((Uri) shot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.RED);
		shadowOf(s).receiveResult(shot, Activity.RESULT_OK, null);
		crop(s, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg")));

		// The last crop was red, so the shown avatar's middle pixel must be mostly red with little
		// blue.
		Bitmap shown = avatarShown(settings(home));
		int mid = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
		assertTrue(Color.red(mid) > 200 && Color.blue(mid) < 50);
	}

	@Test
	public void switchesStoredAndPushFollowsMessages() throws Exception {
		String mobile = "13900900007", pwd = AppHost.register(mobile);
		SettingActivity s = settings(AppHost.logIn(mobile, pwd));
		int id = UserInfo.getInstance().getUserId();
		// Logging in registers one device for this user at the server.
		assertEquals(1, AppHost.SERVER.devices(id).size());
		CheckBox messages = (CheckBox) s.findViewById(R.id.item_new_message_receive_checkBox);
		assertTrue(messages.isChecked());
		// Turning messages off hides the sound row and stores push_stopped as true in the jpush
		// preferences.
		messages.performClick();
		assertEquals(View.GONE, s.findViewById(R.id.lin_sound_remind).getVisibility());
		assertTrue(s.getSharedPreferences("jpush", Context.MODE_PRIVATE).getBoolean("push_stopped", false));
		// After the three other switches are clicked, sound and vibration are off and quick play
		// is on.
		s.findViewById(R.id.item_sound_remind_checkBox).performClick();
		s.findViewById(R.id.item_vibration_remind_checkBox).performClick();
		s.findViewById(R.id.item_quick_play_checkBox).performClick();
		UserInfo u = UserInfo.getInstance();
		assertFalse(u.getMessageRecBtnIsOpen() || u.getSoundRemindBtnisOpen() || u.getVibrationRemindBtnisOpen());
		assertTrue(u.getQuickPlayBtnisOpen());
		// A login with messages off leaves no device. Turning messages on clears push_stopped and
		// shows the sound row with sound still off. The next login registers the device again.
		s = settings(AppHost.logIn(mobile, pwd));
		assertTrue(AppHost.SERVER.devices(id).isEmpty());
		messages = (CheckBox) s.findViewById(R.id.item_new_message_receive_checkBox);
		assertFalse(messages.isChecked());
		messages.performClick();
		assertFalse(s.getSharedPreferences("jpush", Context.MODE_PRIVATE).getBoolean("push_stopped", true));
		assertEquals(View.VISIBLE, s.findViewById(R.id.lin_sound_remind).getVisibility());
		assertFalse(((CheckBox) s.findViewById(R.id.item_sound_remind_checkBox)).isChecked());
		AppHost.logIn(mobile, pwd);
		assertEquals(1, AppHost.SERVER.devices(id).size());
	}

	@Test
	public void aboutUpdateCheckAndRules() throws Exception {
		SettingActivity s = settings(home("13900900008"));
		YoAboutActivity about = open(s, R.id.lin_about_you, YoAboutActivity.class);
		String version = s.getPackageManager().getPackageInfo(s.getPackageName(), 0).versionName;
		// The up-to-date message embeds the package's versionName after V.
		assertEquals("当前版本已经是最新版本(V" + version + ")", click(about, R.id.bt_detect_new_version));
		// With no active network, the same button shows 网络不给力.
		shadowOf((ConnectivityManager) about.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("网络不给力", click(about, R.id.bt_detect_new_version));
		YoRulesActivity rules = open(about, R.id.bt_userRules, YoRulesActivity.class);
		String url = shadowOf((WebView) rules.findViewById(R.id.webView_yo_reules)).getLastLoadedUrl();
		// The rules page's URL must answer HTTP 200 to a real connection.
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}

	@Test
	public void logOutRemovesDeviceClearsUserAndCache() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingActivity s = settings(home("13900900009"));
		int id = UserInfo.getInstance().getUserId();
		// A file under YoY/cache/img in external storage; logout must remove its folder.
		File cached = new File(Environment.getExternalStorageDirectory(), "YoY/cache/img/a.png");
		assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
		s.findViewById(R.id.setting_logout_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_logout_confirm).performClick();
		AppHost.settle();
		assertTrue(AppHost.SERVER.devices(id).isEmpty());
		assertFalse(cached.getParentFile().exists());
		assertEquals("", UserInfo.getInstance().getToken());
		// Logout restarts at the launcher with NEW_TASK and CLEAR_TASK set, and finishes settings.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, shadowOf(s).peekNextStartedActivity().getFlags());
		AppHost.next(s, IndexActivity.class);
		assertTrue(s.isFinishing());
	}
}
