package com.caltetor.yb;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.caltetor.yb.activity.HomeActivity;
import com.caltetor.yb.activity.LoginActivity;
import com.caltetor.yb.protocol.RegisterProtocol;
import com.caltetor.yb.server.YbServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the app as its host would: the server's replacement on a free loopback port (set as
 * yb.base_url before Constants is read, unless a run gives its own), and the launcher activity
 * looked up from the manifest.
 */
public final class AppHost {

	/**
	 * null when the run supplies its own yb.base_url; register needs it non-null.
	 */
	public static final YbServer SERVER;

	static {
		// A run given -Dyb.base_url (the README's server command) keeps it: the app then talks to that
		// server. Otherwise each sandbox (class loader) starts its own.
		if (System.getProperty("yb.base_url") == null || Boolean.getBoolean("yb.own_server")) {
			try {
				// Port 0 lets the system pick a free port.
				SERVER = YbServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			// yb.own_server marks this URL as set here, so a later class loader starts a fresh
			// server instead of reusing it.
			System.setProperty("yb.base_url", SERVER.baseUrl());
			System.setProperty("yb.own_server", "true");
		} else {
			SERVER = null;
		}
	}

	/** Services that bindService created; their process ends with the test that bound them. */
	static final List<Service> BOUND = new ArrayList<>();

	private AppHost() {
	}

	/**
	 * Ends the threads of services that an earlier test bound, as the end of its process would:
	 * their loops' flags cleared, their sleeps woken.
	 */
	private static void endServices() throws ReflectiveOperationException, InterruptedException {
		for (Service s : BOUND) {
			List<Thread> threads = new ArrayList<>();
			for (Field f : s.getClass().getDeclaredFields()) {
				f.setAccessible(true);
				// Every boolean field is cleared and every Thread field interrupted, so sleeping
				// loops wake and exit.
				if (f.getType() == boolean.class) {
					f.setBoolean(s, false);
				} else if (f.getType() == Thread.class && f.get(s) != null) {
					threads.add((Thread) f.get(s));
				}
			}
			for (Thread t : threads) {
				t.interrupt();
				// Bounded wait, up to 5s per thread.
				t.join(5000);
			}
		}
		BOUND.clear();
	}

	/** Starts the activity that the manifest's MAIN/LAUNCHER filter names. */
	public static Activity startLauncher() throws ReflectiveOperationException, InterruptedException {
		// Services from the previous test end first, as a new process would start without them.
		endServices();
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
		// The first match is taken; the manifest must declare at least one launcher activity.
		main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		// setup() drives the activity through create, start and resume to visible.
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, main).setup();
		return c.get();
	}

	/** Starts the activity that an activity has asked for last, as Android would. */
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent i = Shadows.shadowOf(from).getNextStartedActivity();
		// Only the most recently started intent is checked; i is null when nothing was started.
		if (i == null || !expected.getName().equals(i.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + ", got " + i);
		}
		T a = Robolectric.buildActivity(expected, i).setup().get();
		// Lets requests started while the activity came up answer before it is returned.
		settle();
		return a;
	}

	/** Registers a number through the app's own protocol (code asked for, then confirmed); the code is the password. */
	public static String register(String mobile) {
		Handler h = new Handler(Looper.getMainLooper());
		RegisterProtocol ask = new RegisterProtocol();
		ask.setParams(mobile, null);
		ask.request(h);
		settle();
		// Reads the code the server issued for this number.
		String code = SERVER.code(mobile);
		RegisterProtocol confirm = new RegisterProtocol();
		// The install identifier is derived from the number, so reruns with the same number send
		// the same one.
		confirm.setParamsConfirm(mobile, code, "yuid-" + mobile, "");
		confirm.request(h);
		settle();
		return code;
	}

	/** From the launcher: the welcome screen, the login screen, then home. */
	public static HomeActivity logIn(String mobile, String password) throws ReflectiveOperationException, InterruptedException {
		Activity index = startLauncher();
		index.findViewById(R.id.login_btn).performClick();
		LoginActivity login = next(index, LoginActivity.class);
		((EditText) login.findViewById(R.id.input_phone_num_login)).setText(mobile);
		((EditText) login.findViewById(R.id.input_password)).setText(password);
		login.findViewById(R.id.login).performClick();
		settle();
		return next(login, HomeActivity.class);
	}

	/** Runs the main looper until the app's background requests (AsyncTask's pool) have answered. */
	public static void settle() {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		ShadowLooper main = Shadows.shadowOf(Looper.getMainLooper());
		// Gives up after 30s even if work is still pending.
		long end = System.currentTimeMillis() + 30000;
		// Needs three idle passes in a row, 10ms apart; a callback that queues new work resets the
		// count.
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			boolean busy = !main.isIdle() || pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()
					|| pool.getTaskCount() > pool.getCompletedTaskCount() || serialBusy();
			// Runs what is queued on the main looper on every pass, busy or not.
			main.idle();
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// Keeps the interrupt flag set; later sleeps then return at once.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * AsyncTask.execute() queues on SERIAL_EXECUTOR, which holds its task as active from execute()
	 * until the task has run; the pool counts it only once a pool thread has picked it up.
	 */
	private static boolean serialBusy() {
		// The executor's execute and scheduleNext synchronize on it, so mActive is read
		// consistently.
		synchronized (AsyncTask.SERIAL_EXECUTOR) {
			try {
				// The private field is read by name; if it is absent the lookup ends in
				// IllegalStateException.
				java.lang.reflect.Field active = AsyncTask.SERIAL_EXECUTOR.getClass().getDeclaredField("mActive");
				active.setAccessible(true);
				return active.get(AsyncTask.SERIAL_EXECUTOR) != null;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The texts shown on the activity's screen, one a line. */
	public static String texts(Activity a) {
		StringBuilder sb = new StringBuilder();
		collect(a.getWindow().getDecorView(), sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		// Invisible or gone views and their children are skipped.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts leave no blank line; hints are not collected.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** Writes the activity's screen as a PNG file. */
	public static void screenshot(Activity a, String file) throws IOException {
		View root = a.getWindow().getDecorView();
		// At least 1x1 so a view that has not been laid out still gives a bitmap.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG ignores the quality argument.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
