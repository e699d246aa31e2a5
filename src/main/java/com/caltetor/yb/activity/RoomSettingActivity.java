/*
 * Shows the members of one room in a grid and lets the current user add members, leave a personal
 * room, or follow or unfollow a public one. onCreate reads the room id, owner id and type from the
 * intent, looks up the caller's stored status for the room, and starts a paged member fetch. Every
 * request answers through mHandler: each member page either asks for the next page or, after the
 * last one, asks for the avatar URLs of everyone collected. Add, follow and public removal end by
 * fetching again from page one and flag the home screen for a refresh broadcast sent from
 * onDestroy.
 */
package com.caltetor.yb.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.adapter.RoomSettingAdapter;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.RoomUserRspDto;
import com.caltetor.yb.bean.rsp.UserInfoRspDto;
import com.caltetor.yb.bean.rsp.UsersInRoomRspDto;
import com.caltetor.yb.database.RoomUsersDao;
import com.caltetor.yb.database.RoomsDao;
import com.caltetor.yb.protocol.AddUsersInRoomProtocol;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.protocol.GetUsersInRoomProtocol;
import com.caltetor.yb.protocol.RemoveUsersFromRoomProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RoomSettingActivity extends BaseActivity {
    private static final String TAG = "RoomSettingActivity";
    public static final String ACTION_REFRESH = "action_refresh";
    public static final String REFRESH = "refresh";
    private Context mContext;

    private RoomSettingAdapter mAdapter;
    private TextView mBackBtn;
    private GridView mGridView;
    private Button mQuitBtn;
    /**
     * Read from the "roomId" extra with -1 as the default, and sent with every member, add and
     * remove request.
     */
    private Long roomId;

    private GetUsersInRoomProtocol mGetUsersInRoomProtocol;
    private AddUsersInRoomProtocol mAddUsersInRoomProtocol;
    private RemoveUsersFromRoomProtocol mRemoveUsersFromRoomProtocol;
    private GetFilesProtocol mGetFilesProtocol;

    /**
     * Compared with TYPE_PERSONAL (0) and TYPE_PUBLIC (1); when the "type" extra is missing it
     * stays -1, and neither the quit-button branches nor the home refresh extras apply.
     */
    private int type;
    private static final int TYPE_PERSONAL = 0;
    private static final int TYPE_PUBLIC = 1;
    /**
     * Drives the quit button and grid taps: 0 gives the cancel-follow label and a removal on tap,
     * while 1 or -1 give the follow label and a follow request; a finished removal sets it to -1.
     */
    private int roomUserStatus;

    /**
     * Members gathered across all pages of one fetch; null until the first answer arrives.
     */
    private List<UserInfoRspDto> users;
    private Long ownerId;
    /**
     * Avatar file id to URL, merged across fetches and never cleared, so stale entries stay
     * harmless lookups.
     */
    private Map<Long, String> imgUrlMap;

    /**
     * Ids handed to the add screen; rebuilt on every tap of the add item.
     */
    private int[] roomateIds;
    private final int REQUEST_CODE_ADD_USER = 1001;

    private RoomUsersDao mRoomUsersDao;
    private RoomsDao mRoomsDao;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.room_setting_activity);
        mContext = this;
        mRoomUsersDao = new RoomUsersDao(mContext);
        mRoomsDao = new RoomsDao(mContext);
        if (getIntent() != null) {
            roomId = getIntent().getLongExtra("roomId", -1);
            ownerId = getIntent().getLongExtra("p_ownerid", -1);
            type = getIntent().getIntExtra("type", -1);
            // The stored status for this room decides the button label and how grid positions map
            // to members.
            roomUserStatus = mRoomUsersDao.getStatusByRoomId(roomId);
        }

        mBackBtn = (TextView) findViewById(R.id.room_setting_back);
        mGridView = (GridView) findViewById(R.id.room_setting_gv);
        mQuitBtn = (Button) findViewById(R.id.room_setting_quit_btn);


        //显示additem按钮判断
        mAdapter = new RoomSettingAdapter(mContext);


        // Only the room owner gets the add button in the adapter.
        if (UserInfo.getInstance().getUserId() == ownerId) {
            mAdapter.setIsShowBtn(true);
        }

        mAdapter.setType(type);
        mAdapter.setRoomUserStatus(roomUserStatus);
        mGridView.setAdapter(mAdapter);
        mGridView.setEmptyView(findViewById(R.id.room_setting_empty_view));

        Log.i(TAG, "type:" + type);
        //注册监听者
        registReceiver();

        // Personal rooms always show the quit label; public rooms label the button from the stored
        // status.
        if (type == TYPE_PERSONAL) {
            mQuitBtn.setText(getResources().getString(R.string.quit_yo_room));
        } else if (type == TYPE_PUBLIC) {
            Log.i(TAG, "room user status_intent:" + roomUserStatus);
            if (roomUserStatus == 0) {
                mQuitBtn.setText(getResources().getString(R.string.follow_cancel));
            } else if (roomUserStatus == 1 || roomUserStatus == -1) {
                mQuitBtn.setText(getResources().getString(R.string.follow));
            }
            // The owner of a public room cannot follow or unfollow it, so the button is hidden.
            if (ownerId == UserInfo.getInstance().getUserId()) {
                mQuitBtn.setVisibility(View.GONE);
            }
        }
        initListeners();
        // Passing true resets paging so the first request is page 1 and shows the loading
        // indicator.
        requestGetUsersInRoomProtocol(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void registReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_REFRESH);
        intentFilter.addCategory("android.intent.category.DEFAULT");
        // Registered here and unregistered in onDestroy, so refresh broadcasts are handled only
        // while the activity exists.
        this.registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private boolean isNeedToRefresh = false;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after an add, a follow or a public removal, so the home screen reloads the matching
        // tab only when membership changed.
        if (isNeedToRefresh) {
            Intent intent = new Intent();
            intent.setAction("home_activity_refresh");
            if (type == TYPE_PERSONAL) {
                intent.putExtra("yo_tab", true);
                LogUtils.i("yo  refresh");
            } else if (type == TYPE_PUBLIC) {
                intent.putExtra("team_tab", true);
            }
            sendBroadcast(intent);
        }
        unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.i("receive   " + intent.getBooleanExtra(REFRESH, false));
            // Only a broadcast carrying REFRESH set to true triggers a refetch from page one.
            if (intent.getBooleanExtra(REFRESH, false)) {
                requestGetUsersInRoomProtocol(true);
            }
        }
    };

    private void initListeners() {
        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Log.i(TAG, "position:" + position);
                // When the caller follows the room or it is personal, position 0 is handled as the
                // add item and members sit at position minus one; otherwise positions map straight
                // onto users.
                if (roomUserStatus == 0 || type == TYPE_PERSONAL) {
                    if (users != null && position == 0) {
                        intent.putExtra("roomId", roomId);
                        intent.putExtra("type", type);
                        // The array keeps users.size() slots while the caller is skipped, so for
                        // members 5, 9, 12 with caller 9 it becomes [5, 12, 0].
                        roomateIds = new int[users.size()];
                        int index = 0;
                        for (int i = 0; i < users.size(); i++) {
                            if (users.get(i).getUserId() == UserInfo.getInstance().getUserId()) {
                                //跳过 排除自己
                            } else {
                                roomateIds[index] = users.get(i).getUserId();
                                index++;
                            }
                        }
                        intent.putExtra("roomateIds", roomateIds);
                        intent.setClass(mContext, AddUsersInRoomActivity.class);
                        // The chosen ids come back through onActivityResult under
                        // REQUEST_CODE_ADD_USER.
                        startActivityForResult(intent, REQUEST_CODE_ADD_USER);
                        return;
                    } else {
                        // Tapping your own tile does nothing; any other tile opens that member's
                        // profile.
                        if (users.get(position - 1).getUserId() == UserInfo.getInstance().getUserId()) {
                            return;
                        }

                        intent.setClass(mContext, PersonMainActivity.class);
                        intent.putExtra("userId", users.get(position - 1).getUserId());
                        mContext.startActivity(intent);
                    }
                } else {
                    if (users.get(position).getUserId() == UserInfo.getInstance().getUserId()) {
                        return;
                    }
                    intent.putExtra("userId", users.get(position).getUserId());
                    intent.setClass(mContext, PersonMainActivity.class);
                    mContext.startActivity(intent);
                }

            }
        });

        mQuitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving a personal room asks for confirmation first; a public follow or unfollow
                // is sent at once.
                if (type == TYPE_PERSONAL) {
                    final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
                    final AlertDialog dialog = alertBuilder.create();
                    View exitView;
                    TextView tv_message;
                    TextView tv_ok;
                    TextView tv_cancel;
                    exitView = LayoutInflater.from(mContext).inflate(R.layout.dialog_exit_app, null);
                    tv_message = (TextView) exitView.findViewById(R.id.tv_dialog_message);
                    tv_message.setText(getResources().getString(R.string.quit_yo_message));
                    tv_ok = (TextView) exitView.findViewById(R.id.btn_logout_confirm);
                    tv_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestRemoveUserProtocol();
                            dialog.dismiss();
                        }
                    });
                    tv_cancel = (TextView) exitView.findViewById(R.id.btn_logout_cancel);
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    // Set after show(), because an AlertDialog installs its own layout when first
                    // shown and would replace a view set earlier.
                    dialog.getWindow().setContentView(exitView);
                } else if (type == TYPE_PUBLIC) {
                    if (roomUserStatus == 0) {
                        requestRemoveUserProtocol();
                    } else if (roomUserStatus == 1 || roomUserStatus == -1) {
                        requestFollowProtocol();
                    }
                }


            }
        });
    }

    private boolean isRefresh;
    /**
     * Counts the last page requested; a refresh resets it to 0 and each request raises it before
     * sending.
     */
    private int page = 0;

    /**
     * Starts or continues a paged fetch: with true, page goes 0 to 1 and the loading indicator
     * shows; the result handler calls back with false to ask for page 2, 3 and so on.
     */
    private void requestGetUsersInRoomProtocol(boolean isRefresh) {
        this.isRefresh = isRefresh;
        if (isRefresh) {
            page = 0;
        }
        // One protocol instance serves all pages of a fetch and is dropped after the last page, so
        // the next fetch builds a new one.
        if (mGetUsersInRoomProtocol == null) {
            mGetUsersInRoomProtocol = new GetUsersInRoomProtocol();
        }
        page++;
        mGetUsersInRoomProtocol.setParams(roomId, page);
        mGetUsersInRoomProtocol.request(mHandler);
        if (page == 1) {
            mGetUsersInRoomProtocol.showLoading(mContext);
        }
    }

    private void handleGetUsersInRoomResult() {
        UsersInRoomRspDto rspDto = mGetUsersInRoomProtocol.getResult();
        if (rspDto != null) {
            List<UserInfoRspDto> newUsers = rspDto.getUsers();
            if (users == null) {
                users = new ArrayList<UserInfoRspDto>();
            }
            // isRefresh holds the flag of the latest request, so the list is cleared only when
            // page 1 answers and later pages append.
            if (isRefresh) {
                users.clear();
            }
            if (newUsers != null) {
                users.addAll(newUsers);
            }
            // The adapter receives the list, the current status and the dismissed loading
            // indicator only with page 1.
            if (page == 1) {
                mAdapter.setItems(users);
                mAdapter.setRoomUserStatus(roomUserStatus);
                mGetUsersInRoomProtocol.dismissLoading();
            }

            // With a total of 3 pages, pages 1 and 2 each request the next one and page 3 falls to
            // the else branch; a total of 0 or 1 ends after the first answer.
            if (page < rspDto.getPaging().getTotalPage()) {
                requestGetUsersInRoomProtocol(false);
            } else {
                if (type == TYPE_PUBLIC) {
                    //如果是team  调整创建者到首位
                    for (int i = 0; i < users.size(); i++) {
                        if (users.get(i).getUserId() == ownerId) {
                            users.add(0, users.get(i));
                            users.remove(i + 1);
                            break;
                        }
                    }
                }
                // Avatar lookup runs once per fetch, after all pages are in and the order is
                // final.
                requestImgUrl();
                mGetUsersInRoomProtocol = null;
            }
        }
    }


    private void requestImgUrl() {
        if (mGetFilesProtocol == null) {
            mGetFilesProtocol = new GetFilesProtocol();
        }

        if (users != null) {
            // Only members with an avatar id are included, joined with commas into one request
            // parameter.
            List<Long> fileIds = new ArrayList<Long>();
            for (UserInfoRspDto u : users) {
                if (u.getAvatarId() != null) {
                    fileIds.add(u.getAvatarId());
                }
            }
            mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
            mGetFilesProtocol.request(mHandler);
        } else {
            return;
        }

    }

    private void handleGetFilesResult() {
        // The answer is merged into imgUrlMap keyed by file id, and the whole map is passed to the
        // adapter.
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
        // Cleared even when the result is null, so the next avatar lookup builds a fresh protocol.
        mGetFilesProtocol = null;

    }


    /**
     * Follow sends only the room id and 0, with no user list, unlike requestAddUsersProtocol.
     */
    private void requestFollowProtocol() {
        if (mAddUsersInRoomProtocol == null) {
            mAddUsersInRoomProtocol = new AddUsersInRoomProtocol();
        }
        mAddUsersInRoomProtocol = new AddUsersInRoomProtocol();
        mAddUsersInRoomProtocol.setParams(roomId, 0);
        mAddUsersInRoomProtocol.request(mHandler);
        mAddUsersInRoomProtocol.showLoading(mContext);
    }

    /**
     * Sends the ids picked on the add screen; the answer is handled in handleAddUsersInRoomResult.
     */
    private void requestAddUsersProtocol(int[] userIds) {
        if (mAddUsersInRoomProtocol == null) {
            mAddUsersInRoomProtocol = new AddUsersInRoomProtocol();
        }
        mAddUsersInRoomProtocol = new AddUsersInRoomProtocol();
        mAddUsersInRoomProtocol.setParams(roomId, userIds, 0);
        mAddUsersInRoomProtocol.request(mHandler);
        mAddUsersInRoomProtocol.showLoading(mContext);
    }

    private void handleAddUsersInRoomResult() {
        UsersInRoomRspDto rspDto = mAddUsersInRoomProtocol.getResult();
        if (rspDto != null) {
            // A follow answers with the caller, whose status then replaces roomUserStatus; adding
            // others answers with them and leaves the caller's membership as it is.
            RoomUserRspDto roomUser = rspDto.getUsers().get(0).getRoomUser();
            // Only an answer about the caller changes the status, stores the membership locally
            // and switches the label to cancel follow.
            if (roomUser.getUserId() == UserInfo.getInstance().getUserId()) {
                roomUserStatus = roomUser.getStatus();
                mRoomUsersDao.addARoomUser(roomUser);
                mQuitBtn.setText(getResources().getString(R.string.follow_cancel));
            }
            mAddUsersInRoomProtocol.dismissLoading();
            mAddUsersInRoomProtocol = null;
            // Marks the home screen for a refresh on destroy and reloads the grid from page one to
            // show the new members.
            isNeedToRefresh = true;
            requestGetUsersInRoomProtocol(true);
        }
    }

    private void requestRemoveUserProtocol() {
        // The null check allows only one removal at a time; the field is cleared when the answer
        // arrives or when mHandler gets a connection or error message.
        if (mRemoveUsersFromRoomProtocol == null) {
            mRemoveUsersFromRoomProtocol = new RemoveUsersFromRoomProtocol();
            mRemoveUsersFromRoomProtocol.setParams(roomId, new int[]{UserInfo.getInstance().getUserId()});
            mRemoveUsersFromRoomProtocol.request(mHandler);
            mRemoveUsersFromRoomProtocol.showLoading(mContext);
        }
    }

    private void handRemoveUserResult() {
        // -1 matches the not-following case, so the quit button and grid taps behave as for a user
        // outside the room.
        roomUserStatus = -1;
        mRemoveUsersFromRoomProtocol.dismissLoading();
        mRemoveUsersFromRoomProtocol = null;
        //yo离开 返回主页并销毁activity；team离开 刷新成员列表
        if (type == TYPE_PERSONAL) {
            // Leaving a personal room deletes it locally and returns to the existing home screen,
            // clearing activities above it, then closes this one.
            mRoomsDao.removeARoom(roomId);
            Intent intent = new Intent(mContext, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            finish();
        } else if (type == TYPE_PUBLIC) {
            // Leaving a public room keeps the screen open: the local membership row goes, the
            // label turns back to follow and the grid reloads.
            mRoomUsersDao.removeARoomUser(roomId);
            mQuitBtn.setText(getResources().getString(R.string.follow));
            isNeedToRefresh = true;
            requestGetUsersInRoomProtocol(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to a confirmed result from the add screen; a missing or empty selection
        // sends nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_ADD_USER) {
            int[] selectedUserIds = data.getIntArrayExtra("userIds");
            if (selectedUserIds == null || selectedUserIds.length == 0) {
                return;
            }
            requestAddUsersProtocol(selectedUserIds);
        }
    }

    /**
     * Created on the main thread as a field, so every protocol answer and the UI changes they make
     * run there in arrival order.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 240 and 241 show a toast, and a pending removal is dismissed and dropped below so
            // the next quit tap sends again.
            if (msg.what == Constants.MSG_connectWrong) {
                ToastUtil.showToast(mContext, R.string.connect_error, Toast.LENGTH_LONG);
            } else if (msg.what == Constants.MSG_error) {
                ErrorDto err = (ErrorDto) msg.obj;
                ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
            } else if (msg.what == Constants.MSG_getUsersInRoom) {
                handleGetUsersInRoomResult();
            } else if (msg.what == Constants.MSG_getFiles) {
                handleGetFilesResult();
            } else if (msg.what == Constants.MSG_addUsersInRoom) {
                handleAddUsersInRoomResult();
            } else if (msg.what == Constants.MSG_removeUsersFromRoom) {
                handRemoveUserResult();
            }
            if ((msg.what == Constants.MSG_connectWrong || msg.what == Constants.MSG_error) && mRemoveUsersFromRoomProtocol != null) {
                mRemoveUsersFromRoomProtocol.dismissLoading();
                mRemoveUsersFromRoomProtocol = null;
            }
        }
    };

}
