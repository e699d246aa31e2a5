/*
 * Lists the rooms that the local database marks for a reminder, fetches an image URL for each one,
 * and lets the list adapter send join requests. Every resume reloads the rooms, asks for the image
 * URLs, and gives the adapter the shared join protocol and handler. Replies come back on mHandler,
 * which routes them by message type. A successful join updates the room's user status in memory
 * and in the database. It also sets a flag, so that when the screen is destroyed the home screen
 * is told to refresh its team tab.
 */
package com.caltetor.yb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.adapter.NewTeamRemindListViewAdapter;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.bean.rsp.RoomUserRspDto;
import com.caltetor.yb.bean.rsp.UsersInRoomRspDto;
import com.caltetor.yb.database.RoomUsersDao;
import com.caltetor.yb.database.RoomsDao;
import com.caltetor.yb.protocol.AddUsersInRoomProtocol;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新团队提醒
 */
public class NewTeamRemindActivity extends BaseActivity {
	/**
	 * Holds the activity itself, so that anonymous listeners and the handler can use it as a
	 * context.
	 */
	private Context mContext;
	
	private TextView mBackBtn;
	private ListView mListView;
	
	private NewTeamRemindListViewAdapter mAdapter;
	/**
	 * Replaced on each resume. Item clicks index it by list position, which assumes the adapter
	 * shows this same list in the same order.
	 */
	private List<RoomRspDto> rooms;
	/**
	 * Maps a file id to its URL. It is created on the first image reply and cleared, not replaced,
	 * on later ones.
	 */
	private Map<Long, String> imgUrlMap;
	private GetFilesProtocol mGetFilesProtocol;
	private AddUsersInRoomProtocol mAddUsersInRoomProtocol;
	/**
	 * Set only after a join reply succeeds. Nothing is broadcast on destroy unless a room was
	 * joined.
	 */
	private boolean isNeedToRefresh = false;
	
