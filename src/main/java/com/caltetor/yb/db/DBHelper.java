/*
 * Base SQLite helper that creates a database by running a supplied list of SQL statements and
 * leaves upgrade steps to subclasses. The three constructors differ only in the context and cursor
 * factory passed to SQLiteOpenHelper. onCreate runs the statements when the file is first made,
 * and onUpgrade hands version changes to the abstract UpgradeDB.
 */
package com.caltetor.yb.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltetor.yb.app.YbApplication;

import java.util.Iterator;
import java.util.List;

public abstract class DBHelper extends SQLiteOpenHelper {

	/**
	 * 数据库初始化字符串
	 */
	private List<String> databaseCreate;

	/**
	 * Without a context argument, uses the application context from YbApplication.
	 */
	protected DBHelper(String databaseName, int databaseVersion,
			List<String> databaseCreate) {
		super(YbApplication.getAppContext(), databaseName, null,
				databaseVersion);
		this.databaseCreate = databaseCreate;
	}

	protected DBHelper(String databaseName, int databaseVersion,
			List<String> databaseCreate, Context context) {
		super(context, databaseName, null, databaseVersion);
		this.databaseCreate = databaseCreate;
	}

	protected DBHelper(String databaseName, int databaseVersion,
			List<String> databaseCreate, Context context, SQLiteDatabase.CursorFactory factory) {
		super(context, databaseName, factory, databaseVersion);
		this.databaseCreate = databaseCreate;
	}

	/**
	 * All statements run in a single transaction; if one throws SQLException the trace is printed
	 * and endTransaction runs without success being set, so none of them is kept. A null statement
	 * list or database throws IllegalArgumentException instead.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		if (databaseCreate != null && database != null) {
			database.beginTransaction();
			try {
				Iterator<String> iterator = databaseCreate.iterator();
				while (iterator.hasNext()) {
					database.execSQL(iterator.next());
				}
				database.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				database.endTransaction();
			}
		} else {
			throw new IllegalArgumentException(getClass().getSimpleName()
					+ "\tonCreate()");
		}

	}

	/**
	 * @param database
	 * @param oldVersion
	 * @param newVersion
	 * @see DBHelper#UpgradeDB(SQLiteDatabase, int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		UpgradeDB(database, oldVersion, newVersion);
	}

	/**
	 * 更新数据库
	 * 
	 * @param database
	 * @param oldVersion
	 *            旧版本号
	 * @param newVersion
	 *            新版本号
	 */
	protected abstract void UpgradeDB(SQLiteDatabase database, int oldVersion,
			int newVersion);
}
