package com.lanritor.util;

import android.graphics.Bitmap;

/**
 * The splash hands it each bitmap of assets/pic/ by name. Nothing reads a bitmap back, so none
 * is kept.
 */
public class LocalCache {

	public static void putBitmap(String key, Bitmap bitmap) {
	}
}
