/*
 * Keeps a local table of room membership records, one row per user and room pair, and answers
 * lookups by room and by status. Each method opens the database through this DAO's DBHelper, runs
 * one statement and closes it. Status 0 and status 1 split rooms into the followed and remind
 * lists. The remind count can be limited to rows modified after a time kept by RequestTimeUtil.
 */
package com.caltetor.yb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.caltetor.yb.bean.rsp.RoomUserRspDto;
import com.caltetor.yb.utils.RequestTimeUtil;
import com.caltetor.yb.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class RoomUsersDao {
	private static final String TAG = "RoomUsersDao";

	public static final String TABLE_NAME = "room_users";
	public static final String USER_ID = "user_id";
	public static final String ROOM_ID = "room_id";
	public static final String LAST_READ = "last_read";
	public static final String UNREAD_COUNT = "unread_count";
	public static final String STATUS = "status";
	public static final String CREATED = "created";
	public static final String MODIFIED = "modified";
	
	/**
	 * The UNIQUE pair lets replace() in addARoomUser overwrite the existing row for the same user
	 * and room instead of adding a second one.
	 */
	private String createTableSql = "create table if not exists " + TABLE_NAME + "("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ USER_ID + " INTEGER,"
		+ ROOM_ID + " INTEGER,"
		+ LAST_READ + " TEXT,"
		+ UNREAD_COUNT + " INTEGER,"
		+ STATUS + " INTEGER,"
		+ CREATED + " TEXT,"
		+ MODIFIED + " TEXT,"
		+ "UNIQUE(" + USER_ID + "," + ROOM_ID + ")"
		+ ")";
	
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	
	public RoomUsersDao(Context context) {
		dbHelper = new DBHelper(context);
		createTable();
	}
	
	private void createTable() {
		db = dbHelper.getWritableDatabase();
		db.execSQL(createTableSql);
		db.close();
	}
	
	public void addARoomUser(RoomUserRspDto roomUser) {
		db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(USER_ID, roomUser.getUserId());
		values.put(ROOM_ID, roomUser.getRoomId());
		values.put(LAST_READ, Tools.dateToString(roomUser.getLastRead()));
		values.put(UNREAD_COUNT, roomUser.getUnreadCount());
		values.put(STATUS, roomUser.getStatus());
		values.put(CREATED, Tools.dateToString(roomUser.getCreated()));
		values.put(MODIFIED, Tools.dateToString(roomUser.getModified()));
		// On a user and room conflict, SQLite deletes the old row and inserts this one with a new
		// _id, rewriting every column from the DTO.
		db.replace(TABLE_NAME, null, values);
		db.close();
	}
	
	/**
	 * A null or empty list does nothing. Otherwise each record is written separately.
	 */
	public void addAllRoomUsers(List<RoomUserRspDto> roomUsers) {
		if (roomUsers == null || roomUsers.size() == 0) {
			return;
		}
		for (RoomUserRspDto r : roomUsers) {
			addARoomUser(r);
		}
	}
	
	private RoomUserRspDto getARoomUser(Cursor cursor) {
		RoomUserRspDto roomUser = new RoomUserRspDto();
		
		roomUser.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow(USER_ID)));
		roomUser.setRoomId(cursor.getLong(cursor.getColumnIndexOrThrow(ROOM_ID)));
		roomUser.setLastRead(Tools.stringToDate(cursor.getString(cursor.getColumnIndexOrThrow(LAST_READ))));
		roomUser.setUnreadCount(cursor.getInt(cursor.getColumnIndexOrThrow(UNREAD_COUNT)));
		roomUser.setStatus(cursor.getInt(cursor.getColumnIndexOrThrow(STATUS)));
		roomUser.setCreated(Tools.stringToDate(cursor.getString(cursor.getColumnIndexOrThrow(CREATED))));
		roomUser.setModified(Tools.stringToDate(cursor.getString(cursor.getColumnIndexOrThrow(MODIFIED))));
		
		return roomUser;
	}
	
	/**
	 * Matches on room only, so when several users' rows share the room, the first row returned
	 * wins. It returns null when nothing matches, including when roomId is null, since that
	 * becomes the SQL text null, which equals nothing.
	 */
	public RoomUserRspDto getRoomUserByRoomId(Long roomId) {
		RoomUserRspDto roomUser = null;
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + ROOM_ID + " = " + roomId, null);
		if (cursor.moveToNext()) {
			roomUser = getARoomUser(cursor);
		}
		cursor.close();
		db.close();
		return roomUser;
	}
	
	public List<Integer> getFollowedRoomIds() {
		List<Integer> ids = new ArrayList<Integer>();
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + ROOM_ID + " from " + TABLE_NAME + " where " + STATUS + " = " + 0, null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(cursor.getColumnIndexOrThrow(ROOM_ID)));
		}
		cursor.close();
		db.close();
		return ids;
	}
	
	public List<Integer> getRemindRoomIds() {
		List<Integer> ids = new ArrayList<Integer>();
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + ROOM_ID + " from " + TABLE_NAME + " where " + STATUS + " = " + 1, null);
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(cursor.getColumnIndexOrThrow(ROOM_ID)));
		}
		cursor.close();
		db.close();
		Log.i(TAG, "remind room ids:" + ids.toString());
		return ids;
	}
	
	/**
	 * Starts at -1 to mean no result row. SQLite's count always returns one row, so the result is
	 * in practice zero or more.
	 */
	public int getRemindRoomCount() {
		int count = -1;
		db = dbHelper.getReadableDatabase();
		//统计新增/更新加入通知的群数量
		String lastReadTime = RequestTimeUtil.getInstance().getNewTeamLastRemindTime();
		LogUtils.i("new team last remind time:" + lastReadTime);
		Cursor cursor;
		// Without a stored remind time, every status-1 row is counted. Otherwise only rows
		// modified later than that time are counted.
		if (lastReadTime == null || lastReadTime.equals("")) {
			cursor = db.rawQuery("select count(1) from " + TABLE_NAME + " where " + STATUS + " = " + 1, null);
		} else {
			// Both sides go through SQLite datetime(), so rows are compared by parsed time rather
			// than by text. A value datetime() cannot parse becomes NULL, and that row is not
			// counted. The time is bound as a parameter.
			cursor = db.rawQuery("select count(1) from " + TABLE_NAME + " where " + STATUS + " = " + 1 + " and " 
					+ "datetime(" + MODIFIED + ") > datetime(?)", new String[] { lastReadTime });
		}
		
		if (cursor.moveToNext()) {
			// SQLite names the result column after its expression text, which is why the column is
			// looked up as count(1).
			count = cursor.getInt(cursor.getColumnIndexOrThrow("count(1)"));
		}
		cursor.close();
		db.close();
		return count;
	}
	
	public int getStatusByRoomId(Long roomId) {
		// Stays -1 when the room has no row. With several rows, the first row returned decides the
		// status.
		int status = -1;
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + STATUS + " from " + TABLE_NAME + " where " + ROOM_ID + "=" + roomId, null);
		if (cursor.moveToNext()) {
			status = cursor.getInt(cursor.getColumnIndexOrThrow(STATUS));
		}
		cursor.close();
		db.close();
		return status;
	}
	
	public void removeARoomUser(Long roomId) {
		db = dbHelper.getWritableDatabase();
		// Deletes the rows of every user in that room, not just one member.
		db.execSQL("delete from " + TABLE_NAME + " where " + ROOM_ID + " = " + roomId);
		db.close();
	}
	
	public void clearTable() {
		db = dbHelper.getWritableDatabase();
		// Empties the table but keeps it, so later calls work without creating it again.
		db.execSQL("delete from " + TABLE_NAME);
		db.close();
	}
}
