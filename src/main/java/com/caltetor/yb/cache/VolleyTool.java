/*
 * Created lazily on the first getInstance call; later calls ignore their Context argument and
 * return the same instance.
 */
package com.caltetor.yb.cache;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * Volley singleton: one request queue and one image loader backed by BitmapCache.
 */
public class VolleyTool {
	private static VolleyTool instance;
	private final RequestQueue mRequestQueue;
	private final ImageLoader mImageLoader;

	private VolleyTool(Context context) {
		// Uses the application context because the instance lives for the whole process; holding
		// an activity here would keep it from being garbage collected.
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
	}

	public static synchronized VolleyTool getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyTool(context);
		}
		return instance;
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
