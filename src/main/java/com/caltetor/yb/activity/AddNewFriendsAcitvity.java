/*
 * Lets the user find another user by phone number and add them as a contact. Typed input is
 * checked and sent through a search protocol, and every network reply comes back to the single
 * Handler, which fills the result list and then asks for avatar URLs for those users. The
 * add-contact protocol and the same Handler are passed into the list adapter, so an add started
 * from a row reports back here. A successful add stores the returned contacts locally, reruns the
 * search to refresh the row, and flags that the home screen should refresh when this screen is
 * destroyed. The contact book and the QR scanner are other entry points, and a scanned profile
 * link opens that user's page directly.
 */
package com.caltetor.yb.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.adapter.AddFriendsListViewAdapter;
import com.caltetor.yb.bean.rsp.ContactsRspDto;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.SearchedUserRspDto;
import com.caltetor.yb.bean.rsp.SearchedUsersRspDto;
import com.caltetor.yb.database.ContactsDao;
import com.caltetor.yb.protocol.AddContactsProtocol;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.protocol.SearchUsersProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.MobileUtils;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;
import com.caltetor.yb.view.ClearEditText;
import com.zxing.qrcode.activity.CaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 添加好友
 */
public class AddNewFriendsAcitvity extends BaseActivity {

    private static final String TAG = "AddNewFriendsAcitvity";

    /**
     * Each protocol object holds its own result, which the Handler reads after the matching
     * message arrives; the search and files protocols are set to null once their result is
     * handled, so the next request builds a fresh one.
     */
    private SearchUsersProtocol mSearchUsersProtocol;
    private GetFilesProtocol mGetFilesProtocol;
    /**
     * Kept for the activity's lifetime because the adapter holds the same instance to send add
     * requests from list rows.
     */
    private AddContactsProtocol mAddContactsProtocol;

    private InputMethodManager manager;

    private Context mContext;
    private ContactsDao mContactsDao;

    private TextView mBackBtn;
    private ClearEditText mSearchEt;
    private TextView mContactBook;
    private TextView mScanQRCode;
    private Button mSearchBtn;
    private GridLayout mGridLayout;
    private ListView mListView;
    private AddFriendsListViewAdapter mAdapter;

    /**
     * Latest search results; list row positions index straight into this list.
     */
    private List<SearchedUserRspDto> users;

