/*
 * Concrete helper that passes each constructor straight to DBHelper and does nothing when the
 * database version changes.
 */
package com.caltetor.yb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBHelperImpl extends DBHelper {

	public DBHelperImpl(String databaseName, int databaseVersion,
			List<String> databaseCreate) {
		super(databaseName, databaseVersion, databaseCreate);
	}

	public DBHelperImpl(String databaseName, int databaseVersion,
			List<String> databaseCreate, Context context) {
		super(databaseName, databaseVersion, databaseCreate, context);
	}

	public DBHelperImpl(String databaseName, int databaseVersion,
			List<String> databaseCreate, Context context, SQLiteDatabase.CursorFactory factory) {
		super(databaseName, databaseVersion, databaseCreate, context, factory);
	}

	/**
	 * Left empty, so on a version change the existing tables stay as they are and onCreate's
	 * statements are not run again.
	 */
	@Override
	protected void UpgradeDB(SQLiteDatabase database, int oldVersion,
			int newVersion) {

	}

}
