/*
 * Reads the versionCode of the app's own package through the application context, and returns 1 if
 * the package manager cannot find it.
 */
package com.caltetor.yb.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.caltetor.yb.app.YbApplication;

/**
 * 应用版本号（本地数据库版本随之变化）
 */
public class Version {

	/**
	 * 清单中的 versionCode；取不到包信息时为 1
	 */
	public static int getVersionCode() {
		Context context = YbApplication.getAppContext();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 1;
		}
	}
}