    /**
     * Set only after contacts were added successfully, and read once in onDestroy.
     */
    private boolean isNeedToRefresh = false;
    /**
     * Last trimmed search input, kept so the invite dialog can address its SMS to it.
     */
    private String searchPhoneNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_new_friends_activity);
        mContext = this;
        mContactsDao = new ContactsDao(mContext);
        mBackBtn = (TextView) findViewById(R.id.anfa_back);
        mSearchEt = (ClearEditText) findViewById(R.id.anfa_search_et);
        mContactBook = (TextView) findViewById(R.id.anfa_contact_book);
        mScanQRCode = (TextView) findViewById(R.id.anfa_qr_code);
        mSearchBtn = (Button) findViewById(R.id.anfa_search_btn);
        mGridLayout = (GridLayout) findViewById(R.id.anfa_gridlayout);
        mListView = (ListView) findViewById(R.id.anfa_listview);
        mAdapter = new AddFriendsListViewAdapter(mContext);
        mListView.setAdapter(mAdapter);
        manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initListeners();
    }

    /**
     * Broadcasts action home_activity_refresh with friend_tab set to true, but only if a contact
     * was added during this screen's life.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isNeedToRefresh) {
            Intent intent = new Intent();
            intent.setAction("home_activity_refresh");
            intent.putExtra("friend_tab", true);
            sendBroadcast(intent);
        }
    }

    /**
     * While results are showing, Back returns to the grid of entry options and clears the field,
     * and only a second Back finishes.
     */
    @SuppressLint("NewApi")
    @Override
    public void onBackPressed() {
        if (mListView.getVisibility() == View.VISIBLE) {
            mListView.setVisibility(View.GONE);
            mGridLayout.setVisibility(View.VISIBLE);
            mSearchEt.setText("");
        } else {
            finish();
        }

    }

    private void initListeners() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });
        // The Enter key starts the same search as the button.
        mSearchEt.setOnKeyListener(onKeyListener);

        mContactBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ContactBookActivity.class);
                intent.putExtra("isFirstRegist", false);
                startActivity(intent);
            }
        });
        mScanQRCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent openCameraIntent = new Intent(mContext, CaptureActivity.class);
                // Request code 0; onActivityResult does not check it, so any OK result is treated
                // as a scan.
                startActivityForResult(openCameraIntent, 0);
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped user's profile and passes whether they are already a contact.
                Intent intent = new Intent(mContext, PersonMainActivity.class);
                intent.putExtra("userId", users.get(position).getUserId());
                if (users != null && users.size() >= 1)
                    intent.putExtra("isContact", users.get(position).isContact());
                startActivity(intent);
            }
        });
    }

    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean flag = false;
            // Both key down and key up arrive for one press, so acting only on ACTION_UP runs one
            // search per Enter; returning true consumes that event.
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                doSearch();
                flag = true;
            }
            return flag;
        }
    };

    /**
     * Checks run in order: empty input, a number MobileUtils cannot turn into E.164 form (it
     * returns null), and the user's own number compared as raw trimmed text. Only input passing
     * all three is searched.
     */
    private void doSearch() {
        searchPhoneNum = mSearchEt.getText().toString().trim();
        if (searchPhoneNum.equals("") || searchPhoneNum == null) {
            ToastUtil.showToast(mContext, R.string.toast_input_empty, Toast.LENGTH_LONG);
        } else {
            if (MobileUtils.mobileNumToE164Format(searchPhoneNum) == null) {
                ToastUtil.showToast(mContext, R.string.toast_input_illegal, Toast.LENGTH_LONG);
            } else {
                if (searchPhoneNum.equals(UserInfo.getInstance().getUserPhoneNum())) {
                    ToastUtil.showToast(mContext, R.string.toast_cannot_add_yourself, Toast.LENGTH_LONG);
                } else {
                    requestSearchUserProtocal(searchPhoneNum);
                }
            }
        }
    }

    // 请求搜索protocal
    private void requestSearchUserProtocal(String searchPhoneNum) {
        if (mSearchUsersProtocol == null) {
            mSearchUsersProtocol = new SearchUsersProtocol();
        }
        mSearchUsersProtocol = new SearchUsersProtocol();
        // The number is the single parameter; the reply arrives on mHandler, and the loading
        // indicator stays up until handleSearchUserResult dismisses it.
        mSearchUsersProtocol.setParams(new String[] { searchPhoneNum });
        mSearchUsersProtocol.request(mHandler);
        mSearchUsersProtocol.showLoading(mContext);
    }

    /**
     * File id to URL, filled by file replies across searches and never cleared here; the whole map
     * is handed to the adapter each time.
     */
    private Map<Long, String> imgUrlMap;

    // 请求图片URL
    private void requestImgUrl() {
        if (mGetFilesProtocol == null) {
            mGetFilesProtocol = new GetFilesProtocol();
        }
        if (users != null) {
            // Only non-null avatar ids are collected, and StringUtils.listToString joins them with
            // ',' into one request parameter.
            List<Long> fileIds = new ArrayList<Long>();
            for (SearchedUserRspDto s : users) {
                if (s.getAvatarId() != null) {
                    fileIds.add(s.getAvatarId());
                }
            }
            mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
            mGetFilesProtocol.request(mHandler);
        }
    }

    @SuppressLint("NewApi")
    private void handleSearchUserResult() {
        // A missing reply shows nothing, while an empty or null user list opens the invite dialog
        // instead.
        SearchedUsersRspDto rspDto = mSearchUsersProtocol.getResult();
        if (rspDto != null) {
            users = rspDto.getUsers();
            if (users != null && users.size() != 0) {
                // Avatar URLs arrive later as a separate message, so the list is shown first and
                // gets its images in handleGetFilesResult.
                requestImgUrl();
                mAdapter.setItems(users);

                if (mAddContactsProtocol == null) {
                    mAddContactsProtocol = new AddContactsProtocol();
                }
                // With this protocol and Handler, add requests made from list rows return here as
                // MSG_addContacts.
                mAdapter.setProtocol(mAddContactsProtocol);
                mAdapter.setHandler(mHandler);
                mGridLayout.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            } else {
                showDialog();
            }
        }
        // Loading is dismissed whatever the reply held, and the protocol is dropped so the next
        // search creates a new one.
        mSearchUsersProtocol.dismissLoading();
        mSearchUsersProtocol = null;
    }

    private void handleGetFilesResult() {
        FilesRspDto resultDto = mGetFilesProtocol.getResult();
        if (resultDto != null) {
            if (imgUrlMap == null)
                imgUrlMap = new HashMap<Long, String>();
            List<FileRspDto> files = resultDto.getFiles();
            // New URLs are merged into the existing map, replacing any entry with the same file
            // id.
            for (FileRspDto f : files) {
                imgUrlMap.put(f.getFileId(), f.getUrl());
            }
            mAdapter.setImgs(imgUrlMap);
        }
        // Cleared so the next requestImgUrl builds a new protocol.
        mGetFilesProtocol = null;
    }

    /**
     * 处理添加联系人结果
     */
    private void handleAddContactsResult() {
        ContactsRspDto rspDto = mAddContactsProtocol.getResult();
        if (rspDto != null) {
            if (rspDto.getContacts() != null && rspDto.getContacts().size() != 0) {
                // Contacts are stored locally before the screen updates, so the home list has them
                // when the refresh broadcast is sent later.
                mContactsDao.addAllContacts(rspDto.getContacts());
                ToastUtil.showToast(mContext, R.string.toast_add_contact_success, Toast.LENGTH_LONG);
                isNeedToRefresh = true;
                // 获取数据成功，更新显示
                requestSearchUserProtocal(rspDto.getContacts().get(0).getMobile());
            }
        }
        // Unlike the search protocol, this one is not cleared, because the adapter still holds it.
        mAddContactsProtocol.dismissLoading();
    }

    /**
     * Created with the activity, so messages are handled on the UI thread, where the toasts and
     * view changes below are made. An MSG_error message carries an ErrorDto whose text is shown.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constants.MSG_connectWrong) {
                ToastUtil.showToast(mContext, R.string.connect_error, Toast.LENGTH_LONG);
            } else if (msg.what == Constants.MSG_error) {
                ErrorDto err = (ErrorDto) msg.obj;
                ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
            } else if (msg.what == Constants.MSG_searchUsers) { // 搜索联系人成功
                handleSearchUserResult();
            } else if (msg.what == Constants.MSG_getFiles) {
                handleGetFilesResult();
            } else if (msg.what == Constants.MSG_addContacts) {
                handleAddContactsResult();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, and the scanner is expected to return the decoded text in the
        // "result" extra.
        if (resultCode == RESULT_OK) {
            String scanResult = data.getExtras().getString("result");
            Log.i(TAG, "scan result:" + scanResult);
            handleScanResult(scanResult);
        }
    }

    private void handleScanResult(String result) {
        // yb:///user/1010/profile
        String regex = "yb:///user/[0-9]+/profile";
        if (result.matches(regex)) {
            Pattern pattern = Pattern.compile("(\\d)+");
            Matcher matcher = pattern.matcher(result);
            String userId = "";
            if (matcher.find()) {
                userId = matcher.group();
            }
            Log.i(TAG, "scan user id:" + userId);
            Intent intent = new Intent(mContext, PersonMainActivity.class);
            intent.putExtra("userId", Integer.parseInt(userId));
            startActivity(intent);
        }

    }

    private void showDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        // The positive button opens an SMS app addressed to the searched number with the invite
        // text from resources; the negative button only closes the dialog.
        dialog.setMessage("该手机号尚未注册，是否邀请注册Yo会?");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + searchPhoneNum));
                String sms = mContext.getResources().getString(R.string.invite_sms);
                intent.putExtra("sms_body", sms);
                mContext.startActivity(intent);
            }
        });
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The activity receives touches that no view consumed, so tapping empty space while a view
        // has focus hides the soft keyboard before default handling continues.
        if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }
}
