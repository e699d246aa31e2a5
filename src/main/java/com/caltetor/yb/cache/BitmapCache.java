/*
 * In-memory Volley image cache: an LRU map bounded by total bitmap bytes, with the URL key
 * normalized on every lookup and store.
 */
package com.caltetor.yb.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Bitmap cache
 */
public class BitmapCache implements ImageLoader.ImageCache {
    private static final String TAG = BitmapCache.class.getName();
    private LruCache<String, Bitmap> mCache;

    public BitmapCache() {
        // 10 MiB in bytes, matching what sizeOf reports per bitmap.
        int maxSize = 10 * 1024 * 1024;
        mCache = new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        url = transferUrl(url);
        return mCache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        url = transferUrl(url);
        mCache.put(url, bitmap);
    }

    private String transferUrl(String src) {
        return src.contains("http") ? src.substring(src.indexOf("http"), src.length()) : src;
    }

}
