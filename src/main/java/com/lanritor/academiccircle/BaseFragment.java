package com.lanritor.academiccircle;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * A pager page that loads lazily: lazyLoad() runs once, as soon as the page is visible to the
 * user (FragmentPagerAdapter marks the current page) and its view exists.
 */
public abstract class BaseFragment extends Fragment {

	private boolean mLoaded;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tryLazyLoad();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		tryLazyLoad();
	}

	private void tryLazyLoad() {
		if (!mLoaded && getView() != null && getUserVisibleHint()) {
			mLoaded = true;
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
