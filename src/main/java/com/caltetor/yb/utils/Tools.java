/*
 * Turns dates into the stored local text form and back, and into a UTC stamp, and makes install
 * identifiers; every call builds its own SimpleDateFormat, so no formatter is shared between
 * threads.
 */
package com.caltetor.yb.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 日期与安装标识
 */
public class Tools {

	/**
	 * 本地库中的日期文本格式，SQLite 的 datetime() 可解析，按文本排序即按时间排序
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * null 得 null
	 */
	public static String dateToString(Date date) {
		// Formats in the device's default time zone; Locale.US keeps the digits ASCII whatever the
		// device language.
		return date == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * dateToString 的逆操作；null、空串或无法解析得 null
	 */
	public static Date stringToDate(String str) {
		if (str == null || str.length() == 0) {
			return null;
		}
		try {
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(str);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 带时区的 UTC 时间，如 "2015-06-01T02:00:00.000Z"（不含 '+'，可直接放进查询参数）
	 */
	public static String dateToStringWithTimeZone(Date date) {
		if (date == null) {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		// Without this the device zone would be used while the literal 'Z' still claimed UTC.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/**
	 * 生成新的安装标识（由包名和随机 UUID 得出的 UUID 串）
	 */
	public static String createYuid(String packageName) {
		// A name-based UUID of the package name plus a fresh random UUID, so every call gives a
		// different value.
		return UUID.nameUUIDFromBytes((packageName + UUID.randomUUID()).getBytes()).toString();
	}
}
