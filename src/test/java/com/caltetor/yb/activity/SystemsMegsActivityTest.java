/*
 * Drives the system-message screen end to end under Robolectric: a newly registered user logs in,
 * taps the second cell of the home grid, then reads, opens, swipe-deletes and pages through
 * messages. The touch helpers build raw motion events, run the main looper and draw frames so that
 * scrolls and swipes finish before any assertion. A row counts as unread while its msg view is
 * visible, and each pull-to-refresh re-reads the list so that earlier clicks show up. At the end,
 * a message is removed straight through the protocol so that deleting it again from the app fails.
 */
package com.caltetor.yb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.caltetor.yb.AppHost;
import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.SysmessageRspDto;
import com.caltetor.yb.protocol.RemoveSysMessageProtocol;
import com.caltetor.yb.user.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** System messages (J27), from the launcher through the Yo tab's second cell. */
@RunWith(RobolectricTestRunner.class)
public class SystemsMegsActivityTest {

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now and meta state is 0; the event goes straight to v
		// and is recycled back to the pool afterwards.
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger from (x0, y0) to (x1, y1) in ten steps. */
	private static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		for (int i = 1; i <= 10; i++) {
			// Each move covers a tenth of the path; for pullToRefresh, step 1 is at y = 5 + 395 *
			// 1 / 10 = 44.5 and step 10 lands on 400, where ACTION_UP follows.
			touch(v, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
		}
		touch(v, MotionEvent.ACTION_UP, x1, y1);
		AppHost.settle();
		frames(v.getRootView());
	}

	/** Half a second of frames: the clock moves on and the screen is drawn, so scroll animations end. */
	private static void frames(View root) {
		// The root must already be laid out with a nonzero size, because createBitmap rejects zero
		// dimensions.
		Canvas c = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		// 30 frames of 16 ms each is 480 ms of clock.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			root.draw(c);
		}
	}

	/** The list row showing a title; null when no row shows it. */
	private static View row(ListView list, String title) {
		// Only attached children are searched, so a row scrolled off screen gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.title);
			if (t != null && title.contentEquals(t.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	private static boolean unread(ListView list, String title) {
		// The title must be on a visible row; otherwise row returns null and this throws.
		return row(list, title).findViewById(R.id.msg).getVisibility() == View.VISIBLE;
	}

	private static void pullToRefresh(ListView list) {
		// A straight drag down from near the top edge, 395 pixels long, at x = 20.
		drag(list, 20, 5, 20, 400);
	}

	@Test
	public void readOpenDeleteRefreshAndLoadMore() throws Exception {
		HomeActivity home = AppHost.logIn("13900900101", AppHost.register("13900900101"));
		GridView yo = (GridView) home.findViewById(R.id.yo_view_gv);
		yo.performItemClick(null, 1, 1);
		SystemsMegsActivity a = AppHost.next(home, SystemsMegsActivity.class);
		ListView list = (ListView) a.findViewById(R.id.xListView);
		// Two messages, plus 2 more that getCount includes, which stay the same throughout the
		// test.
		assertEquals(2 + 2, list.getCount());
		assertTrue(unread(list, "欢迎来到Yo") && unread(list, "涂鸦课堂开课了"));

		View plain = row(list, "欢迎来到Yo");
		list.performItemClick(plain, list.getPositionForView(plain), 0);
		AppHost.settle();
		pullToRefresh(list);
		// Clicking a message alone does not redraw its dot; the refresh reloads rows, after which
		// only the clicked one is read.
		assertTrue(!unread(list, "欢迎来到Yo") && unread(list, "涂鸦课堂开课了"));

		View page = row(list, "涂鸦课堂开课了");
		list.performItemClick(page, list.getPositionForView(page), 0);
		// peek leaves the intent queued so AppHost.next can still start it; the copy is kept to
		// compare its contentUrl extra.
		Intent open = shadowOf(a).peekNextStartedActivity();
		SystemsMegsDetailActivity detail = AppHost.next(a, SystemsMegsDetailActivity.class);
		assertEquals("涂鸦课堂开课了", ((TextView) detail.findViewById(R.id.sysmegs_detail_title)).getText().toString());
		assertEquals(open.getStringExtra("contentUrl"),
				shadowOf((WebView) detail.findViewById(R.id.webView_yo_allowe)).getLastLoadedUrl());
		pullToRefresh(list);
		assertTrue(!unread(list, "涂鸦课堂开课了"));

		View slid = row(list, "欢迎来到Yo");
		// Vertical middle of the row in list coordinates.
		float y = slid.getTop() + slid.getHeight() / 2f;
		// A right-to-left swipe across the row slides it, which the positive scrollX confirms.
		drag(list, list.getWidth() - 20, y, 20, y);
		assertTrue(slid.getScrollX() > 0);
		// A tap 10 pixels from the right edge lands in the area the swipe revealed and opens the
		// delete confirmation dialog.
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
		AppHost.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_delete_sysmeg_confirm).performClick();
		AppHost.settle();
		assertEquals(1 + 2, list.getCount());
		pullToRefresh(list);
		// The count stays at 1 + 2 after a reload, so the deletion held on the server.
		assertEquals(1 + 2, list.getCount());
		assertNotNull(row(list, "涂鸦课堂开课了"));

		// Loading more returns no further messages: the count stays the same and the footer hint
		// appears.
		a.findViewById(R.id.xlistview_footer_content).performClick();
		AppHost.settle();
		assertEquals(1 + 2, list.getCount());
		assertEquals(View.VISIBLE, a.findViewById(R.id.xlistview_footer_hint_textview).getVisibility());

		// the last message deleted on another device: deleting it here fails and closes its loading dialog
		RemoveSysMessageProtocol elsewhere = new RemoveSysMessageProtocol();
		// Adapter item 1 is the one remaining message, and its id is removed on the server behind
		// the app's back.
		elsewhere.setParams(UserInfo.getInstance().getUserId(), ((SysmessageRspDto) list.getAdapter().getItem(1)).getSysMsgId());
		assertEquals(137, RoomJobsTest.call(elsewhere));
		slid = row(list, "涂鸦课堂开课了");
		y = slid.getTop() + slid.getHeight() / 2f;
		drag(list, list.getWidth() - 20, y, 20, y);
		touch(list, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y);
		touch(list, MotionEvent.ACTION_UP, list.getWidth() - 10, y);
		AppHost.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_delete_sysmeg_confirm).performClick();
		AppHost.settle();
		// The failed delete leaves no dialog showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
