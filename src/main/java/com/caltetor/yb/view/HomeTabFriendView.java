/*
 * Builds and runs the friends tab: a grid with two fixed action cells followed by one cell per
 * contact, plus a letter slide bar that jumps the grid to a letter. Contacts load from the local
 * database first. When the database holds none, they are fetched page by page over the network,
 * then sorted, written back and shown. Every network reply arrives as a message on mHandler, which
 * calls the result handler that reads the matching protocol. Avatar URLs are fetched after each
 * contact load and merged into the adapter.
 */
package com.caltetor.yb.view;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.activity.AddNewFriendsAcitvity;
import com.caltetor.yb.activity.NewFriendsRemindActivity;
import com.caltetor.yb.activity.PersonMainActivity;
import com.caltetor.yb.adapter.HomeTabFriendsAdapter;
import com.caltetor.yb.bean.rsp.ContactRspDto;
import com.caltetor.yb.bean.rsp.ContactsRspDto;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.RecommendContactRspDto;
import com.caltetor.yb.bean.rsp.RecommendContactsRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.database.ContactsDao;
import com.caltetor.yb.protocol.CopyOfGetContactsProtocol;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.protocol.RecommendContactsProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友
 */
public class HomeTabFriendView {

    private static final String TAG = "HomeTabFriendView";

    private Context mContext;

    private View mView;

    private UserInfo mUserInfo;

    private ContactsDao mContactsDao;

    public GridView mGridView;

    private AZSlideBar mSlideBar;

    private HomeTabFriendsAdapter mAdapter;

    private CopyOfGetContactsProtocol mGetContactsProtocol;

    private RecommendContactsProtocol mRecommendContactsProtocol;

    private GetFilesProtocol mGetFilesProtocol;

    /**
     * Contacts in grid order after the two fixed cells; each database load replaces the list, and
     * network paging rebuilds it.
     */
    private List<ContactRspDto> contacts;

    /**
     * Maps file id to avatar URL; it is only ever added to, so a later reply overwrites matching
     * ids and keeps the rest.
     */
    private Map<Long, String> imgUrlMap;

    /**
     * Last requested page, counted from 1: a refresh resets it to 0, and each request increments
     * it before sending.
     */
    private int page = 0;

    // 是否是刷新数据
    private boolean isRefresh;

