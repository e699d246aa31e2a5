/*
 * Stores contact records in a local SQLite table and reads them back as ContactRspDto objects. The
 * constructor makes sure the table exists. After that, each public method opens the database
 * through DBHelper, runs its query or writes, and closes it, so the db field holds only the handle
 * of the call in progress. Dates are kept as text, converted by Tools when written and read. The
 * name-head-letter column feeds the letter lists, and nicknames feed the short name labels built
 * here.
 */
package com.caltetor.yb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.caltetor.yb.bean.rsp.ContactRspDto;
import com.caltetor.yb.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class ContactsDao {

	private final String TABLE_NAME = "contacts";
	private final String USER_ID = "user_id";
	private final String NICKNAME = "nickname";
	private final String AVATAR_ID = "avatar_id";
	private final String EMAIL = "email";
	private final String GENDER = "gender";
	private final String BIRTHDAY = "birthday";
	private final String MOBILE = "mobile";
	private final String SIGNATURE = "signature";
	private final String ADDED_FROM = "added_from";
	private final String USER_CREATED = "user_created";
	private final String USER_MODIFIED = "user_modified";
	private final String CONTACT_CREATED = "contact_created";
	private final String CONTACT_MODIFIED = "contact_modified";
	private final String NAME_HEAD_LETTER = "name_head_letter";
	
	/**
	 * Only _id is a key and user_id has no unique constraint, so the table can hold several rows
	 * for the same user.
	 */
	private String createTableSql = "create table if not exists " + TABLE_NAME + "("
		+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
		+ USER_ID + " INTEGER,"
		+ NICKNAME + " TEXT,"
		+ AVATAR_ID + " INTEGER,"
		+ EMAIL + " TEXT,"
		+ GENDER + " TEXT,"
		+ BIRTHDAY + " TEXT,"
		+ MOBILE + " TEXT,"
		+ SIGNATURE + " TEXT,"
		+ ADDED_FROM + " TEXT,"
		+ USER_CREATED + " TEXT,"
		+ USER_MODIFIED + " TEXT,"
		+ CONTACT_CREATED + " TEXT,"
		+ CONTACT_MODIFIED + " TEXT,"
		+ NAME_HEAD_LETTER + " TEXT"
		+ ")";
	
	private DBHelper dbHelper;
	private SQLiteDatabase db;
	
	public ContactsDao(Context context) {
		dbHelper = new DBHelper(context);
		// The table is created here with "if not exists" because DBHelper.onCreate creates no
		// tables.
		createTable();
	}
	
	private void createTable() {
		db = dbHelper.getWritableDatabase();
		db.execSQL(createTableSql);
		db.close();
	}
	
	public void addAContact(ContactRspDto contact) {
		db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(USER_ID, contact.getUserId());
		values.put(NICKNAME, contact.getNickname());
		values.put(AVATAR_ID, contact.getAvatarId());
		values.put(EMAIL, contact.getEmail());
		values.put(GENDER, contact.getGender());
		values.put(BIRTHDAY, contact.getBirthday());
		values.put(MOBILE, contact.getMobile());
		values.put(SIGNATURE, contact.getSignature());
		values.put(ADDED_FROM, contact.getAddedFrom());
		values.put(USER_CREATED, Tools.dateToString(contact.getUserCreated()));
		values.put(USER_MODIFIED, Tools.dateToString(contact.getUserModified()));
		values.put(CONTACT_CREATED, Tools.dateToString(contact.getContactCreated()));
		values.put(CONTACT_MODIFIED, Tools.dateToString(contact.getContactModified()));
		values.put(NAME_HEAD_LETTER, contact.getNameHeadLetter());
		// replace() acts only on unique-key conflicts, and the only key is the generated _id. This
		// call therefore always inserts a new row, and adding the same contact twice leaves two
		// rows.
		db.replace(TABLE_NAME, null, values);
		db.close();
	}
	
	/**
	 * A null or empty list does nothing. Otherwise each contact is written separately, and each
	 * write opens and closes the database.
	 */
	public void addAllContacts(List<ContactRspDto> contacts) {
		if (contacts == null || contacts.size() == 0) {
			return;
		}
		for (ContactRspDto c : contacts) {
			addAContact(c);
		}
	}
	
	public List<ContactRspDto> getAllContacts() {
		List<ContactRspDto> contacts = new ArrayList<ContactRspDto>();
		db = dbHelper.getReadableDatabase();
		// No ORDER BY is given, so rows come back in whatever order SQLite returns them.
		Cursor cursor= db.rawQuery("select * from " + TABLE_NAME, null);
		while (cursor.moveToNext()) {
			ContactRspDto contact = getAContact(cursor);
			contacts.add(contact);
		}
		cursor.close();
		db.close();
		return contacts;
	}
	
	/**
	 * Looks up every column by name and throws if one is missing. The cursor must therefore come
	 * from a query that selects all contact columns, as select * does.
	 */
	private ContactRspDto getAContact(Cursor cursor) {
		ContactRspDto contact = new ContactRspDto();
		contact.setUserId(cursor.getInt(cursor.getColumnIndexOrThrow(USER_ID)));
		contact.setNickname(cursor.getString(cursor.getColumnIndexOrThrow(NICKNAME)));
		contact.setAvatarId(cursor.getLong(cursor.getColumnIndexOrThrow(AVATAR_ID)));
		contact.setEmail(cursor.getString(cursor.getColumnIndexOrThrow(EMAIL)));
		contact.setGender(cursor.getString(cursor.getColumnIndexOrThrow(GENDER)));
		contact.setBirthday(cursor.getString(cursor.getColumnIndexOrThrow(BIRTHDAY)));
		contact.setMobile(cursor.getString(cursor.getColumnIndexOrThrow(MOBILE)));
		contact.setSignature(cursor.getString(cursor.getColumnIndexOrThrow(SIGNATURE)));
		contact.setAddedFrom(cursor.getString(cursor.getColumnIndexOrThrow(ADDED_FROM)));
		contact.setUserCreated(Tools.stringToDate(cursor.getString(cursor.getColumnIndexOrThrow(USER_CREATED))));
		contact.setUserModified(Tools.stringToDate(cursor.getString(cursor.getColumnIndexOrThrow(USER_MODIFIED))));
		contact.setContactCreated(Tools.stringToDate(cursor.getString(cursor.getColumnIndexOrThrow(CONTACT_CREATED))));
		contact.setContactModified(Tools.stringToDate(cursor.getString(cursor.getColumnIndexOrThrow(CONTACT_MODIFIED))));
		contact.setNameHeadLetter(cursor.getString(cursor.getColumnIndexOrThrow(NAME_HEAD_LETTER)));
		return contact;
	}
	
	/**
	 * Returns the letter of every row, including duplicates and nulls, in query order.
	 */
	public List<String> getNameHeadLetterList() {
		List<String> nameLetterList = new ArrayList<String>();
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + NAME_HEAD_LETTER + " from " + TABLE_NAME, null);
		while (cursor.moveToNext()) {
			String letter = cursor.getString(cursor.getColumnIndexOrThrow(NAME_HEAD_LETTER));
			nameLetterList.add(letter);
		}
		cursor.close();
		db.close();
		return nameLetterList;
	}
	
	/**
	 * Skips null letters and drops a letter only when it repeats the one just before it. The
	 * result has no duplicates only if rows arrive grouped by letter: rows A, A, B, A give [A, B,
	 * A].
	 */
	public String[] getNameHeadLetter() {
		List<String> nameLetterList = new ArrayList<String>();
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + NAME_HEAD_LETTER + " from " + TABLE_NAME, null);
		String oldLetter = "";
		while (cursor.moveToNext()) {
			String letter = cursor.getString(cursor.getColumnIndexOrThrow(NAME_HEAD_LETTER));
			if (letter != null && !letter.equals(oldLetter)) {
				nameLetterList.add(letter);
				oldLetter = letter;
			}
		}
		cursor.close();
		db.close();
		return nameLetterList.toArray(new String[nameLetterList.size()]);
	}
	
	/**
	 * Builds a short label from the first character of up to two nicknames and ignores IDs of -1.
	 * With IDs {5, -1, 7, 9}, where 5 is Li and 7 is Wang, it returns L、W... . It returns an empty
	 * string when no usable ID is given.
	 */
	public String getNameHead(int[] userIds) {
		List<Integer> userIdList = new ArrayList<Integer>();
		for (int i = 0; i < userIds.length; i++) {
			if (userIds[i] != -1) {
				userIdList.add(userIds[i]);
			}
		}
		
		if (userIdList.size() == 0) {
			return "";
		}
		
		StringBuilder sb = new StringBuilder();
		String name1 = getNameByUserId(userIdList.get(0));
		if (name1 != null) {
			// substring(0, 1) throws on an empty nickname, so stored nicknames must be non-empty.
			sb.append(name1.substring(0, 1));
		}
		if (userIdList.size() == 1) {
			return sb.toString();
		}
		
		String name2 = getNameByUserId(userIdList.get(1));
		if (name2 != null) {
			// If the first ID had no stored nickname, the label begins with the separator.
			sb.append("、" + name2.substring(0, 1));
		}
		// The ellipsis only shows that more than two usable IDs were given. Names beyond the
		// second are never looked up.
		if (userIdList.size() > 2) {
			sb.append("...");
		}
		return sb.toString();
	}
	
	public String getNameByUserId(int userId) {
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select " + NICKNAME + " from " + TABLE_NAME + " where " + USER_ID + "=" + userId, null);
		String name = null;
		// The loop keeps overwriting name, so with duplicate rows for a user the last row read
		// wins. The result is null when no row matches.
		while (cursor.moveToNext()) {
			name = cursor.getString(cursor.getColumnIndexOrThrow(NICKNAME));
		}
		cursor.close();
		db.close();
		return name;
	}
	
	public boolean isMyFriend(int userId) {
		db = dbHelper.getReadableDatabase();
		Cursor cursor = db.rawQuery("select * from " + TABLE_NAME + " where " + USER_ID + "=" + userId, null);
		// True as soon as at least one row has this user ID.
		boolean found = cursor.moveToNext();
		cursor.close();
		db.close();
		return found;
	}
	
	public void clearTable() {
		db = dbHelper.getWritableDatabase();
		// Deletes every row but keeps the table, so the DAO stays usable without creating the
		// table again.
		db.execSQL("delete from " + TABLE_NAME);
		db.close();
	}
	
}
