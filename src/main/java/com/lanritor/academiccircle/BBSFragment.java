/*
 * Shows the BBS boards as a grid of cells, each labelled with the board name and backed by an
 * image. onCreateView builds the grid and calls getData. getData asks AcademicCircleHelper for the
 * board list; its callback either fills the grid or shows a failure panel whose refresh link calls
 * getData again. Cell images come from ImageUtils, which is handed this fragment's handler. A
 * bitmap returned at once is set directly, while the handler expects later images as message 0
 * carrying the bitmap and the cell position. Tapping a cell opens BlockActivity for that board.
 */
package com.lanritor.academiccircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.BBSModule;
import com.lanritor.helper.AcademicCircleHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.ImageUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 学术圈-BBS
 * 
 */
public class BBSFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private static BBSFragment instance = null;

	private GridView mGridView;
	private List<BBSModule> data;
	private CommonAdapter<BBSModule> mAdapter;
	private LinearLayout llLoadingFailed;
	private TextView tvToRefresh;

	private ImageLoader mImageLoader;
	private ImageUtils imageUtils;

	public static BBSFragment getInstance() {
		if (instance == null) {
			instance = new BBSFragment();
		}

		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// ImageUtils gets the handler so images it delivers later arrive on the UI thread through
		// handleMessage.
		mImageLoader = ImageLoader.getInstance();
		imageUtils = new ImageUtils(handler);

		View view = inflater.inflate(R.layout.fragment_bbs, null);

		llLoadingFailed = (LinearLayout) view
				.findViewById(R.id.ll_loading_failed);
		tvToRefresh = (TextView) view.findViewById(R.id.tv_to_refrsh);
		tvToRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});

		mGridView = (GridView) view.findViewById(R.id.gv_bbs);
		data = new ArrayList<BBSModule>();
		mAdapter = new CommonAdapter<BBSModule>(getActivity(), data,
				R.layout.item_gridview_bbs) {

			@Override
			public void convert(ViewHolder helper, BBSModule item, int position) {
				initItem(helper, item, position);
			}
		};
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemClickListener(this);

		getData();

		return view;
	}

	/**
	 * Each call replaces data with the full response instead of appending; a null response is
	 * treated as a load failure.
	 */
	private void getData() {
		AcademicCircleHelper.getBBSModules(getActivity(),
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						// Success hides the failure panel and shows the grid; on failure the grid
						// is hidden and the retry link is left visible.
						if (uiContent != null) {
							data = (List<BBSModule>) uiContent;
							llLoadingFailed.setVisibility(View.GONE);
							mGridView.setVisibility(View.VISIBLE);
							mAdapter.setItems(data);
						} else {
							llLoadingFailed.setVisibility(View.VISIBLE);
							mGridView.setVisibility(View.GONE);
						}

					}
				});
	}

	protected void initItem(ViewHolder helper, BBSModule item, int position) {
		TextView tvTitle = helper.getView(R.id.tv_title);
		tvTitle.setText("#" + item.getModuleName() + "#");

		ImageView ivBg = helper.getView(R.id.iv_bg);
		ivBg.setBackgroundResource(R.drawable.bbs_moudle_default);
		// The position tag is how the handler finds this ImageView again when a bitmap arrives
		// after the call below returned null.
		ivBg.setTag(position);
		String url = item.getModuleImgPath();
		Bitmap bitmap = imageUtils.getImageFromUrl(url, position);
		if (bitmap != null) {
			ivBg.setImageBitmap(bitmap);
		} else {
			// Clears any bitmap left on a recycled cell, so the default background shows until
			// this cell's own image arrives.
			ivBg.setImageDrawable(null);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), BlockActivity.class);
		// Uses data, the list from the latest successful response, so the tapped position must
		// match the adapter's current items.
		intent.putExtra("title", data.get(position).getModuleName());
		intent.putExtra("moduleID", data.get(position).getModuleID());
		startActivity(intent);
	}

	@Override
	protected void lazyLoad() {

	}

	/**
	 * Runs on the main thread; message 0 carries the bitmap in obj and the cell position in arg1.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Bitmap bm = (Bitmap) msg.obj;
				int tag = msg.arg1;

				// the item may have scrolled out of view before its image arrived
				ImageView iv = (ImageView) mGridView.findViewWithTag(tag);
				if (iv != null) {
					iv.setImageBitmap(bm);
				}
				break;

			default:
				break;
			}

		};
	};
}