    /**
     * Head letter of each contact, searched by the slide bar listener; it stays null until the
     * first load that finds contacts.
     */
    private List<String> nameList;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == Constants.MSG_error) {
                // The xUtils contact request reports 241 without an ErrorDto.
                ErrorDto err = (ErrorDto) msg.obj;
                // Shows the server message when the reply carries an ErrorDto, and the generic
                // connection error string otherwise.
                ToastUtil.showToast(mContext, err != null ? err.getMsg() : mContext.getString(R.string.connect_error), Toast.LENGTH_LONG);
            } else if (msg.what == Constants.MSG_getContacts) {
                handleGetContactsResult();
            } else if (msg.what == Constants.MSG_getFiles) {
                handleGetFilesResult();
            } else if (msg.what == Constants.MSG_recommendContacts) {
                handleRecommendContactsResult();
            }
        }
    };

    public HomeTabFriendView(Context context) {
        this.mContext = context;
        mUserInfo = UserInfo.getInstance();
        mContactsDao = new ContactsDao(mContext);
        // Inflating without a parent drops the root's layout attributes, so match-parent params
        // are set explicitly.
        mView = LayoutInflater.from(context).inflate(R.layout.home_tab_friend_view, null);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mGridView = (GridView) mView.findViewById(R.id.friend_view_gv);
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
        mSlideBar = (AZSlideBar) mView.findViewById(R.id.friend_view_slidebar);
        mAdapter = new HomeTabFriendsAdapter(context);
        mGridView.setAdapter(mAdapter);
        // Listeners and the receiver are in place before the first load, which may itself start
        // network paging.
        initListeners();
        //注册广播
        registReceiver();
        //数据加载
        requestFromDatabase();
    }

    /*
     * 初始化广播
     */
    private void registReceiver() {

        IntentFilter filter = new IntentFilter();

        filter.addAction("get_contacts");

        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Any "get_contacts" broadcast reloads contacts from the database, until the hosting screen
        // takes the view's window down.
        mContext.registerReceiver(mBroadcastReceiver, filter);
        mView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                mContext.unregisterReceiver(mBroadcastReceiver);
            }
        });
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.i(TAG, "service boastcast");

            requestFromDatabase();
        }
    };

    private void initListeners() {

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent();

                // Positions 0 and 1 are the fixed action cells and contact cells start at 2, so
                // position 5 opens contacts.get(3).
                if (position == 1) {

                    intent.setClass(mContext, AddNewFriendsAcitvity.class);

                } else if (position == 0) {

                    intent.setClass(mContext, NewFriendsRemindActivity.class);

                } else {

                    Log.i(TAG, "position:" + (position - 2));

                    intent.setClass(mContext, PersonMainActivity.class);

                    intent.putExtra("userId", contacts.get(position - 2).getUserId());

                    intent.putExtra("isContact", true);

                }

                mContext.startActivity(intent);
            }
        });

        mSlideBar.setOnTouchLetterChangedListener(new AZSlideBar.OnTouchLetterChangedListener() {

            @Override
            public void OnTouchLetterChanged(MotionEvent event, String s) {

                // Letters can be touched before any contacts have loaded.
                if (nameList == null) {
                    return;
                }
                // 该字母首次出现的位置
                int position = nameList.indexOf(s);
                if (position != -1) {
                    // The offset skips the leading fixed grid cells; the index comes from the
                    // first occurrence of the letter in nameList.
                    mGridView.setSelection(position + HomeTabFriendsAdapter.BTN_NUM);
                }
            }
        });

    }

    /**
     * 数据库加载数据
     */
    public void requestFromDatabase() {
        if (contacts == null) {

            contacts = new ArrayList<ContactRspDto>();
        }
        //读取数据库
        contacts = mContactsDao.getAllContacts();

        // A null or empty table starts a full network refresh; otherwise the stored contacts are
        // shown and only avatar URLs are fetched.
        if ((contacts == null) || ((contacts != null) && (contacts.size() == 0))) {

            requestFromProtocol(true);

        } else {

            requestImgUrl();
            mAdapter.setItems(contacts);
            // 获取姓名首字母集合
            nameList = mContactsDao.getNameHeadLetterList();
            mSlideBar.setLetters(mContactsDao.getNameHeadLetter());

            // Posted so that it runs after the grid has laid out the new items, when the first and
            // last visible positions are valid.
            mGridView.post(new Runnable() {
                @Override
                public void run() {

                    LogUtils.i("first po:" + mGridView.getFirstVisiblePosition());
                    LogUtils.i("last po:" + mGridView.getLastVisiblePosition());

                    // 所有条目都可见时,隐藏滑动导航栏
                    if ((mGridView.getFirstVisiblePosition() == 0) && (mGridView.getLastVisiblePosition() >= contacts.size() + 1)) {
                        // With 4 contacts the grid has 6 cells (indices 0 to 5), so a last visible
                        // position of 5 = 4 + 1 means every cell fits on screen.
                        mSlideBar.setVisibility(View.GONE);
                        Log.i(TAG, "db sliderbar gone");
                    }

                    mSlideBar.invalidate();
                }
            });

        }
    }

    /**
     * 请求网络数据
     */
    public void requestFromProtocol(boolean isRefresh) {

        this.isRefresh = isRefresh;

        if (isRefresh) {

            // A refresh restarts paging; the increment below makes its first request page 1.
            page = 0;
        }

        if (mGetContactsProtocol == null) {

            // One protocol object serves every page of a load and is cleared after the last page,
            // so the next load creates a new one.
            mGetContactsProtocol = new CopyOfGetContactsProtocol();
        }

        page++;

        mGetContactsProtocol.setParams(mUserInfo.getUserId(), page);

        // The reply arrives later as a message on mHandler; nothing here waits for it.
        mGetContactsProtocol.request(mHandler);
    }

    /**
     * The reply arrives as MSG_recommendContacts, and its handler reads
     * mRecommendContactsProtocol, so this method must run before that message.
     */
    public void requestRecommendContactsProtocol() {

        if (mRecommendContactsProtocol == null) {

            mRecommendContactsProtocol = new RecommendContactsProtocol();
        }

        mRecommendContactsProtocol.request(mHandler);
    }

    private void handleGetContactsResult() {

        if (mGetContactsProtocol == null) {

            LogUtils.e("mGetContactsProtocol == null");

        } else {

            ContactsRspDto resultDto = mGetContactsProtocol.getResult();

            // A null result or an empty page ends the load without changing contacts, the database
            // or the adapter.
            if ((resultDto != null) && (resultDto.getContacts().size() > 0)) {

                List<ContactRspDto> newContacts = resultDto.getContacts();

                if (contacts == null) {

                    contacts = new ArrayList<ContactRspDto>();
                }

                // Only the first page of a refresh clears the list; later pages are requested with
                // isRefresh false and append.
                if (isRefresh) {

                    contacts.clear();
                }

                contacts.addAll(newContacts);

                // Pages are requested one at a time: with totalPage 3, the replies for pages 1 and
                // 2 each request the next page, and the reply for page 3 falls through to the
                // final step.
                if (page < resultDto.getPaging().getTotalPage()) {

                    requestFromProtocol(false);

                } else {

                    // Final step: the sorted list replaces the whole contacts table, then the
                    // letter index, avatars and grid are rebuilt from it.
                    contacts = resultDto.sort(contacts);

                    mContactsDao.clearTable();
                    mContactsDao.addAllContacts(contacts);

                    // 获得姓名首字母集合
                    nameList = mContactsDao.getNameHeadLetterList();
                    //结合设置字母数据
                    mSlideBar.setLetters(mContactsDao.getNameHeadLetter());

                    requestImgUrl();

                    mAdapter.setItems(contacts);

                    // A contacts message that arrives after this and before a new request only
                    // logs an error.
                    mGetContactsProtocol = null;

                    mGridView.post(new Runnable() {
                        @Override
                        public void run() {

                            // 所有条目都可见时,隐藏滑动导航栏
                            if ((mGridView.getFirstVisiblePosition() == 0) && (mGridView.getLastVisiblePosition() >= contacts.size() + 1)) {
                                mSlideBar.setVisibility(View.GONE);
                                Log.i(TAG, "db sliderbar gone");
                            }

                            mSlideBar.invalidate();
                        }
                    });

                }

            }
        }

    }

    /**
     * Collects every non-null avatar id from contacts into one comma-separated request; the reply
     * arrives as MSG_getFiles.
     */
    private void requestImgUrl() {

        if (mGetFilesProtocol == null) {

            mGetFilesProtocol = new GetFilesProtocol();
        }

        if (contacts != null) {

            List<Long> fileIds = new ArrayList<Long>();

            for (ContactRspDto c : contacts) {

                if (c.getAvatarId() != null) {

                    fileIds.add(c.getAvatarId());
                }
            }

            mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));

            mGetFilesProtocol.request(mHandler);
        }
    }

    private void handleGetFilesResult() {

        if (mGetFilesProtocol != null) {

            FilesRspDto resultDto = mGetFilesProtocol.getResult();

            if (resultDto != null) {

                if (imgUrlMap == null) {

                    imgUrlMap = new HashMap<Long, String>();
                }

                List<FileRspDto> files = resultDto.getFiles();

                for (FileRspDto f : files) {

                    imgUrlMap.put(f.getFileId(), f.getUrl());
                }

                mAdapter.setImgs(imgUrlMap);
            }

        }
    }

    /**
     * Only the number of recommended users reaches the adapter, not the users themselves.
     */
    private void handleRecommendContactsResult() {

        RecommendContactsRspDto rspDto = mRecommendContactsProtocol.getResult();

        if (rspDto != null) {

            List<RecommendContactRspDto> recommendContacts = rspDto.getUsers();

            if (recommendContacts != null) {

                mAdapter.setNewContacts(recommendContacts.size());
            }
        }
    }

    /**
     * Root view for the host to add to its layout; detaching it from its window unregisters the
     * broadcast receiver.
     */
    public View getView() {
        return this.mView;
    }
}
