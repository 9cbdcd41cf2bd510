package com.lanritor.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over the list it is built with: every row is inflated from one layout and
 * filled by convert(). setItems() refills that same list (callers keep reading their own list
 * after it), so the rows and the caller's list stay one.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected final Context mContext;
	protected final List<T> mDatas;
	private final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		mContext = context;
		mDatas = datas != null ? datas : new ArrayList<T>();
		mItemLayoutId = itemLayoutId;
	}

	/** Replaces the rows with items (null for none); given the adapter's own list, keeps it. */
	public void setItems(List<T> items) {
		if (items != mDatas) {
			mDatas.clear();
			if (items != null) {
				mDatas.addAll(items);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder helper, T item, int position);
}
