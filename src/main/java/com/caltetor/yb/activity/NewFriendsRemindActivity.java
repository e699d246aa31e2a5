/*
 * Builds a list of people the user may add: users the server recommends plus phone address-book
 * numbers the server matches to users. Each resume sends a recommendation request and a user
 * search with every number read from the contacts provider; both replies reach mHandler, are
 * merged into the shared contacts list, sorted and handed to the adapter. The search reply then
 * triggers an avatar URL request keyed by file id. The adapter gets the AddContactsProtocol and
 * mHandler, so an add reply comes back here to save the contact, mark its row and, on destroy,
 * broadcast a home refresh.
 */
package com.caltetor.yb.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.adapter.RecommendContactsListViewAdapter;
import com.caltetor.yb.bean.rsp.ContactsRspDto;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.RecommendContactRspDto;
import com.caltetor.yb.bean.rsp.RecommendContactsRspDto;
import com.caltetor.yb.bean.rsp.SearchedUserRspDto;
import com.caltetor.yb.bean.rsp.SearchedUsersRspDto;
import com.caltetor.yb.database.ContactsDao;
import com.caltetor.yb.protocol.AddContactsProtocol;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.protocol.RecommendContactsProtocol;
import com.caltetor.yb.protocol.SearchUsersProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewFriendsRemindActivity extends BaseActivity {
	
	private static final int REMIND_FROM_PHONE = 1;
	private static final int REMIND_FROM_OTHER = 2;

	private Context mContext;
	private ContactsDao mContactsDao; //用于将得到的标准用户当成联系人，保存到数据库

	/**
	 * Set only after an add reply saves contacts, and read once in onDestroy.
	 */
	private boolean isHomeNeedToRefresh = false;

	private TextView mBackBtn;
	private ListView mListView;
	private RecommendContactsListViewAdapter mAdapter;

	// 用户信息
	private RecommendContactsProtocol mRecommendContactsProtocol; //用于获取推荐用户
	private GetFilesProtocol mGetFilesProtocol; //用于获取用户头像地址
	private AddContactsProtocol mAddContactsProtocol; //用于添加联系人
	private SearchUsersProtocol mSearchUsersProtocol;
	
	private List<String> phoneNums; //手机联系人提取结果的移动电话
	private List<Long> fileIds; //用户头像地址id
	private List<Long> fileId1;  //手机联系人头像地址id
	private List<Long> fileId2; //其他提醒头像地址id
	/**
	 * Filled from avatar replies and kept across resumes; a file id seen again overwrites its URL.
	 */
	private Map<Long,String> imgUrlMap; //头像地址id转换后的路径
	/**
	 * Shared by both reply handlers and by the item click listener, which maps a list position to
	 * an entry here.
	 */
	private List<RecommendContactRspDto> contacts; //推荐用户信息列表
	private List<RecommendContactRspDto> recUsers1; //手机联系人
	private List<RecommendContactRspDto> recUsers2; //其他提醒
	private RecommendContactsRspDto recommendRspDto;
	
	private List<SearchedUserRspDto> users;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_friends_remind_activity);
		mContext = this;
		mContactsDao = new ContactsDao(mContext);

		mBackBtn = (TextView) findViewById(R.id.nfra_back);
		mListView = (ListView) findViewById(R.id.nfra_listview);
		mAdapter = new RecommendContactsListViewAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setEmptyView(findViewById(R.id.nfra_empty_view));

		imgUrlMap = new HashMap<Long, String>();
		contacts = new ArrayList<RecommendContactRspDto>();
		initListeners();

	}

	@Override
	protected void onResume() {
		super.onResume();
		//请求 我可能认识的人 列表
		requestRecommendContactsProtocol();
		//请求 手机联系人中的user列表
		requestSearchUsersProtocal(readContactPhone());
		
		// Replies are handled as messages on mHandler, after this method returns, so this clear
		// removes the previous resume's entries before either new reply adds to the list.
		contacts.clear();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//添加了联系人的话，需要将首页标记为需要刷新
		if (isHomeNeedToRefresh) {
			Intent intent = new Intent();
			intent.setAction("home_activity_refresh");
			intent.putExtra("friend_tab", true);
			sendBroadcast(intent);
		}

	}
	
	private void initListeners (){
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
				
				Intent intent = new Intent (mContext, PersonMainActivity.class);
				// position indexes contacts directly, so this relies on the list keeping the order
				// it had when it was passed to the adapter's setItems.
				intent.putExtra("userId", contacts.get(position).getUserId());
				if (contacts.get(position).isMyContact()) {
					intent.putExtra("isContact", true);
				}else {
					intent.putExtra("isContact", false);
				}
				startActivity(intent);
				
			}
		});
		
		
	}
	
	/**
	 * Queries every contact, then runs a second query for each one to get its phone rows by
	 * CONTACT_ID. All numbers are collected, of any phone type and with duplicates kept. With no
	 * contacts it returns an empty array, and requestSearchUsersProtocal then sends nothing.
	 */
	private String[] readContactPhone() {
		phoneNums = new ArrayList<String>();
		ContentResolver cr = getContentResolver();
		Cursor phoneCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
				null);
		while (phoneCursor.moveToNext()) {
			// 得到手机联系人id
			String contactId = phoneCursor.getString(phoneCursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			
			Cursor phone = cr.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + "=" + contactId,
					null, null);
			while (phone.moveToNext()) {
				// 得到联系人手机号码
				String phoneNum = phone.getString(phone.getColumnIndex(Phone.NUMBER));
				// 将手机联系人手机号码加入到列表
					phoneNums.add(phoneNum);

			}
			phone.close();

		}
		phoneCursor.close();
		String[] array = new String[phoneNums.size()];
		
		//收集电话号码，到此结束
		
		return phoneNums.toArray(array);
	}
	
	

	private void requestRecommendContactsProtocol() {
		if (mRecommendContactsProtocol == null) {
			mRecommendContactsProtocol = new RecommendContactsProtocol();
			mRecommendContactsProtocol.request(mHandler);
			mRecommendContactsProtocol.showLoading(mContext);
		}
	}
	
	private void requestSearchUsersProtocal (String[] phoneNums) {
		// Skipped while a search is pending or when the address book gave no numbers; in that case
		// no search reply comes and this resume makes no avatar request.
		if (mSearchUsersProtocol == null && phoneNums != null && phoneNums.length != 0 ) {
			mSearchUsersProtocol = new SearchUsersProtocol();
			mSearchUsersProtocol.setParams(phoneNums);
			mSearchUsersProtocol.request(mHandler);
			mSearchUsersProtocol.showLoading(mContext);
		}
	}
	
	private void requestImgUrl() {
		if (mGetFilesProtocol == null) {
			mGetFilesProtocol = new GetFilesProtocol();
		}
		
		if (contacts != null && contacts.size() > 0) {
			if (fileIds == null) {
				fileIds = new ArrayList<Long>();
			}
			
			// Avatar ids of the entries that have one are appended to fileIds, which also keeps
			// the ids added by earlier calls, and the whole list is sent joined by ','.
			for (RecommendContactRspDto r : contacts) {
				if (r.getAvatarId() != null) {
					fileIds.add(r.getAvatarId());
				}
			}
			
			mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
			mGetFilesProtocol.request(mHandler);
		}
		
	}

	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == Constants.MSG_connectWrong) {
				ToastUtil.showToast(mContext, R.string.connect_error, Toast.LENGTH_LONG);
			} else if (msg.what == Constants.MSG_error) {
				// For MSG_error, msg.obj carries the ErrorDto whose server message is shown.
				ErrorDto err = (ErrorDto) msg.obj;
				ToastUtil.showToast(mContext, err.getMsg(), Toast.LENGTH_LONG);
			} else if (msg.what == Constants.MSG_recommendContacts) {
				handleRecommendContactsResult();
			} else if (msg.what == Constants.MSG_getFiles) {
				handleGetFilesResult();
			} else if (msg.what == Constants.MSG_addContacts) {
				handleAddContactsResult();
			}else if (msg.what == Constants.MSG_searchUsers) {
				handleSearchUsersResult();
			}
			// The two requests run one after the other, the recommendation first, so a failure ends
			// the first one still pending; dropping it lets the next resume send it again.
			if (msg.what == Constants.MSG_connectWrong || msg.what == Constants.MSG_error) {
				if (mRecommendContactsProtocol != null) {
					mRecommendContactsProtocol.dismissLoading();
					mRecommendContactsProtocol = null;
				} else if (mSearchUsersProtocol != null) {
					mSearchUsersProtocol.dismissLoading();
					mSearchUsersProtocol = null;
				}
			}
		}

	};
	
	private void handleSearchUsersResult() {
		SearchedUsersRspDto rspDto = mSearchUsersProtocol.getResult();
		if (rspDto != null) {
			users = rspDto.getUsers();
			if (users != null && users.size() != 0) {
				//过滤掉已经为我的联系人的标准用户，过滤掉我自己
				for (int i = 0; i < users.size(); i++) {
					if (users.get(i).isContact()) {
						users.remove(i);
						i--;
					} else {
						if (users.get(i).getUserId() == UserInfo.getInstance().getUserId()) {
							users.remove(i);
							i--;
						}
					}
				}
				
				for (SearchedUserRspDto s : users) {
					RecommendContactRspDto r = new RecommendContactRspDto();
					r.setUserId(s.getUserId());
					r.setAvatarId(s.getAvatarId());
					r.setNickname(s.getNickname());
					// Every entry built here is tagged "from phone" and gets isContact() false,
					// because the filter above removed every user who was already a contact.
					r.setBeingAddedFrom("from phone");
					r.setIsMyContact(s.isContact());
					r.setSignature(s.getSignature());
					r.setMobile(s.getMobile());
					contacts.add(r);
				}
				
				// sort reads nothing of the reply it is called on, so it also sorts when the
				// recommendation reply has not come or has failed.
				contacts = new RecommendContactsRspDto().sort(contacts);
				mAdapter.setItems(contacts);
				if (mAddContactsProtocol == null) {
					mAddContactsProtocol = new AddContactsProtocol();
				}
				mAdapter.setProtocol(mAddContactsProtocol);
				mAdapter.setHandler(mHandler);
				
			}
		}
		
		//请求通讯录中的用户头像
		requestImgUrl();
		mSearchUsersProtocol.dismissLoading();
		
		// Nulling the field lets the next resume send a new search.
		mSearchUsersProtocol = null;
		
	}

	/**
	* <p>功能描述: 处理好友推荐请求回来结果如下： 1.将获取得到的推荐用户列表加到显示用的contacts列表中 <br> 2.对contact当中的元素进行重新排序 <br> 3.最后将contacts列表传递给adapter显示，并设置恰当的接口对象和处理对象
	*/	
	private void handleRecommendContactsResult() {
		recommendRspDto = mRecommendContactsProtocol.getResult();
		if (recommendRspDto != null) {
			//将RSP返回的推荐用户列表直接存到contacts
			contacts.addAll(recommendRspDto.getUsers());
			if (contacts != null && contacts.size() != 0) {
				contacts = recommendRspDto.sort(contacts);
				mAdapter.setItems(contacts);
				if (mAddContactsProtocol == null) {
					mAddContactsProtocol = new AddContactsProtocol();
				}
				mAdapter.setProtocol(mAddContactsProtocol);
				mAdapter.setHandler(mHandler);
			}
			
		}
		
		// Loading is closed and the field dropped even for a null reply, so the next resume asks
		// again.
		mRecommendContactsProtocol.dismissLoading();
		
		mRecommendContactsProtocol = null;
	}
	
	private void handleGetFilesResult() {
		FilesRspDto resultDto = mGetFilesProtocol.getResult();
		if (resultDto != null) {
			List<FileRspDto> files = resultDto.getFiles();
			// Each file id is mapped to its URL, and the adapter is given the whole map, entries
			// from earlier replies included.
			for (FileRspDto f : files) {
				imgUrlMap.put(f.getFileId(), f.getUrl());
			}
			mAdapter.setImgs(imgUrlMap);
		}
		mGetFilesProtocol = null;
	}
	
	private void handleAddContactsResult () {
		ContactsRspDto rspDto = mAddContactsProtocol.getResult();
		if (rspDto != null) {
			// Only a non-empty reply is saved, counted for the home refresh and shown as a
			// success.
			if (rspDto.getContacts()!= null && rspDto.getContacts().size() != 0) {
				//保存到数据库
				mContactsDao.addAllContacts(rspDto.getContacts());
				ToastUtil.showToast(mContext, R.string.toast_add_contact_success, Toast.LENGTH_LONG);
				//发送广播标记好友列表需要刷新，在页面销毁后
				isHomeNeedToRefresh = true;
				
				if (contacts != null && contacts.size() > 0) {
					for (RecommendContactRspDto r : contacts) {
						//找到点击的那个推荐用户，并将它变成联系人状态
						if (r.getUserId() == rspDto.getContacts().get(0).getUserId()) {
							r.setIsMyContact(true);
							//刷新adapter
							mAdapter.setItems(contacts);
							mAddContactsProtocol.dismissLoading();
						}	
					}
				}
			}
		}
	}

}
