/*
 * Hosts a three-panel home screen in which each tab label and its content panel slide up and down
 * like a stacked drawer. It also keeps a bound connection to the contacts service and refreshes
 * tab content on broadcasts, new intents and resume. onCreate sets the order: views are found and
 * the tab views built, then the tab and panel arrays and the gesture detector, then listeners,
 * then the service bind and the broadcast receiver, both released in onDestroy. The slide distance
 * destY is measured once the window gets focus. Clicks go through move, which reads and updates
 * isTabUp and calls moveUp or moveDown to animate by destY.
 */
package com.caltetor.yb.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.caltetor.yb.R;
import com.caltetor.yb.service.GetContactsService;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.DisplayUtils;
import com.caltetor.yb.view.HomeTabFriendView;
import com.caltetor.yb.view.HomeTabTeamView;
import com.caltetor.yb.view.HomeTabYoView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	private static final String TAG = "HomeActivity";

	/**
	 * Broadcasts with this action reach mBroadcastReceiver, and one of the three boolean extras
	 * below picks which tab to refresh.
	 */
	public final static String ACTION_REFRESH = "home_activity_refresh";
	public final static String REFRESH_FRIEDN_TAB = "friend_tab";
	public final static String REFRESH_YO_TAB = "yo_tab";
	public final static String REFRESH_TEAM_TAB = "team_tab";

	private GestureDetector gestureDetector;
	private Context mContext;
	private Activity mActivity;

	private TextView mTab1;
	private TextView mTab2;
	private TextView mTab3;
	private TextView[] mTabs;
	/**
	 * Maps tab index 0 to 2 to whether that tab and its panel are raised; tab 0 starts raised and
	 * move never lowers it.
	 */
	private SparseBooleanArray isTabUp;
	
    private HomeTabFriendView mTabFriendView;
    private HomeTabYoView mTabYoView;
    private HomeTabTeamView mTabTeamView;
    
    private ImageView mSettingBtn;
    private RelativeLayout mContent1;
    private RelativeLayout mContent2;
    private RelativeLayout mContent3;
    private RelativeLayout[] mContents;
    
    /**
     * Vertical slide distance for a tab or panel, measured once in onWindowFocusChanged; zero
     * means it has not been measured yet.
     */
    private int destY = 0;
    
    
	/**
	 * Set by onServiceConnected from the binder the service returns.
	 */
	private GetContactsService.MyBinder myBinder;
	private boolean serviceFlag = false;
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast expects the bound service to return its MyBinder; any other binder type
			// would throw ClassCastException here.
			myBinder = (GetContactsService.MyBinder) service;
			serviceFlag = true;
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.i(TAG, "user id:" + UserInfo.getInstance().getUserId());
		
		mContext = this;
		mActivity = this;
		setContentView(R.layout.home_activity);
		findViews();
		init();
		initListeners();
		bindService();
		registReceiver();
	}
	
	/**
	 * serviceFlag turns true as soon as the bind is asked for, so unBindService releases it even
	 * before onServiceConnected arrives.
	 */
	private void bindService(){
		// Implicit intent by action string, so the service is resolved through whichever component
		// declares this action.
		Intent intent = new Intent("com.caltetor.yb.service.intent.action.GETCONTACTS");
		
		if(!serviceFlag){
			// Checking serviceFlag first keeps a second call from binding twice.
			serviceFlag = mContext.bindService(intent, conn, BIND_AUTO_CREATE);
		}
	}
	
	private void unBindService(){
		// Unbinding a connection that was never bound throws IllegalArgumentException, so the flag
		// guards the call.
		if(serviceFlag){
			mContext.unbindService(conn);
			serviceFlag = false;
		}
	}
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
	        // Only the first flag found true is acted on, in the order friend, yo, team; an intent
	        // with none of them set does nothing.
	        if (intent.getBooleanExtra(REFRESH_FRIEDN_TAB, false)) {
	        	mTabFriendView.requestFromProtocol(true);
	        	Log.i(TAG,"activity tab friend refresh");
	        } else if (intent.getBooleanExtra(REFRESH_YO_TAB, false)) {
	        	mTabYoView.requestFromProtocol(true);
	        	Log.i(TAG,"activity tab yo refresh");
	        }else if(intent.getBooleanExtra(REFRESH_TEAM_TAB, false)){
	        	// The team tab is refreshed through requestFromDB with no argument, unlike the two
	        	// tabs above.
	        	mTabTeamView.requestFromDB();
	        	Log.i(TAG,"activity tab team refresh");
	        }
		}
	};
	
	private void registReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Registered here and unregistered in onDestroy, so the receiver lives as long as this
		// activity instance.
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Back closes the activity, and the event is still passed on to super.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		Log.i(TAG, "on resume");
		
		// Runs on every return to the foreground, including the first start right after onCreate.
		mTabFriendView.requestRecommendContactsProtocol();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Whenever the activity receives a new intent, the yo tab is refreshed, whatever that
		// intent carries.
		mTabYoView.requestFromProtocol(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unBindService();
		unregisterReceiver(mBroadcastReceiver);
		Log.e("wxf", "HomeActivity  onDestroy");
		ImageLoader.getInstance().clearMemoryCache();
	}

	private void findViews() {
		mTab1 = (TextView) findViewById(R.id.home_tab1);
		mTab2 = (TextView) findViewById(R.id.home_tab2);
		mTab3 = (TextView) findViewById(R.id.home_tab3);
		mSettingBtn = (ImageView) findViewById(R.id.home_setting_btn);
		mContent1 = (RelativeLayout) findViewById(R.id.home_content1);
		mContent2 = (RelativeLayout) findViewById(R.id.home_content2);
		mContent3 = (RelativeLayout) findViewById(R.id.home_content3);

		mTabFriendView = new HomeTabFriendView(mContext);
		mTabYoView = new HomeTabYoView(mContext);
		mTabTeamView = new HomeTabTeamView(mContext);
		
		// Each tab view's root goes into its own content panel, so panel i moves together with tab
		// i in move.
		mContent1.addView(mTabFriendView.getView());
		mContent2.addView(mTabYoView.getView());
		mContent3.addView(mTabTeamView.getView());
		
		// The friend tab is filled from the database right after it is built.
		mTabFriendView.requestFromDatabase();
	}

	private void initListeners() {
		mTab1.setOnClickListener(this);
		mTab2.setOnClickListener(this);
		mTab3.setOnClickListener(this);
		mSettingBtn.setOnClickListener(this);
		// Only the first tab gets the touch listener, so the double tap works on that tab alone.
		mTab1.setOnTouchListener(this);
	}
	
	

	private void init() {
		isTabUp = new SparseBooleanArray();
		isTabUp.put(0, true);
		isTabUp.put(1, false);
		isTabUp.put(2, false);
		gestureDetector = new GestureDetector(mContext, new OnDoubleClick());
		
		// The arrays must be built after findViews, because they capture the view references as
		// they are at this point.
		mTabs = new TextView[] { mTab1, mTab2, mTab3 };
		mContents = new RelativeLayout[] { mContent1, mContent2, mContent3 };
	}

	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// By the time the window gets focus the views are laid out, so getTop and getHeight give
		// real sizes; after this destY stays non-zero unless it computes to zero.
		if(destY == 0){
			int top = mTab1.getTop();
			int tabH = mTab1.getHeight();
			int screenH = DisplayUtils
					.getDisplayHeightPx(mContext);
			int statusBarH = DisplayUtils.getStatusBarHeight(mActivity);

			// This is the room left below the first tab after all three tab labels. With screenH
			// 1920, statusBarH 60, top 0 and tabH 100, destY = 1920 - 60 - 0 - 300 = 1560.
			destY = screenH - statusBarH - top - mTabs.length * tabH;
			
			// Stacks tabs 2 and 3 at the bottom edge and pushes panels 2 and 3 below them; in the
			// example, tab 2 sits at y 1660 and tab 3 at 1760. setY works through translationY,
			// which the animators later overwrite.
			mTab2.setY(screenH - tabH*2 - statusBarH );
			mTab3.setY(screenH - tabH - statusBarH);
			mContent2.setY(screenH - tabH - statusBarH);
			mContent3.setY(screenH - statusBarH);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTab1) {
			move(0);
		} else if (v == mTab2) {
			move(1);
		} else if (v == mTab3) {
			move(2);
		}else if(v == mSettingBtn){
			Intent intent = new Intent(mContext,SettingActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Tabs act as a stack. Opening a lowered tab n raises every lowered tab from 1 to n. Touching
	 * a raised tab lowers the raised tabs after it, or the tab itself when none are raised. From
	 * the start state (only tab 0 raised), move(2) raises 1 and 2, move(1) then lowers only 2, and
	 * move(1) again lowers 1.
	 */
	private void move(int tabNum) {
		if (isTabUp.get(tabNum)) {
			// The last tab has no tabs after it, so it simply drops.
			if (tabNum + 1 == mTabs.length) {
				moveDown(mTabs[tabNum]);
				moveDown(mContents[tabNum]);
				isTabUp.put(tabNum, false);
			} else {
				boolean shouldMove = true;
				for (int i = tabNum + 1; i < mTabs.length; i++) {
					if (isTabUp.get(i)) {
						moveDown(mTabs[i]);
						moveDown(mContents[i]);
						isTabUp.put(i, false);
						shouldMove = false;
					}
				}
				// Tab 0 is the base layer and is never slid down.
				if (shouldMove && tabNum != 0) {
					moveDown(mTabs[tabNum]);
					moveDown(mContents[tabNum]);
					isTabUp.put(tabNum, false);
				}
			}
		}else {
			// Starts at 1 because tab 0 is always raised.
			for (int i = 1; i <= tabNum; i++) {
				if (!isTabUp.get(i)) {
					moveUp(mTabs[i]);
					moveUp(mContents[i]);
					isTabUp.put(i, true);
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void moveDown(View view){
		// The start value is fixed at 0 and not read from the view, so each call runs from
		// translationY 0 to destY over 300 ms.
		ObjectAnimator moveAnim = ObjectAnimator.ofFloat(view, "translationY",
				0, destY);
		moveAnim.setDuration(300);
		moveAnim.start();
	}
	
	@SuppressLint("NewApi")
	private void moveUp(View view){
		ObjectAnimator moveAnim = ObjectAnimator.ofFloat(view, "translationY",
				destY, 0);
		
		moveAnim.setDuration(300);
		moveAnim.start();
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the event unconsumed, so the tab's click listener still fires.
		gestureDetector.onTouchEvent(event);
		return false;
	}
	
	public class OnDoubleClick extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// A double tap on the first tab scrolls the friend grid back to its first item.
			mTabFriendView.mGridView.setSelection(0);
			return false;
		}
	}
	
}
