/*
 * Builds and fills the team tab: a grid of three fixed buttons, then subscribed market programs,
 * then the rooms the user follows. Followed rooms are read from the local database first. If there
 * are none, every page is fetched from the server; otherwise only rooms changed since the saved
 * request time are fetched. Every network reply arrives on one Handler, which sends it to a result
 * method by message code. Room results build up in allRooms until the sync ends; they are then
 * saved, followed rooms are re-read, and image ids and market programs are requested. Each file
 * reply adds to a shared id-to-URL map and rebuilds the grid adapter.
 */
package com.caltetor.yb.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.activity.BuildPaintingActivity;
import com.caltetor.yb.activity.NewTeamRemindActivity;
import com.caltetor.yb.activity.PaintInfosActivity;
import com.caltetor.yb.activity.UnfollowedTeamActivity;
import com.caltetor.yb.activity.YoMarketTeamActivity;
import com.caltetor.yb.adapter.HomeTabTeamAdapter;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.MarketProgramDto;
import com.caltetor.yb.bean.rsp.MarketProgramsDto;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.bean.rsp.RoomsRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.database.RoomUsersDao;
import com.caltetor.yb.database.RoomsDao;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.protocol.GetMarketProgramsProtocol;
import com.caltetor.yb.protocol.GetRoomsProtocol;
import com.caltetor.yb.protocol.MsgReadProtocol;
import com.caltetor.yb.utils.RequestTimeUtil;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Function:分组3视图
 * Description:
 */
public class HomeTabTeamView {

    private static final String TAG = "HomeTabTeamView";
    private Context mContext;
    private View mView;

    private RoomsDao mRoomsDao;
    private RoomUsersDao mRoomUsersDao;

    /**
     * Protocols are created lazily. The rooms, market-programs and both files protocols are set
     * back to null once their reply is used, and the result methods check for null before reading
     * a reply.
     */
    private GetRoomsProtocol mGetRoomsProtocol;
    private GetFilesProtocol mGetFilesProtocol;
    private GetFilesProtocol mGetMarketFilesProtocol;
    private GetMarketProgramsProtocol mGetMarketProgramsProtocol;
    private MsgReadProtocol mMsgReadProtocol;


    /**
     * Stays null between syncs. It is created by the first non-empty rooms reply, cleared when
     * isRefresh is set, and set to null again by saveAndGet.
     */
    private List<RoomRspDto> allRooms; //网路请求的回来的所有房间列表
    private List<RoomRspDto> followedRooms; //从本地数据库读取的已关注的团队列表
    private List<MarketProgramDto> allPrograms;

    /**
     * This map is never cleared, so URLs from room replies and market replies build up together; a
     * repeated file id keeps the newest URL.
     */
    private Map<Long, String> imgUrlMap; //含图片id的对象的图片路径呢集合
    private GridView mGridView;
    private HomeTabTeamAdapter mAdapter;

    /**
     * Counts from 1 once a request is sent: a refresh resets it to 0 and then increments it to 1.
     */
    private int page = 0; //当前页
    private int totalPage;//总页数
    /**
     * While true, the next non-empty rooms reply clears allRooms before adding to it; it is reset
     * to false after the last page is saved.
     */
    private boolean isRefresh;
    /**
     * Set by whichever request method ran last, and read by handleGetRoomsResult to choose between
     * the paging branch and the time branch.
     */
    private boolean isByPage; //是不是按页来拉取数据
    private boolean isLoading; //正在加载 正在刷新时不进行操作

    /**
     * onScroll records these three values and onScrollStateChanged reads them to detect that the
     * last cell is on screen.
     */
    private int firstVisiable = 0;
    private int visiableCount = 0;
    private int totalCount = 0;


