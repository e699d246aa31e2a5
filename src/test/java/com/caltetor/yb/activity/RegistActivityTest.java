/*
 * Drives registration on Robolectric, starting from the launcher each time. openRegist reaches the
 * register screen, askCode types a number and confirms the send dialog, and typeCode fills the six
 * code boxes by following focus, then confirms. The code comes from AppHost.SERVER for the same
 * number, so askCode must run before typeCode for that number. registerFromTheStart walks two
 * fresh numbers through the code, profile and address-book screens. refusedNumbersAndCodes tries a
 * malformed number, a wrong code and an already registered number on one register screen. The
 * UserInfo singleton is shared by both accounts of the first test, and its gender check depends on
 * that.
 */
package com.caltetor.yb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.caltetor.yb.AppHost;
import com.caltetor.yb.R;
import com.caltetor.yb.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The register job: number, code, the six code boxes, profile, address book; and the refused cases. */
@RunWith(RobolectricTestRunner.class)
public class RegistActivityTest {

	/**
	 * Starts a fresh launcher on each call and follows the register button's started intent, so a
	 * test can open a second register screen for another account.
	 */
	private static RegistActivity openRegist() throws Exception {
		Activity index = AppHost.startLauncher();
		index.findViewById(R.id.register_btn).performClick();
		return AppHost.next(index, RegistActivity.class);
	}

	/** Types the number and confirms the "send a code" dialog. */
	private static void askCode(RegistActivity reg, String mobile) {
		((EditText) reg.findViewById(R.id.reg_activity_phone_et)).setText(mobile);
		reg.findViewById(R.id.reg_first_request_pwd).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the confirm-to-send dialog is accepted here. A dialog shown later, such as the
		// already-registered one, appears after the settle below and is checked by the caller.
		assertEquals(reg.getString(R.string.reg_send_msg_confirm), text(d.findViewById(R.id.dialog_reg_content)));
		d.findViewById(R.id.dialog_reg_positive_btn).performClick();
		// Settles so the code request has been made before the caller asks AppHost.SERVER for the
		// code or checks the second page.
		AppHost.settle();
	}

	/** Types the code one digit at a time into the box that has the focus (the app moves it on). */
	private static void typeCode(RegistActivity reg, String code) {
		// Starts at the first box. The loop always writes into whichever box holds focus, so it
		// relies on the app moving focus to the next box after each digit.
		reg.findViewById(R.id.reg_activity_ver_1).requestFocus();
		for (char c : code.toCharArray()) {
			// Robolectric's Activity.getCurrentFocus() returns what the test sets; Android's reads the window
			View focused = reg.getWindow().getDecorView().findFocus();
			shadowOf(reg).setCurrentFocus(focused);
			((EditText) focused).setText(String.valueOf(c));
		}
		// Confirms only after every character has been typed, then settles so the verify answer
		// has arrived before the caller checks files, toasts or the next screen.
		reg.findViewById(R.id.reg_second_confirm).performClick();
		AppHost.settle();
	}

