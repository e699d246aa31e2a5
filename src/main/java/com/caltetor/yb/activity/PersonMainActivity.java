/*
 * Shows another user's profile for the id passed in the intent, and offers to add that user as a
 * friend or to start a painting with them. onCreate checks the local contacts table, labels the
 * button, and requests the user's info. The handler fills in the views and, when the user has an
 * avatar, makes a second request for its URL. Adding a friend goes by the mobile number from the
 * info reply. A successful add stores the contacts, marks the user as a friend, searches for them
 * by mobile, and tells the home screen to refresh its friend tab. The search reply then switches
 * the button label to the painting action.
 */
package com.caltetor.yb.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.bean.rsp.ContactsRspDto;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.SearchedUserRspDto;
import com.caltetor.yb.bean.rsp.SearchedUsersRspDto;
import com.caltetor.yb.bean.rsp.UserInfoRspDto;
import com.caltetor.yb.bean.rsp.UserProfileDto;
import com.caltetor.yb.cache.VolleyTool;
import com.caltetor.yb.database.ContactsDao;
import com.caltetor.yb.protocol.AddContactsProtocol;
import com.caltetor.yb.protocol.GetFileProtocol;
import com.caltetor.yb.protocol.GetUserInfoProtocol;
import com.caltetor.yb.protocol.SearchUsersProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.ToastUtil;
import com.caltetor.yb.widget.CircleNetWorkImageView;

import java.util.List;

/**
 *	个人主页
 */
public class PersonMainActivity extends BaseActivity {
	private TextView tvSign,tvFans,tvNickName;
	private ImageView backBtn,iv1,iv2,iv3,iv4;
	private CircleNetWorkImageView imgNet;
	private Context mContext;
	private Button btnLaunchPainting;
	
	private GetUserInfoProtocol getUserInfoProtocol;
	private GetFileProtocol getFileProtocol;
	
	/**
	 * Set to -1 when the extra is missing. With -1, no user info request is sent.
	 */
	private int userId;
	/**
	 * Filled from the user info reply. It is the key used for the add-friend request.
	 */
	private String userMobile;
	/**
	 * Holds the last avatar URL, which the avatar tap listener passes to the full-size image
	 * screen.
	 */
	private String urlPath;
	
	private ContactsDao mContactsDao;
	/**
	 * Read from the local contacts table and set to true after a successful add. Together with
	 * isContact, it decides what the button does.
	 */
	private boolean isFriend;
	private Boolean isContact;
	
	//添加好友
	private AddContactsProtocol addContactsProtocol;
	
	//查询好友
	private SearchUsersProtocol mSearchUsersProtocol;
	private List<SearchedUserRspDto> users;
	
