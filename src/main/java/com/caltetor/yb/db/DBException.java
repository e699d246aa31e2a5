/*
 * Checked wrapper that makes callers of the database helpers handle SQL failures.
 */
package com.caltetor.yb.db;

/**
 * 本地数据库操作失败
 */
public class DBException extends Exception {

	private static final long serialVersionUID = 1L;

	public DBException(Throwable cause) {
		super(cause);
	}
}
