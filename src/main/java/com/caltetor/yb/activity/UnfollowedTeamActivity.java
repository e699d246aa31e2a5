/*
 * Lists in a grid the rooms that RoomsDao reports as unfollowed, and opens PaintInfosActivity for
 * a tapped room. onResume re-reads the rooms from the local database, hands them to the adapter,
 * then asks the server for their image URLs. The reply comes through mHandler and fills a
 * file-id-to-URL map that is passed to the adapter. The rooms field feeds both the adapter and the
 * tap handler, so a tap always indexes the list last read.
 */
package com.caltetor.yb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.adapter.UnfollowedTeamAdapter;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.database.RoomsDao;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 未关注的车队 */
public class UnfollowedTeamActivity extends BaseActivity {

	private Context mContext;
	private GetFilesProtocol mGetFilesProtocol;
	
	private RoomsDao mRoomsDao;
	private TextView mBackBtn;
	private GridView mGridView;
	private UnfollowedTeamAdapter mAdapter;
	
	/**
	 * Last list read from RoomsDao and the source for tap lookups, so its order matches what the
	 * grid shows.
	 */
	private List<RoomRspDto> rooms;
	private Map<Long, String> imgUrlMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unfollowed_team_activity);
		mContext = this;
		
		mRoomsDao = new RoomsDao(mContext);
		
		mBackBtn = (TextView) findViewById(R.id.unfollowed_team_back);
		mGridView = (GridView) findViewById(R.id.unfollowed_team_gv);
		mAdapter = new UnfollowedTeamAdapter(mContext);
		
		mGridView.setAdapter(mAdapter);
		
		initListeners();
	}
	
	@Override
	protected void onResume() {
		// Rooms are re-read on every resume, so changes saved to the database elsewhere appear on
		// return.
		super.onResume();
		//请求数据
		requestData();
	}
	
	private void initListeners(){
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// position indexes rooms, the same list given to the adapter. The room id is sent
				// as a String, while the owner and background ids go as Long extras.
				Long roomId = rooms.get(position).getRoomId();
				Long ownerId = rooms.get(position).getOwnerId();
				String name = rooms.get(position).getName();
				String desc = rooms.get(position).getDescription();
				Long bgId = rooms.get(position).getBgImageId();
				int type = rooms.get(position).getType();
				
				Intent intent = new Intent(mContext, PaintInfosActivity.class);
				
				// With CLEAR_TOP, an instance of PaintInfosActivity already in the task has the
				// activities above it cleared.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("p_roomid", String.valueOf(roomId));
				intent.putExtra("p_name", name);
				intent.putExtra("p_desc", desc);
				intent.putExtra("p_type", type);
				intent.putExtra("p_bgid", bgId);
				intent.putExtra("p_ownerid", ownerId);
				mContext.startActivity(intent);
			}
		});
	}
	
	/** 请求 */
	private void requestData(){
		rooms = mRoomsDao.getUnfollowedRooms();
		// The adapter always gets the list just read, so the grid never shows rooms that taps can
		// no longer find; with no rooms no URL request is made.
		mAdapter.setItems(rooms);
		if(rooms!=null&&rooms.size()!=0){
			requestImgUrl();
		}
	}
	
	/**
	 * 请求图片URL
	 * 
	 */
	private void requestImgUrl() {
		if (mGetFilesProtocol == null) {
			mGetFilesProtocol = new GetFilesProtocol();
		}
		if(rooms!=null){
			List<Long> fileIds = new ArrayList<Long>();
			// Each room adds its avatar id, else its background image id, else nothing, so the id
			// list can be shorter than rooms. URLs are matched later by file id, not by position.
			for (RoomRspDto r : rooms) {
				if(r.getAvatarId()!=null){
					fileIds.add(r.getAvatarId());
				}else if(r.getBgImageId()!=null){
					fileIds.add(r.getBgImageId());
				}
			}
			mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
			mGetFilesProtocol.request(mHandler);
		}
	}

	/** 从服务器获取的头像URL请求返回数据处理 */
	private void handleGetFilesResult() {
		if (mGetFilesProtocol != null) {
			FilesRspDto resultDto = mGetFilesProtocol.getResult();
			if (resultDto != null) {
				// The map is reused across replies: it is cleared, then refilled with file id to
				// URL.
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
			// Cleared so the next resume builds a new protocol.
			mGetFilesProtocol = null;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A server error carries an ErrorDto in msg.obj, and its message is shown as a long
			// toast. Codes other than this and the file URL reply are ignored.
			if (msg.what == Constants.MSG_error) {
				ErrorDto err = (ErrorDto) msg.obj;
				ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
			}else if (msg.what == Constants.MSG_getFiles) {
				handleGetFilesResult();
			}
		}
	};
}
