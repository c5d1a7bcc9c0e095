/*
 * Process-wide bitmap cache, reached through the synchronized getInstance, whose LruCache budget
 * is counted in bytes rather than entries.
 */
package com.mt.wbl.android.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

public class ImageCache {

	private LruCache<String, Bitmap> cache = null;

	private static ImageCache instance = null;

	public static synchronized ImageCache getInstance() {
		if (instance == null)
			instance = new ImageCache();
		return instance;
	}

	private ImageCache() {
		// 取总内存的1/8做为图片缓存
		int max = (int) (Runtime.getRuntime().maxMemory() / 8);
		cache = new LruCache<String, Bitmap>(max) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return sizeOfBitmap(key, value);
			}

			protected int sizeOfBitmap(String key, Bitmap bitmap) {
				// Bytes per row times rows gives the bitmap's pixel memory. A 320x320 ARGB_8888
				// bitmap is 1280 * 320 = 409,600 bytes, so a 64 MB heap's 8 MB budget holds about
				// twenty.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public Bitmap put(String key, Bitmap bitmap) {
		return cache.put(key, bitmap);
	}

	public Bitmap get(String key) {
		return cache.get(key);
	}

}
