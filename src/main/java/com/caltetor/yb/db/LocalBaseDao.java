/*
 * Subclasses must call init before touching dbHandler, which stays null until then; the lock on
 * DBConstants.class makes concurrent first calls create only one shared handler.
 */
package com.caltetor.yb.db;

/**
 * 本地库 DAO 的父类：init() 取得全应用共用的 DBHandler
 */
public abstract class LocalBaseDao {

	protected DBHandler dbHandler;

	protected void init() {
		synchronized (DBConstants.class) {
			if (DBConstants.dbHandler == null) {
				DBConstants.dbHandler = new DBHandler(new DBHelperImpl(DBConstants.DATABASE_NAME,
						DBConstants.DATABASE_VERSION, DBConstants.DB_CREATE_SQL));
			}
		}
		dbHandler = DBConstants.dbHandler;
	}
}
