/*
 * Renders custom drawing views offscreen with Robolectric's native graphics, so draw calls produce
 * real pixels, then samples single pixels with a colour tolerance. render keeps one white
 * FrameLayout per view and lays it out again on each call. swipe feeds synthetic touch sequences,
 * so a test alternates render, swipe and render to see how the view's index and layout change.
 */
package com.caltetor.yb.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.example.coverflow.CoverFlow;
import com.example.coverflow.CoverFlowAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/** The drawing views no screen uses yet, each placed in a layout and drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingViewsTest {
	final Context ctx = RuntimeEnvironment.getApplication();

	static Bitmap solid(int color) {
		Bitmap b = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return b;
	}

	/** Places the view in a white layout of the given size (once), lays it out and draws it. */
	Bitmap render(View v, int w, int h) {
		// On later calls the view's parent is the root made the first time, and its LayoutParams
		// keep the first size even if w and h change.
		FrameLayout root = (FrameLayout) v.getParent();
		if (root == null) {
			root = new FrameLayout(ctx);
			root.setBackgroundColor(Color.WHITE);
			root.addView(v, new FrameLayout.LayoutParams(w, h));
		}
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		return b;
	}

	static void swipe(View v, float... ys) {
		for (int i = 0; i < ys.length; i++) {
			// The first point is a down, the last an up, and any between are moves, 20 ms apart at
			// the view's horizontal centre; swipe(v, 100, 200) sends only a down and an up. The
			// view must be laid out first, or getWidth() is 0.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(0, i * 20, action, v.getWidth() / 2f, ys[i], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
	}

	static void assertColor(Bitmap b, int x, int y, int expected) {
		int c = b.getPixel(x, y);
		// Alpha is ignored, and each of red, green and blue may differ by up to 11.
		assertTrue(Integer.toHexString(c) + " at " + x + "," + y, Math.abs(Color.red(c) - Color.red(expected)) < 12
				&& Math.abs(Color.green(c) - Color.green(expected)) < 12 && Math.abs(Color.blue(c) - Color.blue(expected)) < 12);
	}

	@Test
	public void paintViewStacksItsCardsAndTurnsThemOnSwipes() {
		PaintView v = new PaintView(ctx, 300, 400, new Bitmap[] { solid(Color.RED), solid(Color.GREEN), solid(Color.BLUE) });
		Bitmap b = render(v, 300, 400);
		// The last card, blue, fills the centre, while the first card shows at the top in a
		// lighter red, (255, 80, 80).
		assertColor(b, 150, 200, Color.BLUE);
		assertColor(b, 150, 30, Color.rgb(255, 80, 80));
		// A downward drag moves to index 1, with green in front and a lighter blue at the bottom;
		// an upward drag then reaches index 2.
		swipe(v, 100, 200);
		assertEquals(1, v.currentIndex);
		b = render(v, 300, 400);
		assertColor(b, 150, 200, Color.GREEN);
		assertColor(b, 150, 350, Color.rgb(80, 80, 255));
		swipe(v, 200, 100);
		assertEquals(2, v.currentIndex);
		assertColor(render(v, 300, 400), 150, 200, Color.BLUE);
	}

	@Test
	public void paintViewWithoutCardsShowsItsWhiteBackground() {
		assertColor(render(new PaintView(ctx, 300, 400, new Bitmap[0]), 300, 400), 150, 200, Color.WHITE);
	}

	@Test
	public void copyOfPaintViewDrawsItsSixLayers() {
		CopyOfPaintView v = new CopyOfPaintView(ctx);
		// Given only a context, the view draws red at the centre; a downward drag takes it to
		// index 4 and leaves white at the top.
		Bitmap b = render(v, 480, 480);
		assertColor(b, 240, 300, Color.RED);
		assertColor(b, 240, 30, Color.rgb(255, 80, 80));
		swipe(v, 100, 200);
		assertEquals(4, v.currentIndex);
		assertColor(render(v, 480, 480), 240, 30, Color.WHITE);
	}

	@Test
	public void mySnakeLayoutPlacesCardsInItsSlotsAndBringsTheNextForward() {
		List<View> cards = new ArrayList<>();
		for (int c : new int[] { Color.RED, Color.GREEN, Color.BLUE }) {
			FrameLayout card = new FrameLayout(ctx);
			card.setBackgroundColor(c);
			cards.add(card);
		}
		MySnakeLayout snake = new MySnakeLayout(ctx, cards, 320, 480, 20);
		Bitmap b = render(snake, 320, 480);
		// Each slot is centred in the 320 px width, so width = 320 − 2 × left, for example 320 − 2
		// × 70 = 180. The tops are 20, 40 and 70.
		int[][] slots = { { 70, 20, 180 }, { 50, 40, 220 }, { 20, 70, 280 } };
		for (int i = 0; i < 3; i++) {
			View c = snake.getChildAt(i);
			assertEquals(cards.get(i), c);
			assertEquals(slots[i][0], c.getLeft());
			assertEquals(slots[i][1], c.getTop());
			assertEquals(slots[i][2], c.getWidth());
		}
		assertColor(b, 160, 250, Color.BLUE);
		assertColor(b, 160, 30, Color.RED);

		swipe(snake, 100, 120, 140, 140);
		// After one downward drag, green is the last child, in the front slot at left 20. Child 1
		// sits at top 100, and blue shows lower down at y = 425.
		assertEquals(1, snake.getCurrentIndex());
		b = render(snake, 320, 480);
		assertEquals(cards.get(1), snake.getChildAt(2));
		assertEquals(20, snake.getChildAt(2).getLeft());
		assertEquals(100, snake.getChildAt(1).getTop());
		assertColor(b, 160, 250, Color.GREEN);
		assertColor(b, 160, 425, Color.BLUE);
	}

	@Test
	public void mySnakeLayoutOnATallScreenKeepsHiddenLowerCardsBehindSlotFour() {
		List<View> cards = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			cards.add(new FrameLayout(ctx));
		}
		// 700 px is taller than the 573 px stack, which is centred with 63 px above and below it
		MySnakeLayout snake = new MySnakeLayout(ctx, cards, 320, 700, 20);
		render(snake, 320, 700);
		for (int i = 0; i < 3; i++) {
			swipe(snake, 100, 120, 140, 160, 180, 200, 200);
		}
		assertEquals(1, snake.getCurrentIndex());
		render(snake, 320, 700);
		// children: slot 1, the hidden card below, slot 4, slot 3, the front card
		assertEquals(700 - 83 - 373, snake.getChildAt(2).getTop());
		// The hidden lower card shares slot four's top, 700 − 83 − 373 = 244, so it stays behind
		// that slot.
		assertEquals(snake.getChildAt(2).getTop(), snake.getChildAt(1).getTop());
	}

	@Test
	public void coverFlowSetsItsItemsOnASemicircle() {
		CoverFlow flow = new CoverFlow(ctx);
		flow.setAdapter(new CoverFlowAdapter(ctx, new Bitmap[] { solid(Color.RED), solid(Color.BLUE), solid(Color.BLACK) }, 200, 400));
		Bitmap b = render(flow, 480, 400);
		// Child 0 is 160 × 200, and the checks below take 80 and 100 as the half sizes of every
		// item.
		assertEquals(160, flow.getChildAt(0).getWidth());
		assertEquals(200, flow.getChildAt(0).getHeight());
		// each item's centre moves onto a semicircle of radius 175 (7/8 of half the height) around the middle
		for (int i = 0; i < 2; i++) {
			View c = flow.getChildAt(i);
			// offset is the item centre's distance from the middle of 480 px, scaled to a drop;
			// for offset −120, down = floor(−240 / 480 × 200) = −100.
			int offset = c.getLeft() + 80 - 240, down = (int) Math.floor(2.0 * offset / 480 * 200);
			// The first terms cancel to 240, so x = 240 − 160 − 80 + √(175² − down²); down = −100
			// gives √20625 ≈ 143.6, truncated to 143.
			int x = (int) (c.getLeft() + 80 - offset - 160 + Math.sqrt(175 * 175 - down * down) - 80);
			assertColor(b, x, c.getTop() + 100 + down, i == 0 ? Color.RED : Color.BLUE);
		}
		assertColor(b, 300, 150, Color.WHITE);
		// the third item's centre would lie beyond the radius: it rests at the lower end of the semicircle
		assertColor(b, 20, 375, Color.BLACK);
	}
}
