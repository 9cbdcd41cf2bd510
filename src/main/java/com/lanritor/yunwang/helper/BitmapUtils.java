/*
 * Builds a group avatar from member pictures. getHttpBitmap fetches each picture from a URL or an
 * app drawable. getCombineBitmaps draws the pictures into one square at the positions in the
 * BitmapBean list. saveBitmap writes the result as PNG to the per-group file that getFile names.
 * Bitmaps and beans are matched by index, so their order must agree.
 */
package com.lanritor.yunwang.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanritor.ExperimentApplication;
import com.lanritor.bean.BitmapBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * 群组合头像：下载成员头像，按 raw/data 中的位置拼成一张图，并缓存到文件（以群ID命名）
 */
public class BitmapUtils {

	/**
	 * Marks a source as an app resource; everything after the prefix must be a decimal resource id
	 * for Integer.parseInt.
	 */
	private static final String DRAWABLE_PREFIX = "drawable://";

	/** 群组合头像的缓存文件 */
	public static File getFile(Context context, String name) {
		// Files live in the tribe_heads folder under the app's private files dir; mkdirs runs on
		// every call so the folder exists before a write.
		File dir = new File(context.getFilesDir(), "tribe_heads");
		dir.mkdirs();
		return new File(dir, name + ".png");
	}

	public static void saveBitmap(Context context, Bitmap bitmap, String name) throws IOException {
		FileOutputStream out = new FileOutputStream(getFile(context, name));
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/**
	 * 取一张头像：http/file 地址下载，"drawable://资源ID" 读应用资源。在子线程调用，失败返回 null
	 */
	public static Bitmap getHttpBitmap(String url) {
		try {
			if (url.startsWith(DRAWABLE_PREFIX)) {
				return BitmapFactory.decodeResource(ExperimentApplication.getInstance().getResources(),
						Integer.parseInt(url.substring(DRAWABLE_PREFIX.length())));
			}
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any exception ends here as null, whether from a bad resource id, a network error or
			// a failed open, so callers must check the result.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 把各小图画到各自的位置上。画布是正方形，边长取各位置的最大右、下边界加上最小的左、上边距，
	 * 所以四周留白相同
	 */
	public static Bitmap getCombineBitmaps(List<BitmapBean> beans, Bitmap[] bitmaps) {
		float right = 0;
		float left = Float.MAX_VALUE;
		for (BitmapBean bean : beans) {
			right = Math.max(right, Math.max(bean.getX() + bean.getWidth(), bean.getY() + bean.getHeight()));
			left = Math.min(left, Math.min(bean.getX(), bean.getY()));
		}
		// Example: beans at (2,2) and (14,2), each 10 wide and high, give right 24 and left 2, so
		// size is ceil(26) = 26 and both margins are 2.
		int size = (int) Math.ceil(right + left);
		Bitmap combined = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(combined);
		canvas.drawColor(Color.parseColor("#DDDDDD"));
		// Stops at the shorter of the two lists; beans without a bitmap leave the gray background
		// showing.
		for (int i = 0; i < beans.size() && i < bitmaps.length; i++) {
			BitmapBean bean = beans.get(i);
			Bitmap bitmap = bitmaps[i];
			canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(bean.getX(),
					bean.getY(), bean.getX() + bean.getWidth(), bean.getY() + bean.getHeight()), null);
		}
		return combined;
	}
}
