// Stand-in for xUtils 2 (com.lidroid.xutils.BitmapUtils, not served by any registry): loads an image
// off the main thread and shows it on a View.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 图片加载：uri 为 http(s) 地址或本地文件路径；ImageView 设为图片，其他 View 设为背景。
 * 内存缓存已加载的图片；列表复用的 View 只显示最后一次请求的图片。
 */
public class BitmapUtils {
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** 每个 View 最后请求的 uri，只在主线程读写 */
	private static final Map<View, String> REQUESTED = new WeakHashMap<View, String>();

	/**
	 * This stub ignores the context and caches only in memory, unlike xUtils' BitmapUtils, which
	 * also caches images on disk.
	 */
	public BitmapUtils(Context context) {
	}

	public <T extends View> void display(final T container, final String uri) {
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		REQUESTED.put(container, uri);
		Bitmap cached = CACHE.get(uri);
		if (cached != null) {
			show(container, cached);
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
			Bitmap bitmap = load(uri);
			if (bitmap != null) {
				main.post(() -> {
					CACHE.put(uri, bitmap);
					if (uri.equals(REQUESTED.get(container))) {
						show(container, bitmap);
					}
				});
			}
		});
	}

	private static Bitmap load(String uri) {
		if (!uri.startsWith("http")) {
			return BitmapFactory.decodeFile(uri);
		}
		try (InputStream in = new URL(uri).openStream()) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			Log.w("BitmapUtils", "load failed: " + uri, e);
			return null;
		}
	}

	private static void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
		}
	}
}
