/*
 * Thin pair of methods: query uses the readable database and returns rows, while execute uses the
 * writable one for statements without results.
 */
package com.caltetor.yb.db;

import android.database.Cursor;
import android.database.SQLException;

/**
 * 在 DBHelper 打开的库上执行 SQL，SQLException 转为 DBException
 */
public class DBHandler {

	private final DBHelper dbHelper;

	public DBHandler(DBHelper dbHelper) {
		this.dbHelper = dbHelper;
	}

	/**
	 * 查询；返回的 Cursor 由调用方关闭
	 */
	public Cursor query(String sql) throws DBException {
		try {
			// No bind arguments are passed, so any values must already be written into the SQL
			// text.
			return dbHelper.getReadableDatabase().rawQuery(sql, null);
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}

	public void execute(String sql) throws DBException {
		try {
			dbHelper.getWritableDatabase().execSQL(sql);
		} catch (SQLException e) {
			throw new DBException(e);
		}
	}
}
