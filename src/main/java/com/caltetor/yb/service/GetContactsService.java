/*
 * Polls the server from three threads: contacts every 60 s, and public and private rooms every 120
 * s. On each tick a thread sends a request only when its CanRequest flag is set, then clears that
 * flag. Replies arrive on mHandler, which fetches further pages by calling the request methods
 * again with isRefresh false. At the end it writes the results to the database and broadcasts.
 * Result or error handling sets the flags back. Contacts are kept in memory and replace the
 * contacts table only when they differ; bound clients read them through MyBinder.
 */
package com.caltetor.yb.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.caltetor.base.bean.ErrorDto;
import com.caltetor.yb.R;
import com.caltetor.yb.bean.rsp.ContactRspDto;
import com.caltetor.yb.bean.rsp.ContactsRspDto;
import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.bean.rsp.RoomsRspDto;
import com.caltetor.yb.constants.Constants;
import com.caltetor.yb.database.ContactsDao;
import com.caltetor.yb.database.RoomUsersDao;
import com.caltetor.yb.database.RoomsDao;
import com.caltetor.yb.protocol.GetContactsProtocol;
import com.caltetor.yb.protocol.GetRoomsProtocol;
import com.caltetor.yb.user.UserInfo;
import com.caltetor.yb.utils.RequestTimeUtil;

import java.util.ArrayList;
import java.util.List;

