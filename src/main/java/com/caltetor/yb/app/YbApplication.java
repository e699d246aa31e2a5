/*
 * Sets up process-wide state at startup. It stores the application in a static field exposed by
 * getAppContext, hands it to DBConstants.context, and initializes Universal Image Loader with the
 * default configuration that the adapters' ImageLoader.getInstance() calls rely on.
 */
package com.caltetor.yb.app;

import android.app.Application;
import android.content.Context;

import com.caltetor.yb.db.DBConstants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口：保存全局实例，初始化图片加载器
 */
public class YbApplication extends Application {

	public static YbApplication app;

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		DBConstants.context = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Returns null if called before onCreate has run.
	 */
	public static Context getAppContext() {
		return app;
	}
}
