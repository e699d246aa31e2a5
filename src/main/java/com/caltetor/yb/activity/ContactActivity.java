/*
 * Reads every phone-number row from the device contacts on a background thread and shows them in a
 * list. The worker fills the list field and then posts message 1. The handler, running on the main
 * thread, hands the list to the adapter and attaches the adapter to the ListView. That message is
 * the only handoff, so the adapter receives the list only after the query has finished.
 */
package com.caltetor.yb.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.text.TextUtils;
import android.widget.ListView;

import com.caltetor.yb.R;
import com.caltetor.yb.adapter.ContactListAdapter;
import com.caltetor.yb.bean.ContactDto;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends Activity {
	private ListView mListView;
	private Context mContext;
	private ContactListAdapter contactListAdapter;
	private List<ContactDto> list;
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				contactListAdapter.setItems(list);
				mListView.setAdapter(contactListAdapter);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_friend_activity);
		mListView = (ListView) findViewById(R.id.contact_list);
		mContext = this;

		list = new ArrayList<ContactDto>();
		contactListAdapter = new ContactListAdapter(this);
		// 得到手机通讯录联系人信息
		new Thread(new Runnable() {
			@Override
			public void run() {
				getPhoneContacts();
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		}).start();
	}

	/**
	 * 得到手机通讯录联系人信息
	 */
	private void getPhoneContacts() {
		ContentResolver resolver = mContext.getContentResolver();
		// 获取手机联系人
		String[] PHONES_PROJECTION = new String[] {
				Phone.DISPLAY_NAME,
				Phone.NUMBER,
				Photo.PHOTO_ID,
				Phone.CONTACT_ID
		};
		// Column indices follow the projection order: 0 name, 1 number, 2 photo id, 3 contact id.
		// Rows come from the phone data table, one per number, so a contact with two numbers
		// yields two entries, sorted by the localized sort key.
		Cursor phoneCursor = resolver.query(Phone.CONTENT_URI,
				PHONES_PROJECTION, null, null, "sort_key COLLATE LOCALIZED asc");
		// A null cursor leaves the list empty, and the handler still attaches the adapter with
		// that empty list.
		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String phoneNumber = phoneCursor.getString(1);
				// Rows without a number are skipped, so they never reach the adapter.
				if (!TextUtils.isEmpty(phoneNumber)) {
					String contactName = phoneCursor.getString(0);
					Long contactid = phoneCursor.getLong(3);
					Long photoid = phoneCursor.getLong(2);
					ContactDto contact = new ContactDto();
					contact.setDisplayName(contactName);
					contact.setPhoneNum(phoneNumber);
					contact.setContactId(contactid);
					contact.setPhotoId(photoid);
					list.add(contact);
				}
			}
			phoneCursor.close();
		}
	}

}
