package com.lanritor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.R;

/**
 * A ListView with exactly one header row of its own (the pull-down area, which also holds the
 * views given to addCustomHeader), so the first data row is at position 1, and a footer that
 * shows while more rows load. Pulling down at the top and letting go calls onPullDownRefresh;
 * scrolling to the last row calls OnLoadingMore once, until the caller calls RefreshFinished().
 * Loading more is on until isEnableLoadMore(false).
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onPullDownRefresh();

		void OnLoadingMore();
	}

	private LinearLayout mHeader;
	private TextView mPullText;
	private TextView mFooterText;
	private OnRefreshListener mListener;
	private boolean mEnableLoadMore = true;
	private boolean mLoadingMore;
	private float mDownY = -1;
	private int mPullThreshold;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		int pad = (int) (10 * getResources().getDisplayMetrics().density);
		mPullThreshold = pad * 6;
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.VERTICAL);
		mPullText = new TextView(context);
		mPullText.setGravity(Gravity.CENTER);
		mPullText.setPadding(pad, pad, pad, pad);
		mPullText.setVisibility(View.GONE);
		mHeader.addView(mPullText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addHeaderView(mHeader, null, false);

		LinearLayout footer = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		mFooterText.setPadding(pad, pad, pad, pad);
		mFooterText.setText(R.string.loading);
		mFooterText.setVisibility(View.GONE);
		footer.addView(mFooterText, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** Puts view at the bottom of this list's own header row; it adds no list position. */
	public void addCustomHeader(View view) {
		mHeader.addView(view);
	}

	/** Whether scrolling to the end loads more rows. */
	public void isEnableLoadMore(boolean enable) {
		mEnableLoadMore = enable;
	}

	/** The caller's load has ended: hide the loading row and allow the next one. */
	public void RefreshFinished() {
		mLoadingMore = false;
		mFooterText.setVisibility(View.GONE);
		mPullText.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING) {
			if (getCount() > getHeaderViewsCount() + getFooterViewsCount()
					&& getLastVisiblePosition() >= getCount() - 1 - getFooterViewsCount()) {
				loadMore();
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	private void loadMore() {
		if (!mEnableLoadMore || mLoadingMore || mListener == null) {
			return;
		}
		mLoadingMore = true;
		mFooterText.setVisibility(View.VISIBLE);
		setSelection(getCount() - 1);
		mListener.OnLoadingMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDownY < 0) {
				mDownY = ev.getY();
			}
			if (getFirstVisiblePosition() == 0 && ev.getY() - mDownY > 0) {
				boolean release = ev.getY() - mDownY > mPullThreshold;
				mPullText.setText(release ? R.string.release_to_refresh : R.string.pull_to_refresh);
				mPullText.setVisibility(View.VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
			boolean pulled = mDownY >= 0 && getFirstVisiblePosition() == 0
					&& ev.getY() - mDownY > mPullThreshold;
			mDownY = -1;
			mPullText.setVisibility(View.GONE);
			if (pulled && mListener != null) {
				mListener.onPullDownRefresh();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			mDownY = -1;
			mPullText.setVisibility(View.GONE);
			break;
		}
		return super.onTouchEvent(ev);
	}
}
