/*
 * A ListView with pull-to-refresh at the top, pull-to-load-more at the bottom and rows that slide
 * to show a delete button. onTouchEvent drives it all: on down it records the touched slide row;
 * on move it either marks a sideways swipe or grows the header height or footer bottom margin by
 * the damped finger distance; on release it calls onRefresh or onLoadMore past their thresholds.
 * It then starts a Scroller animation, which computeScroll plays back into that height or margin.
 * Callers must call stopRefresh or stopLoadMore when done, since each trigger is ignored until
 * then.
 */
package com.caltetor.yb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.caltetor.yb.R;

/**
 * 下拉刷新、上拉加载更多的ListView（头部xlistview_header，底部xlistview_footer），
 * 行为SlidingDeleteSlideView时可左滑显示删除按钮
 */
public class SlidingDeleteListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Shared by header and footer: NORMAL below the threshold, READY past it, LOADING while the
	 * listener works.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;
	/**
	 * Duration in milliseconds of the spring-back of the header or footer.
	 */
	private static final int SCROLL_DURATION = 400;
	/**拖动阻尼*/
	private static final float OFFSET_RATIO = 1.8f;
	/**头部内容高度、上拉触发加载的距离（dp）*/
	private static final int HEADER_HEIGHT_DP = 60;
	private static final int PULL_LOAD_MORE_DELTA_DP = 50;

	private IXListViewListener mListener;
	private Scroller mScroller;
	/**
	 * Tells computeScroll whether the running animation drives the header height (true) or the
	 * footer margin (false); both share one Scroller, so only one runs at a time.
	 */
	private boolean mScrollBackHeader;
	/**
	 * -1 means no event has been seen since the last release; the next event seeds it, so its
	 * first delta is zero.
	 */
	private float mLastY = -1;
	private float mDownX;
	private float mDownY;
	private int mTouchSlop;
	/**
	 * Set once a move on a slide row is mostly sideways; after that vertical pulls are ignored and
	 * the release is turned into a cancel.
	 */
	private boolean mSliding;

	private LinearLayout mHeaderContainer;
	private View mHeaderArrow;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/**
	 * Height in pixels the header must pass to trigger a refresh, and the height it rests at while
	 * refreshing.
	 */
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;
	/**
	 * True from a release past the threshold until stopRefresh; it keeps the header in LOADING and
	 * open at mHeaderHeight.
	 */
	private boolean mPullRefreshing = false;

	private View mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgress;
	private TextView mFooterHint;
	private int mPullLoadDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Keeps a repeated setAdapter call from adding the footer twice.
	 */
	private boolean mFooterReady = false;

	private boolean mEnableSlidingDelete = false;
	/**
	 * Row under the finger at down, which then gets every event of the gesture; null when sliding
	 * delete is off or the row is not a slide view.
	 */
	private SlidingDeleteSlideView mFocusedItemView;

	/**
	 * 刷新、加载更多与滚动回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();

		void onScrollListener(int position);

		void onScrollListenerBottom();
	}

	public SlidingDeleteListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		mHeaderHeight = Math.round(HEADER_HEIGHT_DP * density);
		mPullLoadDelta = Math.round(PULL_LOAD_MORE_DELTA_DP * density);
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		// 头部容器高度从0开始随手指变化，内容贴底显示
		LinearLayout header = new LinearLayout(context);
		mHeaderContainer = (LinearLayout) inflater.inflate(R.layout.xlistview_header, null);
		// These layout params hold the header's visible height, which getHeaderVisibleHeight reads
		// and setHeaderVisibleHeight writes.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		mHeaderArrow = mHeaderContainer.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = (ProgressBar) mHeaderContainer.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) mHeaderContainer.findViewById(R.id.xlistview_header_time);
		// Not selectable, so taps on the header are not item clicks.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		// Hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，保证它是最后一行
		if (!mFooterReady) {
			mFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setEnableSlidingDelete(boolean enable) {
		mEnableSlidingDelete = enable;
	}

	/**
	 * 开启或关闭上拉加载更多；开启时点击底部也会加载
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Clears any pending load so the footer can trigger again after being switched back
			// on.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			// With the flag cleared, resetHeaderHeight animates the header fully shut.
			resetHeaderHeight();
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		// Clamped at 0, so an upward drag can close the header but never give it a negative
		// height.
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		mHeaderArrow.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		// The arrow points the other way once a release would refresh.
		mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
		mHeaderHint.setText(state == STATE_NORMAL ? "下拉刷新" : state == STATE_READY ? "松开刷新数据" : "正在加载...");
		mHeaderState = state;
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setVisibility(state == STATE_LOADING ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(state == STATE_READY ? "松开载入更多" : "查看更多");
	}

	private void updateHeaderHeight(float delta) {
		// The delta arrives already damped: a 90px finger move adds 50px.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			// While refreshing, the state stays LOADING; otherwise it is READY only above 60dp.
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps position 0, the header, at the top while it grows.
		setSelection(0);
	}

	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// Nothing to animate when the header is closed, or when it is refreshing and already at or
		// below its resting height.
		if (height == 0 || (mPullRefreshing && height <= mHeaderHeight)) {
			return;
		}
		// During a refresh the header springs back only to its full height, so the loading hint
		// stays visible.
		int finalHeight = mPullRefreshing ? mHeaderHeight : 0;
		mScrollBackHeader = true;
		// Animates y from the current height to the target; for example 200 to 180 while
		// refreshing, with computeScroll copying each value into the height.
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	private void updateFooterHeight(float delta) {
		// The footer is pulled by growing its bottom margin, and a positive delta means the finger
		// moved up.
		int height = getFooterBottomMargin() + (int) delta;
		if (mEnablePullLoad && !mPullLoading) {
			setFooterState(height > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(height);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		if (bottomMargin > 0) {
			mScrollBackHeader = false;
			mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
			invalidate();
		}
	}

	private void startLoadMore() {
		// Stops a footer click and a pull release from calling onLoadMore twice for one load.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Seeds the last Y for gestures whose down event this method never saw.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSliding = false;
			mFocusedItemView = null;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (mEnableSlidingDelete && position != INVALID_POSITION) {
				// pointToPosition counts the header too, so subtracting the first visible position
				// gives the index among the visible children.
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SlidingDeleteSlideView) {
					mFocusedItemView = (SlidingDeleteSlideView) child;
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			float dx = Math.abs(ev.getX() - mDownX);
			// A swipe starts only on a slide row, once the sideways distance from down passes the
			// touch slop and exceeds the vertical distance.
			if (mFocusedItemView != null && !mSliding && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
				mSliding = true;
			}
			if (mSliding) {
				break;
			}
			// The header follows the finger when the top is showing and the header is already open
			// or the finger moves down, so an upward move can also shrink an open header.
			if (getFirstVisiblePosition() == 0 && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RATIO);
			} else if (mEnablePullLoad && getLastVisiblePosition() == getCount() - 1
					&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
				// The sign is flipped so that an upward finger move grows the margin.
				updateFooterHeight(-deltaY / OFFSET_RATIO);
			}
			break;
		default:
			// Reached on up, cancel and other actions; it ends the gesture so the next one seeds
			// its own last Y.
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				// A release above 60dp starts one refresh; releases during a refresh only animate
				// the header.
				if (!mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
					mPullRefreshing = true;
					setHeaderState(STATE_LOADING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			if (getLastVisiblePosition() == getCount() - 1) {
				if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadDelta) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Every event of the gesture, from the down on, goes to the row, so its drag and release
		// line up with the list's.
		if (mFocusedItemView != null) {
			mFocusedItemView.onRequireTouchEvent(ev);
		}
		// 行被横向拖动过时，抬起不再当作点击
		if (mSliding && ev.getAction() == MotionEvent.ACTION_UP) {
			// The list gets a cancel copy, so it drops the pressed state and fires no item click,
			// while the row has already seen the real up.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			if (mScrollBackHeader) {
				setHeaderVisibleHeight(mScroller.getCurrY());
			} else {
				setFooterBottomMargin(mScroller.getCurrY());
			}
			// Asks for more frames until the Scroller reaches its end.
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last position is the footer once an adapter is set, since getCount includes header
		// and footer.
		if (mListener != null && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			mListener.onScrollListenerBottom();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mListener != null) {
			// Reports the first visible position, counting the header as position 0.
			mListener.onScrollListener(firstVisibleItem);
		}
	}
}
