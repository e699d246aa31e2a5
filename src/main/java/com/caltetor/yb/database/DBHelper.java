/*
 * Opens one SQLite database per user, because the file name embeds the user ID that UserInfo holds
 * when the helper is constructed. It creates no tables and defines no upgrade steps; the DAOs
 * create their own tables.
 */
package com.caltetor.yb.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltetor.yb.user.UserInfo;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "yo_book_%s.db";
	private static final int DB_VERSION = 1;
	@SuppressWarnings("unused")
	private static final String TABLE_CONTACTS = "contacts";
	private SQLiteDatabase db;
	
	public DBHelper(Context context) {
		super(context, String.format(DB_NAME, UserInfo.getInstance().getUserId()), null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/**
	 * Opens a writable database and leaves it open after running the statement.
	 */
	public void executeSQL(String sql) {
		getWritableDatabase().execSQL(sql);
	}

}