    public HomeTabTeamView(Context context) {
        this.mContext = context;
        mRoomsDao = new RoomsDao(mContext);
        mRoomUsersDao = new RoomUsersDao(mContext);
        mView = LayoutInflater.from(mContext).inflate(R.layout.home_tab_team_view, null);
        mView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mGridView = ((GridView) mView.findViewById(R.id.team_view_gv));
        mGridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));

        // Listeners are attached before requestFromDB starts loading; its requests answer later
        // through mHandler.
        initListeners();
        requestFromDB();
    }

    private void initListeners() {
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int programCount = allPrograms == null ? 0 : allPrograms.size();
                // Cells 0 to 2 are the fixed buttons and the next allPrograms.size() cells are
                // market programs; with 2 programs, positions 3 and 4 open programs 0 and 1.
                // Before the programs have loaded there are none.
                if (programCount > 0 && position > 2 && position < programCount + 3) {
                    Intent intent = new Intent(mContext, YoMarketTeamActivity.class);
                    intent.putExtra("marketTeam", (Serializable) allPrograms.get(position - 3));
                    mContext.startActivity(intent);
                } else if (position == 0) {//创作按钮
                    Intent intent = new Intent(mContext, BuildPaintingActivity.class);
                    intent.putExtra("type", 1);
                    mContext.startActivity(intent);
                } else if (position == 1) {//新建团队提醒
                    Intent intent = new Intent(mContext, NewTeamRemindActivity.class);
                    mContext.startActivity(intent);
                    // The adapter drops its new-room marker, and the current time is stored so
                    // later reminders count from this moment.
                    mAdapter.setHaveReadedNewRooms();
                    RequestTimeUtil.getInstance().setNewTeamLastRemindTime(new Date(System.currentTimeMillis()));
                } else if (position == 2) {//寻找更多团队
                    Intent intent = new Intent(mContext, UnfollowedTeamActivity.class);
                    mContext.startActivity(intent);
                } else {
                    // Rooms come after the buttons and the programs; with BTN_NUM buttons and 2
                    // programs, position BTN_NUM + 2 opens followedRooms[0].
                    Long roomId = followedRooms.get(position - HomeTabTeamAdapter.BTN_NUM - programCount).getRoomId();

                    Long ownerId = followedRooms.get(position - HomeTabTeamAdapter.BTN_NUM - programCount).getOwnerId();
                    String name = followedRooms.get(position - HomeTabTeamAdapter.BTN_NUM - programCount).getName();
                    String desc = followedRooms.get(position - HomeTabTeamAdapter.BTN_NUM - programCount).getDescription();
                    Long avatarId = followedRooms.get(position - HomeTabTeamAdapter.BTN_NUM - programCount).getAvatarId();
                    Long bgId = followedRooms.get(position - HomeTabTeamAdapter.BTN_NUM - programCount).getBgImageId();
                    int type = followedRooms.get(position - HomeTabTeamAdapter.BTN_NUM - programCount).getType(); //类型，公开还是私密，暂时无用
                    requestMsgRead(roomId);//发送已读
                    //通知rootView将标题未读提醒隐藏
                    Intent refreshIntent = new Intent();
                    refreshIntent.setAction("home_activity_refresh");
                    refreshIntent.putExtra("team_tab", true);
                    HomeTabTeamView.this.mContext.sendBroadcast(refreshIntent);

                    Intent intent = new Intent(mContext, PaintInfosActivity.class);
                    // With CLEAR_TOP, if PaintInfosActivity is already in the task, the activities
                    // above it are finished instead of a second copy being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The id is passed as a String, so a null roomId arrives as "null".
                    intent.putExtra("p_roomid", String.valueOf(roomId));
                    intent.putExtra("p_name", name);
                    intent.putExtra("p_desc", desc);
                    intent.putExtra("p_type", type); //类型，公开还是私密，暂时无用
                    intent.putExtra("p_avatarId", avatarId);
                    intent.putExtra("p_bgid", bgId);
                    intent.putExtra("p_ownerid", ownerId);
                    mContext.startActivity(intent);
                    Log.i(TAG, "room id:" + roomId);
                }
            }
        });
        //加载更多的滑动监听
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // The last cell is visible when first + visible equals total; for example,
                    // first 12, visible 9 and total 21.
                    if (firstVisiable + visiableCount == totalCount && !isLoading) {//加载更多
                        Log.i(TAG, "load more");
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // These are stored on every scroll so the idle check above compares the latest
                // geometry.
                firstVisiable = firstVisibleItem;
                visiableCount = visibleItemCount;
                totalCount = totalItemCount;
            }
        });
    }

    /**
     * 拉取从市场上订阅的Team
     */
    public void requestMarketPrograms() {
        // handleGetMarketProgramResult nulls this protocol, so each call made after a reply builds
        // a new one.
        if (mGetMarketProgramsProtocol == null) {
            mGetMarketProgramsProtocol = new GetMarketProgramsProtocol();
        }
        mGetMarketProgramsProtocol.setParams(1); //type 1：team
        mGetMarketProgramsProtocol.request(mHandler);
    }


    /**
     * 从本地数据库获取
     */
    public void requestFromDB() {
        // Followed rooms already in the database are shown as soon as their images and the
        // programs arrive; only changes since the saved time are then asked for.
        followedRooms = mRoomsDao.getFollowedRooms();
        if (followedRooms == null || followedRooms.size() == 0) {
            //本地数据库只有三个按钮 从request返回的数据来的Items为空时为第一次拉取数据 从第一页开始拉取数据
            requestFromProtocolByPage(true);
        } else {
            requestImgUrl(followedRooms); //拉取文件
            requestMarketPrograms();
            requestFromProtocolByTime(); //按时间拉取新数据
        }
    }

    /**
     * 从服务器拉取数据
     *
     * @param isRefresh 是刷新还是下一页 刷新为第一页 下一页为page++
     */
    private void requestFromProtocolByPage(boolean isRefresh) {
        // Example: with a refresh, page goes from 0 to 1; without one, page 1 becomes 2.
        this.isRefresh = isRefresh;
        isByPage = true;
        if (mGetRoomsProtocol == null) {
            mGetRoomsProtocol = new GetRoomsProtocol();
        }
        if (isRefresh) {
            page = 0;
        }
        page++;
        mGetRoomsProtocol.setParams(1, page);  //1代表团队
        mGetRoomsProtocol.request(mHandler);
    }


    /**
     * 请求从某个时间点以来的数据
     */
    public void requestFromProtocolByTime() {
        // isRefresh is left as it is, so a time-based reply adds to allRooms without clearing it.
        isByPage = false;
        if (mGetRoomsProtocol == null) {
            mGetRoomsProtocol = new GetRoomsProtocol();
        }
        Log.i(TAG, "---last req time:" + RequestTimeUtil.getInstance().getTeamLastReqTime());
        // The saved time is moved forward by handleGetRoomsResult each time a batch arrives.
        mGetRoomsProtocol.setParams(1, RequestTimeUtil.getInstance().getTeamLastReqTime());  //1代表团队
        mGetRoomsProtocol.request(mHandler);
    }

    /**
     * 请求头像和背景图片
     *
     * @param rooms
     */
    private void requestImgUrl(List<RoomRspDto> rooms) {
        if (mGetFilesProtocol == null) {
            mGetFilesProtocol = new GetFilesProtocol();
        }
        if (rooms != null) {
            // Only one id is sent per room: the avatar if there is one, otherwise the background
            // image. A room with both sends only its avatar.
            List<Long> fileIds = new ArrayList<>();
            for (RoomRspDto r : rooms) {
                if (r.getAvatarId() != null) {
                    fileIds.add(r.getAvatarId());
                } else if (r.getBgImageId() != null) {
                    fileIds.add(r.getBgImageId());
                }
            }
            // A null room list sends no request, so no files reply and no adapter rebuild come
            // from this call.
            mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
            mGetFilesProtocol.request(mHandler);
        }
    }

    /**
     * 发送已读
     *
     * @param roomId
     */
    private void requestMsgRead(Long roomId) {
        if (mMsgReadProtocol == null) {
            mMsgReadProtocol = new MsgReadProtocol();
        }
        mMsgReadProtocol.setParams(roomId);
        mMsgReadProtocol.request(mHandler);
    }

    /**
     * Built with no Looper, this Handler runs its messages on the thread that created the view.
     * All protocols share the error code, so an error does not say which request failed, and the
     * sync state stays as it was.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == Constants.MSG_error) {
                ErrorDto err = (ErrorDto) msg.obj;
                //令牌过期的错误，本应用其实不做任何操作
                if (err.getCode() != 50002) {
                    ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
                }
            } else if (msg.what == Constants.MSG_getRooms) {
                handleGetRoomsResult();
            } else if (msg.what == Constants.MSG_getFiles) {
                handleGetFilesResult();
            } else if (msg.what == Constants.MSG_getMarketPrograms) {
                handleGetMarketProgramResult();
            }
        }
    };


    /**
     * 获取到team信息
     */
    private void handleGetRoomsResult() {
        if (mGetRoomsProtocol != null) {
            RoomsRspDto rspDto = mGetRoomsProtocol.getResult();
            // An empty or null result leaves the saved time unchanged; it saves only the rooms that
            // earlier full time-based batches gathered.
            if (rspDto != null && rspDto.getRooms().size() > 0) {
                // Rooms from this reply are appended after those from earlier pages or batches of
                // the same sync.
                List<RoomRspDto> newRooms = rspDto.getRooms();
                if (allRooms == null) {
                    allRooms = new ArrayList<>();
                }
                if (isRefresh) {
                    allRooms.clear();
                }
                allRooms.addAll(newRooms); //过滤完毕后放到这里
                if (isByPage) { //是按页拉取的
                    // Example: with totalPage 3, page 1 asks for page 2, page 2 asks for page 3,
                    // and page 3 saves everything.
                    if (page < rspDto.getPaging().getTotalPage()) { //后面还有页
                        requestFromProtocolByPage(false); //获取下一页事件信息
                    } else { //后面没有页了,保存到数据库
                        // The saved time comes from the first room gathered, which is the first
                        // room of page 1.
                        RequestTimeUtil.getInstance().setTeamLastReqTime(allRooms.get(0).getModified());
                        saveAndGet();
                        isRefresh = false;
                    }
                } else {
                    // Each time-based batch moves the saved time to the modified time of its own
                    // first room, so the next request starts from there.
                    RequestTimeUtil.getInstance().setTeamLastReqTime(newRooms.get(0).getModified());
                    Log.i(TAG, "last req time:" + newRooms.get(0).getModified());
                    // A batch of exactly 50 is taken to mean more may follow, so another request
                    // is sent from the new time; a batch of 12 ends the sync and saves.
                    if (newRooms.size() == 50) {
                        requestFromProtocolByTime();
                    } else {
                        saveAndGet();
                    }
                }
            } else if (rspDto != null && isByPage) { //还没有任何团队时也要拉取市场节目
                // A paged sync that returns no rooms saves nothing, but the market programs are
                // still requested so they can be shown.
                requestMarketPrograms();
            } else if (!isByPage && allRooms != null) {
                saveAndGet();
            }
            // This runs for every reply, whether it was saved, chained or empty.
            isLoading = false;
        }
    }

    /**
     * 保存到数据库和再请求team图片
     */
    private void saveAndGet() {
        // Rooms are saved before their users, and followed rooms are read back from the database
        // afterwards so the list has both old and new rows.
        mRoomsDao.addAllRooms(allRooms);
        for (RoomRspDto r : allRooms) { //保存room表后 再保存roomuser表
            if (r.getUser() != null) {
                mRoomUsersDao.addARoomUser(r.getUser());
            }
        }
        followedRooms = mRoomsDao.getFollowedRooms(); //将已关注的团队从数据库取回 目的是为了获取完整的team信息进行渲染
        requestImgUrl(followedRooms); //拉取文件
        requestMarketPrograms();
        // Clearing the protocol and allRooms makes the next sync start from an empty list with a
        // new protocol; a rooms reply that arrives after this point is ignored by the null check.
        mGetRoomsProtocol = null;
        allRooms = null;
    }

    /**
     * 处理从市场拉取到的订阅数据
     */
    private void handleGetMarketProgramResult() {
        if (mGetMarketProgramsProtocol != null) {
            MarketProgramsDto marketProgramsDto = mGetMarketProgramsProtocol.getResult();
            // A null result leaves allPrograms as it was, but the protocol is still cleared below.
            if (marketProgramsDto != null) {
                allPrograms = marketProgramsDto.getprograms();
                requestImgUrlMarket(allPrograms);
            }
            mGetMarketProgramsProtocol = null;
        }
    }

    /**
     * 请求图片
     *
     * @param programs
     */
    private void requestImgUrlMarket(List<MarketProgramDto> programs) {
        if (mGetMarketFilesProtocol == null) {
            mGetMarketFilesProtocol = new GetFilesProtocol();
        }
        if (programs != null) {
            // One id is added per program in program order, with 0L used for an avatar id equal to
            // 0.1, so the list length always matches the program count.
            List<Long> fileIds = new ArrayList<>();
            for (MarketProgramDto r : programs) {
                if (r.getAvatarId() != 0.1) {
                    fileIds.add(Long.valueOf(r.getAvatarId()));
                } else {
                    fileIds.add(0L);
                }
            }
            mGetMarketFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
            mGetMarketFilesProtocol.request(mHandler);
        }
    }

    private void handleGetFilesResult() {
        // Room images and market images have a protocol each, both answering with the same code;
        // the reply is read from the one whose result has arrived, room images first.
        GetFilesProtocol replied = mGetFilesProtocol != null && mGetFilesProtocol.getResult() != null ? mGetFilesProtocol : mGetMarketFilesProtocol;
        if (replied != null) {
            FilesRspDto resultDto = replied.getResult();
            if (resultDto != null) {
                if (imgUrlMap == null) {
                    imgUrlMap = new HashMap<>();
                }
                List<FileRspDto> files = resultDto.getFiles();
                // Each file id is mapped to its URL; a later reply overwrites a URL stored earlier
                // for the same id.
                for (FileRspDto f : files) {
                    imgUrlMap.put(f.getFileId(), f.getUrl());
                }
            }
            // Each files response builds a fresh adapter over the shared imgUrlMap, with the market
            // programs once they have loaded.
            mAdapter = new HomeTabTeamAdapter(mContext);
            mAdapter.setItems(followedRooms);
            mAdapter.setPrograms(allPrograms);
            // The new-room count is read from the room users table each time the adapter is
            // rebuilt.
            mAdapter.setNewRoomsCount(mRoomUsersDao.getRemindRoomCount());
            mAdapter.setImgs(imgUrlMap);
            mGridView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            // The protocol that answered is cleared so the next files reply is read from the other
            // one. For example, if room images arrive first, mGetFilesProtocol is used and set to
            // null, and the next reply falls through to mGetMarketFilesProtocol.
            if (replied == mGetFilesProtocol) {
                mGetFilesProtocol = null;
            } else {
                mGetMarketFilesProtocol = null;
            }
        }
    }

    /**
     * Returns the inflated root at once; the grid is filled later, when the files replies arrive.
     */
    public View getView() {
        return this.mView;
    }
}
