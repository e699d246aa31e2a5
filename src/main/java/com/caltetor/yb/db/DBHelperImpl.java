package com.caltetor.yb.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DBHelperImpl extends DBHelper {

	public DBHelperImpl(String databaseName, int databaseVersion,
			List<String> datebaseCreate) {
		super(databaseName, databaseVersion, datebaseCreate);
	}

	public DBHelperImpl(String databaseName, int databaseVersion,
			List<String> datebaseCreate, Context context) {
		super(databaseName, databaseVersion, datebaseCreate, context);
	}

	public DBHelperImpl(String databaseName, int databaseVersion,
			List<String> datebaseCreate, Context context, SQLiteDatabase.CursorFactory factory) {
		super(databaseName, databaseVersion, datebaseCreate, context, factory);
	}

	/**
	 * Empty, so a version change leaves the existing tables as they are.
	 */
	@Override
	protected void UpgradeDB(SQLiteDatabase database, int oldVersion,
			int newVersion) {

	}

}
