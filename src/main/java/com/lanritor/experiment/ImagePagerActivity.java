/*
 * Pages full screen through the paths in the "image_urls" extra. ImagePagerAdapter builds one
 * ImageView per page as the pager asks for it, and ImageLoader fills that view from the path after
 * toUri has turned it into a uri.
 */
package com.lanritor.experiment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 查看大图：全屏翻看 image_urls 中的图片，从第 image_index 张开始
 */
public class ImagePagerActivity extends BaseActivity {

	private ArrayList<String> imageUrls;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		imageUrls = getIntent().getStringArrayListExtra("image_urls");
		ViewPager mPager = (ViewPager) findViewById(R.id.vp_images);
		mPager.setAdapter(new ImagePagerAdapter());
		// Set after the adapter, because the pager ignores setCurrentItem while it has no adapter.
		mPager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
	}

	/**
	 * The callers pass plain file paths; a path without a scheme is a local file.
	 */
	private static String toUri(String url) {
		return url.contains("://") ? url : "file://" + url;
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(ImagePagerActivity.this);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			ImageLoader.getInstance().displayImage(toUri(imageUrls.get(position)), imageView);
			// The view itself is the page key, which isViewFromObject compares and destroyItem
			// removes.
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
