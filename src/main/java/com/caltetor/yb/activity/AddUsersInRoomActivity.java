/*
 * Lets the user pick contacts from a grid with a letter index, then either hands the choice back
 * to the caller or adds the picked users to an existing room on the server. Each resume reloads
 * contacts from the local ContactsDao, fills the adapter, marks users passed in by id as
 * preselected and asks the server for avatar URLs. Replies come back through mHandler, which
 * routes them by message code to the matching handle method. A roomId of -1 returns the picked
 * ids, positions and count as the activity result. Any other roomId sends AddUsersInRoomProtocol
 * and, for type 0, broadcasts a refresh after success.
 */
package com.caltetor.yb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.adapter.AddUsersInRoomAdapter;
import com.caltetor.yb.bean.rsp.ContactRspDto;
import com.caltetor.yb.bean.rsp.ContactsRspDto;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.UsersInRoomRspDto;
import com.caltetor.yb.database.ContactsDao;
import com.caltetor.yb.protocol.AddUsersInRoomProtocol;
import com.caltetor.yb.protocol.GetContactsProtocol;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;
import com.caltetor.yb.view.AZSlideBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddUsersInRoomActivity extends BaseActivity {
	private Context mContext;
	/**
	 * -1 means there is no existing room, and the next step button then returns the choice instead
	 * of calling the server.
	 */
	private Long roomId = -1L;
	/**
	 * Read from the "type" extra, -1 if absent; only 0 sends flag 0 and triggers the refresh
	 * broadcast, and every other value sends flag 1.
	 */
	private int type;
	private int selectedPositions[];
	private int selectedUserIds[];
	/**
	 * When both arrays are non-empty, roomateIds takes priority over selectedUserIds and its users
	 * cannot be toggled in the grid.
	 */
	private int[] roomateIds;
	private TextView mBackBtn, mSelectBtn, mNextStepBtn;
	private GridView mGridView;
	private AZSlideBar mSlideBar;
	private AddUsersInRoomAdapter mAdapter;
	private GetContactsProtocol mGetContactsProtocol;
	private GetFilesProtocol mGetFilesProtocol;
	private AddUsersInRoomProtocol mAddUsersInRoomProtocol;
	private List<ContactRspDto> contacts;
	/**
	 * One entry per contact in grid order; the letter bar scrolls to the index of the first entry
	 * equal to the touched letter.
	 */
	private List<String> nameList;
	/**
	 * Maps file id to avatar URL; it is kept across resumes and merged with each files reply.
	 */
	private Map<Long, String> imgUrlMap;
	/**
	 * Set by getContacts: false when roomateIds drives the preselection, true when selectedUserIds
	 * does.
	 */
	private boolean isCanReselectUser = false;
	/**
	 * Grid positions of preselected users, rebuilt by initPreselectedPositions; isInRoom checks against it.
	 */
	private List<Integer> preselectedPositions;//群成员
	/**
	 * Incremented before each send, so the first paged request asks for page 1; it is never reset.
	 */
	private int page = 0;

	/**
	 * Bound to the thread that creates the activity, so replies run on the UI thread and can touch
	 * views and protocol fields directly; the reply branch runs first, then the error cleanup is
	 * checked for every message.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MSG_error) { //预定义错误，由框架填充了msg
				ErrorDto err = (ErrorDto) msg.obj;
				ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
			}else if(msg.what == Constants.MSG_getContacts){//处理通讯联系人协议的返回结果
				handleGetContactsResult();
			}else if(msg.what == Constants.MSG_getFiles){//处理通讯联系人头像的返回结果
				handleGetFilesResult();
			}else if(msg.what == Constants.MSG_addUsersInRoom){//添加联系人到群里面
				handleAddUsersInRoomResult();
			}
			// A failed add is dismissed and dropped, so the next tap on next step sends again.
			if ((msg.what == Constants.MSG_connectWrong || msg.what == Constants.MSG_error) && mAddUsersInRoomProtocol != null) {
				mAddUsersInRoomProtocol.dismissLoading();
				mAddUsersInRoomProtocol = null;
			}
		}
	};

	//选中状态改变监听器
	private AddUsersInRoomAdapter.OnSelectItemChanged listener = new AddUsersInRoomAdapter.OnSelectItemChanged() {
		@Override
		public void selectedItemChange(int count) {
			// Compares against the full contact count, so the label switches to deselect all only
			// when every contact is selected, e.g. 5 of 5.
			if(count == contacts.size()){
				mSelectBtn.setText(R.string.deselect_all);
			}else{
				mSelectBtn.setText(R.string.select_all);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_users_in_room_activity);
		mContext = this;
		if(getIntent() != null){
			// A missing extra leaves roomId at -1 (new room mode) and the arrays null, which turns
			// preselection off.
			roomId = getIntent().getLongExtra("roomId", -1);
			type = getIntent().getIntExtra("type", -1);
			selectedPositions = getIntent().getIntArrayExtra("selectedPositions");
			selectedUserIds = getIntent().getIntArrayExtra("selectedUserIds");
			roomateIds = getIntent().getIntArrayExtra("roomateIds");
		}
		mBackBtn = (TextView) findViewById(R.id.auira_back);
		mGridView = (GridView) findViewById(R.id.auira_gv);
		mSelectBtn = (TextView) findViewById(R.id.auira_select);
		mNextStepBtn = (TextView) findViewById(R.id.auira_next);
		mSlideBar = (AZSlideBar) findViewById(R.id.auira_slidebar);

		mGridView.setEmptyView(findViewById(R.id.auira_empty_view));
		mAdapter = new AddUsersInRoomAdapter(mContext,listener);
		mGridView.setAdapter(mAdapter);
		initListeners();
		if (getIntent() == null) {
			return;
		}
		// Without showBack true the back button keeps its layout state and gets no icon.
		boolean showBack = getIntent().getBooleanExtra("showBack", false);
		if (showBack) {
			mBackBtn.setClickable(true);
			mBackBtn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.icon_back), null, null, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared so each return to the screen reloads the list from the local store.
		contacts = null;
		getContacts();
	}

	/** 初始化Listener */
	private void initListeners() {
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//返回
				finish();
			}
		});

		//联系人点击监听
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position in preselectedPositions can only be toggled when reselection is allowed; otherwise
				// those users stay as they are.
				if(isCanReselectUser || !isInRoom(position)){
					if(mAdapter.isSelected(position)){
						mAdapter.delete(position);
					}else{
						mAdapter.setSelect(position, true);
					}
				}
			}
		});

		//下一步提交请求监听
		mNextStepBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A room that does not exist yet has no id to send, so the selection goes back to
				// the caller with RESULT_OK instead.
				if(roomId == -1){//新建群
					Intent data = new Intent();
					data.putExtra("userIds", mAdapter.getCheckItemUserIds());
					data.putExtra("positions", mAdapter.getCheckedItemPositions());
					data.putExtra("count", mAdapter.getSelectedCount());
					Log.i("123","positions:"+mAdapter.getCheckedItemPositions().toString());
					setResult(RESULT_OK, data);
					finish();
				}else{
					//请求,返回到原来的目录
					requestAddUsersInRoomProtocol();
				}
			}
		});

		//全选/全不选监听
		mSelectBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contacts == null || contacts.size() == 0) {
					return;
				}
				// With every contact selected the tap clears them all; any smaller count,
				// including a partial selection, selects all.
				if (mAdapter.getSelectedCount() == contacts.size()) {
					mAdapter.deselectAll();
				}else{
					mAdapter.selectAll();
				}
			}
		});

		//右侧字母侧滑监听
		mSlideBar.setOnTouchLetterChangedListener(new AZSlideBar.OnTouchLetterChangedListener() {
			@Override
			public void OnTouchLetterChanged(MotionEvent event,String s) {
				if (nameList != null) {
					// indexOf gives the first match, so the grid jumps to the first contact under
					// that letter; -1 means no contact has it and the grid stays put.
					int position = nameList.indexOf(s);
					if (position != -1) {
						mGridView.setSelection(position);
					}
				}
			}
		});
	}

	/**
	 * Maps user ids to grid positions. roomateIds wins over selectedUserIds; preselectedPositions is added to and
	 * never cleared, so repeat calls can give duplicate entries.
	 */
	private void initPreselectedPositions(){
		//初始化位置列表数据
		if (preselectedPositions == null) {
			preselectedPositions = new ArrayList<Integer>();
		}
		if(contacts != null){
			if(roomateIds != null && roomateIds.length > 0){
				// Nested scan: contacts with user ids 7, 3, 9 and roomateIds {9, 7} add positions
				// 0 and 2; the break adds each contact at most once per call.
				for(int i = 0 ; i < contacts.size() ; i++){
					for(int j = 0 ; j < roomateIds.length ; j++){
						if(contacts.get(i).getUserId() == roomateIds[j]){
							preselectedPositions.add(i);
							break;
						}
					}
				}
			}else if(selectedUserIds != null && selectedUserIds.length > 0){
				for(int i = 0 ; i < contacts.size() ; i++){
					for(int j = 0 ; j < selectedUserIds.length ; j++){
						if(contacts.get(i).getUserId() == selectedUserIds[j]){
							preselectedPositions.add(i);
							break;
						}
					}
				}
			}
		}
	}
	private boolean isInRoom(int position){
		if(preselectedPositions != null && preselectedPositions.size() > 0){
			for(int i = 0 ; i < preselectedPositions.size() ; i++){
				// The Integer is unboxed here, so positions are compared by value.
				if(preselectedPositions.get(i) == position){
					return true;
				}
			}
		}
		return false;
	}
	private void getContacts() {
		ContactsDao contactsDao = new ContactsDao(mContext);
		if (contacts == null) {
			contacts = new ArrayList<ContactRspDto>();
		}
		// The contacts, nameList and letters must come from the same load so that grid positions
		// line up with nameList.
		contacts = contactsDao.getAllContacts();
		nameList = contactsDao.getNameHeadLetterList();
		mSlideBar.setLetters(contactsDao.getNameHeadLetter());
		// Reads avatar ids from the freshly loaded contacts, so it must follow the assignment
		// above.
		requestImgUrl();
		mAdapter.setItems(contacts);

		if(roomateIds != null && roomateIds.length > 0){
			isCanReselectUser = false;
			mAdapter.setSelectedUsers(roomateIds, isCanReselectUser);
		}else if(selectedUserIds != null && selectedUserIds.length > 0){
			isCanReselectUser = true;
			mAdapter.setSelectedUsers(selectedUserIds, isCanReselectUser);
		}
		// Runs after the adapter gets its items, so the stored positions index the same list the
		// grid shows.
		initPreselectedPositions();
		// Posted so it runs after layout, once the visible positions reflect the filled grid. The
		// letter bar is hidden only while every contact is in view.
		mGridView.post(new Runnable() {
			public void run() {
				// With 12 contacts, first visible 0 and last visible 11 means all fit and the bar
				// is hidden; last visible 8 keeps it shown.
				if (mGridView.getFirstVisiblePosition() == 0 && mGridView.getLastVisiblePosition() >= contacts.size() - 1){
					mSlideBar.setVisibility(View.GONE);
				} else {
					mSlideBar.setVisibility(View.VISIBLE);
				}
				mSlideBar.invalidate();
			}			
		});

	}

	/** 请求获取联系人列表 */
	private void requestGetContactsProtocol() {
		if (mGetContactsProtocol == null) {
			mGetContactsProtocol = new GetContactsProtocol();
		}
		page ++;
		mGetContactsProtocol.setParams(UserInfo.getInstance().getUserId(),page);
		mGetContactsProtocol.request(mHandler);
		mGetContactsProtocol.showLoading(mContext);
	}

	/** 处理返回结果 */
	private void handleGetContactsResult() {
		ContactsRspDto resultDto = mGetContactsProtocol.getResult();
		if (resultDto != null) {
			List<ContactRspDto> newContacts = resultDto
					.getContacts();
			if (contacts == null) {
				contacts = new ArrayList<ContactRspDto>();
			}
			
			// Each page is appended; sorting, letters and selection are applied only once the last
			// page is in.
			contacts.addAll(newContacts);
			
			// For totalPage 3, pages 1 and 2 each trigger the next request, and page 3 takes the
			// else branch and finishes.
			if (page < resultDto.getPaging().getTotalPage()) {
				requestGetContactsProtocol();
			} else {
				contacts = resultDto.sort(contacts);
				nameList = resultDto.getNameList();
				mSlideBar.setLetters(resultDto.getNameLetter());
				mSlideBar.invalidate();
				requestImgUrl();
				mAdapter.setItems(contacts);
				
				if(roomateIds != null && roomateIds.length > 0){
					mAdapter.setSelectedUsers(roomateIds, isCanReselectUser);
				}else if(selectedUserIds != null && selectedUserIds.length > 0){
					mAdapter.setSelectedUsers(selectedUserIds, isCanReselectUser);
				}
				initPreselectedPositions();
				mGetContactsProtocol.dismissLoading();
				// Dropped so a later paged load starts with a new protocol object.
				mGetContactsProtocol = null;
			}
		}
	}

	/** 根据fileids 圈子list中的所有头像 */
	private void requestImgUrl() {
		if (mGetFilesProtocol == null) {
			mGetFilesProtocol = new GetFilesProtocol();
		}
		if (contacts != null) {
			List<Long> fileIds = new ArrayList<Long>();
			for (ContactRspDto s : contacts) {
				if (s.getAvatarId() != null) {
					fileIds.add(s.getAvatarId());
				}
			}
			// All avatar ids go in one request joined with ','; contacts without an avatar are
			// skipped, and the request is still sent when none has one.
			mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
			mGetFilesProtocol.request(mHandler);
		}
	}

	/** 处理文件信息协议的返回结果  */
	private void handleGetFilesResult() {
		// Two resumes can send two requests on this protocol before the first reply; it is dropped
		// once a reply has been read, and the other reply then finds nothing left to read.
		FilesRspDto resultDto = mGetFilesProtocol == null ? null : mGetFilesProtocol.getResult();
		if(resultDto != null){
			if (imgUrlMap == null) {
				imgUrlMap = new HashMap<Long, String>();
			}
			List<FileRspDto> files = resultDto.getFiles();
			// A later reply overwrites an earlier URL for the same file id.
			for(FileRspDto f : files){
				imgUrlMap.put(f.getFileId(), f.getUrl());
			}
			mAdapter.setImgs(imgUrlMap);
			mGetFilesProtocol = null;
		}
	}


	/**
	 * 请求添加到圈子
	 */
	private void requestAddUsersInRoomProtocol(){
		// A non-null protocol means an add is in flight, so repeated taps send nothing until the
		// handler drops it.
		if(mAddUsersInRoomProtocol == null){
			mAddUsersInRoomProtocol = new AddUsersInRoomProtocol();
			// With nothing checked there is nothing to add, and the screen just closes.
			if(mAdapter.getCheckItemUserIds() != null && mAdapter.getCheckItemUserIds().length > 0){
				if(type == 0){//0 加入群成员   1,群创建
					mAddUsersInRoomProtocol.setParams(roomId,mAdapter.getCheckItemUserIds(),0);
				}else{
					mAddUsersInRoomProtocol.setParams(roomId,mAdapter.getCheckItemUserIds(),1);
				}
				mAddUsersInRoomProtocol.request(mHandler);
				mAddUsersInRoomProtocol.showLoading(mContext);
			}else{
				finish();
			}
		}
	}

	private void handleAddUsersInRoomResult(){
		UsersInRoomRspDto rspDto = mAddUsersInRoomProtocol.getResult();
		// Dropped whatever the result, so the next tap on next step can send again.
		mAddUsersInRoomProtocol.dismissLoading();
		mAddUsersInRoomProtocol = null;
		if(rspDto != null){
			finish();

			// finish() only schedules the close, so the broadcast below is still sent.
			if(type == 0){//通知圈子刷新圈成员列表
				Intent receiver = new Intent();
				receiver.setAction("action_refresh");
				receiver.putExtra("refresh", true);
				sendBroadcast(receiver);
			}
		}
	}
}