	private RoomsDao mRoomsDao;
	private RoomUsersDao mRoomUsersDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_team_remind_activity);
		mContext = this;
		
		//数据库操作对象
		mRoomsDao = new RoomsDao(mContext);
		mRoomUsersDao = new RoomUsersDao(mContext);
		
		mBackBtn = (TextView) findViewById(R.id.new_team_remind_back);
		mListView = (ListView) findViewById(R.id.new_team_remind_listview);
		// The empty view appears when the adapter has no items, for example when the database
		// returns an empty list.
		mListView.setEmptyView(findViewById(R.id.new_team_remind_empty_view));
		
		mAdapter = new NewTeamRemindListViewAdapter(mContext);
		mListView.setAdapter(mAdapter);
		
		initListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on each resume, not only in onCreate, so that status changes made on the room
		// detail page show up when the user comes back.
		requestData();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isNeedToRefresh) {
			//发送通知给HomeActivity，强制刷新房间列表
			Intent receiver = new Intent();
			receiver.setAction("home_activity_refresh");
			receiver.putExtra("team_tab", true);
			sendBroadcast(receiver);
		}
	}

	private void initListeners() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(rooms != null){
					Long roomId = rooms.get(position).getRoomId();
					Long ownerId = rooms.get(position).getOwnerId();
					String name = rooms.get(position).getName();
					String desc = rooms.get(position).getDescription();
					Long avatarId = rooms.get(position).getAvatarId();
					Long bgId = rooms.get(position).getBgImageId();
					int type = rooms.get(position).getType();
					
					//发送通知给HomeActivity，强制刷新房间列表
					Intent receiver = new Intent();
					receiver.setAction("home_activity_refresh");
					receiver.putExtra("team_tab", true);
					mContext.sendBroadcast(receiver);
					
					//跳转到房间详细页面
					Intent intent = new Intent(mContext,PaintInfosActivity.class);
					// If PaintInfosActivity is already in the task, the activities above it are
					// cleared rather than a second copy being stacked.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// The room id is passed as text. A null id becomes the string "null".
					intent.putExtra("p_roomid", String.valueOf(roomId));
					intent.putExtra("p_name", name);
					intent.putExtra("p_desc", desc);
					intent.putExtra("p_type", type);
					intent.putExtra("p_avatarId", avatarId);
					intent.putExtra("p_bgid", bgId);
					// The detail page gets the tapped room's user status, updated here on a join.
					intent.putExtra("p_roomUserStatus", rooms.get(position).getUser().getStatus());
					intent.putExtra("p_ownerid", ownerId);
					mContext.startActivity(intent);
				}
				
			}
		});
		
	}
	
	/**
	 * 获取要显示的群组数据
	 */
	private void requestData(){
		// A null result leaves the adapter unchanged. An empty list is still handed to the
		// adapter, but no image request is made and no join protocol is set up.
		rooms = mRoomsDao.getRemindRooms();
		if(rooms != null){
			if(rooms.size() != 0){
				requestImgUrl();//获取图片url
				// The protocol is made once and shared with the adapter, which sends the join
				// requests. handleAddUsersInRoomResult reads the reply from this same object.
				if (mAddUsersInRoomProtocol == null) {
					mAddUsersInRoomProtocol = new AddUsersInRoomProtocol();
				}
				mAdapter.setProtocol(mAddUsersInRoomProtocol);
				mAdapter.setHandler(mHandler);
			}
			mAdapter.setItems(rooms);
		}
	}
	
	/**
	 * 根据房间信息请求房间头像或背景的图片资源
	 */
	private void requestImgUrl(){
		if(mGetFilesProtocol == null){
			mGetFilesProtocol = new GetFilesProtocol();
		}
		if(rooms != null){
			List<Long> fileIds = new ArrayList<>();
			// Each room adds at most one id, preferring the avatar and falling back to the
			// background. For example, rooms (avatar 5, bg 9), (no avatar, bg 7) and (neither)
			// give the ids [5, 7].
			for (RoomRspDto r : rooms) {
				if(r.getAvatarId() != null){
					fileIds.add(r.getAvatarId());
				}else{
					if(r.getBgImageId() != null){
						fileIds.add(r.getBgImageId());
					}
				}
			}
			mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
			// The reply arrives on mHandler as MSG_getFiles.
			mGetFilesProtocol.request(mHandler);
		}
	}
	
	/**
	 * 处理获取图片资源返回结果
	 */
	private void handleGetFilesResult(){
		// The protocol is created on the first request and set back to null once a reply has been
		// read, so the next requestImgUrl builds a new one. Two resumes can send two requests on it
		// before the first reply; the other reply then finds nothing left to read.
		FilesRspDto resultDto = mGetFilesProtocol == null ? null : mGetFilesProtocol.getResult();
		if(resultDto != null){
			if(imgUrlMap == null){
				imgUrlMap = new HashMap<>();
			}else{
				imgUrlMap.clear();
			}
			List<FileRspDto> files = resultDto.getFiles();
			for (FileRspDto f : files) {
				imgUrlMap.put(f.getFileId(), f.getUrl());
			}
			// The adapter gets the whole id-to-URL map and looks up each room's image in it.
			mAdapter.setImgs(imgUrlMap);//设置图片，通知更新
			mGetFilesProtocol = null;//置空
		}
	}
	
	/**
	 * 处理主动加入房间请求返回结果
	 */
	private void handleAddUsersInRoomResult(){
		UsersInRoomRspDto rspDto = mAddUsersInRoomProtocol.getResult();
		if (rspDto != null) {
			//把当前用户的roomUserDto存入数据库中
			RoomUserRspDto roomUser = rspDto.getUsers().get(0).getRoomUser();
			int roomUserStatus = roomUser.getStatus();
			
			//成功加入房间后，更新数据源
			Log.i("123", "room user room id:" + roomUser.getRoomId());
			for (RoomRspDto r : rooms) {
				Log.i("123", "rooms room id:" + r.getRoomId());
				// Long.equals compares the ids by value. Every room with a matching id gets the
				// new status.
				if(r.getRoomId().equals(roomUser.getRoomId())){
					r.getUser().setStatus(roomUserStatus);
					Log.i("123", "deddddddddddddddddddd");
				}
			}
			// Setting the same list again makes the adapter redraw with the changed status.
			mAdapter.setItems(rooms);
			mRoomUsersDao.addARoomUser(roomUser);
			mAddUsersInRoomProtocol.dismissLoading();
			
			isNeedToRefresh = true;
		}
	}
	
	/**
	 * The handler is built while the activity is being created, so it is bound to the main thread
	 * and can touch views directly.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == Constants.MSG_getFiles) {//获取图片资源
				handleGetFilesResult();
			} else if (msg.what == Constants.MSG_error) {// 请求出错
				// For MSG_error the message object carries an ErrorDto, whose text is shown as a
				// toast.
				ErrorDto err = (ErrorDto) msg.obj;
				ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
			} else if(msg.what == Constants.MSG_addUsersInRoom){//请求加入房间成功
				handleAddUsersInRoomResult();
			}
		};
	};
}
