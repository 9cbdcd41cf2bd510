// Stand-in for the IM SDK's pull-to-refresh base view, written from its callers in this project. A
// vertical layout: a label on top and the refreshable view below. Pulling the view down from its top
// shows the pull label, then the release label; releasing there shows the refreshing label and calls
// the listener; onRefreshComplete shows the outcome for a moment.
package com.alibaba.mobileim.fundamental.widget.refreshlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_DOWN_TO_REFRESH
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final TextView label;
	private final T refreshableView;
	private final int pullDistance;
	private boolean showIndicator = true;
	private boolean disableScrollingWhileRefreshing = true;
	private boolean disableRefresh;
	private String pullLabel = "下拉刷新";
	private String releaseLabel = "松开刷新";
	private String refreshingLabel = "正在刷新…";
	private OnRefreshListener listener;
	private boolean refreshing;
	private float downY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		pullDistance = (int) (40 * context.getResources().getDisplayMetrics().density);
		label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setPadding(0, pullDistance / 4, 0, pullDistance / 4);
		label.setVisibility(GONE);
		addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** Whether the view shows its top, so that a pull down starts a refresh. */
	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return refreshableView;
	}

	/** Pulling down is the only mode there is. */
	public void setMode(Mode mode) {
	}

	/** Whether the label shows while pulling (it always shows while refreshing). */
	public void setShowIndicator(boolean show) {
		this.showIndicator = show;
	}

	public void setDisableScrollingWhileRefreshing(boolean disable) {
		this.disableScrollingWhileRefreshing = disable;
	}

	public void setRefreshingLabel(String text) {
		this.refreshingLabel = text;
	}

	public void setReleaseLabel(String text) {
		this.releaseLabel = text;
	}

	public void setDisableRefresh(boolean disable) {
		this.disableRefresh = disable;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * Ends a refresh: the label shows the message (the outcome of the refresh) for a second, or
	 * disappears at once when hideNow is set.
	 */
	public void onRefreshComplete(boolean hideNow, boolean success, int messageResId) {
		refreshing = false;
		if (hideNow) {
			label.setVisibility(GONE);
			return;
		}
		label.setText(messageResId);
		label.setVisibility(VISIBLE);
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!refreshing) {
					label.setVisibility(GONE);
				}
			}
		}, 1000);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (disableRefresh || listener == null) {
			return false;
		}
		if (refreshing) {
			return disableScrollingWhileRefreshing;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = isReadyForPull() ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && downY >= 0) {
			return ev.getY() - downY > pullDistance / 4;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (refreshing || downY < 0) {
			return refreshing && disableScrollingWhileRefreshing;
		}
		float pulled = ev.getY() - downY;
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			label.setText(pulled > pullDistance ? releaseLabel : pullLabel);
			label.setVisibility(showIndicator ? VISIBLE : GONE);
		} else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			downY = -1;
			if (pulled > pullDistance && ev.getAction() == MotionEvent.ACTION_UP) {
				refreshing = true;
				label.setText(refreshingLabel);
				label.setVisibility(VISIBLE);
				listener.onRefresh();
			} else {
				label.setVisibility(GONE);
			}
		}
		return true;
	}
}
