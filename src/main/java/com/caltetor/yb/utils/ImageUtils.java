/*
 * Appends width and height limits to an image address, choosing & or ? by whether a query is
 * already present: "img?v=2" with 300 and 200 gives "img?v=2&width=300&height=200".
 */
package com.caltetor.yb.utils;

/**
 * 图片地址处理
 */
public class ImageUtils {

	/**
	 * 在原图地址后加上宽高上限（px），取限定尺寸内的大图，如 ".../file/57/raw?width=600&height=600"；null 得 null
	 */
	public static String formatLargeImageUrl(String url, int width, int height) {
		if (url == null) {
			return null;
		}
		return url + (url.contains("?") ? "&" : "?") + "width=" + width + "&height=" + height;
	}
}
