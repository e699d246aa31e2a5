/*
 * Starts the app from its launcher, checks that IndexActivity comes first, and checks that its
 * login and register buttons start LoginActivity and RegistActivity.
 */
package com.caltetor.yb.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.caltetor.yb.AppHost;
import com.caltetor.yb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The welcome job, started as the start command starts it. */
@RunWith(RobolectricTestRunner.class)
public class IndexActivityTest {

	@Test
	public void welcomeButtonsOpenLoginAndRegister() throws Exception {
		Activity index = AppHost.startLauncher();
		assertEquals(IndexActivity.class, index.getClass());
		index.findViewById(R.id.login_btn).performClick();
		AppHost.next(index, LoginActivity.class);
		index.findViewById(R.id.register_btn).performClick();
		AppHost.next(index, RegistActivity.class);
	}
}
