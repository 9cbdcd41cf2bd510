package com.lanritor.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.LruCache;

import java.util.HashSet;
import java.util.Set;

/**
 * Images of list rows by URL: a cached image at once, else it is loaded on a worker thread and
 * handed to the handler as Message{what=0, obj=bitmap, arg1=the row's position}.
 */
public class ImageUtils {

	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 16)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private final Handler mHandler;
	private final Set<String> mLoading = new HashSet<String>();

	public ImageUtils(Handler handler) {
		mHandler = handler;
	}

	/** The cached image of url, or null while it loads (or for an empty url). */
	public Bitmap getImageFromUrl(final String url, final int position) {
		if (url == null || url.length() == 0) {
			return null;
		}
		Bitmap bitmap = CACHE.get(url);
		if (bitmap != null) {
			return bitmap;
		}
		synchronized (mLoading) {
			if (!mLoading.add(url)) {
				return null;
			}
		}
		new Thread(new Runnable() {
			public void run() {
				Bitmap loaded = ReadImgToBase64.returnBitMap(url);
				synchronized (mLoading) {
					mLoading.remove(url);
				}
				if (loaded != null) {
					CACHE.put(url, loaded);
					Message msg = mHandler.obtainMessage(0, loaded);
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}
			}
		}).start();
		return null;
	}
}
