package com.lanritor.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanritor.adapter.WheelAdapter;
import com.lanritor.wheel.TosGallery;

/**
 * The duration wheels: the project's picker wheel (com.lanritor.wheel.WheelView) fed from a
 * WheelAdapter, with a label after each value and, when cyclic, rows that wrap around.
 */
public class WheelView extends com.lanritor.wheel.WheelView {

	/** Copies of the items a cyclic wheel shows; it starts in the middle one. */
	private static final int CYCLES = 100;

	private WheelAdapter mWheelAdapter;
	private String mLabel = "";
	private boolean mCyclic;

	private final BaseAdapter mRows = new BaseAdapter() {
		@Override
		public int getCount() {
			int n = itemsCount();
			return mCyclic ? n * CYCLES : n;
		}

		@Override
		public Object getItem(int position) {
			return mWheelAdapter.getItem(position % itemsCount());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				tv = new TextView(parent.getContext());
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(18);
				tv.setLayoutParams(new TosGallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						(int) (40 * parent.getResources().getDisplayMetrics().density)));
			}
			tv.setText(getItem(position) + mLabel);
			return tv;
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private int itemsCount() {
		return mWheelAdapter == null ? 0 : mWheelAdapter.getItemsCount();
	}

	public void setAdapter(WheelAdapter adapter) {
		mWheelAdapter = adapter;
		setAdapter(mRows);
		setCurrentItem(0);
	}

	/** Text shown after every value, e.g. the unit. */
	public void setLabel(String label) {
		mLabel = label == null ? "" : label;
		mRows.notifyDataSetChanged();
	}

	/** Whether the rows wrap around from the last value to the first; the value is kept. */
	public void setCyclic(boolean cyclic) {
		int current = getCurrentItem();
		mCyclic = cyclic;
		setAdapter(mRows);
		setCurrentItem(current);
	}

	/** Index of the value in the middle. */
	public int getCurrentItem() {
		int n = itemsCount();
		return n == 0 ? 0 : getSelectedItemPosition() % n;
	}

	public void setCurrentItem(int index) {
		int n = itemsCount();
		if (n == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, n - 1));
		setSelection(mCyclic ? n * (CYCLES / 2) + index : index);
	}
}
