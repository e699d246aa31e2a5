/*
 * Returns the versionName that PackageManager reports for the package "com.caltetor.yb", or "1.0"
 * when that package is not found, logging the error.
 */
package com.caltetor.yb.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 版本号
 * <br>
 *
 */
public class Config {

	/**
	 * 根据当前包管理器获得版本号
	 * <br>
	 * @param context	上下文对象
	 * @return			如果找不到应用包，返回1.0，否则返回应用的版本名
	 */
	public static String getVersionName(Context context) {
		String versionName = "1.0";
		try {
			// The package name is fixed here rather than taken from the context, so the fallback
			// applies whenever the installed package name differs.
			versionName = context.getPackageManager().getPackageInfo("com.caltetor.yb", 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e("Config", e.getMessage());
		}
		return versionName;
	}
}
