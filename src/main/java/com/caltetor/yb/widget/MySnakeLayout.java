/*
 * Lays out a list of card views as a vertical deck. The card at currentIndex sits in the large
 * middle slot, the two before it sit in shrinking slots above, the two after it sit below, and the
 * rest are hidden behind the outer slots. The constructor fixes every slot coordinate from the
 * screen size and offset, and DrawView rebuilds the children from newListView. During a drag,
 * onScroll nudges each child's margins toward its neighbouring slot. When the front card arrives,
 * currentIndex moves by one and GetNewData and DrawView lay the deck out again; lifting the finger
 * also calls DrawView, which snaps half-moved cards back.
 */
package com.caltetor.yb.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MySnakeLayout extends FrameLayout {
    public final int middleView = 3;
    private GestureDetector mGestureDetector;
    private SnakeOnGestureListener mGestureListener;
    List<View> listView;
    public int currentIndex;
    int totalCount;
    int offset;
    int scale = 8;
    /**
     * Height shared by every card in every slot: the 4:3 height for the available width, or what
     * is left of the screen when that does not fit.
     */
    public int constHight;
    boolean canDraw = true;
    int layoutWidth, layoutHeight;
    int rateHeight;
    int totalRateHeight;
    /**
     * Padding that centres the deck when it is shorter than the screen; it stays 0 otherwise.
     */
    int intervalHeight;

    int right_0, right_1, right_2, right_3, right_4;
    int left_0, left_1, left_2, left_3, left_4;
    int top_0, top_1, top_2, top_3, top_4;
    int bottom_0, bottom_1, bottom_2, bottom_3, bottom_4;

    /**
     * Cards in child order for DrawView: every card except listView[currentIndex] in list order,
     * then that card last, so it is added last and drawn on top.
     */
    List<View> newListView;
    private Context mContext;

    public MySnakeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public MySnakeLayout(Context context, List<View> viewList, int screenW, int screenH, int cOffset)
    {
        super(context);
        /**
         * 结合layout的屏幕宽高，将各个机构尺寸定死
         */
        mContext = context;
        offset = cOffset;
        listView = viewList;
        layoutWidth = screenW;
        // Example: screenW 480 and cOffset 20 give rateHeight 440*4/3 = 586 and totalRateHeight
        // 786. On an 800 px screen constHight is 586 and intervalHeight is 7. On a 780 px screen
        // constHight becomes 780-120-20 = 640.
        rateHeight = (layoutWidth - offset * 2) * 4 / 3;
        totalRateHeight = rateHeight + offset * 2 * 4 + 10 + 10 + 20;
        if (totalRateHeight >= screenH) {
            layoutHeight = screenH;
            constHight = screenH - offset * 6 - 20;
        } else {
            layoutHeight = totalRateHeight;
            constHight = rateHeight;
            intervalHeight = (screenH - totalRateHeight) / 2;
        }
        totalCount = viewList.size();
        currentIndex = totalCount - 1;
        // ------------靠左的坐标-----------
        left_0 = offset * 3 + 10;
        left_1 = offset * 2 + 10;
        left_2 = offset;
        left_3 = left_1;
        left_4 = left_0;
        // -----------靠上的坐标-----------
        top_0 = intervalHeight + offset;
        top_1 = intervalHeight + offset * 2;
        top_2 = intervalHeight + offset * 3 + 10;
        // Lower slots are measured from the screen bottom, so slot 3 leaves the same gap below as
        // slot 1 leaves above; in the 800 px example top_3 = 800-47-586 = 167 and top_4 = 187.
        top_3 = screenH - top_1 - constHight;
        top_4 = screenH - top_0 - constHight;
        // ----------靠右的坐标----------
        right_0 = layoutWidth - left_0;
        right_1 = layoutWidth - left_1;
        right_2 = layoutWidth - left_2;
        right_3 = right_1;
        right_4 = right_0;
        // ----------靠下的坐标-------
        bottom_0 = top_0 + constHight;
        bottom_1 = top_1 + constHight;
        bottom_2 = top_2 + constHight;
        bottom_3 = screenH - top_1;
        bottom_4 = screenH - top_0;

        newListView = new ArrayList<View>();
        newListView.addAll(viewList);
        mGestureListener = new SnakeOnGestureListener();
        mGestureDetector = new GestureDetector(mGestureListener);
        this.setOnTouchListener(touchListener);
        this.DrawView();
    }

    /**
     * DrawView runs on ACTION_UP before the detector sees it, so an unfinished drag snaps every
     * card back. onDown returns true, so the detector's result keeps the rest of the gesture
     * coming.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                DrawView();
            }

            return mGestureDetector.onTouchEvent(event);

        }
    };

    class SnakeOnGestureListener implements GestureDetector.OnGestureListener {
        public float y1, y2;
        public int initX;
        int mClickView = -1;

        public boolean onDown(MotionEvent e) {

            if (totalCount != 1) {
                // y1 is kept for the whole gesture. With a single card it is not updated, and
                // onScroll returns early in both directions because currentIndex and totalCount-1
                // are both 0.
                y1 = (int) e.getY();
            }

            return true;

        }

        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // Each event is compared with the down position, not the previous event. Past the 5 px
            // threshold, every event moves the cards by one fixed step, and because y1 is not
            // reset after a swap, a long drag can move several cards.
            y2 = e2.getY();

            int moveflag = 0;

            if (y2 - y1 > 5) { // y2-y1>5 手指向下滑动
                if (currentIndex <= 0) {

                    return true;
                }

                LogUtils.i("currentIndex:" + currentIndex);

                // Child order comes from DrawView. Slot 1 is child currentIndex-1 and slot 0 is
                // currentIndex-2, slot 3 is totalCount-2 and slot 4 is totalCount-3, and the last
                // child is the front card. Every child must be a FrameLayout for the cast.
                for (int i = 0; i < getChildCount(); i++) {
                    FrameLayout card = (FrameLayout) getChildAt(i);
                    LayoutParams fl = (LayoutParams) card.getLayoutParams();

                    if (i < currentIndex - 2) {
                        fl.leftMargin -= scale;
                        fl.width += 2 * scale;

                        if (fl.leftMargin < left_0) {
                            fl.leftMargin = left_0;
                            fl.width = right_0 - left_0;
                        }

                        card.setLayoutParams(fl);
                    } else if (i == currentIndex - 2) {

                        fl.leftMargin -= scale;
                        fl.width += 2 * scale;
                        // The integer division makes the steps coarse: with offset 20,
                        // (offset+10)/offset is 1 and (offset*2+10)/offset is 2, so margins move
                        // by 8 or 16 px per event. An offset of 0 makes this throw.
                        fl.topMargin += (offset + 10) / offset * scale;
                        if (fl.leftMargin < left_1
                                || fl.topMargin > top_1) {
                            fl.leftMargin = left_1;
                            fl.width = right_1 - left_1;
                            fl.topMargin = top_1;
                        }
                        card.setLayoutParams(fl);
                    } else if (i == currentIndex - 1) {
                        fl.leftMargin -= (offset + 10) / offset * scale;
                        fl.width += (offset + 10) / offset * scale * 2;
                        fl.topMargin += (offset * 2 + 10) / offset * scale;
                        if (fl.leftMargin < left_2
                                || fl.topMargin > top_2) {
                            fl.leftMargin = left_2;
                            fl.width = right_2 - left_2;
                            fl.topMargin = top_2;
                        }
                        card.setLayoutParams(fl);
                    } else if (i == totalCount - 1) {
                        // The front card heads down to slot 3. In the 800 px example it starts at
                        // left 20 and top 77; after four events left is 52, past left_3, so the
                        // swap fires before top (141) reaches top_3.
                        fl.leftMargin += (offset + 10) / offset * scale;
                        fl.width -= (offset + 10) / offset * scale * 2;
                        fl.topMargin += (offset * 2 + 10) / offset * scale;
                        if (fl.leftMargin > left_3
                                || fl.topMargin > top_3) {
                            moveflag = 1;
                            fl.leftMargin = left_3;
                            fl.width = right_3 - left_3;
                            fl.topMargin = top_3;
                            card.setLayoutParams(fl);
                            break;
                        }
                        card.setLayoutParams(fl);
                    } else if (i == totalCount - 2) {
                        fl.leftMargin += scale;
                        fl.width -= 2 * scale;
                        fl.topMargin += (offset + 10) / offset * scale;

                        if (fl.leftMargin > left_4
                                || fl.topMargin > top_4) {
                            fl.leftMargin = left_4;
                            fl.width = right_4 - left_4;
                            fl.topMargin = top_4;
                        }
                        card.setLayoutParams(fl);
                    } else if (i < totalCount - 2) {
                        fl.leftMargin += scale;
                        fl.width -= 2 * scale;

                        if (fl.leftMargin > offset * 4 + 10) {
                            fl.leftMargin = offset * 4 + 10;
                            fl.width = layoutWidth - offset * 8 - 20;
                        }
                        card.setLayoutParams(fl);
                    }

                }

                if (moveflag == 1) {
                    currentIndex--;
                    moveflag = 0;
                    // The card from slot 1 is now the front. GetNewData and DrawView replace the
                    // stepped margins with exact slot positions.
                    GetNewData(true);
                    DrawView();
                    return true;
                }
            } else if (y1 - y2 > 5) {// y1-y2>5 手指向上滑动
                if (currentIndex >= totalCount - 1) {
                    return true;
                }
                Log.i("twb", currentIndex + "");

                for (int i = 0; i < getChildCount(); i++) {
                    FrameLayout card = (FrameLayout) getChildAt(i);
                    LayoutParams fl = (LayoutParams) card.getLayoutParams();

                    // An upward drag shifts every card one slot up: slot 0 and the hidden upper
                    // cards shrink to the hidden width, slot 1 goes to slot 0, slot 3 to the
                    // front, slot 4 to slot 3, and hidden lower cards grow toward slot 4.
                    if (i < currentIndex - 1) {
                        fl.leftMargin += scale;
                        fl.width -= 2 * scale;
                        if (fl.leftMargin > offset * 4 + 10) {
                            fl.leftMargin = offset * 4 + 10;
                            fl.width = layoutWidth - offset * 8 - 20;
                        }
                        card.setLayoutParams(fl);
                    } else if (i == currentIndex - 1) {

                        fl.leftMargin += scale;
                        fl.width -= 2 * scale;

                        fl.topMargin -= (offset + 10) / offset * scale;

                        if (fl.leftMargin > left_0
                                || fl.topMargin < top_0) {
                            fl.leftMargin = left_0;
                            fl.width = right_0 - left_0;
                            fl.topMargin = top_0;
                        }
                        card.setLayoutParams(fl);
                    } else if (i == totalCount - 1) {
                        // The front card moves to slot 1's place (left_3 equals left_1), which is
                        // where DrawView puts it once currentIndex has increased.
                        fl.leftMargin += (offset + 10) / offset * scale;
                        fl.width -= (offset + 10) / offset * scale * 2;

                        fl.topMargin -= (offset * 2 + 10) / offset * scale;
                        if (fl.leftMargin > left_3
                                || fl.topMargin < top_1) {
                            moveflag = -1;
                            fl.leftMargin = left_3;
                            fl.width = right_3 - left_3;
                            fl.topMargin = top_1;
                            card.setLayoutParams(fl);
                            break;
                        }
                        card.setLayoutParams(fl);
                    } else if (i == totalCount - 2) {
                        fl.leftMargin -= (offset + 10) / offset * scale;
                        fl.width += (offset + 10) / offset * scale * 2;

                        fl.topMargin -= (offset * 2 + 10) / offset * scale;
                        if (fl.leftMargin < left_2
                                || fl.topMargin < top_2) {
                            fl.leftMargin = left_2;
                            fl.width = right_2 - left_2;
                            fl.topMargin = top_2;
                        }
                        card.setLayoutParams(fl);
                    } else if (i == totalCount - 3) {
                        fl.leftMargin -= scale;
                        fl.width += 2 * scale;

                        fl.topMargin -= (offset + 10) / offset * scale;

                        if (fl.leftMargin < left_1
                                || fl.topMargin < top_3) {

                            fl.leftMargin = left_1;
                            fl.width = right_1 - left_1;
                            fl.topMargin = top_3;
                        }
                        card.setLayoutParams(fl);
                    } else if (i < totalCount - 3) {
                        fl.leftMargin -= scale;
                        fl.width += 2 * scale;
                        if (fl.leftMargin < left_0) {
                            fl.leftMargin = left_0;
                            fl.width = right_0 - left_0;
                        }
                        card.setLayoutParams(fl);
                    }

                }

                if (moveflag == -1) {
                    currentIndex++;
                    moveflag = 0;
                    GetNewData(true);
                    DrawView();
                    return true;
                }

            }

            // false means no swap happened on this event; true is returned at either end of the
            // list and after a completed swap.
            return false;
        }

        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            return false;
        }

        public void onLongPress(MotionEvent e) {

        }

        public void onShowPress(MotionEvent e) {

        }

        public boolean onSingleTapUp(MotionEvent e) {

            return false;
        }

        int removeFlag = 0, scrollView;

    }

    /**
     * Example with six views and currentIndex 3: newListView becomes v0, v1, v2, v4, v5, v3. With
     * false the list is only cleared.
     */
    public void GetNewData(boolean bSort) {

        newListView.clear();

        if (bSort) {
            for (int i = 0; i < currentIndex; i++) {
                newListView.add(listView.get(i));
            }

            for (int i = currentIndex + 1; i < totalCount; i++) {
                newListView.add(listView.get(i));
            }

            newListView.add(listView.get(currentIndex));
        }

    }

    /**
     * Children are added in z order, since FrameLayout draws later children on top. With six views
     * and currentIndex 3, v0 is hidden above, v1 goes to slot 0, v2 to slot 1, v4 to slot 3, v5 to
     * slot 4 and v3 to the front.
     */
    public void DrawView() {
        removeAllViews();
        for (int i = 0; i < currentIndex; i++) {
            if (i < currentIndex - 2) {

                // Hidden cards share the width layoutWidth-8*offset-20, which matches the clamp
                // used while scrolling.
                LayoutParams fl = new LayoutParams(layoutWidth - offset * 2 * 4 - 20, constHight);
                fl.leftMargin = offset * 2 * 2 + 10;
                fl.topMargin = top_0;
                addView(newListView.get(i), fl);

            } else if (i == currentIndex - 2) {

                LayoutParams fl;
                fl = new LayoutParams(right_0 - left_0, constHight);
                fl.leftMargin = left_0;
                fl.topMargin = top_0;
                addView(newListView.get(i), fl);
            } else if (i == currentIndex - 1) {

                LayoutParams fl;
                fl = new LayoutParams(right_1 - left_1, constHight);
                fl.leftMargin = left_1;
                fl.topMargin = top_1;
                addView(newListView.get(i), fl);

            }
        }

        // Here newListView[i] holds listView[i+1], so the card after the front lands in slot 3 and
        // is added after slot 4, which puts it above slot 4.
        for (int i = totalCount - 2; i >= currentIndex; i--) {
            if (i > currentIndex + 1) {
                LayoutParams fl;
                fl = new LayoutParams(layoutWidth - offset * 2 * 4 - 20, constHight);
                fl.leftMargin = offset * 2 * 2 + 10;
                fl.topMargin = top_4;
                addView(newListView.get(i), fl);
            } else if (i == currentIndex + 1) {
                LayoutParams fl;
                fl = new LayoutParams(right_4 - left_4, constHight);
                fl.leftMargin = left_4;
                fl.topMargin = top_4;
                addView(newListView.get(i), fl);
            } else if (i == currentIndex) {
                LayoutParams fl;
                fl = new LayoutParams(right_3 - left_3, constHight);
                fl.leftMargin = left_3;
                fl.topMargin = top_3;
                addView(newListView.get(i), fl);
            }
        }
        LayoutParams fl;
        fl = new LayoutParams(right_2 - left_2, constHight);
        fl.leftMargin = left_2;
        fl.topMargin = top_2;
        addView(newListView.get(totalCount - 1), fl);

    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

}
