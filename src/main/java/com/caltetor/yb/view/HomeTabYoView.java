/*
 * Shows the home tab's grid of private rooms and keeps it filled from a local rooms database and a
 * paged server request. The constructor inflates the layout, asks for the first page of system
 * messages, wires the click and scroll listeners, then shows the stored rooms, or asks the server
 * when none are stored. Every request reports back through one Handler, which routes by message
 * type to the rooms, files and system-message handlers. Room pages are fetched one after another
 * up to the last, saved, re-read from the database, and then their image URLs are requested. The
 * grid's first two cells are fixed entries ahead of the rooms.
 */
package com.caltetor.yb.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;
import com.caltetor.base.bean.ErrorDto;
import com.caltetor.base.bean.PageDto;
import com.caltetor.yb.R;
import com.caltetor.yb.activity.BuildPaintingActivity;
import com.caltetor.yb.activity.PaintInfosActivity;
import com.caltetor.yb.activity.SystemsMegsActivity;
import com.caltetor.yb.adapter.HomeTabYoAdapter;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.bean.rsp.RoomsRspDto;
import com.caltetor.yb.bean.rsp.SysmessageRspDto;
import com.caltetor.yb.bean.rsp.SysmessagesRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.database.RoomUsersDao;
import com.caltetor.yb.database.RoomsDao;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.protocol.GetRoomsProtocol;
import com.caltetor.yb.protocol.GetSysmegsProtocol;
import com.caltetor.yb.protocol.MsgReadProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeTabYoView {
    private static final String TAG = "HomeTabYoView";
    private Context mContext;
    private View mView;
    private GridView mGridView;
    /**
     * Page number of the last rooms request. A refresh resets it to 0 and each request raises it
     * by one before sending, so the first request asks for page 1.
     */
    private int page = 0;
    /**
     * Total pages from the last non-empty rooms reply. It is 0 until then, so only page 1 can be
     * requested.
     */
    private int totalPage;
    /**
     * Set when a rooms request is sent and cleared when it ends, by result or error; while set,
     * scrolling to the bottom requests nothing.
     */
    private boolean isLoading;
    /**
     * Scroll position recorded by onScroll and read when scrolling stops, to tell whether the grid
     * is at its end.
     */
    private int firstVisiable = 0;
    private int visiableCount = 0;
    private int totalCount = 0;
    private HomeTabYoAdapter mAdapter;
    /**
     * Rooms shown in the grid, always read back from the database; grid position p maps to index p
     * - 2.
     */
    private List<RoomRspDto> rooms;
    /**
     * Rooms gathered across one chain of page requests; emptied only when the chain began as a
     * refresh.
     */
    private List<RoomRspDto> protocolRooms;
    private boolean isRefresh;
    private RoomsDao mRoomsDao;
    private RoomUsersDao mRoomUsersDao;
    private GetRoomsProtocol mGetRoomsProtocol;
    private Map<Long, String> imgUrlMap;
    private GetFilesProtocol mGetFilesProtocol;
    private MsgReadProtocol mMsgReadProtocol;
    private GetSysmegsProtocol getSysmegsProtocol;
    private List<SysmessageRspDto> mMessageItems; // sysmessages
    private PageDto pageDto; // page info from getSysmegsProtocol.getResult
    private List<SysmessageRspDto> allItems = new ArrayList<SysmessageRspDto>();
    private int currentPageSysmeg = 0;
    private int totalPageSysmeg = 0;
    private int unReadSysmegs
            = 0;
    /**
     * Created without a Looper, so it runs on the thread that built this view. Only error messages
     * carry a payload in obj; the other handlers read the result from their protocol field.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constants.MSG_error) {
                ErrorDto err = (ErrorDto) msg.obj;
                ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
                // A failed request answers with its error instead of its result, which ends a rooms
                // load in flight as well, so a later scroll is not blocked.
                isLoading = false;
            } else if (msg.what == Constants.MSG_connectWrong) {
                isLoading = false;
            } else if (msg.what == Constants.MSG_getRooms) {
                handleGetRoomsResult();
            } else if (msg.what == Constants.MSG_getFiles) {
                handleGetFilesResult();
            } else if (msg.what == Constants.MSG_getSysmegs) {
                handleGetSysmegsResult();
            }
        }
    };

    /**
     * The adapter is attached before requestFromDB gives it items. System-message pages are
     * numbered from 1, matching the paging the reply reports.
     */
    public HomeTabYoView(Context context) {
        mContext = context;
        mRoomsDao = new RoomsDao(mContext);
        mRoomUsersDao = new RoomUsersDao(mContext);
        mView = LayoutInflater.from(mContext).inflate(R.layout.home_tab_yo_view, null);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        mView.setLayoutParams(lp);
        mGridView = (GridView) mView.findViewById(R.id.yo_view_gv);
        mAdapter = new HomeTabYoAdapter(context);
        mGridView.setAdapter(mAdapter);
        // 请求系统消息（第一页）
        getSysmegsProtocol = new GetSysmegsProtocol();
        getSysmegsProtocol.setParams(UserInfo.getInstance().getUserId(), 1);
        getSysmegsProtocol.request(mHandler);
        initListeners();
        requestFromDB();
    }

    private void initListeners() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 opens a new painting with type 0, and position 1 opens system
                // messages. Any other position is a room offset by two: position 5 opens
                // rooms.get(3).
                if (position == 0) {
                    Intent intent = new Intent(mContext, BuildPaintingActivity.class);
                    intent.putExtra("type", 0);
                    mContext.startActivity(intent);
                } else if (position == 1) {
                    Intent intent = new Intent(mContext, SystemsMegsActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Long roomId = rooms.get(position - 2).getRoomId();
                    Log.i(TAG, "room id:" + roomId);
                    Long avatarId = rooms.get(position - 2).getAvatarId();
                    Long ownerId = rooms.get(position - 2).getOwnerId();
                    String name = rooms.get(position - 2).getName();
                    String desc = rooms.get(position - 2).getDescription();
                    Long bgId = rooms.get(position - 2).getBgImageId();
                    int type = rooms.get(position - 2).getType();

                    // 发送消息标记已读
                    requestMsgRead(roomId);
                    // 刷新Home Activity
                    Intent refreshIntent = new Intent();
                    refreshIntent.setAction("home_activity_refresh");
                    refreshIntent.putExtra("yo_tab", true);
                    mContext.sendBroadcast(refreshIntent);
                    Intent intent = new Intent(mContext, PaintInfosActivity.class);
                    // The room id is sent as a String, while the avatar, background and owner ids
                    // stay Long extras.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("p_roomid", String.valueOf(roomId));
                    intent.putExtra("p_avatarId", avatarId);
                    intent.putExtra("p_name", name);
                    intent.putExtra("p_desc", desc);
                    intent.putExtra("p_type", type);
                    intent.putExtra("p_bgid", bgId);
                    intent.putExtra("p_ownerid",ownerId);
                    mContext.startActivity(intent);
                }
            }
        });
        // Image loading pauses during both scroll and fling; the inner listener still gets every
        // event.
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The grid is at its end when the first and visible counts reach the total. For
                // example, first 12 and visible 8 with total 20 load more once scrolling stops,
                // unless a load is already running.
                if (scrollState == SCROLL_STATE_IDLE&&firstVisiable+visiableCount==totalCount) {
                    if(!isLoading){
                        Log.i(TAG,"load more");
                        requestFromProtocol(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                firstVisiable = firstVisibleItem;
                visiableCount = visibleItemCount;
                totalCount = totalItemCount;
            }
        }));
    }

    /**
     * With no stored rooms (null or empty), this fetches from the server as a refresh. Otherwise
     * it only fetches image URLs for the stored rooms.
     */
    public void requestFromDB() {
        rooms = mRoomsDao.getPrivateRooms();
        mAdapter.setItems(rooms);
        if (rooms == null || rooms.size() == 0) {
            requestFromProtocol(true);
        } else {
            requestImgUrl();
        }
    }

    /**
     * Page 1 is always sent; later pages only while page <= totalPage. With totalPage 3 and page 3
     * done, page becomes 4 and nothing is sent, yet the counter stays raised and isLoading is left
     * as it was.
     */
    public void requestFromProtocol(boolean isRefresh) {
        this.isRefresh = isRefresh;
        if (mGetRoomsProtocol == null) {
            mGetRoomsProtocol = new GetRoomsProtocol();
        }
        if(isRefresh){
            page = 0;
        }
        page++;
        if(page==1||page<=totalPage){
            mGetRoomsProtocol.setParams(0, page);
            mGetRoomsProtocol.request(mHandler);
            isLoading = true;
            Log.i(TAG,"request page:"+page);
        }
    }

    /**
     * Takes one file id per room, the avatar if present and else the background; a room with
     * neither adds nothing. The ids are joined with commas into a single request.
     */
    private void requestImgUrl() {
        if (mGetFilesProtocol == null) {
            mGetFilesProtocol = new GetFilesProtocol();
        }
        if (rooms != null) {
            List<Long> fileIds = new ArrayList<Long>();
            for (RoomRspDto r : rooms) {
                if (r.getAvatarId() != null) {
                    fileIds.add(r.getAvatarId());
                } else if (r.getBgImageId() != null) {
                    fileIds.add(r.getBgImageId());
                }
            }
            mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
            mGetFilesProtocol.request(mHandler);
        }
    }

    /**
     * Reuses a single protocol object for every read mark; its reply comes back through mHandler.
     */
    private void requestMsgRead(Long roomId) {
        if (mMsgReadProtocol == null) {
            mMsgReadProtocol = new MsgReadProtocol();
        }
        mMsgReadProtocol.setParams(roomId);
        mMsgReadProtocol.request(mHandler);
    }

    /**
     * While page < totalPage, each reply queues the next page and returns, leaving isLoading set
     * and the protocol kept. With totalPage 3, replies 1 and 2 request pages 2 and 3, and only
     * reply 3 saves. The follow-up calls pass false, so later pages add to protocolRooms instead
     * of clearing it.
     */
    private void handleGetRoomsResult() {
        if (mGetRoomsProtocol == null) {
            LogUtils.i("get rooms protocol == null");
        } else {
            RoomsRspDto rspDto = mGetRoomsProtocol.getResult();
            // An empty or null result skips saving (a refresh then shows the database's rooms), but
            // isLoading is still cleared and the protocol dropped below, so a later scroll can
            // request again.
            if (rspDto != null && rspDto.getRooms().size()>0) {
                List<RoomRspDto> newRooms = rspDto.getRooms();
                totalPage = rspDto.getPaging().getTotalPage();
                if(protocolRooms==null){
                    protocolRooms = new ArrayList<RoomRspDto>();
                }
                if(isRefresh){
                    protocolRooms.clear();
                }
                protocolRooms.addAll(newRooms);
                if(page<totalPage){
                    // 继续请求下一页，保留当前协议对象
                    requestFromProtocol(false);
                    return;
                }
                // The gathered pages are written first and then read back, so the grid shows the
                // stored private rooms rather than the raw reply.
                saveToDB(protocolRooms);
                rooms = mRoomsDao.getPrivateRooms();
                mAdapter.setItems(rooms);
                requestImgUrl();
                LogUtils.i("set items");
                isRefresh = false;
            } else if (isRefresh) {
                rooms = mRoomsDao.getPrivateRooms();
                mAdapter.setItems(rooms);
            }
            isLoading = false;
            // Dropping the protocol makes the next requestFromProtocol build a fresh one; a result
            // that arrives while it is null is only logged.
            mGetRoomsProtocol = null;
            LogUtils.i("get rooms protocol = null");
        }
    }

    /**
     * Rebuilds the id-to-URL map from scratch on each reply; when file ids repeat, the later URL
     * wins. The adapter gets the whole map.
     */
    private void handleGetFilesResult() {
        if (mGetFilesProtocol != null) {
            FilesRspDto resultDto = mGetFilesProtocol.getResult();
            if (resultDto != null) {
                if (imgUrlMap == null) {
                    imgUrlMap = new HashMap<Long, String>();
                } else {
                    imgUrlMap.clear();
                }
                List<FileRspDto> files = resultDto.getFiles();
                for (FileRspDto f : files) {
                    imgUrlMap.put(f.getFileId(), f.getUrl());
                }
                mAdapter.setImgs(imgUrlMap);
            }
            // Cleared so the next requestImgUrl creates a new protocol.
            mGetFilesProtocol = null;
        }
    }

    /**
     * Each reply adds its messages to allItems. While the reply's page is below the total, the
     * next page is requested; at the last page, every gathered message is counted. With two pages,
     * reply 1 requests page 2 and reply 2 does the count.
     */
    private void handleGetSysmegsResult(){
        if(getSysmegsProtocol!=null){
            SysmessagesRspDto sysmessagesRspDto = getSysmegsProtocol.getResult();
            // A reply without a body, paging or message list counts nothing.
            if (sysmessagesRspDto == null || sysmessagesRspDto.getPaging() == null || sysmessagesRspDto.getSysMsgs() == null) {
                return;
            }
            pageDto = sysmessagesRspDto.getPaging();
            currentPageSysmeg = pageDto.getPage();
            totalPageSysmeg = pageDto.getTotalPage();
            mMessageItems = sysmessagesRspDto.getSysMsgs();
            allItems.addAll(mMessageItems);
            if(currentPageSysmeg<totalPageSysmeg){
                currentPageSysmeg++;
                getSysmegsProtocol.setParams(UserInfo.getInstance().getUserId(),currentPageSysmeg);
                getSysmegsProtocol.request(mHandler);
            }else{
                for(int i=0;i<allItems.size();i++){
                    // Messages with status 1 are the ones counted as new for the adapter's badge.
                    if(allItems.get(i).getStatus()==1){
                        unReadSysmegs ++;
                    }
                }
                mAdapter.setNewSysmegsCount(unReadSysmegs);
            }
        }
    }

    /**
     * Stores the rooms first, then each room's user, skipping rooms without one.
     */
    private void saveToDB(List<RoomRspDto> rooms) {
        mRoomsDao.addAllRooms(rooms);
        for (RoomRspDto r : rooms) {
            if (r.getUser() != null) {
                mRoomUsersDao.addARoomUser(r.getUser());
            }
        }
    }

    /**
     * Returns the inflated root, whose RelativeLayout parameters fill its parent in both
     * directions.
     */
    public View getView() {
        return mView;
    }
}
