/*
 * A list row with content on the left and a fixed-width delete holder to its right, revealed by
 * scrolling the whole row sideways. It takes no touches itself: SlidingDeleteListView forwards
 * each event to onRequireTouchEvent. A drag moves scrollX between 0 and the holder width. On
 * release, a Scroller that computeScroll plays back animates the row fully open or shut, and the
 * listener hears when a drag starts and how it ends.
 */
package com.caltetor.yb.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.caltetor.yb.R;

/**
 * 可左滑的列表行：内容在左，右侧隐藏一个删除按钮（slide_view_merge），
 * 由SlidingDeleteListView把触摸事件交给onRequireTouchEvent处理
 */
public class SlidingDeleteSlideView extends LinearLayout {

	/**删除按钮宽度（dp），与slide_view_merge中holder的宽度一致*/
	private static final int HOLDER_WIDTH_DP = 80;
	/**横向移动至少是纵向的TAN倍才算横滑*/
	private static final int TAN = 2;

	private LinearLayout mViewContent;
	private Scroller mScroller;
	private OnSlideListener mOnSlideListener;
	private int mHolderWidth;
	/**
	 * Coordinates of the previous forwarded event, so each move is measured from the last step,
	 * not from the down point.
	 */
	private int mLastX = 0;
	private int mLastY = 0;

	/**
	 * 滑动状态监听
	 */
	public interface OnSlideListener {
		int SLIDE_STATUS_OFF = 0;
		int SLIDE_STATUS_START_SCROLL = 1;
		int SLIDE_STATUS_ON = 2;

		void onSlide(View view, int status);
	}

	public SlidingDeleteSlideView(Context context) {
		super(context);
		mScroller = new Scroller(context);
		setOrientation(LinearLayout.HORIZONTAL);
		View.inflate(context, R.layout.slide_view_merge, this);
		mViewContent = (LinearLayout) findViewById(R.id.view_content);
		// 80dp in pixels; 240px at density 3.
		mHolderWidth = Math.round(HOLDER_WIDTH_DP * getResources().getDisplayMetrics().density);
	}

	public void setContentView(View view) {
		mViewContent.addView(view, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	public void setOnSlideListener(OnSlideListener onSlideListener) {
		mOnSlideListener = onSlideListener;
	}

	/**
	 * 收起删除按钮
	 */
	public void shrink() {
		if (getScrollX() != 0) {
			smoothScrollTo(0);
		}
	}

	/**
	 * 处理ListView转交的触摸事件：横向拖动跟随手指，抬起时超过按钮宽度3/4则展开，否则收起
	 */
	public void onRequireTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		int scrollX = getScrollX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaX = x - mLastX;
			int deltaY = y - mLastY;
			// A step counts only if its sideways part is at least twice its vertical part: 10
			// across and 4 down passes, 10 across and 6 down does not.
			if (deltaX != 0 && Math.abs(deltaX) >= Math.abs(deltaY) * TAN) {
				// Moving the finger left opens the row. With a 240px holder, scrollX 230 and
				// deltaX -20, the result is clamped to 240.
				int newScrollX = Math.max(0, Math.min(mHolderWidth, scrollX - deltaX));
				scrollTo(newScrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The row opens only past three quarters of the holder; with 240px, scrollX must
			// exceed 180.
			int destX = scrollX - mHolderWidth * 0.75 > 0 ? mHolderWidth : 0;
			smoothScrollTo(destX);
			if (mOnSlideListener != null) {
				mOnSlideListener.onSlide(this, destX == 0 ? OnSlideListener.SLIDE_STATUS_OFF
						: OnSlideListener.SLIDE_STATUS_ON);
			}
			break;
		}
		mLastX = x;
		mLastY = y;
	}

	private void smoothScrollTo(int destX) {
		int scrollX = getScrollX();
		int delta = destX - scrollX;
		// Three milliseconds per pixel, so a full 240px move takes 720ms.
		mScroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}
}