	/**
	 * Each branch reads the result from the protocol object that made the matching request.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == Constants.MSG_connectWrong){
				ToastUtil.showToast(mContext, R.string.connect_error, Toast.LENGTH_LONG);
			}else if (msg.what==Constants.MSG_getUserInfo) {
				UserInfoRspDto dto = getUserInfoProtocol.getResult();
				UserProfileDto profileDto = dto.getStats();
				if (dto.getMobile()!=null) {
					// The mobile is only overwritten when the reply carries one.
					userMobile = dto.getMobile();
				}
				if (profileDto!=null) {
					// Appending "" turns the numeric count into text.
					tvFans.setText(profileDto.getFansCount()+"");
				}
				if (dto.getNickname()!=null) {
					tvNickName.setText(dto.getNickname());
				}
				// The signature is shown only when it is non-empty. An empty or missing one leaves
				// the layout's default text.
				if (dto.getSignature() != null && dto.getSignature().length() >=1) {
					tvSign.setText(dto.getSignature());
				}else if(dto.getSignature() != null && dto.getSignature().equals("")){
					
				}
				if (dto.getAvatarId()!=null) {
					// The avatar reply comes back as MSG_getFile. Without an avatar, tapping the
					// image only shows a hint toast.
					if (getFileProtocol == null) {
						getFileProtocol = new GetFileProtocol();
					}
					getFileProtocol.setParams(dto.getAvatarId().longValue());
					getFileProtocol.request(handler);
				}else{
					imgNet.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							ToastUtil.showToast(mContext, getResources().getString(R.string.frind_img_set), Toast.LENGTH_SHORT);
						}
					});
				}
				
				
			}else if (msg.what==Constants.MSG_getFile) {
				// A null result is only logged, and the image stays unset.
				FileRspDto dto = getFileProtocol.getResult();
				if (dto!=null) {
					if (dto.getUrl()!=null) {
						imgNet.setImageUrl(dto.getUrl(), VolleyTool.getInstance(mContext).getImageLoader());
						urlPath = dto.getUrl();
						// The avatar can only be tapped into full view once a URL has loaded.
						imgNet.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(mContext,ImageShowerActivity.class);
								if (urlPath!=null) {
									intent.putExtra("urlPath", urlPath);
									startActivity(intent);
								}
							}
						});
					}
				}else{
					Log.i("123", "失败");
				}
			}else if(msg.what == Constants.MSG_searchUsers){//查询联系人结果
				// The search reply only follows a successful add, so the button is relabelled to
				// the painting action.
				handleSearchUserResult();
				
				mSearchUsersProtocol.dismissLoading();
				btnLaunchPainting.setText(getResources().getString(R.string.add_painting));
			}else if (msg.what == Constants.MSG_addContacts) {//添加联系人
				handleAddContactsResult();
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_main_activity);
		mContext = this;
		
		Intent intent = getIntent();
		if (intent!=null) {
			userId = intent.getIntExtra("userId", -1);
			isContact = intent.getBooleanExtra("isContact", false);
		}
		
		mContactsDao = new ContactsDao(mContext);
		// The friend check runs even when userId is -1.
		isFriend = mContactsDao.isMyFriend(userId);
		
		iv1 = (ImageView) findViewById(R.id.img1);
		iv2 = (ImageView) findViewById(R.id.img2);
		iv3 = (ImageView) findViewById(R.id.img3);
		iv4 = (ImageView) findViewById(R.id.img4);
		
		imgNet = (CircleNetWorkImageView) findViewById(R.id.person_main_img_net);
		backBtn = (ImageView) findViewById(R.id.person_main_back_btn);
		tvNickName = (TextView) findViewById(R.id.person_main_nickname);
		tvSign = (TextView) findViewById(R.id.person_main_sign);
		tvFans = (TextView) findViewById(R.id.person_main_fans);
		btnLaunchPainting = (Button) findViewById(R.id.launch_painting);
		
		// The button offers "add friend" only when the user is neither a contact passed in by the
		// caller nor already in the friends table.
		if(!isContact && !isFriend){
			btnLaunchPainting.setText(getResources().getString(R.string.add_friend));
		}else{
			btnLaunchPainting.setText(getResources().getString(R.string.add_painting));
		}
		
		getUserInfoProtocol = new GetUserInfoProtocol();
		if (userId != -1) {
			getUserInfoProtocol.setParams(userId);
			getUserInfoProtocol.request(handler);
		}
		
		initListening();
	}
	
	private void initListening() {
		//发起约画
		btnLaunchPainting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isContact || isFriend){//是联系人或者好友，发起约画
					// The target id is sent under both "user_id" and "userId", with type 0.
					Intent intent = new Intent(mContext, BuildPaintingActivity.class);
					intent.putExtra("user_id", userId);
					intent.putExtra("type", 0);
					intent.putExtra("userId", userId);
					startActivity(intent);
				}else if(userMobile != null){//不是联系人也不是好友，加好友
					if (addContactsProtocol == null) {
						addContactsProtocol = new AddContactsProtocol();
					}
					// userMobile is filled only after the user info reply (what 17) has arrived;
					// until then a tap sends nothing.
					addContactsProtocol.setParams(UserInfo.getInstance().getUserId()//登录的userId
							, userMobile, "mobile");//用户手机号mobile
					addContactsProtocol.request(handler);
					// This loading indicator is dismissed in handleAddContactsResult.
					addContactsProtocol.showLoading(mContext);
				}
			}
		});
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 处理查询联系人的返回结果
	 */
	private void handleSearchUserResult(){
		SearchedUsersRspDto rspDto = mSearchUsersProtocol.getResult();
		if(rspDto != null){
			users = rspDto.getUsers();
			if(users == null || users.size() == 0 ){
				ToastUtil.showToast(mContext, R.string.toast_no_result_found, Toast.LENGTH_LONG);
			}
		}
		mSearchUsersProtocol.dismissLoading();
	}
	
	/**
	 * 添加联系人返回结果
	 */
	private void handleAddContactsResult(){
		ContactsRspDto rspDto = addContactsProtocol.getResult();
		if (rspDto != null) {
			// Success needs at least one contact in the reply. An empty list changes nothing
			// except dismissing the loading indicator.
			if(rspDto.getContacts() != null && rspDto.getContacts().size() != 0){
				ToastUtil.showToast(mContext, R.string.toast_add_contact_success, Toast.LENGTH_LONG);
				
				//将添加的联系人加入到数据库中
				mContactsDao.addAllContacts(rspDto.getContacts());
				isFriend = true;//添加了好友，好友表中一定到了该联系人，所以把isFriend置为true
				//按手机号查询新添加好友的用户信息
				requestSearchUserProtocal(rspDto.getContacts().get(0).getMobile());
				
				//发送broadcastReceiver到HomeActivity中，由HomeActivity负责刷新
				Intent intent = new Intent();
				intent.setAction("home_activity_refresh");
				intent.putExtra("friend_tab", true);
				sendBroadcast(intent);
			}
		}
		// Runs on every add reply, whether or not it succeeded, so the loading indicator never
		// stays up.
		addContactsProtocol.dismissLoading();
	}
	
	private void requestSearchUserProtocal(String phoneNum){
		if (mSearchUsersProtocol == null) {
			mSearchUsersProtocol = new SearchUsersProtocol();
		}
		// Every search ends up on a new protocol object, because the one made by the null check is
		// replaced straight away.
		mSearchUsersProtocol = new SearchUsersProtocol();
		// The number is passed as a one-element array.
		mSearchUsersProtocol.setParams(new String[]{phoneNum});
		mSearchUsersProtocol.request(handler);
		mSearchUsersProtocol.showLoading(mContext);
	}
}