	/**
	 * Reads a view's text as a String; a view that is not a TextView throws ClassCastException.
	 */
	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void registerFromTheStart() throws Exception {
		// Empties the shared rows of FriendJobsTest.Book and registers it under the contacts
		// authority, so the address-book screen at the end of registration reads an empty book.
		FriendJobsTest.Book.rows = new String[0][];
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new FriendJobsTest.Book());
		String mobile = "13905000011";
		RegistActivity reg = openRegist();
		askCode(reg, mobile);
		assertEquals(View.GONE, reg.findViewById(R.id.reg_first).getVisibility());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_second).getVisibility());
		// On the code page the number 13905000011 is shown grouped 3-4-4 with dashes.
		assertEquals("139-0500-0011", text(reg.findViewById(R.id.reg_activity_input_code_phone_num)));
		typeCode(reg, AppHost.SERVER.code(mobile));

		// The yuid file in the app's files dir exists only after a correct code;
		// refusedNumbersAndCodes checks that it is absent after a wrong one.
		String yuid = new String(Files.readAllBytes(new File(reg.getFilesDir(), "yuid").toPath()), "UTF-8");
		assertFalse(yuid.isEmpty());
		UserInfo u = UserInfo.getInstance();
		assertEquals(mobile, u.getUserPhoneNum());
		assertTrue(u.getToken() != null);
		PersonalInfoSettingActivity info = AppHost.next(reg, PersonalInfoSettingActivity.class);
		((EditText) info.findViewById(R.id.personal_info_user_name)).setText("Mika");
		info.findViewById(R.id.personal_info_user_sex).performClick();
		// Item 1 of the gender list is the one later read back from UserInfo as 女.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		info.findViewById(R.id.personal_info_next_btn).performClick();
		AppHost.settle();
		assertEquals("Mika", u.getUserNickname());
		ContactBookActivity book = AppHost.next(info, ContactBookActivity.class);
		// The address book is opened with isFirstRegist set, and in that case its bottom bar is
		// visible.
		assertTrue(book.getIntent().getBooleanExtra("isFirstRegist", false));
		assertEquals(View.VISIBLE, book.findViewById(R.id.contact_book_bottom).getVisibility());
		assertEquals("女", u.getUserSex());

		// A second account with no gender chosen shows the default, not the first account's.
		String second = "13905000014";
		// A second register screen on the same UserInfo singleton. If the first account's gender
		// carried over, the check below would read 女.
		reg = openRegist();
		askCode(reg, second);
		typeCode(reg, AppHost.SERVER.code(second));
		info = AppHost.next(reg, PersonalInfoSettingActivity.class);
		((EditText) info.findViewById(R.id.personal_info_user_name)).setText("Noa");
		info.findViewById(R.id.personal_info_next_btn).performClick();
		AppHost.settle();
		// With no gender item picked, the saved gender is 男.
		assertEquals("男", u.getUserSex());
	}

	@Test
	public void refusedNumbersAndCodes() throws Exception {
		RegistActivity reg = openRegist();
		((EditText) reg.findViewById(R.id.reg_activity_phone_et)).setText("12345");
		reg.findViewById(R.id.reg_first_request_pwd).performClick();
		// The five-digit number is refused with a toast before any dialog opens.
		assertEquals(reg.getString(R.string.toast_input_illegal), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());

		String fresh = "13905000012";
		askCode(reg, fresh);
		String code = AppHost.SERVER.code(fresh);
		// Changes only the last digit, adding one modulo 10. A code ending in 4 gets 5, and one
		// ending in 9 gets 0, so the typed code always differs from the server's.
		typeCode(reg, code.substring(0, 5) + (char) ('0' + (code.charAt(5) - '0' + 1) % 10));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(reg.getFilesDir(), "yuid").exists());
		assertNull(shadowOf(reg).getNextStartedActivity());
		// The title bar goes back to the first page and clears both the number and the first code
		// box.
		reg.findViewById(R.id.reg_title_bar).performClick();
		assertEquals(View.VISIBLE, reg.findViewById(R.id.reg_first).getVisibility());
		assertEquals("", text(reg.findViewById(R.id.reg_activity_phone_et)));
		assertEquals("", text(reg.findViewById(R.id.reg_activity_ver_1)));

		String taken = "13905000013";
		// Registers the number at the server directly, so the app's code request for it finds it
		// taken.
		AppHost.register(taken);
		askCode(reg, taken);
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(reg.getString(R.string.reg_phone_has_been_regist), text(d.findViewById(R.id.dialog_reg_content)));
		d.findViewById(R.id.dialog_reg_positive_btn).performClick();
		// Confirming the taken-number dialog opens login with the number filled in and finishes
		// the register screen.
		LoginActivity login = AppHost.next(reg, LoginActivity.class);
		assertEquals(taken, text(login.findViewById(R.id.input_phone_num_login)));
		assertTrue(reg.isFinishing());
	}
}
