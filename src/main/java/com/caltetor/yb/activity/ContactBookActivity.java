/*
 * Reads every phone number from the device address book and sends them in a user-search request.
 * It then shows the matched and unmatched people in one list. The search result arrives on the
 * activity's handler, which splits the returned users into existing contacts, registered
 * non-contacts and address-book entries with no account. It then starts an avatar lookup whose
 * result goes back to the adapter as a file-id-to-URL map. The adapter gets the add-contacts
 * request and the same handler, so a successful add returns through handleAddContactResult and
 * flags the home screen for a refresh broadcast in onDestroy.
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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.adapter.ContactBookAdapter;
import com.caltetor.yb.adapter.ContactBookListViewAdapter;
import com.caltetor.yb.bean.ContactDto;
import com.caltetor.yb.bean.rsp.ContactsRspDto;
import com.caltetor.yb.bean.rsp.FileRspDto;
import com.caltetor.yb.bean.rsp.FilesRspDto;
import com.caltetor.yb.bean.rsp.SearchedUserRspDto;
import com.caltetor.yb.bean.rsp.SearchedUsersRspDto;
import com.caltetor.yb.protocol.AddContactsProtocol;
import com.caltetor.yb.protocol.GetFilesProtocol;
import com.caltetor.yb.protocol.SearchUsersProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.MobileUtils;
import com.caltetor.yb.utils.StringUtils;
import com.caltetor.yb.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactBookActivity extends BaseActivity{
	private static final String TAG = "ContactBookActivity";

	private TextView mBackBnt;
	private ListView mListView;
	private TextView mSelectBtn;
	private TextView mNextStepBtn;
	private RelativeLayout mBottomRela;

	private Context mContext;
	private ContactBookListViewAdapter mAdapter;
	private List<ContactDto> mPhoneContacts;
	private SearchUsersProtocol mSearchUsersProtocol;
	private GetFilesProtocol mGetFilesProtocol;
	private AddContactsProtocol mAddContactsProtocol;

	/**
	 * Read from the launching intent; when true the bottom bar with the next-step button is shown,
	 * when false the back button gets an icon and becomes clickable and the bar is hidden.
	 */
	private boolean isFirstRegist;
	/**
	 * List the adapter displays; taken from the search response, reordered in
	 * handleSearchUsersResult, and also read by the select-all listener and by item clicks through
	 * the clicked position.
	 */
	private List<SearchedUserRspDto> users;
	/**
	 * Set once an add-contact request succeeds; onDestroy then sends the home refresh broadcast.
	 */
	private boolean isHomeNeedToRefresh = false;
	/**
	 * Avatar file id to URL, created on first use and added to across file responses before being
	 * passed to the adapter.
	 */
	private Map<Long, String> imgUrlMap;
	/**
	 * Routes each request's callback by message code; results are read back from the protocol
	 * fields, except errors, whose ErrorDto travels in msg.obj.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == Constants.MSG_connectWrong) {
				ToastUtil.showToast(mContext,R.string.connect_error,Toast.LENGTH_LONG);
			} else if(msg.what == Constants.MSG_error) {
				ErrorDto err = (ErrorDto)msg.obj;
				ToastUtil.showToast(mContext,err.getMsg(),Toast.LENGTH_LONG);
			} else if(msg.what == Constants.MSG_searchUsers) {
				handleSearchUsersResult();
			} else if(msg.what == Constants.MSG_getFiles) {
				handleGetFilesResult();
			} else if(msg.what == Constants.MSG_addContacts) {
				handleAddContactResult();
			} 
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_book_activity);
		mContext = this;
		mBackBnt = (TextView) findViewById(R.id.contact_book_back);
		mListView = (ListView) findViewById(R.id.contact_book_listview);
		mSelectBtn = (TextView) findViewById(R.id.contact_book_select);
		mNextStepBtn = (TextView) findViewById(R.id.contact_book_next);
		mBottomRela = (RelativeLayout)findViewById(R.id.contact_book_bottom);
		mListView.setEmptyView(findViewById(R.id.contact_book_empty_view));
		mAdapter = new ContactBookListViewAdapter(mContext);
		mListView.setAdapter(mAdapter);
		initListeners();
		if(getIntent()!=null){
			isFirstRegist = getIntent().getBooleanExtra("isFirstRegist", false);
			if(!isFirstRegist){
				mBackBnt.setClickable(true);
				mBackBnt.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.icon_back), null, null, null);
				mBottomRela.setVisibility(View.GONE);
			}else {
				mBottomRela.setVisibility(View.VISIBLE);
			}
		}
		// The search starts in onCreate with numbers read from the contacts provider before the
		// request is sent.
		requestSearchUsersProtocal(readContactPhone());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(isHomeNeedToRefresh) {
			Intent intent = new Intent();
			// Action and extra that the home screen receives so it reloads with its friend tab.
			intent.setAction("home_activity_refresh");
			intent.putExtra("friend_tab", true);
			sendBroadcast(intent);
		}
	}

	/**
	 * The adapter reports how many items are selected; the label switches to deselect-all only
	 * when that count equals the list size, e.g. 5 of 5 selected, and back to select-all
	 * otherwise.
	 */
	private ContactBookAdapter.OnSelectItemChanged listener = new ContactBookAdapter.OnSelectItemChanged() {

		@Override
		public void selectedItemChange(int count) {
			if(count == users.size()){
				mSelectBtn.setText(R.string.deselect_all);
			}else{
				mSelectBtn.setText(R.string.select_all);
			}
		}
	};

	private void initListeners() {
		mBackBnt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only registered users open a profile; address-book entries without an account
				// ignore the click.
				if(users.get(position).isRegistedUser()){ // 跳到个人主页
					Intent intent = new Intent(mContext, PersonMainActivity.class);
					intent.putExtra("userId", users.get(position).getUserId());
					mContext.startActivity(intent);
					users.get(position).isContact();
				}
			}		
		});

		mNextStepBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,HomeActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing home activity forward and drops the
				// activities above it; the user is marked logged in before this screen closes.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				UserInfo.getInstance().setLogined(true);
				finish();
			}
		});
	}

	/**
	 * Builds one ContactDto per phone number, not per person: a contact with two numbers yields
	 * two entries with the same display name. The returned array keeps the numbers in the same
	 * order as mPhoneContacts.
	 */
	private String[] readContactPhone(){
		mPhoneContacts = new ArrayList<ContactDto>();
		ContentResolver cr = getContentResolver();
		Cursor phoneCursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
		while (phoneCursor.moveToNext()) {
			int nameIndex = phoneCursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			String contactName = phoneCursor.getString(nameIndex);

			String contactId = phoneCursor.getString(phoneCursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			// Numbers are queried by contact id, so the provider is queried once for the contact
			// list plus once per contact.
			Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contactId, null, null);
			while (phone.moveToNext()) {
				String phoneNum = phone.getString(phone
						.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				ContactDto contact = new ContactDto();
				contact.setDisplayName(contactName);
				contact.setPhoneNum(phoneNum);
				mPhoneContacts.add(contact);
			}
			phone.close();
		}
		phoneCursor.close();
		String[] array = new String[mPhoneContacts.size()];
		for(int i =0;i<mPhoneContacts.size();i++){
			array[i] = mPhoneContacts.get(i).getPhoneNum();
		}
		return array;
	}


	/********** protocol *************************/


	private void requestSearchUsersProtocal(String[] phoneNums){
		// Only one search runs at a time; the field is cleared in handleSearchUsersResult. An
		// empty address book sends no request, so the list stays on its empty view.
		if(mSearchUsersProtocol == null && phoneNums != null && phoneNums.length != 0){
			mSearchUsersProtocol = new SearchUsersProtocol();
			mSearchUsersProtocol.setParams(phoneNums);
			mSearchUsersProtocol.request(mHandler);
			mSearchUsersProtocol.showLoading(mContext);
		}
	}

	private void requestImgUrl(){
		if(mGetFilesProtocol == null) {
			mGetFilesProtocol = new GetFilesProtocol();
		}
		// With no users the method returns here, after the protocol has been created but before
		// any request is sent.
		if(users == null || users.size()<=0){
			return;
		}
		List<Long> fileIds = new ArrayList<Long>();
		for(SearchedUserRspDto user:users){
			if(user.getAvatarId()!=null){
				fileIds.add(user.getAvatarId());
			}
		}
		// Users without an avatar id were skipped above; the remaining ids are joined by
		// StringUtils.listToString with a comma separator.
		mGetFilesProtocol.setParams(StringUtils.listToString(fileIds, ','));
		mGetFilesProtocol.request(mHandler);
	}

	private void requestAddContactsProtocol(String[] mobiles){
		if(mAddContactsProtocol == null) {
			mAddContactsProtocol = new AddContactsProtocol();
			mAddContactsProtocol.setParams(UserInfo.getInstance().getUserId(), mobiles, "addressbook");
			mAddContactsProtocol.request(mHandler);
			mAddContactsProtocol.showLoading(mContext);
		}
	}
	/**
	 * Combines the server's matches with the local address book into the final list order.
	 */
	private void handleSearchUsersResult() {
		SearchedUsersRspDto rspDto = mSearchUsersProtocol.getResult();
		List<SearchedUserRspDto> registedUsers = new ArrayList<SearchedUserRspDto>();
		List<SearchedUserRspDto> unregistedUsers = new ArrayList<SearchedUserRspDto>();
		if(rspDto != null) { 
			users = rspDto.getUsers();
			if(users != null && users.size() != 0) {
				// Address-book numbers are converted to E.164 so they can be compared with the
				// mobile strings the server returns. Numbers that fail conversion are left out,
				// and when two entries convert to the same number the later one stays.
				Map<String, ContactDto> contactBookMap = new HashMap<String, ContactDto>();
				for(ContactDto c: mPhoneContacts){
					String e164Phone = MobileUtils.mobileNumToE164Format(c.getPhoneNum());
					if(e164Phone != null){
						contactBookMap.put(e164Phone, c);
						Log.i(TAG, "contact book phone:"+e164Phone);
					}
				}
				Log.i(TAG, "before:"+contactBookMap.size());
				// Removing every returned mobile leaves only address-book numbers with no matching
				// account.
				for(SearchedUserRspDto user:users){
					contactBookMap.remove(user.getMobile());
					Log.i(TAG, "protocol phone:"+user.getMobile());
				}
				Log.i(TAG, "after:"+contactBookMap.size());

				// Removes items while iterating, so i is decremented after each removal to revisit
				// the shifted element. The current user is dropped, non-contacts move to
				// registedUsers, and contacts stay in users. E.g. [self, A(contact), B(not
				// contact)] ends as users=[A], registedUsers=[B].
				for(int i = 0;i<users.size();i++){
					if(users.get(i).getUserId() == UserInfo.getInstance().getUserId()){
						users.remove(i);
						i--;
					}else{
						if(!users.get(i).isContact()){
							users.get(i).setIsRegistedUser(true);
							registedUsers.add(users.get(i));
							users.remove(i);
							i--;
						}else{
							users.get(i).setIsRegistedUser(true);
						}
					}
				}

				// Each remaining address-book entry becomes a placeholder user with no id, marked
				// unregistered, with its display name and the number as stored on the device.
				for(ContactDto c :contactBookMap.values()){
					SearchedUserRspDto newUser = new SearchedUserRspDto();
					newUser.setIsRegistedUser(false);
					newUser.setNickname(c.getDisplayName());
					newUser.setMobile(c.getPhoneNum());
					unregistedUsers.add(newUser);
				}
				// Final order: existing contacts as returned, then sorted registered non-contacts,
				// then sorted address-book-only entries.
				registedUsers = rspDto.sort(registedUsers);
				users.addAll(registedUsers);
				unregistedUsers = rspDto.sort(unregistedUsers);
				users.addAll(unregistedUsers);
				// The avatar request is sent before the list is set; its result later arrives as
				// MSG_getFiles.
				requestImgUrl();
				mAdapter.setItems(users);
				if(mAddContactsProtocol == null){
					mAddContactsProtocol = new AddContactsProtocol();
				}
				// Giving the adapter the add protocol and this handler routes its add action's
				// result to handleAddContactResult.
				mAdapter.setProtocol(mAddContactsProtocol);
				mAdapter.setHandler(mHandler);

			}
		}
		// Loading is dismissed and the field cleared even when the response is null, so a later
		// search can start.
		mSearchUsersProtocol.dismissLoading();
		mSearchUsersProtocol = null;
	}

	private void handleGetFilesResult() {
		FilesRspDto resultDto = mGetFilesProtocol.getResult();
		if(resultDto != null) {
			if(imgUrlMap ==null){
				imgUrlMap = new HashMap<Long, String>();
			}
			List<FileRspDto> files = resultDto.getFiles();
			for(FileRspDto f:files){
				imgUrlMap.put(f.getFileId(), f.getUrl());
			}
			mAdapter.setImgs(imgUrlMap);
		}
		// Cleared so the next requestImgUrl creates a new protocol.
		mGetFilesProtocol = null;
	}

	private void handleAddContactResult() {
		ContactsRspDto rspDto = mAddContactsProtocol.getResult();
		// Only the first contact in the response is matched: its user id is compared with each
		// shown user, and the matching row is marked as a contact and the list redrawn.
		if(rspDto != null && rspDto.getContacts().size() != 0){			
			ToastUtil.showToast(mContext,R.string.toast_add_contact_success,Toast.LENGTH_LONG);
			isHomeNeedToRefresh = true;
			for(SearchedUserRspDto c:users){
				if(c.getUserId() == rspDto.getContacts().get(0).getUserId()){
					c.setIsContact(true);
					mAdapter.setItems(users);
					mAddContactsProtocol.dismissLoading();
				}
			}
		}
	}

}
