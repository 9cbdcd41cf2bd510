package com.lanritor.util;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide in-memory bitmap cache keyed by name (the splash fills it from assets/pic/).
 */
public class LocalCache {
	private static final Map<String, Bitmap> CACHE = new HashMap<String, Bitmap>();

	public static synchronized void putBitmap(String key, Bitmap bitmap) {
		CACHE.put(key, bitmap);
	}
}
