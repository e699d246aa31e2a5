/*
 * Draws a stack of six rectangles on a white background, and vertical swipes flip them toward the
 * bottom one at a time. onTouchEvent compares the raw Y of touch down and touch up. It then
 * rotates the arrayRevert flags through getCurrentReverse, moves currentIndex and schedules a
 * redraw. onDraw hands the flags and the index to getMyDrawView, which places each card in its
 * upper position or mirrors it toward the bottom. currentIndex stays within 0..countView-1 and
 * starts at the top end.
 */
package com.caltetor.yb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class CopyOfPaintView extends View {
    private static final int LAYERS_FLAGS = Canvas.MATRIX_SAVE_FLAG |
        Canvas.CLIP_SAVE_FLAG |
        Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |
        Canvas.FULL_COLOR_LAYER_SAVE_FLAG |
        Canvas.CLIP_TO_LAYER_SAVE_FLAG;
    private Paint mPaint = new Paint();
   
    float y1, y2;
    int flag;
    public int imgWidth;
    public int imgHight;
    public int countView;
    int offsetView=20;
    /**
     * One flag per card position; true makes getMyDrawView draw that card mirrored toward the
     * bottom, and only the first countView-1 entries are read while drawing.
     */
    boolean[] arrayRevert;
    public int currentIndex;
    public CopyOfPaintView(Context context) {
        super(context);
        mPaint.setAntiAlias(true);
        imgWidth=480;
        imgHight=480;
        countView=6;
        arrayRevert=new boolean[countView];
        currentIndex=countView-1;
        for (int i = 0; i < countView; i++) {
            arrayRevert[i]=false;
        }
       
    }

    public CopyOfPaintView(Context context,int w,int h) {
        super(context);
        mPaint.setAntiAlias(true);
        imgWidth=w;
        imgHight=h;
        countView=6;
        arrayRevert=new boolean[countView];
        currentIndex=countView-1;
        for (int i = 0; i < countView; i++) {
            arrayRevert[i]=false;
        }
       
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The method returns true, so the view keeps receiving the later events of the gesture and
        // y1 from ACTION_DOWN is still set when ACTION_UP arrives.
        super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            event.getRawX();
            y1 = event.getRawY();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            event.getRawX();
            y2 = event.getRawY();
          
            // A swipe must cover more than 30 px of raw Y. invalidate only schedules a redraw, so
            // the next onDraw already sees the changed currentIndex.
            if (y2 - y1 > 30) { // 手指向下滑动
               if (currentIndex>0) {
                   arrayRevert=getCurrentReverse(currentIndex, arrayRevert, true);
                   invalidate();
                   currentIndex--;
               }
            }else if (y1-y2>30) {//手指向上滑动
                if (currentIndex<countView-1) {
                    arrayRevert=getCurrentReverse(currentIndex, arrayRevert, false);
                    invalidate();
                    currentIndex++;
                }
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            Log.v("Himi", "ACTION_MOVE");
        }
        return true;
    }
    
    // Shifts the flags by one position; the value that wraps around is inverted
    public boolean[] getCurrentReverse(int currentIndex,boolean[] temp,boolean isBig){
        // Example with six flags all false: isBig gives [T,F,F,F,F,F] and a second call gives
        // [T,T,F,F,F,F]. The false direction undoes exactly one isBig step, so an up swipe
        // reverses a down swipe.
        boolean[] a=new boolean[temp.length];
        for(int i=0;i<countView;i++){
            if (isBig) {
                if(i==0){
                   
                    a[i]=!temp[countView-1];
                    continue;
                }
                a[i]=temp[i-1];
            }else {
                if(i==countView-1){
                   
                    a[i]=!temp[0];
                    continue;
                }
                a[i]=temp[i+1];
            }
        }
        return a;
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        getMyDrawView(canvas, countView, imgWidth, imgHight, offsetView);
       
    }
    
    public  void getMyDrawView(Canvas canvas, int count, int w, int h,int offset){
        // With the default 480x480 and offset 20, lengthH is 480-240 = 240, so card 1 spans left
        // 120, top 20, right 360, bottom 260.
        int lengthW=w-count*2*offset;
        int lengthH=h-count*2*offset;
       
        canvas.drawColor(Color.WHITE);
        for (int i = 1; i < count; i++) {
            int left=0;
            int top=0;
            int right=0;
            int bottom=0;
            
                if (arrayRevert[i-1]==false) {
                    left=(count-i+1)*offset;
                    top=i*offset;
                    right=w-(count-i+1)*offset;
                    bottom=i*offset+lengthH;
                }else {
                    // A mirrored card is measured up from the bottom edge: with currentIndex 4 and
                    // i 1, index is 5 and top is 480-100-240 = 140 instead of 20.
                    int index=currentIndex+i;
                    left=(count-i+1)*offset;
                    top=h-index*offset-lengthH;
                    right=w-(count-i+1)*offset;
                    bottom=h-index*offset;
                }
                mPaint.setColor(Color.RED);
                canvas.drawRect(left, top, right, bottom, mPaint);
                
                // The white wash is composited at alpha 80/i (80, 40, 26, 20, 16), so the narrow
                // cards further back look paler than the wider ones.
                canvas.saveLayerAlpha(left, top, right, bottom, 80/i, LAYERS_FLAGS);
                mPaint.setColor(Color.WHITE);
                canvas.drawRect(left, top, right, bottom, mPaint);
                canvas.restore();
               
            //当前left=(count-i+1)*offset
        }
        mPaint.setColor(Color.RED);
        // The front card is always unwashed red and the widest, spanning offset to w-offset.
        canvas.drawRect(offset, count*offset, w-offset, count*offset+lengthH, mPaint);
    }

  
}
