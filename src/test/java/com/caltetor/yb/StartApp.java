package com.caltetor.yb;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: the app from its launcher in Robolectric against the server's replacement; prints the
 * texts on the screen and writes the screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity a = AppHost.startLauncher();
		// Lets the launcher's pending work finish before its texts are read.
		AppHost.settle();
		System.out.println("Screen " + a.getClass().getName() + ":\n" + AppHost.texts(a));
		// The system property yb.screenshot overrides the output path.
		AppHost.screenshot(a, System.getProperty("yb.screenshot", "target/start.png"));
	}
}
