/*
 * Lazily created single instance holding one application background bitmap, which stays null until
 * setBgBitmap is called.
 */
package com.caltetor.yb.cache;

import android.graphics.Bitmap;

/**
 * 图片缓存
 */
public class ImageCache {
	/**
	 * 应用背景
	 */
	private Bitmap bgBitmap = null;

	private static ImageCache instance;

	private ImageCache() {

	}

	public Bitmap getBgBitmap() {
		return bgBitmap;
	}

	public void setBgBitmap(Bitmap bgBitmap) {
		this.bgBitmap = bgBitmap;
	}

	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

}
