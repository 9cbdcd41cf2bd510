/*
 * Shows top-level instruction categories in a right-hand list; tapping one fetches its
 * sub-categories, fills the grid in a drawer owned by the tab host and opens the drawer. Tapping a
 * sub-category opens InstructionListActivity with type 1 and the sub-category id and name, and the
 * search bar opens it with type 0. Category icons come either straight from ImageUtils or through
 * message 0 on the handler, which sets the bitmap on the image view tagged with the row position.
 * Back closes an open drawer before offering to exit.
 */
package com.lanritor.instruction;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Category;
import com.lanritor.bean.ChildCategory;
import com.lanritor.customview.DragLayout;
import com.lanritor.customview.DragLayout.Status;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.helper.NetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.util.ImageUtils;
import com.lanritor.util.PromptManager;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class InstructionActivity extends BaseActivity {
	private static final String TAG = InstructionActivity.class.getName();
	private DragLayout mDragLayout;

	private TextView tvLeveloneName;
	private LinearLayout llLoadingFailed;
	private TextView tvToRefresh;

	private GridView leftGridView;
	private ListView rightListView;
	private CommonAdapter<ChildCategory> leftAdapter;
	private CommonAdapter<Category> rightAdapter;
	private List<Category> categories = new ArrayList<Category>();
	private List<ChildCategory> childCategories = new ArrayList<ChildCategory>();
	/**
	 * Index of the last tapped category; getChildCategory reads it to choose which category to
	 * request.
	 */
	private int currPosition = 0;
	private LinearLayout llSearch;
	private ImageUtils imageUtils;
	
	/**
	 * Points at the live screen from the end of initView until onDestroy.
	 */
	public static InstructionActivity instance = null;
	private ImageButton searchBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_activity);
		setSwipeBackEnable(false);
		initView();
		getCategory();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		// The handler is a field initializer, so it already exists when onCreate runs and can be
		// given to ImageUtils for late bitmaps.
		imageUtils = new ImageUtils(handler);
		llSearch = (LinearLayout) findViewById(R.id.ll_search);
		llSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InstructionActivity.this, InstructionListActivity.class);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});
		llLoadingFailed = (LinearLayout) findViewById(R.id.ll_loading_failed);
		tvToRefresh = (TextView) findViewById(R.id.tv_to_refrsh);
		// 刷新
		tvToRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry checks the network first; without it a toast is shown and the failure
				// panel stays.
				if (!NetHelper.checkNetStateWithoutPrompt(InstructionActivity.this)) {
					ToastUtil.show(InstructionActivity.this, R.string.no_net);
				} else {
					getCategory();
				}
			}
		});
		// The drawer, grid and title are static fields of EnterTabActivity, so they must be set
		// before this screen's onCreate or the adapter and click setup below would get null.
		mDragLayout = EnterTabActivity.mDragLayout;
		leftGridView = EnterTabActivity.leftGridView;
		tvLeveloneName = EnterTabActivity.tvLeveloneName;
		
		rightListView = (ListView) findViewById(R.id.right_listView);
		rightAdapter = new CommonAdapter<Category>(this, categories,
				R.layout.list_item) {

			@Override
			public void convert(final ViewHolder helper, final Category item,
					int position) {
				initRListItem(helper, item, position);
			}
		};
		rightListView.setAdapter(rightAdapter);
		rightListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// The tapped position is kept so getChildCategory requests that category.
				currPosition = position;
				getChildCategory();
			}
		});

		leftAdapter = new CommonAdapter<ChildCategory>(this, childCategories,
				R.layout.left_menu_item) {

			@Override
			public void convert(final ViewHolder helper,
					final ChildCategory item, int position) {
				initListItem(helper, item);
			}
		};
		leftGridView.setAdapter(leftAdapter);
		leftGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(InstructionActivity.this,
						InstructionListActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("expSubCategoryID",
						childCategories.get(position).getExpSubCategoryID());
				intent.putExtra("expSubCategoryName",
						childCategories.get(position).getExpSubCategoryName());
				startActivity(intent);
			}
		});
		instance = this;
	}

	private void initListItem(ViewHolder helper, ChildCategory item) {
		TextView name = helper.getView(R.id.name);
		name.setText(item.getExpSubCategoryName());
	}

	private void getCategory() {
		// With no network no request is made and the failure panel replaces the list.
		if (!NetHelper.checkNetStateWithoutPrompt(this)) {
			llLoadingFailed.setVisibility(View.VISIBLE);
			rightListView.setVisibility(View.GONE);
		} else {
			InstructionNetHelper.getCategory(this, new UiContentListener() {
				@Override
				public void getUiContent(Object uiContent) {
					if (uiContent != null) {
						// The list is replaced, so later taps index into the newly fetched
						// categories.
						categories = (List<Category>) uiContent;
						llLoadingFailed.setVisibility(View.GONE);
						rightListView.setVisibility(View.VISIBLE);
						rightAdapter.setItems(categories);
					} else {
						llLoadingFailed.setVisibility(View.VISIBLE);
						rightListView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * 右边的listView适配器
	 */
	private void initRListItem(ViewHolder helper, Category item, int position) {
		String expCategoryName = item.getExpCategoryName();
		TextView name = (TextView) helper.getView(R.id.title);
		name.setText(expCategoryName);
		ImageView ivBg = (ImageView) helper.getView(R.id.iv_bg);
		ivBg.setBackgroundResource(R.drawable.instruc_list_default);
		//为控件设置tag值
		ivBg.setTag(position);
		String url = item.getIconFilePath();
		Bitmap bitmap = imageUtils.getImageFromUrl(url, position);
		if (bitmap != null) {
			ivBg.setImageBitmap(bitmap);
		} else {
			// Clearing the image keeps a reused row from showing the previous category's icon
			// until its own arrives.
			ivBg.setImageDrawable(null);
		}
	}

	/**
	 * 网络获取子分类
	 */
	private void getChildCategory() {
		RequestParams params = new RequestParams();
		// The tapped category is captured here so the title set in the callback names it even if
		// currPosition changes before the reply.
		final Category category = categories.get(currPosition);
		params.put("expCategoryID", category
				.getExpCategoryID());
		InstructionNetHelper.getChildCategory(this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						if (uiContent != null) {
							// The drawer opens only on a non-null reply; a failed request leaves
							// it closed and unchanged.
							mDragLayout.open(true);
							tvLeveloneName.setText(category
									.getExpCategoryName());
							childCategories = (List<ChildCategory>) uiContent;
							leftAdapter.setItems(childCategories);
						}
					}
				});
	}

	// 处理图像
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// bitmap
				Bitmap bm = (Bitmap) msg.obj;
				int tag = msg.arg1;
				ImageView iv = (ImageView) rightListView.findViewWithTag(tag);
				if(iv != null) {
					//防止出界
					iv.setImageBitmap(bm);
				}
				break;
			}
		};
	};

	@Override
	public void onBackPressed() {
		// Back first closes an open drawer; only when it is closed does it show the exit prompt.
		if (mDragLayout.mStatus == Status.Open) {
			mDragLayout.close(true);
		} else {
			PromptManager.showExitSystem(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static field does not keep a destroyed screen.
		instance = null;
	}
}
