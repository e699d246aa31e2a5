/*
 * Draws a vertically centred column of index letters and turns touches on it into letter
 * selections. onDraw lays the letters out in fixed 15dp rows and stores the block height in
 * lettersHeight. dispatchTouchEvent uses that height to map a touch's y to a row. The two methods
 * share choose: touch handling sets it and calls invalidate, and onDraw paints that letter black
 * and bold.
 */
package com.caltetor.yb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.caltetor.yb.R;
import com.caltetor.yb.utils.DisplayUtils;

public class AZSlideBar extends View {
    /**
     * Letters drawn from top to bottom; when null or empty, the bar draws nothing and ignores
     * touches.
     */
    public String[] letters;

    private boolean showBg = false;

    /**
     * Index into letters of the highlighted letter, or -1 when none is selected.
     */
    private int choose = -1;

    private Paint paint;

    private OnTouchLetterChangedListener listener;

    private Context context;

    /**
     * Pixel height of the whole letter block; only onDraw sets it, so touch mapping uses the
     * layout from the latest draw.
     */
    private int lettersHeight;

    public void setLetters(String[] letters) {
        this.letters = letters;
    }

    public AZSlideBar(Context context) {
        this(context, null);
    }

    public AZSlideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AZSlideBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (null == letters || letters.length == 0) {
            return;
        }
        int singleHeight = DisplayUtils.dip2px(context, 15);
        lettersHeight = letters.length * singleHeight;
        int length = letters.length;
        float x, y;
        for (int i = 0; i < length; i++) {
            paint.setColor(context.getResources()
                    .getColor(R.color.text_blue));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            paint.setAntiAlias(true);
            // The text size is in raw pixels, unlike the dp-based row height.
            paint.setTextSize(20);
            if (i == choose) {
                paint.setColor(context.getResources().getColor(
                        R.color.text_black));
                paint.setFakeBoldText(true);
            }
            x = width / 2 - paint.measureText(letters[i]) / 2;
            // The block is vertically centred; each letter sits one 15dp row below the previous
            // one, with the baseline at the bottom of its row.
            y = (height - lettersHeight) / 2 + singleHeight * (i + 1);
            canvas.drawText(letters[i], x, y, paint);
            // reset clears the selected colour and fake bold, so each letter starts again from the
            // defaults set at the top of the loop.
            paint.reset();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float y = event.getY();
        if (letters == null || letters.length == 0) {
            return false;
        }
        // Maps y to a row: subtract the block's top offset, divide by its height, scale by the
        // letter count and truncate. For example, 10 letters in 30px rows (lettersHeight 300) on a
        // 500px view put the top at 100, and y=175 gives 75/300*10 = 2.5, which is row 2;
        // truncation toward zero also gives 0 for y between 70 and 100.
        int c = (int) ((y - (getHeight() - lettersHeight) / 2) / lettersHeight * letters.length);
        int oldChoose = choose;
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            // Up, and any action not listed, such as cancel, clears the selection and then
            // reselects and reports the letter under the finger if it is in range, even when it
            // was already selected.
            default:
                showBg = false;
                choose = -1;
                if (listener != null && c >= 0 && c < letters.length) {
                    choose = c;
                    listener.OnTouchLetterChanged(event, letters[c]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                showBg = true;
                // Down and move report only when the finger enters a different in-range row, so
                // staying in one row fires the listener once.
                if (oldChoose != c && listener != null && c >= 0 && c < letters.length) {
                    choose = c;
                    listener.OnTouchLetterChanged(event, letters[c]);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (oldChoose != c && listener != null && c >= 0 && c < letters.length) {
                    choose = c;
                    listener.OnTouchLetterChanged(event, letters[c]);
                    invalidate();
                }
                break;
        }
        // Returns true whenever letters are present, so the bar takes the whole gesture.
        return true;
    }

    public void setOnTouchLetterChangedListener(OnTouchLetterChangedListener listener) {
        this.listener = listener;
    }

    public interface OnTouchLetterChangedListener {
        void OnTouchLetterChanged(MotionEvent event, String s);
    }

}
