package com.lanritor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Scaling and blurring of photos.
 */
public class PhotoUtil {

	/** Longest side of a photo read by scaleDiaryImage. */
	private static final int MAX_SIDE = 800;

	/** The bitmap scaled to the width, keeping its proportions; null for null. */
	public static Bitmap scaleImageToFixedSize(Bitmap bitmap, int width) {
		if (bitmap == null || bitmap.getWidth() == 0) {
			return bitmap;
		}
		int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** The photo file read at most MAX_SIDE pixels on its longest side; null if unreadable. */
	public static Bitmap scaleDiaryImage(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longest = Math.max(opts.outWidth, opts.outHeight);
		int sample = 1;
		while (longest / (sample * 2) >= MAX_SIDE) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			return null;
		}
		longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest <= MAX_SIDE) {
			return bitmap;
		}
		float scale = MAX_SIDE / (float) longest;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * A blurred copy of the bitmap as a drawable (a background): shrunk to an eighth, box-blurred
	 * and drawn stretched.
	 */
	public static Drawable BlurImages(Bitmap bitmap, Context context) {
		int w = Math.max(1, bitmap.getWidth() / 8);
		int h = Math.max(1, bitmap.getHeight() / 8);
		Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
		int[] src = new int[w * h];
		small.getPixels(src, 0, w, 0, 0, w, h);
		int[] dst = new int[w * h];
		int r = 2;
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, red = 0, green = 0, blue = 0, n = 0;
				for (int dy = -r; dy <= r; dy++) {
					for (int dx = -r; dx <= r; dx++) {
						int xx = Math.min(w - 1, Math.max(0, x + dx));
						int yy = Math.min(h - 1, Math.max(0, y + dy));
						int c = src[yy * w + xx];
						a += c >>> 24;
						red += (c >> 16) & 0xFF;
						green += (c >> 8) & 0xFF;
						blue += c & 0xFF;
						n++;
					}
				}
				dst[y * w + x] = (a / n) << 24 | (red / n) << 16 | (green / n) << 8 | blue / n;
			}
		}
		Bitmap blurred = Bitmap.createBitmap(dst, w, h, Bitmap.Config.ARGB_8888);
		return new BitmapDrawable(context.getResources(), blurred);
	}
}
