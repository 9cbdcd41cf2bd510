// Stand-in for the IM SDK's head (avatar) loader, written from its callers in this project. Shows the
// default image, then the image at the URL if there is one: "drawable://<id>" from the resources,
// other URLs through the app's Universal Image Loader when it is set up.
package com.alibaba.mobileim.kit.contact;

import android.app.Activity;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class YWContactHeadLoadHelper {

	/** The stand-in needs neither the screen nor a head click handler (callers pass null). */
	public YWContactHeadLoadHelper(Activity activity, Object headClickHandler) {
	}

	public void setCustomHeadView(ImageView view, int defaultResId, String url) {
		view.setImageResource(defaultResId);
		if (url == null || url.length() == 0) {
			return;
		}
		if (url.startsWith("drawable://")) {
			try {
				view.setImageResource(Integer.parseInt(url.substring("drawable://".length())));
			} catch (RuntimeException e) {
				view.setImageResource(defaultResId);
			}
		} else if (ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(defaultResId)
					.showImageForEmptyUri(defaultResId).showImageOnFail(defaultResId).cacheInMemory(true).build();
			ImageLoader.getInstance().displayImage(url, view, options);
		}
	}
}
