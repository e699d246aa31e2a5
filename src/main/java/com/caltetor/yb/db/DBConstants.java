/*
 * Holds the database name, version and table metadata, and builds the create statements handed to
 * the SQLite helper. A static block fills DB_CREATE_SQL once, when the class loads, from
 * MessageRecord, the only ITable shown. Column index constants select names from
 * MessageRecord.COLUMNS, so the constants and the array must stay in step.
 */
package com.caltetor.yb.db;

import android.content.Context;
import android.util.Log;

import com.caltetor.yb.utils.Version;

import java.util.ArrayList;
import java.util.List;

public class DBConstants {
	final static String DATABASE_NAME = "com.caltetor.yb.db";
	/**
	 * Follows the app's version code, so any change in that code makes SQLiteOpenHelper treat the
	 * database as being at a new version.
	 */
	final static int DATABASE_VERSION = Version.getVersionCode();
	final static int ID = 0;
	public static final int TABLE_MESSAGE_RECORD = 0;
	public static final String[] TABLE_NAMES = new String[] { "Message_Record" };
	public static Context context;
	public static DBHandler dbHandler;
	/**
	 * Filled by the static block below; adding a table means adding its statement there.
	 */
	static List<String> DB_CREATE_SQL = new ArrayList<String>();
	static {
		MessageRecord record = new MessageRecord();
		DB_CREATE_SQL.add(record.produceCreateSQL());
	}

	private interface ITable {
		public String produceCreateSQL();
	}

	public static class MessageRecord implements ITable {
		/**
		 * Index into COLUMNS, with 0 (ID) selecting "id".
		 */
		public static final int room_id = 1;
		public static final int record_url = 2;
		public static final int header_url = 3;
		public static final int nick_name = 4;
		public static final int create_date = 5;
		public static final int modify_date = 6;
		public static final String[] COLUMNS = new String[] { "id", "room_id",
				"record_url", "header_url", "nick_name", "create_date",
				"modify_date" };

		@Override
		public String produceCreateSQL() {
			StringBuilder builder = new StringBuilder();
			builder.append("CREATE TABLE IF NOT EXISTS ");
			builder.append(TABLE_NAMES[TABLE_MESSAGE_RECORD]);
			builder.append("(");
			builder.append(COLUMNS[ID]).append(" INTEGER PRIMARY KEY, ");
			builder.append(COLUMNS[room_id]).append(" TEXT NOT NULL ,");
			builder.append(COLUMNS[record_url]).append(" TEXT NOT NULL ,");
			builder.append(COLUMNS[header_url]).append(" TEXT NOT NULL ,");
			builder.append(COLUMNS[nick_name]).append(" TEXT NOT NULL ,");
			builder.append(COLUMNS[create_date]).append(" TEXT NOT NULL ,");
			builder.append(COLUMNS[modify_date]).append(" TEXT NOT NULL");

			builder.append(")");
			String sql = builder.toString();
			Log.d(getClass().getSimpleName(), " createSQL = " + sql);
			return sql;
		}
	}
}
