/*
 * Reads and writes per-room message records in the Message_Record table through the inherited
 * dbHandler. Each public method first sets the table name and calls the inherited init(), then
 * builds SQL text in which every value is escaped by quote(). AddMessageRecord performs an insert
 * or an update, chosen by whether a row for the room already exists.
 */
package com.caltetor.yb.db.control;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.caltetor.yb.db.DBConstants;
import com.caltetor.yb.db.DBException;
import com.caltetor.yb.db.LocalBaseDao;

public class LocalMsgRecordDao extends LocalBaseDao {
	String table_name;

	private void initMessageRecord() throws DBException {
		table_name = DBConstants.TABLE_NAMES[DBConstants.TABLE_MESSAGE_RECORD];
		init();
	}

	/**
	 * 转义为 SQL 字符串字面量
	 */
	private static String quote(String value) {
		return value == null ? "'null'" : DatabaseUtils.sqlEscapeString(value);
	}

	/**
	 * 获取房间的消息记录
	 * 
	 * @param roomId
	 * @return
	 */
	public Cursor GetMessageRecordCursor(String roomId) throws DBException {
		initMessageRecord();
		String strSql = "Select * from " + table_name
				+ " where room_id=" + quote(roomId) + " order by id desc";
		return dbHandler.query(strSql);
	}

	/**
	 * 添加或更新消息记录
	 * 
	 * @param params
	 */
	public void AddMessageRecord(String[] params) throws DBException {
		initMessageRecord();
		String strSql = "";
		Cursor cur = GetMessageRecordCursor(params[0]);
		if (!cur.moveToFirst()) {
			strSql = "insert into "
					+ table_name
					+ "(room_id,record_url,header_url,nick_name,create_date,modify_date) "
					+ "values(" + quote(params[0]) + "," + quote(params[1]) + ","
					+ quote(params[2]) + "," + quote(params[3]) + "," + quote(params[4])
					+ "," + quote(params[5]) + ")";

			dbHandler.execute(strSql);
		} else {
			strSql = "update "
					+ table_name
					+ " set room_id="
					+ quote(params[0])
					+ ",record_url="
					+ quote(params[1])
					+ ",header_url="
					+ quote(params[2])
					+ ",nick_name="
					+ quote(params[3])
					+ ",create_date="
					+ quote(params[4])
					+ ",modify_date="
					+ quote(params[5])
					+ " where room_id="
					+ quote(params[0]);
			dbHandler.execute(strSql);
		}
		cur.close();
	}

}
