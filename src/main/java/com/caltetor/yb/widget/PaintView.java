/*
 * Draws a stack of bitmap cards, each shifted by a fixed step so the cards behind show above the
 * front one, and turns the stack when the user swipes vertically. onTouchEvent measures the
 * vertical distance between press and release. getCurrentReverse then moves the bitmaps and their
 * flip flags one position, and invalidate makes onDraw repaint through getMyDrawView. The bitmaps
 * array, arrayRevert and currentIndex are shared by these steps, and currentIndex limits how far
 * the stack can turn in each direction.
 */
package com.caltetor.yb.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class PaintView extends View {
    private static final int LAYERS_FLAGS = Canvas.MATRIX_SAVE_FLAG |
            Canvas.CLIP_SAVE_FLAG |
            Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
            Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
            Canvas.CLIP_TO_LAYER_SAVE_FLAG;

    private Paint mPaint;
    private Paint mBitmapPaint;
    /**
     * Size of the whole drawing area in pixels, passed to getMyDrawView on every draw.
     */
    public int imgWidth;
    public int imgHight;
    Bitmap[] bitmaps;
    public int currentIndex;
    public int countView;
    /**
     * Step in pixels between neighbouring cards, used both as the side inset and as the vertical
     * shift.
     */
    int offsetView = 20;
    /**
     * One flag per stack position; a true flag makes that card lay out from the bottom edge
     * instead of the top. Flags move with their bitmaps in getCurrentReverse and invert when a
     * card wraps from one end to the other.
     */
    boolean[] arrayRevert;

    float y1 = 0;
    float y2 = 0;
    int flag;

    /**
     * With this constructor the fields stay unset and countView is 0, so onDraw only fills the
     * view white.
     */
    public PaintView(Context context) {
        super(context);

    }

    public PaintView(Context context, int WIDTH, int HIGHT, Bitmap[] bitmaps) {
        super(context);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        this.imgWidth = WIDTH;
        this.imgHight = HIGHT;
        this.bitmaps = bitmaps;

        // An empty array gives countView 0 and currentIndex -1, which makes both swipe directions
        // do nothing.
        countView = bitmaps.length;
        arrayRevert = new boolean[countView];
        // Starts at the last position, so the first accepted swipe must be downward.
        currentIndex = countView - 1;
        for (int i = 0; i < countView; i++)
            arrayRevert[i] = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//滑动或点击事件开始
            float x1 = event.getRawX();
            y1 = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            float x2 = event.getRawX();
            y2 = event.getRawY();

            // Example: a press at raw y 400 and a release at 450 give 50, a downward swipe. A
            // release at 360 is handled by the upward branch. Any release within 30 px either way
            // does nothing.
            float offset = y2 - y1;
            if (offset > 30) {//下滑
                // With 3 cards currentIndex starts at 2, so at most two downward swipes in a row
                // are accepted before only upward ones work.
                if (currentIndex > 0) {
                    arrayRevert = getCurrentReverse(currentIndex, arrayRevert, true);//true：下滑
                    // invalidate only schedules a redraw, so onDraw runs after the decrement below
                    // and sees the new currentIndex.
                    invalidate();
                    currentIndex--;
                }
            } else if (y1 - y2 > 30) {//上滑
                if (currentIndex < countView - 1) {
                    arrayRevert = getCurrentReverse(currentIndex, arrayRevert, false);//false：上滑
                    invalidate();
                    currentIndex++;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {//滑动事件：
            Log.v("Himi", "ACTION_MOVE");
        }

        // Returning true for every event, ACTION_DOWN included, keeps the later events of the
        // gesture, ACTION_UP among them, coming to this view.
        return true;
    }

    /**
     * Builds rotated copies. It replaces bitmaps directly and returns the rotated flags for the
     * caller to store. Down moves every card one slot higher: bitmaps A,B,C become C,A,B and flags
     * F,F,F become T,F,F, because the card wrapped from the last slot to the first gets its flag
     * inverted. Up moves the first card to the last slot, also with an inverted flag.
     */
    public boolean[] getCurrentReverse(int i, boolean[] arrayRevert, boolean isDown) {
        boolean[] nextArrayRevert = new boolean[arrayRevert.length];
        Bitmap[] bitmap = new Bitmap[arrayRevert.length];
        for (int j = 0; j < countView; j++) {
            if (isDown) {
                if (j == 0) {
                    nextArrayRevert[j] = !arrayRevert[countView - 1];
                    bitmap[j] = bitmaps[countView - 1];
                } else {
                    nextArrayRevert[j] = arrayRevert[j - 1];
                    bitmap[j] = bitmaps[j - 1];
                }
            } else {
                if (j == countView - 1) {
                    nextArrayRevert[j] = !arrayRevert[0];
                    bitmap[j] = bitmaps[0];
                } else {
                    nextArrayRevert[j] = arrayRevert[j + 1];
                    bitmap[j] = bitmaps[j + 1];
                }
            }
        }

        this.bitmaps = bitmap;

        return nextArrayRevert;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getMyDrawView(canvas, countView, imgWidth, imgHight, offsetView);
    }

    /**
     * Paints the stack back to front. Positions 1 to COUNT-1 follow arrayRevert and bitmaps, and
     * the front card comes last at a fixed place. perHight is the card height left after two
     * offset steps per card are reserved: with HIGHT 800, COUNT 5 and OFFSET 20 it is 600.
     */
    public void getMyDrawView(Canvas canvas, int COUNT, int WIDTH, int HIGHT, int OFFSET) {
        int perHight = (HIGHT - 2 * COUNT * OFFSET);
        //先将画布背景设置为白色
        canvas.drawColor(Color.WHITE);
        // An empty stack has no card to draw.
        if (COUNT == 0) {
            return;
        }
        // With those numbers and a false flag, i = 1 gives left 100, top 20, right WIDTH-100 and
        // bottom 620. Each later card is one step wider on each side and one step lower.
        for (int i = 1; i < COUNT; i++) {
            int mRect_Left, mRect_Top, mRect_Right, mRect_Bottom;
            if (arrayRevert[i - 1] == false)
            {
                mRect_Left = (COUNT - i + 1) * OFFSET;
                mRect_Top = i * OFFSET;
                mRect_Right = WIDTH - (COUNT - i + 1) * OFFSET;
                mRect_Bottom = i * OFFSET + perHight;
            } else {
                // Flagged cards are placed from the bottom edge, raised by currentIndex+i steps,
                // so their place depends on where the stack currently stands.
                int index = currentIndex + i;
                mRect_Left = (COUNT - i + 1) * OFFSET;
                mRect_Top = HIGHT - index * OFFSET - perHight;
                mRect_Right = WIDTH - (COUNT - i + 1) * OFFSET;
                mRect_Bottom = HIGHT - index * OFFSET;
            }

            mPaint.setColor(Color.GREEN);
            canvas.drawRect(mRect_Left, mRect_Top, mRect_Right, mRect_Bottom, mPaint);
            // A new bitmap scaled to the exact rect size is created for each card on every draw.
            Bitmap modifyBitmap = Bitmap.createScaledBitmap(bitmaps[i - 1], mRect_Right - mRect_Left, mRect_Bottom - mRect_Top, true);
            Rect mRect = new Rect(mRect_Left, mRect_Top, mRect_Right, mRect_Bottom);
            canvas.drawBitmap(modifyBitmap, null, mRect, null);
            // The white rectangle goes into a layer that restore blends back at alpha 80/i, using
            // integer division. That gives 80 for the back card, 40 for the next and 26 for the
            // third, so cards further back look paler.
            canvas.saveLayerAlpha(mRect_Left, mRect_Top, mRect_Right, mRect_Bottom, 80 / i, Canvas.ALL_SAVE_FLAG);
            mPaint.setColor(Color.WHITE);
            canvas.drawRect(mRect_Left, mRect_Top, mRect_Right, mRect_Bottom, mPaint);

            canvas.restore();// 把当前画布返回保存状态，这样保存状态之前的设置就清空了。

        }

        // The front card, bitmaps[COUNT-1], always uses the top layout with an inset of one step.
        // With the numbers above it spans from top 100 to bottom 700.
        mPaint.setColor(Color.GREEN);
        canvas.drawRect(OFFSET, COUNT * OFFSET, WIDTH - OFFSET, COUNT * OFFSET + perHight, mPaint);
        Bitmap modifyBitmap = Bitmap.createScaledBitmap(bitmaps[COUNT - 1], WIDTH - OFFSET * 2, perHight, true);
        Rect mRect = new Rect(OFFSET, COUNT * OFFSET, WIDTH - OFFSET, COUNT * OFFSET + perHight);
        canvas.drawBitmap(modifyBitmap, null, mRect, null);
    }
}