public class GetContactsService extends Service{
	private Context mContext;
	private Thread mContactReqThread;
	private Thread mRoomsReqThread;
	private Thread privateRoomsReqThread;
	private GetContactsProtocol mGetContactsProtocol;
	/**
	 * Pages are 1-based: a refresh resets the counter to 0 and the request method increments
	 * before sending, so the first request asks for page 1.
	 */
	private int pageOfContact = 0;
	private int pageOfRoom = 0;
	private int pageOfPrivateRoom = 0;
	private GetRoomsProtocol mGetPublicRoomsProtocol;
	private GetRoomsProtocol mGetPrivateRoomsProtocol;
	private List<ContactRspDto> contacts;
	private List<RoomRspDto> rooms;
	private List<RoomRspDto> privateRooms;
	public static final String TAG = "GetContactsService";
	public static final String ACTION = "get_contacts";
	private boolean isRoomsRefresh;
	private boolean isPrivateRoomsRefresh;
	/**
	 * A poll thread clears its flag after sending, so no new run starts until result or error
	 * handling sets it back to true.
	 */
	private boolean contactsCanRequest;
	private boolean roomsCanRequest;
	private boolean privateRoomsCanRequest;
	private boolean isContactRefresh;
	/**
	 * Read by all three loops and set to false in onDestroy.
	 */
	private boolean running = false;
	/**
	 * Chooses between paged and time-based handling of public-room results; only the paged request
	 * sets it, and it sets it to true.
	 */
	private boolean isByPage;


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// On a connection or server error, the contacts and both room pollers are unblocked
			// so they try again on their next tick.
			if (msg.what == Constants.MSG_connectWrong) {
				Log.i(TAG, "service:" + getResources().getString(R.string.connect_error));
				contactsCanRequest = true;
				roomsCanRequest = true;
				privateRoomsCanRequest = true;
			} else if (msg.what == Constants.MSG_error) {
				// The cast means every MSG_error message must carry an ErrorDto in obj.
				ErrorDto err = (ErrorDto) msg.obj;
				Log.i(TAG, "service:" + err.getMsg());
				contactsCanRequest = true;
				roomsCanRequest = true;
				privateRoomsCanRequest = true;
			} else if (msg.what == Constants.MSG_getContacts) {
				handleGetContactsResult();
			} else if (msg.what == Constants.MSG_getRooms) {
				handleGetRoomsResult();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		running = true;

		contactsCanRequest = true;
		// The loop sleeps first, so the first contacts request goes out about 60 s after onCreate,
		// not at once.
		mContactReqThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(60 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i(TAG, "contact thread");
					Log.i(TAG, "contact can request:" + contactsCanRequest);
					if (contactsCanRequest) {
						requestContacts(true);
						// The reply is handled on the handler's thread, which sets the flag back.
						contactsCanRequest = false;
					}
				}
			}
		});
		mContactReqThread.start();
		roomsCanRequest = true;
		mRoomsReqThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(120 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Log.i(TAG, "room thread");
					Log.i(TAG, "room can request:" + roomsCanRequest);
					if (roomsCanRequest) {
						// Each tick starts again from page 1.
						requestPublicRoomsFromProtocolByPage(true);
						roomsCanRequest = false;
					}
				}

			}
		});
		mRoomsReqThread.start();
		privateRoomsCanRequest = true;
		privateRoomsReqThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (running) {
					try {
						Thread.sleep(120 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (privateRoomsCanRequest) {
						// Private rooms are requested with type 0, public rooms with type 1.
						requestPrivateRoomsFromProtocol(true);
						privateRoomsCanRequest = false;
					}
				}

			}
		});
		privateRoomsReqThread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "onBind");
		return new MyBinder();
	}

	/**
	 * Example: after a refresh, page 1 is sent; if totalPage is 3, handleGetContactsResult calls
	 * this with false twice, for pages 2 and 3.
	 */
	public void requestContacts(boolean isRefresh) {
		isContactRefresh = isRefresh;
		if(isRefresh) {
			pageOfContact = 0;
		}
		// One protocol object is reused across pages, and handleGetContactsResult reads its
		// result.
		if (mGetContactsProtocol == null) {
			mGetContactsProtocol = new GetContactsProtocol();
		}
		pageOfContact++;
		mGetContactsProtocol.setParams(UserInfo.getInstance().getUserId(), pageOfContact);
		mGetContactsProtocol.request(mHandler);
	}

	private void handleGetContactsResult() {
		ContactsRspDto resultDto = mGetContactsProtocol.getResult();
		// An empty or null result lets the next poll run, as the last page does.
		if (resultDto != null && resultDto.getContacts().size() > 0) {
			List<ContactRspDto> newContacts = resultDto.getContacts();
			if (contacts == null) {
				contacts = new ArrayList<ContactRspDto>();
			}
			// Only the first page of a refresh clears the list; later pages append.
			if (isContactRefresh) {
				contacts.clear();
			}
			contacts.addAll(newContacts);
			// While more pages remain, contactsCanRequest stays false, so the poll thread cannot
			// start a second run in between.
			if (pageOfContact < resultDto.getPaging().getTotalPage()) {
				requestContacts(false);
			} else {
				//整理contacts
				contacts=resultDto.sort(contacts);

				ContactsDao mContactsDao = new ContactsDao(mContext);
				// The table is rewritten and ACTION is broadcast only when the stored contacts
				// differ from the sorted list, so unchanged data causes no broadcast.
				if (resultDto.isEqual(mContactsDao.getAllContacts(), contacts)) {
					Log.i(TAG, "contains all");
				} else {
					Log.i(TAG, "contains all not");
					mContactsDao.clearTable();
					mContactsDao.addAllContacts(contacts);
					Intent intent = new Intent();
					intent.setAction(ACTION);
					sendBroadcast(intent);
				}
				contactsCanRequest = true;
			}
		} else {
			contactsCanRequest = true;
		}
	}

	// 公共团队按上次请求时间请求
	private void requestPublicRooms() {
		// Asks for rooms changed since the stored time; in time-based mode, handleGetRoomsResult
		// stores a new time from each batch.
		if (mGetPublicRoomsProtocol == null) {
			mGetPublicRoomsProtocol = new GetRoomsProtocol();
		}
		Log.i("GetContactsService", "---last req time:" + RequestTimeUtil.getInstance().getTeamLastReqTime());
		mGetPublicRoomsProtocol.setParams(1, RequestTimeUtil.getInstance().getTeamLastReqTime());
		mGetPublicRoomsProtocol.request(mHandler);
	}

	// 公共团队按page请求
	private void requestPublicRoomsFromProtocolByPage(boolean isRefresh) {
		isRoomsRefresh = isRefresh;
		isByPage = true;
		if (mGetPublicRoomsProtocol == null) {
			mGetPublicRoomsProtocol = new GetRoomsProtocol();
		}
		if(isRoomsRefresh) {
			pageOfRoom = 0;
		}
		pageOfRoom++;
		mGetPublicRoomsProtocol.setParams(1, pageOfRoom);
		mGetPublicRoomsProtocol.request(mHandler);
	}

	// 私人团队
	private void requestPrivateRoomsFromProtocol(boolean isRefresh) {
		isPrivateRoomsRefresh = isRefresh;
		if (mGetPrivateRoomsProtocol == null) {
			mGetPrivateRoomsProtocol = new GetRoomsProtocol();
		}
		if(isPrivateRoomsRefresh) {
			pageOfPrivateRoom = 0;
		}
		pageOfPrivateRoom++;
		mGetPrivateRoomsProtocol.setParams(0, pageOfPrivateRoom);
		mGetPrivateRoomsProtocol.request(mHandler);
	}

	private synchronized void handleGetRoomsResult() {
		// Both room requests report as message 33, so the private result is checked first; it is
		// read once, even when empty, and public results are handled when there is no unread private one.
		RoomsRspDto rspDto = mGetPrivateRoomsProtocol == null ? null : mGetPrivateRoomsProtocol.getResult();
		if (rspDto != null){
			// Clearing the reference marks the private result as read, so the next room message
			// goes to the public branch; the next private request creates a new protocol.
			mGetPrivateRoomsProtocol = null;
			if (privateRooms == null) {
				privateRooms = new ArrayList<>();
			}
			if (isPrivateRoomsRefresh) {
				privateRooms.clear();
			}
			privateRooms.addAll(rspDto.getRooms());
			// Example: with totalPage 2, page 1 requests page 2; pages accumulate in privateRooms
			// and are saved together after the last one.
			if (pageOfPrivateRoom < rspDto.getPaging().getTotalPage()) {
				requestPrivateRoomsFromProtocol(false);
			} else {
				saveToDB(privateRooms);
			}
			// The broadcast and the flag reset happen after every private page, not only the last.
			Intent receiver = new Intent();
			receiver.setAction("home_activity_refresh");
			receiver.putExtra("yo_tab", true);
			sendBroadcast(receiver);
			isPrivateRoomsRefresh = false;
			privateRoomsCanRequest = true;
		} else {
			rspDto = mGetPublicRoomsProtocol.getResult();
			if (rspDto != null && rspDto.getRooms().size() > 0) {
				// rooms holds only the current page, so each public page is saved as it arrives,
				// unlike private rooms.
				rooms = rspDto.getRooms();
				if (isByPage){
					if (pageOfRoom < rspDto.getPaging().getTotalPage()) {
						// The next page is requested before this page is saved, and
						// roomsCanRequest stays false until the last page.
						requestPublicRoomsFromProtocolByPage(false);
						saveToDB(rooms);
					} else {
						saveToDB(rooms);
						Intent receiver = new Intent();
						receiver.setAction("home_activity_refresh");
						receiver.putExtra("team_tab", true);
						sendBroadcast(receiver);
						isRoomsRefresh = false;
						roomsCanRequest = true;
					}
				}else {
					// The first room's modified time becomes the since-time for the next
					// requestPublicRooms call.
					RequestTimeUtil.getInstance().setTeamLastReqTime(rooms.get(0).getModified());
					Log.i("GetContactsService", "last req time:"+rooms.get(0).getModified());
					// a full batch of 50 means more rooms may follow
					if (rooms.size() == 50) {
						requestPublicRooms();
						saveToDB(rooms);
					} else {
						saveToDB(rooms);
						Intent receiver = new Intent();
						receiver.setAction("home_activity_refresh");
						receiver.putExtra("team_tab", true);
						sendBroadcast(receiver);
					}
				}
			} else {
				roomsCanRequest = true;
			}
		}
	}

	/**
	 * The tables are not cleared first; each room with a user also adds that user to the
	 * room-users table.
	 */
	private void saveToDB(List<RoomRspDto> rooms) {
		RoomsDao roomsDao = new RoomsDao(mContext);
		RoomUsersDao roomUsersDao = new RoomUsersDao(mContext);
		roomsDao.addAllRooms(rooms);
		for (RoomRspDto r : rooms) {
			if (r.getUser() != null) {
				roomUsersDao.addARoomUser(r.getUser());
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing running stops the loops only after their current sleep ends. The private-room
		// thread is not set to null here.
		running = false;
		mContactReqThread = null;
		mRoomsReqThread = null;
	}

	public class MyBinder extends Binder {
		/**
		 * Returns the field itself. It is null until a contacts reply with data arrives, and it
		 * may be replaced by the sorted list at the last page.
		 */
		public List<ContactRspDto> getContacts() {
			return contacts;
		}
	}
}
