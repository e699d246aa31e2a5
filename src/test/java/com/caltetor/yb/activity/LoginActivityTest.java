/*
 * Drives the login screen against the server object that AppHost holds. It covers each input check
 * and its toast, a login and the session, push registration and profile that it stores, the
 * answers to an unknown number and to a wrong password, and a forgot-password code that then works
 * as the password. openLogin reaches the screen through the welcome page, submit fills both fields
 * and waits for the answer, and devices reads the server's private push-device map by reflection.
 */
package com.caltetor.yb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.caltetor.yb.AppHost;
import com.caltetor.yb.R;
import com.caltetor.yb.protocol.ModifyUserInfoProtocol;
import com.caltetor.yb.server.YbServer;
import com.caltetor.yb.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Set;

/** The login jobs: the input checks, a login and what it stores, a wrong password, a new verification code. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private static LoginActivity openLogin() throws Exception {
		Activity index = AppHost.startLauncher();
		index.findViewById(R.id.login_btn).performClick();
		return AppHost.next(index, LoginActivity.class);
	}

	/**
	 * Settling after the click lets the login request answer before callers look at toasts,
	 * dialogs or the session.
	 */
	private static void submit(LoginActivity login, String mobile, String password) {
		((EditText) login.findViewById(R.id.input_phone_num_login)).setText(mobile);
		((EditText) login.findViewById(R.id.input_password)).setText(password);
		login.findViewById(R.id.login).performClick();
		AppHost.settle();
	}

	/** The push devices the server holds for a user. */
	@SuppressWarnings("unchecked")
	private static Set<String> devices(int userId) throws Exception {
		Field f = YbServer.class.getDeclaredField("devices");
		f.setAccessible(true);
		// The map is read while holding the server object's monitor, and Set.copyOf gives an
		// unmodifiable snapshot; a user with no entry gives an empty set.
		synchronized (AppHost.SERVER) {
			return Set.copyOf(((Map<Integer, Set<String>>) f.get(AppHost.SERVER)).getOrDefault(userId, Set.of()));
		}
	}

	@Test
	public void eachCheckShowsItsToastAndStops() throws Exception {
		String mobile = "13905000001";
		String pwd = AppHost.register(mobile);
		LoginActivity login = openLogin();
		// Each submit breaks exactly one rule, in this order: an empty number, a malformed number,
		// an empty password, then valid input with no network.
		submit(login, "", pwd);
		assertEquals(login.getString(R.string.toast_phone_num_empty), ShadowToast.getTextOfLatestToast());
		submit(login, "12345", pwd);
		assertEquals(login.getString(R.string.toast_input_illegal), ShadowToast.getTextOfLatestToast());
		submit(login, mobile, "");
		assertEquals(login.getString(R.string.password_cannot_null), ShadowToast.getTextOfLatestToast());
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE));
		// Marking both Wi-Fi and mobile as disconnected makes the connectivity check fail even
		// though number and password are valid.
		for (int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			cm.setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, false,
					NetworkInfo.State.DISCONNECTED));
		}
		submit(login, mobile, pwd);
		assertEquals(login.getString(R.string.connect_error), ShadowToast.getTextOfLatestToast());
		// Four toasts, one per submit, with no dialog, no started activity and no finishing, show
		// that each check stopped the login where it was.
		assertEquals(4, ShadowToast.shownToastCount());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	@Test
	public void logInStoresTheSessionFollowsThePushSettingAndFetchesTheProfile() throws Exception {
		String mobile = "13905000002";
		String pwd = AppHost.register(mobile);
		UserInfo u = UserInfo.getInstance();
		// With the uploaded flag cleared first, its true value after login shows that this login
		// uploaded the device id, which the server then holds as the user's only device.
		u.setIsUploadedDeviceId(false);
		AppHost.logIn(mobile, pwd);
		int id = u.getUserId();
		String token = u.getToken();
		assertNotNull(token);
		assertEquals(mobile, u.getUserPhoneNum());
		assertEquals(mobile, u.getYoAccount());
		assertTrue(u.isLogin());
		assertTrue(u.isUploadedDeviceId());
		assertEquals(Set.of(u.getRegisterId()), devices(id));

		ModifyUserInfoProtocol profile = new ModifyUserInfoProtocol();
		profile.setParams("Hana", null, null, "F");
		profile.request(new Handler(Looper.getMainLooper()));
		AppHost.settle();
		// With message reception switched off, the second login keeps the same user id, gets a new
		// token, and leaves the server with no device for this user.
		u.setMessageRecBtn(false);
		AppHost.logIn(mobile, pwd);
		assertEquals(id, u.getUserId());
		assertNotEquals(token, u.getToken());
		assertEquals(Set.of(), devices(id));
		assertEquals("Hana", u.getUserNickname());
		assertEquals("F", u.getUserSex());
	}

	@Test
	public void unknownNumberShowsTheServersMessageAndWrongPasswordOffersANewCode() throws Exception {
		LoginActivity login = openLogin();
		// A number that was never registered gets a toast with the server's text, a dialog that is
		// no longer showing, and an emptied password field.
		submit(login, "13905000003", "123456");
		assertEquals("该手机号尚未注册", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", ((EditText) login.findViewById(R.id.input_password)).getText().toString());

		String mobile = "13905000004";
		AppHost.register(mobile);
		// A wrong password for a registered number opens the dialog with the pwd_wrong text, and
		// the server holds no code until that dialog's confirm button is tapped.
		submit(login, mobile, "wrong");
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.pwd_wrong), ((TextView) d.findViewById(R.id.dialog_login_content)).getText().toString());
		assertNull(AppHost.SERVER.code(mobile));
		// Confirming sends a new code, closes the dialog and empties the password, but starts no
		// activity.
		d.findViewById(R.id.button_login_confirm).performClick();
		AppHost.settle();
		assertFalse(d.isShowing());
		assertNotNull(AppHost.SERVER.code(mobile));
		assertEquals("", ((EditText) login.findViewById(R.id.input_password)).getText().toString());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSendsANewCodeThatLogsIn() throws Exception {
		String mobile = "13905000005";
		AppHost.register(mobile);
		LoginActivity login = openLogin();
		EditText phone = (EditText) login.findViewById(R.id.input_phone_num_login);
		// A malformed number is rejected with a toast before any confirmation dialog opens.
		phone.setText("12345");
		login.findViewById(R.id.forget_pwd).performClick();
		assertEquals(login.getString(R.string.toast_input_illegal), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		phone.setText(mobile);
		login.findViewById(R.id.forget_pwd).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals("是否发送新的验证码到该手机号？", ((TextView) d.findViewById(R.id.dialog_login_content)).getText().toString());
		d.findViewById(R.id.button_login_confirm).performClick();
		AppHost.settle();
		assertFalse(d.isShowing());
		String code = AppHost.SERVER.code(mobile);
		assertNotNull(code);
		// The code the server holds is submitted as the password; it reaches HomeActivity and
		// stores this number in the session.
		submit(login, mobile, code);
		AppHost.next(login, HomeActivity.class);
		assertEquals(mobile, UserInfo.getInstance().getUserPhoneNum());
	}
}
