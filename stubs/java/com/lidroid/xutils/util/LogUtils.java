// Stand-in for xUtils 2 (com.lidroid.xutils.util.LogUtils, not served by any registry).
package com.lidroid.xutils.util;

import android.util.Log;

/**
 * 日志：写到 android.util.Log，tag 为调用处的 类名.方法名(L:行号)。
 */
public class LogUtils {

	public static void e(String content) {
		Log.e(tag(), content);
	}

	public static void i(String content) {
		Log.i(tag(), content);
	}

	private static String tag() {
		StackTraceElement caller = new Throwable().getStackTrace()[2];
		String className = caller.getClassName();
		return String.format("%s.%s(L:%d)", className.substring(className.lastIndexOf('.') + 1),
				caller.getMethodName(), caller.getLineNumber());
	}
}
