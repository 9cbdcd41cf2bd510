package com.lanritor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a remote image and encodes bitmaps as Base64 text for upload.
 */
public class ReadImgToBase64 {

	/** Downloads and decodes the image at url; null on any failure. */
	public static Bitmap returnBitMap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setDoInput(true);
			InputStream is = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Compresses the bitmap ("png" gives PNG, anything else including null gives JPEG) and
	 * returns its Base64 text, or null for a null bitmap.
	 */
	public static String bitMapToBase64(Bitmap bitmap, String imgFormat) {
		return bitmap == null ? null : encode(bitmap, imgFormat, Base64.NO_WRAP);
	}

	/**
	 * The Base64 text (with line breaks) of the image file at imgPath, or of bitmap when there is
	 * no path; "" when neither gives an image. imgFormat as in bitMapToBase64.
	 */
	public static String imgToBase64(String imgPath, Bitmap bitmap, String imgFormat) {
		if (imgPath != null && imgPath.length() > 0) {
			bitmap = BitmapFactory.decodeFile(imgPath);
		}
		return bitmap == null ? "" : encode(bitmap, imgFormat, Base64.DEFAULT);
	}

	private static String encode(Bitmap bitmap, String imgFormat, int flags) {
		Bitmap.CompressFormat format = "png".equalsIgnoreCase(imgFormat)
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(format, 100, out);
		return Base64.encodeToString(out.toByteArray(), flags);
	}
}
