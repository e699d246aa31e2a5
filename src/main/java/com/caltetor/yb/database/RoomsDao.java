/*
 * Stores server room records in a local SQLite "rooms" table and reads them back as RoomRspDto
 * lists filtered by type and by follow or remind state. Every public method opens a database from
 * the helper, works on it and closes it before returning, reusing one shared db field. Writes go
 * through addARoom, which replaces any row with the same room id. The list queries get followed or
 * remind ids from RoomUsersDao, splice them into an IN clause, and build each DTO through
 * getARoom, optionally attaching the room's user.
 */
package com.caltetor.yb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltetor.yb.bean.rsp.RoomRspDto;
import com.caltetor.yb.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class RoomsDao {
	private Context				context;
	private DBHelper			dbHelper;
	/**
	 * Reassigned and closed by each public method, so it holds no open connection between calls.
	 */
	private SQLiteDatabase		db;
	private static final String	TAG			= "RoomsDao";
	private static final String	TABLE_NAME	= "rooms";
	private static final String	ROOM_ID		= "room_id";
	private static final String	AVATAR_ID	= "avatar_id";
	private static final String	BG_IMG_ID	= "bg_img_id";
	private static final String	PREVIEW_ID	= "preview_id";
	private static final String	STATUS		= "status";
	private static final String	CREATED		= "created";
	private static final String	MODIFIED	= "modified";
	private static final String	OWNER_ID	= "owner_id";
	private static final String	NAME		= "name";
	private static final String	DESCRIPTION	= "description";
	private static final String	TYPE		= "type";

	/**
	 * room_id is UNIQUE so that the REPLACE in addARoom overwrites an existing row for the same
	 * room instead of adding a duplicate.
	 */
	private String				createTableSql	= "create table if not exists "
														+ TABLE_NAME
														+ "(" + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
														+ ROOM_ID + " INTEGER UNIQUE,"
														+ BG_IMG_ID + " INTEGER,"
														+ PREVIEW_ID + " INTEGER,"
														+ STATUS + " INTEGER,"
														+ CREATED + " TEXT,"
														+ MODIFIED + " TEXT,"
														+ OWNER_ID + " INTEGER,"
														+ AVATAR_ID + " INTEGER,"
														+ NAME + " TEXT,"
														+ DESCRIPTION + " TEXT,"
														+ TYPE + " INTEGER" + ")";

	/**
	 * Runs the create-if-not-exists statement at construction, so the rooms table exists before
	 * any other method runs.
	 */
	public RoomsDao(Context context) {
		this.context = context;
		dbHelper = new DBHelper(context);
		createTable();
	}

	private void createTable() {
		db = dbHelper.getWritableDatabase();
		db.execSQL(createTableSql);
		db.close();
	}

	public void addARoom(RoomRspDto r) {
		db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(ROOM_ID, r.getRoomId());
		values.put(BG_IMG_ID, r.getBgImageId());
		values.put(PREVIEW_ID, r.getPreviewId());
		values.put(STATUS, r.getStatus());
		values.put(OWNER_ID, r.getOwnerId());
		values.put(AVATAR_ID, r.getAvatarId());
		values.put(NAME, r.getName());
		values.put(DESCRIPTION, r.getDescription());
		values.put(TYPE, r.getType());
		values.put(CREATED, Tools.dateToString(r.getCreated()));
		values.put(MODIFIED, Tools.dateToString(r.getModified()));
		// With the UNIQUE room_id, SQLite's REPLACE deletes a clashing row and inserts this one,
		// so a repeated room id leaves one row holding the newest values.
		db.replace(TABLE_NAME, null, values);
		db.close();
	}

	/**
	 * Null or empty input writes nothing; otherwise each room is saved separately, opening and
	 * closing the database once per room.
	 */
	public void addAllRooms(List<RoomRspDto> rooms) {
		if (rooms == null || rooms.size() == 0) {
			return;
		}
		for (RoomRspDto r : rooms) {
			addARoom(r);
		}
	}

	/**
	 * Maps the cursor's current row to a DTO; the caller positions the cursor and keeps ownership
	 * of it.
	 */
	private RoomRspDto getARoom(Cursor cur, RoomUsersDao roomUsersDao) {
		RoomRspDto r = new RoomRspDto();
		Long roomId = cur.getLong(cur.getColumnIndexOrThrow(ROOM_ID));
		r.setRoomId(roomId);
		r.setBgImageId(cur.getLong(cur.getColumnIndexOrThrow(BG_IMG_ID)));
		r.setPreviewId(cur.getLong(cur.getColumnIndexOrThrow(PREVIEW_ID)));
		r.setStatus(cur.getInt(cur.getColumnIndexOrThrow(STATUS)));
		r.setOwnerId(cur.getLong(cur.getColumnIndexOrThrow(OWNER_ID)));
		// The isNull check keeps a missing avatar as null rather than a number.
		r.setAvatarId(cur.isNull(cur.getColumnIndexOrThrow(AVATAR_ID)) ? null : cur.getLong(cur.getColumnIndexOrThrow(AVATAR_ID)));
		r.setName(cur.getString(cur.getColumnIndexOrThrow(NAME)));
		r.setDescription(cur.getString(cur.getColumnIndexOrThrow(DESCRIPTION)));
		r.setType(cur.getInt(cur.getColumnIndexOrThrow(TYPE)));
		r.setCreated(Tools.stringToDate(cur.getString(cur.getColumnIndexOrThrow(CREATED))));
		r.setModified(Tools.stringToDate(cur.getString(cur.getColumnIndexOrThrow(MODIFIED))));
		// Passing null skips the per-room user lookup, as getUnfollowedRooms does.
		if (roomUsersDao != null) {
			r.setUser(roomUsersDao.getRoomUserByRoomId(roomId));
		}
		return r;
	}

	/**
	 * 获取私密房间列表
	 */
	public List<RoomRspDto> getPrivateRooms() {
		// Rows with type 0 make up the private list, ordered by the modified text column in
		// descending order.
		List<RoomRspDto> privateRooms = new ArrayList<RoomRspDto>();
		db = dbHelper.getReadableDatabase();
		RoomUsersDao roomUsersDao = new RoomUsersDao(context);
		Cursor cur = db.rawQuery("select * from " + TABLE_NAME + " where " + TYPE
				+ " = 0 order by " + MODIFIED + " desc", null);
		while (cur.moveToNext()) {
			RoomRspDto r = getARoom(cur, roomUsersDao);
			privateRooms.add(r);
		}
		cur.close();
		db.close();
		return privateRooms;
	}

	/**
	 * 获取关注房间列表
	 */
	public List<RoomRspDto> getFollowedRooms() {
		List<RoomRspDto> followedRooms = new ArrayList<RoomRspDto>();
		db = dbHelper.getReadableDatabase();
		RoomUsersDao roomUsersDao = new RoomUsersDao(context);
		List<Integer> followedRoomIds = roomUsersDao.getFollowedRoomIds();
		// List.toString gives "[3, 7]" for ids 3 and 7; cutting the first and last characters
		// leaves "3, 7" for the IN clause.
		String followedRoomIdsStr = followedRoomIds.toString().substring(1,
				followedRoomIds.toString().length() - 1);
		Cursor cur = db.rawQuery("select * from " + TABLE_NAME
				+ " where " + ROOM_ID + " in (" + followedRoomIdsStr + ") and "
				+ TYPE + " = 1 order by " + MODIFIED + " desc", null);
		while (cur.moveToNext()) {
			RoomRspDto r = getARoom(cur, roomUsersDao);
			followedRooms.add(r);
		}
		cur.close();
		db.close();
		return followedRooms;
	}

	/**
	 * 获取未关注房间列表
	 */
	public List<RoomRspDto> getUnfollowedRooms() {
		List<RoomRspDto> unfollowedRooms = new ArrayList<RoomRspDto>();
		db = dbHelper.getReadableDatabase();
		RoomUsersDao roomUsersDao = new RoomUsersDao(context);
		List<Integer> followedRoomIds = roomUsersDao.getFollowedRoomIds();
		String followedRoomIdsStr = followedRoomIds.toString().substring(1,
				followedRoomIds.toString().length() - 1);
		// Same id string as in getFollowedRooms, but NOT IN selects the type 1 rooms whose ids are
		// absent from the followed list.
		Cursor cur = db.rawQuery("select * from " + TABLE_NAME
				+ " where " + ROOM_ID + " not in (" + followedRoomIdsStr + ") "
				+ " and " + TYPE + " = 1 order by " + MODIFIED + " desc", null);
		while (cur.moveToNext()) {
			// No user is attached to these rooms.
			RoomRspDto r = getARoom(cur, null);
			unfollowedRooms.add(r);
		}
		cur.close();
		db.close();
		return unfollowedRooms;
	}

	/**
	 * 获取提醒房间列表
	 */
	public List<RoomRspDto> getRemindRooms() {
		List<RoomRspDto> remindRooms = new ArrayList<RoomRspDto>();
		db = dbHelper.getReadableDatabase();
		RoomUsersDao roomUsersDao = new RoomUsersDao(context);
		List<Integer> remindRoomIds = roomUsersDao.getRemindRoomIds();
		// With no remind ids this returns null rather than an empty list.
		if (remindRoomIds == null || remindRoomIds.size() == 0) {
			db.close();
			return null;
		}
		// Reached only with at least one remind id, so the IN clause always has content here.
		String remindRoomIdsStr = remindRoomIds.toString().substring(1, remindRoomIds.toString().length() - 1);
		Cursor cur = db.rawQuery("select * from " + TABLE_NAME + " where " + ROOM_ID + " in (" + remindRoomIdsStr + ") and "
				+ TYPE + " = 1 order by " + MODIFIED + " desc", null);
		while (cur.moveToNext()) {
			RoomRspDto r = getARoom(cur, roomUsersDao);
			remindRooms.add(r);
		}
		cur.close();
		db.close();
		return remindRooms;
	}

	/**
	 * Deletes the row whose room_id equals the given value, with the id appended directly into the
	 * SQL text.
	 */
	public void removeARoom(Long roomId) {
		db = dbHelper.getWritableDatabase();
		String sql = "delete from " + TABLE_NAME + " where " + ROOM_ID + " = " + roomId;
		db.execSQL(sql);
		db.close();
	}

	/**
	 * Empties the table but keeps its schema.
	 */
	public void clearTable() {
		db = dbHelper.getWritableDatabase();
		db.execSQL("delete from " + TABLE_NAME);
		db.close();
	}

}
