/*
 * Robolectric tests that log in from the launcher, build a room on the server and then drive the
 * drawing, replay and text screens the way a user would. The Screen shadow gives each SurfaceView
 * a bitmap-backed holder, so a test can read what the render thread drew. touch and pinch send
 * MotionEvents, until pumps the main looper, and at, dark and near read pixels. upload, get and
 * msgs talk to the server with the logged-in user's token. Every test first calls makeRoom, which
 * fills home, roomId and bgId. A canvas must be shown with Screen.show before anything drawn on it
 * can appear.
 */
package com.caltetor.yb.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;

import com.caltetor.yb.AppHost;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.drawpicture.TextAction;
import com.caltetor.yb.protocol.BuildRoomProtocol;
import com.caltetor.yb.protocol.SendMsgProtocol;
import com.caltetor.yb.protocol.UploadFileProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.widget.DrawPictureView;
import com.caltetor.yb.widget.PlayPictureView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.BooleanSupplier;

/** Drawing in a room and sending it (J24), replaying a drawing (J25) and the text editing screen (J26). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = DrawJobsTest.Screen.class)
public class DrawJobsTest {
	/**
	 * These ARGB colours are used both to paint fixture images and to match sampled pixels through
	 * near. BLUE and GREEN must keep the hex values that the sent drawing is asserted to contain
	 * ("#FF1E4FD8", "#FF2E7D32").
	 */
	static final int BG = 0xFFFFF3C0, BLUE = 0xFF1E4FD8, GREEN = 0xFF2E7D32, STAMP = 0xFFE53935;
	/**
	 * Protocol callbacks are posted through this main-looper handler, so they only run when
	 * AppHost.settle or until pumps the looper.
	 */
	static final Handler H = new Handler(Looper.getMainLooper());
	HomeActivity home;
	/**
	 * Both are set by makeRoom. bgId is reused as the "bg" field of the hand-written drawings in
	 * the replay tests.
	 */
	long roomId, bgId;

	/** The device's screen under a SurfaceView: a bitmap that lockCanvas hands out once the surface is shown. */
	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView {
		/**
		 * There is one holder per shadowed view, and getHolder returns it, so callbacks the view
		 * registers land here and show and hide can reach them.
		 */
		final Holder holder = new Holder();

		@Override
		@Implementation
		protected SurfaceHolder getHolder() {
			return holder;
		}

		/**
		 * The frame is sized from the view's current width and height, so the view must already be
		 * laid out; createBitmap rejects a zero size. Callbacks get surfaceCreated before
		 * surfaceChanged, in Android's order. A second show replaces the frame with a fresh
		 * transparent bitmap, so a redraw has to paint everything again.
		 */
		static Holder show(View v) {
			Holder h = ((Screen) Shadow.extract(v)).holder;
			h.frame = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			for (SurfaceHolder.Callback c : h.getCallbacks()) {
				c.surfaceCreated(h);
			}
			h.emitSurfaceChanged(PixelFormat.RGBA_8888, v.getWidth(), v.getHeight());
			return h;
		}

		/** The surface goes, as when the app is sent to the background. */
		static void hide(View v) {
			Holder h = ((Screen) Shadow.extract(v)).holder;
			for (SurfaceHolder.Callback c : h.getCallbacks()) {
				c.surfaceDestroyed(h);
			}
			// The frame is cleared only after surfaceDestroyed has run. From then on lockCanvas
			// returns null, as on a lost surface.
			h.frame = null;
		}

		/**
		 * The lock is held from lockCanvas until unlockCanvasAndPost. snapshot takes the same
		 * lock, so the test never copies a frame the render thread is halfway through. frame is
		 * volatile because the render thread and the test thread both read it.
		 */
		static class Holder extends FakeSurfaceHolder {
			final ReentrantLock lock = new ReentrantLock();
			volatile Bitmap frame;

			@Override
			public Canvas lockCanvas() {
				// With no surface the caller gets null and must skip the frame; no lock is taken
				// in this case.
				if (frame == null) {
					return null;
				}
				lock.lock();
				return new Canvas(frame);
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				lock.unlock();
			}

			Bitmap snapshot() {
				lock.lock();
				try {
					// The copy is immutable and taken under the lock. The precondition is that the
					// surface is shown, because frame is null after hide.
					return frame.copy(Bitmap.Config.ARGB_8888, false);
				} finally {
					lock.unlock();
				}
			}
		}
	}

	static int at(Bitmap b, float fx, float fy) {
		// Fractions are turned into pixels by truncation: 0.5 on a 480-px-wide bitmap gives x 240.
		// A fraction of 1 or more would fall outside the bitmap.
		return b.getPixel((int) (fx * b.getWidth()), (int) (fy * b.getHeight()));
	}

	/**
	 * Counts the pixels in the fractional rectangle whose red channel is under 100. BLUE (red
	 * 0x1E) and GREEN (red 0x2E) count as dark, while BG and STAMP (red 0xFF and 0xE5) do not.
	 * Fully transparent pixels also count, because their red is 0.
	 */
	static int dark(Bitmap b, float left, float top, float right, float bottom) {
		int n = 0;
		for (int x = (int) (left * b.getWidth()); x < right * b.getWidth(); x++) {
			for (int y = (int) (top * b.getHeight()); y < bottom * b.getHeight(); y++) {
				n += Color.red(b.getPixel(x, y)) < 100 ? 1 : 0;
			}
		}
		return n;
	}

	static boolean near(int c, int expected) {
		// Each colour channel must be within 23 of the expected value, and alpha is ignored. For
		// example, a pixel of 20,50,D0 (hex) matches BLUE 1E,4F,D8, since the differences are 2, 1
		// and 8.
		return Math.abs(Color.red(c) - Color.red(expected)) < 24 && Math.abs(Color.green(c) - Color.green(expected)) < 24
				&& Math.abs(Color.blue(c) - Color.blue(expected)) < 24;
	}

	/** Runs the main looper until the condition holds (at most 20 s). */
	static void until(BooleanSupplier done) throws InterruptedException {
		// The loop runs at most 1000 times at 20 ms, about 20 s. It returns quietly on timeout, so
		// the assertion the caller makes next is what reports the failure. The sleep gives
		// background and render threads time between looper passes.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** The render loops running: threads inside the run() of a view of the given class. */
	static long loops(Class<?> view) {
		// Matches a frame only when its class name equals the view class exactly, so the loop has
		// to sit in that class's own run(). Threads are counted across the whole JVM, so tests
		// compare against a count taken before.
		return Thread.getAllStackTraces().values().stream().filter(s -> Arrays.stream(s)
				.anyMatch(f -> f.getClassName().equals(view.getName()) && f.getMethodName().equals("run"))).count();
	}

	/** Two fingers put down on the first two points (view pixels), moved together through the next pairs and lifted. */
	static void pinch(View v, float... xy) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] at = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		// Pointer ids are 0 and 1. xy is read four floats per step: first finger x,y, then second
		// finger x,y.
		props[1].id = 1;
		long down = SystemClock.uptimeMillis();
		// Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
		// to the second finger.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		for (int i = 0; i < xy.length; i += 4) {
			at[0].x = xy[i];
			at[0].y = xy[i + 1];
			at[1].x = xy[i + 2];
			at[1].y = xy[i + 3];
			// The first step puts both fingers down, middle steps move them, and the last step
			// moves, lifts the second finger, then the first. At least two steps (eight floats)
			// are needed, or the fingers are never lifted.
			int[] actions = i == 0 ? new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | second }
					: i < xy.length - 4 ? new int[] { MotionEvent.ACTION_MOVE }
					: new int[] { MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | second, MotionEvent.ACTION_UP };
			for (int a : actions) {
				// DOWN and UP carry only pointer 0, which obtain takes as the first entry of props
				// and at; the other actions carry both fingers.
				int n = a == MotionEvent.ACTION_DOWN || a == MotionEvent.ACTION_UP ? 1 : 2;
				MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), a, n, props, at, 0, 0, 1, 1, 0, 0, 0, 0);
				v.dispatchTouchEvent(e);
				e.recycle();
			}
		}
	}

	/** Where a point of the drawing shows on the zoomed canvas, as a fraction of the view, found from the canvas' own mapping. */
	static float[] onScreen(DrawPictureView v, float x, float y) {
		// The difference getRealX(1) - getRealX(0) is how many drawing units one view pixel spans.
		// Dividing the offset by it gives view pixels, and dividing by the width gives a fraction.
		// For example, with getRealX(0) = 100 and 0.5 units per pixel, drawing x 300 lies 400 px
		// in. This assumes the mapping is linear.
		return new float[] { (x - v.getRealX(0)) / (v.getRealX(1) - v.getRealX(0)) / v.getWidth(),
				(y - v.getRealY(0)) / (v.getRealY(1) - v.getRealY(0)) / v.getHeight() };
	}

	static File png(int color) throws IOException {
		// An 8×8 image of one colour, used as a room background or a sticker.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = File.createTempFile("img", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	static long upload(File f, String type, String mediaType) {
		UploadFileProtocol p = new UploadFileProtocol();
		p.setParams(f, type, mediaType);
		// The request is started on the main-looper handler and settle waits for its answer. The
		// returned id is the server's file id, used in the "bg" and "id" fields of drawings.
		p.request(H);
		AppHost.settle();
		return p.getResult().getFileId();
	}

	static byte[] get(String path) throws IOException {
		// Appends the logged-in user's id and token, using & when the path already has a query. It
		// must therefore run after login.
		String auth = (path.contains("?") ? "&" : "?") + "userId=" + UserInfo.getInstance().getUserId() + "&token=" + UserInfo.getInstance().getToken();
		return new URL(AppHost.SERVER.baseUrl() + path + auth).openStream().readAllBytes();
	}

	static JSONArray msgs(long roomId) throws Exception {
		return new JSONObject(new String(get("room/" + roomId + "/msgs"), StandardCharsets.UTF_8)).getJSONArray("msgs");
	}

	/** From the launcher: logs in and makes a room with a background, as the room builder does. */
	void makeRoom(String mobile) throws Exception {
		// register returns the password that logIn needs. The room is built through the protocol
		// rather than the UI. The refresh broadcast is sent afterwards so the Yo tab reloads and
		// shows the new room.
		home = AppHost.logIn(mobile, AppHost.register(mobile));
		bgId = upload(png(BG), "bg", "image/png");
		BuildRoomProtocol build = new BuildRoomProtocol();
		build.setParams("画室", "", null, bgId, 0);
		build.request(H);
		AppHost.settle();
		roomId = build.getResult().getRoomId();
		home.sendBroadcast(new Intent(HomeActivity.ACTION_REFRESH).putExtra(HomeActivity.REFRESH_YO_TAB, true));
		AppHost.settle();
	}

	/** Opens the room from the Yo tab, then its drawing screen. */
	ReDrawPictureActivity drawInRoom() {
		((AdapterView<?>) home.findViewById(R.id.yo_view_gv)).performItemClick(null, 2, 2);
		// The item click above expects the new room in grid position 2. The room screen's rewrite
		// button then opens the drawing screen.
		PaintInfosActivity room = AppHost.next(home, PaintInfosActivity.class);
		room.findViewById(R.id.img_rewrite).performClick();
		return AppHost.next(room, ReDrawPictureActivity.class);
	}

	/** Starts the activity that an activity asked for last, keeping its controller. */
	static <T extends Activity> ActivityController<T> start(Activity from, Class<T> c) {
		// Unlike AppHost.next, this keeps the ActivityController, so the test can later pause,
		// stop and destroy the screen and end its render loop.
		Intent i = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup();
	}

	/** A finger put down on the first point, moved through the others (pause ms apart) and lifted on the last; fractions of the view. */
	static void touch(View v, long pause, float... xy) throws InterruptedException {
		// The same down time is used for the whole gesture. A single point only sends DOWN, so
		// callers repeat the last point to get a final move and a lift at the same spot. pause
		// also passes after each event, which gives a stroke its recorded timing.
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i] * v.getWidth(), xy[i + 1] * v.getHeight(), 0);
			v.dispatchTouchEvent(e);
			e.recycle();
			Thread.sleep(pause);
		}
	}

	/** Opens a tool's popup from the action bar and taps one of its cells. */
	static View pick(Activity a, int button, int cell) {
		// After the tool button is clicked, the popup is taken as the application's latest one.
		// Passing cell 0 taps nothing and only returns the popup content, which the sticker grid
		// needs.
		a.findViewById(button).performClick();
		AppHost.settle();
		View content = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		if (cell != 0) {
			content.findViewById(cell).performClick();
		}
		return content;
	}

	static void typeText(String text) {
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.sign_edit_text)).setText(text);
		// The text dialog opened by the text tool must be the latest dialog; save applies whatever
		// was set in its edit field.
		ShadowDialog.getLatestDialog().findViewById(R.id.change_sign_save).performClick();
	}

	@Test
	public void drawTextStickerAndStrokesThenSendIntoTheRoom() throws Exception {
		makeRoom("13900080001");
		ReDrawPictureActivity draw = drawInRoom();
		DrawPictureView canvas = (DrawPictureView) draw.findViewById(R.id.darw_view);
		Screen.Holder screen = Screen.show(canvas);
		float w = canvas.getWidth(), h = canvas.getHeight();
		// sending an empty canvas sends nothing, and what is drawn after still shows
		draw.findViewById(R.id.redraw_pic_submit_btn).performClick();

		// Chooses small text, which opens the dialog that typeText fills.
		pick(draw, R.id.redraw_pic_draw_text_btn, R.id.pop_text_small);
		AppHost.settle();
		typeText("你好");

		// The sticker popup's content view is itself the grid, hence the cast.
		AdapterView<?> stickers = (AdapterView<?>) pick(draw, R.id.redraw_pic_draw_bub_btn, 0);
		// The first cell, the library entry, appears after loading.
		until(() -> stickers.getAdapter().getCount() == 1);
		// the library's items first find no network; the next tap on it brings them
		String items = Constants.URL_getAssetItems;
		// Leaves the %s slots in place so the app still formats a URL, just one where nothing
		// answers. The real URL is put back before the second tap.
		Constants.URL_getAssetItems = "http://127.0.0.1:9/assets/%s/items?userId=%s&token=%s&assetId=%s&page=%s";
		stickers.performItemClick(null, 0, 0);
		AppHost.settle();
		Constants.URL_getAssetItems = items;
		stickers.performItemClick(null, 0, 0);
		until(() -> stickers.getAdapter().getCount() == 4);
		assertEquals("the back cell and the library's three stickers", 4, stickers.getAdapter().getCount());
		// Position 1 is the first sticker after the back cell. allList then holds the text and the
		// sticker.
		stickers.performItemClick(null, 1, 1);
		until(() -> canvas.allList.size() == 2);
		// the sticker's corner handle pulled out to 80 px, then its body dragged down
		touch(canvas, 0, 0.5f + 8 / w, 0.5f + 8 / h, 0.5f + 40 / w, 0.5f + 40 / h, 0.5f + 40 / w, 0.5f + 40 / h);
		touch(canvas, 0, 0.5f, 0.5f, 0.5f, 0.8f, 0.5f, 0.8f);

		pick(draw, R.id.redraw_pic_draw_paint_btn, R.id.pop_choose_color_blue);
		pick(draw, R.id.redraw_pic_draw_paint_size_btn, R.id.pop_paint_size_4);
		// Five points with 80 ms pauses give the DOWN and then three moves and the lift, which are
		// the four "ns" entries asserted later.
		touch(canvas, 80, 0.1f, 0.15f, 0.3f, 0.15f, 0.5f, 0.15f, 0.7f, 0.15f, 0.9f, 0.15f);
		until(() -> near(at(screen.snapshot(), 0.5f, 0.15f), BLUE));
		assertTrue(near(at(screen.snapshot(), 0.5f, 0.15f), BLUE));
		// This wait is the gap that the green stroke's "dt" must show as at least 500.
		Thread.sleep(500);
		pick(draw, R.id.redraw_pic_draw_paint_btn, R.id.pop_choose_color_dark_green);
		pick(draw, R.id.redraw_pic_draw_paint_size_btn, R.id.pop_paint_size_2);
		touch(canvas, 80, 0.85f, 0.3f, 0.85f, 0.45f, 0.85f, 0.6f);
		// The bottom stroke is drawn quickly and then revoked, recovered and revoked again. That
		// leaves four elements (text, sticker, blue and green strokes), and the bottom edge stays
		// background in the preview.
		touch(canvas, 0, 0.1f, 0.95f, 0.9f, 0.95f);
		draw.findViewById(R.id.redraw_pic_revoke_btn).performClick();
		draw.findViewById(R.id.redraw_pic_recover_btn).performClick();
		assertEquals(5, canvas.allList.size());
		draw.findViewById(R.id.redraw_pic_revoke_btn).performClick();
		assertEquals(4, canvas.allList.size());

		draw.findViewById(R.id.redraw_pic_submit_btn).performClick();
		// Sending finishes the drawing screen; the room screen it returns to must show exactly one
		// card with a loaded picture.
		until(draw::isFinishing);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(draw.isFinishing());
		PaintInfosActivity after = AppHost.next(draw, PaintInfosActivity.class);
		ViewGroup content = (ViewGroup) after.findViewById(R.id.rlContent);
		until(() -> content.getChildCount() > 0 && ((ImageView) content.findViewById(R.id.ivPicture)).getDrawable() instanceof BitmapDrawable);
		assertEquals("one card", 1, ((ViewGroup) content.getChildAt(0)).getChildCount());
		assertTrue(((ImageView) content.findViewById(R.id.ivPicture)).getDrawable() instanceof BitmapDrawable);

		// Exactly one message, because the earlier submit on an empty canvas sent nothing.
		JSONObject m = msgs(roomId).getJSONObject(0);
		assertEquals(1, msgs(roomId).length());
		JSONObject drawing = new JSONObject(new String(get("file/" + m.getLong("fileId") + "/raw"), StandardCharsets.UTF_8));
		JSONArray ss = drawing.getJSONArray("ss");
		// The elements are stored in the order they were added: text, sticker (type 1), blue
		// stroke, green stroke.
		assertEquals(4, ss.length());
		assertEquals("你好", ss.getJSONObject(0).getString("txt"));
		assertEquals(1, ss.getJSONObject(1).getInt("type"));
		assertEquals("#FF1E4FD8", ss.getJSONObject(2).getString("c"));
		assertEquals(0.03, ss.getJSONObject(2).getDouble("ds"), 1e-6);
		assertEquals("#FF2E7D32", ss.getJSONObject(3).getString("c"));
		assertTrue(ss.getJSONObject(3).getLong("dt") >= 500);
		assertEquals("the moves and the lift", 4, ss.getJSONObject(2).getJSONArray("ns").length());

		// The preview is a PNG at the canvas's width. The expected points are percentages of the
		// view: with w = 480, 50 gives x 240. The sticker is checked at 80 % height, where it was
		// dragged, and background is checked where nothing was drawn and where the revoked stroke
		// was.
		byte[] png = get("file/" + m.getLong("previewId") + "/raw");
		Bitmap preview = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals((int) w, preview.getWidth());
		int[][] expect = { { 50, 15, BLUE }, { 85, 45, GREEN }, { 50, 80, STAMP }, { 20, 60, BG }, { 50, 95, BG } };
		for (int[] e : expect) {
			int c = preview.getPixel((int) (e[0] * w / 100), (int) (e[1] * h / 100));
			assertTrue(Integer.toHexString(c) + " at " + e[0] + "," + e[1], near(c, e[2]));
		}
		assertTrue("text drawn", dark(preview, 0.4f, 0.4f, 0.6f, 0.6f) > 20);
	}

	@Test
	public void aZoomedCanvasEditsWhatItShowsAndSendsTheDrawingUnmoved() throws Exception {
		makeRoom("13900080005");
		// This is the baseline for loops(), taken before the drawing screen exists.
		long before = loops(DrawPictureView.class);
		ReDrawPictureActivity draw = drawInRoom();
		DrawPictureView canvas = (DrawPictureView) draw.findViewById(R.id.darw_view);
		Screen.show(canvas);
		// sent to the background and back: one loop draws, and none while there is no surface
		Screen.hide(canvas);
		until(() -> loops(DrawPictureView.class) == before);
		assertEquals(before, loops(DrawPictureView.class));
		// After hide, the old loop has ended; the fresh surface must start exactly one new loop,
		// as checked below.
		Screen.Holder screen = Screen.show(canvas);
		float w = canvas.getWidth(), h = canvas.getHeight();
		pick(draw, R.id.redraw_pic_draw_paint_size_btn, R.id.pop_paint_size_4);
		touch(canvas, 80, 0.1f, 0.15f, 0.5f, 0.15f, 0.9f, 0.15f);
		until(() -> dark(screen.snapshot(), 0.45f, 0.12f, 0.55f, 0.18f) > 0);
		assertTrue(dark(screen.snapshot(), 0.45f, 0.12f, 0.55f, 0.18f) > 0);
		assertEquals(before + 1, loops(DrawPictureView.class));

		// A big text after the stroke, so the text is at index 1 of allList.
		pick(draw, R.id.redraw_pic_draw_text_btn, R.id.pop_text_big);
		AppHost.settle();
		typeText("你好");
		TextAction text = (TextAction) canvas.allList.get(1);
		// two fingers spread apart and move down: the drawing is zoomed in and moved down
		pinch(canvas, w / 2, 0.05f * h, w / 2, 0.65f * h, w / 2, 0.025f * h, w / 2, 0.775f * h,
				w / 2, 0.125f * h, w / 2, 0.975f * h, w / 2, 0.225f * h, w / 2, 1.175f * h);
		// The finger gap grows from 0.6 h to 0.95 h while the fingers move down, so the check only
		// needs zoom above 1.2. left and top are taken in drawing units before the drag.
		float zoom = 1 / (canvas.getRealX(1) - canvas.getRealX(0)), left = text.getLeft(), top = text.getTop();
		assertTrue(zoom > 1.2f);
		// the text is dragged from its middle as it shows, 30 px to the right
		float[] mid = onScreen(canvas, left + text.getWidth() / 2, top + text.getHeight() / 2);
		touch(canvas, 0, mid[0], mid[1], mid[0] + 15 / w, mid[1], mid[0] + 30 / w, mid[1], mid[0] + 30 / w, mid[1]);
		// A 30-px screen drag moves the text 30 / zoom drawing units; at zoom 1.5 that is 20. The
		// tolerance is 1 unit.
		assertEquals(left + 30 / zoom, text.getLeft(), 1);
		assertEquals(top, text.getTop(), 1);
		// a tap on its delete icon, at its top left corner, removes it
		float[] corner = onScreen(canvas, text.getLeft(), text.getTop());
		touch(canvas, 0, corner[0], corner[1], corner[0], corner[1]);
		// Only the first stroke remains.
		assertEquals(1, canvas.allList.size());

		draw.findViewById(R.id.redraw_pic_submit_btn).performClick();
		until(draw::isFinishing);
		JSONObject m = msgs(roomId).getJSONObject(0);
		byte[] png = get("file/" + m.getLong("previewId") + "/raw");
		Bitmap preview = BitmapFactory.decodeByteArray(png, 0, png.length);
		// the stroke is where it was drawn on the background, not moved with the view
		assertTrue(dark(preview, 0.45f, 0.12f, 0.55f, 0.18f) > 0);
		assertTrue(near(at(preview, 0.5f, 0.45f), BG));
	}

	static String stroke(String color, int dt, float y) {
		// A type-0 stroke: colour, ds 0.03, a delay dt, and three points across the width at
		// height y, at 0, 300 and 600 ms.
		return "{\"type\":0,\"c\":\"" + color + "\",\"ds\":0.03,\"dt\":" + dt + ",\"ns\":[{\"x\":0.1,\"y\":" + y + ",\"dt\":0},{\"x\":0.5,\"y\":" + y
				+ ",\"dt\":300},{\"x\":0.9,\"y\":" + y + ",\"dt\":600}]}";
	}

	/** Samples the screen until the replay shows everything; keeps each new state (bits: first stroke, second stroke, sticker, text) and when it was first seen. */
	static long[] watch(Screen.Holder screen, List<Integer> seen) throws InterruptedException {
		// There is one slot per 4-bit state, 0 to 15. If a state comes back, its slot is
		// overwritten with the later time.
		long[] when = new long[16];
		until(() -> {
			Bitmap f = screen.snapshot();
			// Each bit is sampled where its element lands: the strokes at y 0.2 and 0.5, the
			// sticker at its centre 0.5,0.75, and the text band 0.86-0.99 around the text centred
			// at 0.92 with height 0.1.
			int state = (near(at(f, 0.8f, 0.2f), BLUE) ? 1 : 0) | (near(at(f, 0.8f, 0.5f), GREEN) ? 2 : 0)
					| (near(at(f, 0.5f, 0.75f), STAMP) ? 4 : 0) | (dark(f, 0.25f, 0.86f, 0.75f, 0.99f) > 10 ? 8 : 0);
			// A frame that is still transparent counts as dark in the text region, giving state 8,
			// so nothing is recorded until a frame with state 0 is seen.
			if (seen.isEmpty() && state != 0) {
				return false; // the canvas before its background shows
			}
			// Only changes of state are recorded. The loop ends once all four elements show.
			if (seen.isEmpty() || seen.get(seen.size() - 1) != state) {
				seen.add(state);
				when[state] = System.currentTimeMillis();
			}
			return state == 15 && seen.size() > 1;
		});
		return when;
	}

	@Test
	public void replayStrokeByStrokeThenFasterWithQuickPlayback() throws Exception {
		makeRoom("13900080002");
		long sticker = upload(png(STAMP), "stamp", "image/png");
		File json = File.createTempFile("drawing", "");
		// The green stroke has dt 800, a pause the slow replay must keep. The sticker and the text
		// are placed at the spots that watch samples.
		Files.write(json.toPath(), ("{\"bg\":" + bgId + ",\"ss\":[" + stroke("#FF1E4FD8", 0, 0.2f) + "," + stroke("#FF2E7D32", 800, 0.5f)
				+ ",{\"type\":1,\"id\":" + sticker + ",\"r\":0,\"cp\":\"0.5,0.75\",\"ws\":0.3,\"hs\":0.2},"
				+ "{\"type\":2,\"txt\":\"你好你好\",\"cp\":\"0.5,0.92\",\"ws\":0.5,\"hs\":0.1,\"fs\":0.08}]}").getBytes(StandardCharsets.UTF_8));
		SendMsgProtocol send = new SendMsgProtocol();
		// Message type 1 points at the uploaded drawing JSON and a plain white preview.
		send.setParams(roomId, 1, upload(json, "drawing message", "application/json"), upload(png(Color.WHITE), "preview", "image/png"));
		send.request(H);
		AppHost.settle();

		((AdapterView<?>) home.findViewById(R.id.yo_view_gv)).performItemClick(null, 2, 2);
		PaintInfosActivity room = AppHost.next(home, PaintInfosActivity.class);
		room.findViewById(R.id.img_play).performClick();
		ActivityController<DrawPictureActivity> c = start(room, DrawPictureActivity.class);
		PlayPictureView view = (PlayPictureView) c.get().findViewById(R.id.darw_view);
		Screen.Holder screen = Screen.show(view);
		// Each expected state adds one bit: background only, first stroke, second stroke, sticker,
		// text.
		List<Integer> seen = new ArrayList<>(), order = List.of(0, 1, 3, 7, 15);
		long[] when = watch(screen, seen);
		assertEquals("stroke, stroke, sticker, text", order, seen);
		// The time is measured from the first stroke showing to everything showing, so the
		// start-up delay is not included.
		long slow = when[15] - when[1];
		assertTrue("the pause before the second stroke is kept: " + slow, slow >= 1700);
		until(() -> !view.isPlaying());
		// After playback, the gap between the two strokes is still background.
		assertTrue(near(at(screen.snapshot(), 0.1f, 0.4f), BG));

		home.findViewById(R.id.home_setting_btn).performClick();
		// The setting is turned on through its checkbox and checked through UserInfo, which the
		// replay reads.
		AppHost.next(home, SettingActivity.class).findViewById(R.id.item_quick_play_checkBox).performClick();
		assertTrue(UserInfo.getInstance().getQuickPlayBtnisOpen());
		long click = System.currentTimeMillis();
		c.get().findViewById(R.id.ll_play).performClick();
		seen.clear();
		// This time is measured from the click, so it includes start-up, and it must still beat
		// the slow time by more than 600 ms.
		long quick = watch(screen, seen)[15] - click;
		// The states must stay inside the expected order and only move forward, so the replay
		// started from a cleared screen rather than over the finished picture.
		assertTrue("replayed from a clear screen: " + seen, order.containsAll(seen));
		for (int i = 1; i < seen.size(); i++) {
			assertTrue(seen.toString(), order.indexOf(seen.get(i)) > order.indexOf(seen.get(i - 1)));
		}
		assertTrue(quick + " ms against " + slow, quick < slow - 600);
		// Destroying the screen ends the replay's render loop before the next test counts loops.
		c.pause().stop().destroy();
	}

	@Test
	public void aDrawingWithAStickerGoneFromTheServerReplaysTheRestAndAgainOnANewSurface() throws Exception {
		makeRoom("13900080006");
		long sticker = upload(png(STAMP), "stamp", "image/png");
		File json = File.createTempFile("drawing", "");
		// Sticker id 999999 is not uploaded; only the second sticker can be drawn.
		Files.write(json.toPath(), ("{\"bg\":" + bgId + ",\"ss\":[{\"type\":1,\"id\":999999,\"r\":0,\"cp\":\"0.5,0.25\",\"ws\":0.3,\"hs\":0.2},"
				+ "{\"type\":1,\"id\":" + sticker + ",\"r\":0,\"cp\":\"0.5,0.75\",\"ws\":0.3,\"hs\":0.2}]}").getBytes(StandardCharsets.UTF_8));
		SendMsgProtocol send = new SendMsgProtocol();
		send.setParams(roomId, 1, upload(json, "drawing message", "application/json"), upload(png(Color.WHITE), "preview", "image/png"));
		send.request(H);
		AppHost.settle();
		// This is the baseline for loops(), taken before the replay screen exists.
		long before = loops(PlayPictureView.class);

		((AdapterView<?>) home.findViewById(R.id.yo_view_gv)).performItemClick(null, 2, 2);
		PaintInfosActivity room = AppHost.next(home, PaintInfosActivity.class);
		room.findViewById(R.id.img_play).performClick();
		ActivityController<DrawPictureActivity> c = start(room, DrawPictureActivity.class);
		PlayPictureView view = (PlayPictureView) c.get().findViewById(R.id.darw_view);
		Screen.Holder screen = Screen.show(view);
		// The stamp showing means the missing sticker did not stop the rest of the drawing.
		until(() -> near(at(screen.snapshot(), 0.5f, 0.75f), STAMP));
		assertTrue(near(at(screen.snapshot(), 0.5f, 0.75f), STAMP));
		// sent to the background and back: one loop draws the drawing again, and none while there is no surface
		Screen.hide(view);
		until(() -> loops(PlayPictureView.class) == before);
		assertEquals(before, loops(PlayPictureView.class));
		Screen.Holder again = Screen.show(view);
		// The new surface starts with an empty frame, so the stamp here was drawn again after the
		// redraw.
		until(() -> near(at(again.snapshot(), 0.5f, 0.75f), STAMP));
		assertTrue(near(at(again.snapshot(), 0.5f, 0.75f), STAMP));
		assertEquals(before + 1, loops(PlayPictureView.class));
		c.pause().stop().destroy();
	}

	@Test
	public void changeDrawTextEditsTheTextElement() throws Exception {
		makeRoom("13900080003");
		ReDrawPictureActivity draw = drawInRoom();
		DrawPictureView canvas = (DrawPictureView) draw.findViewById(R.id.darw_view);
		pick(draw, R.id.redraw_pic_draw_text_btn, R.id.pop_text_big);
		AppHost.settle();
		// The text element's dialog saves "草稿", which the edit screen must then show.
		typeText("草稿");

		// no screen starts it; started as the drawing screen would, to edit the text element it holds
		ChangeDrawTextActivity edit = Robolectric.buildActivity(ChangeDrawTextActivity.class,
				new Intent(draw, ChangeDrawTextActivity.class).putExtra("signold", "草稿")).setup().get();
		EditText text = (EditText) edit.findViewById(R.id.sign_edit_text);
		assertEquals("草稿", text.getText().toString());
		text.setText("改好的字");
		edit.findViewById(R.id.change_sign_save).performClick();
		assertTrue(edit.isFinishing());
		// This instance has no extra; going back after typing must finish without changing the
		// element.
		ChangeDrawTextActivity cancel = Robolectric.buildActivity(ChangeDrawTextActivity.class).setup().get();
		((EditText) cancel.findViewById(R.id.sign_edit_text)).setText("不要");
		cancel.findViewById(R.id.rel_icon_back_sign).performClick();
		assertTrue(cancel.isFinishing());

		// The export holds the text changed by the first save and not the second screen's text.
		// The 0.4 width is what big text is asserted to store.
		JSONObject t = new JSONObject(new String(Files.readAllBytes(canvas.exportLines().toPath()), StandardCharsets.UTF_8)).getJSONArray("ss").getJSONObject(0);
		assertEquals("改好的字", t.getString("txt"));
		assertEquals(0.4, t.getDouble("ws"), 1e-6);
		// The canvas was never shown, and its loop is switched off through setLoop here.
		canvas.setLoop(false);
	}

	@Test
	public void aDrawingWhoseUploadFailedIsSentOnceOnTheNextTry() throws Exception {
		makeRoom("13900080004");
		ReDrawPictureActivity draw = drawInRoom();
		View canvas = draw.findViewById(R.id.darw_view);
		Screen.show(canvas);
		// One stroke, so there is something to send.
		touch(canvas, 0, 0.2f, 0.2f, 0.5f, 0.5f, 0.8f, 0.8f);
		View progress = draw.findViewById(R.id.llPopwindowprogress);
		// no network, then a refused token: each time the progress overlay goes
		String url = Constants.URL_uploadFile;
		// An address where nothing answers, put back right after the attempt.
		Constants.URL_uploadFile = "http://127.0.0.1:9/file";
		draw.findViewById(R.id.redraw_pic_submit_btn).performClick();
		AppHost.settle();
		Constants.URL_uploadFile = url;
		assertEquals(View.GONE, progress.getVisibility());
		String token = UserInfo.getInstance().getToken();
		// With a token the server refuses, the overlay shows at once and hides after the error
		// answer.
		UserInfo.getInstance().setToken("expired");
		draw.findViewById(R.id.redraw_pic_submit_btn).performClick();
		assertEquals(View.VISIBLE, progress.getVisibility());
		until(() -> progress.getVisibility() == View.GONE);
		AppHost.settle();
		UserInfo.getInstance().setToken(token);
		// Neither failed attempt left a message.
		assertEquals(0, msgs(roomId).length());

		draw.findViewById(R.id.redraw_pic_submit_btn).performClick();
		until(draw::isFinishing);
		// The third try sends exactly one message, not one per earlier attempt.
		assertEquals(1, msgs(roomId).length());
	}
}
