/*
 * Lets the user search their own forum topics or replies by keyword and shows the matches in a
 * list that can load more pages. The "source" intent extra chooses the request: "0" calls
 * MineHelper.getMyTopicList, and any other value calls getMyReviewList. Pressing the keyboard
 * search key starts a new search at offset 0 and replaces topicList. Loading more uses the current
 * size of topicList as the offset and appends the new rows. Both paths compare the list size with
 * the server's "total" to decide whether load-more stays enabled. Tapping a row opens
 * BlockRespondActivity with that topic's fields.
 */
package com.lanritor.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.academiccircle.BlockRespondActivity;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.BBSTopics;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.CircleBitmapDisplayer;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 我的主题搜索页面
 */
public class MyTopicSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private RefreshListView mListView;
	private EditText etSearchWord;
	private TextView tvCancel;
	private CommonAdapter<BBSTopics> mAdapter;
	private LinearLayout llLoadingFailed;
	/**
	 * Holds the results on screen, and the adapter and the click handler read from it. A new
	 * search replaces it with the response list, and load-more appends to it. Its size is the
	 * offset for the next page.
	 */
	private List<BBSTopics> topicList = new ArrayList<BBSTopics>();
	private ImageLoader mImageLoader;
	private DisplayImageOptions cOption;
	/**
	 * searchKeyWord is saved at search time, so later pages filter by the same text even if the
	 * box has been edited since.
	 */
	private String userID, source, searchKeyWord;
	/**
	 * limit is the fixed page size sent on every request. offset is reset before each request: to
	 * 0 for a new search, or to the list size for the next page.
	 */
	private int limit = 10, offset = 0;
	List<BBSTopics> newData = new ArrayList<BBSTopics>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mypdf_search);
		source = getIntent().getStringExtra("source");
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		mImageLoader = ImageLoader.getInstance();
		cOption = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new CircleBitmapDisplayer()).build();
		initView();
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		llLoadingFailed = (LinearLayout) findViewById(R.id.ll_loading_failed);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etSearchWord = (EditText) findViewById(R.id.et_search_word);
		// Only the IME search action runs a query. Returning true consumes that action, and
		// returning false lets other actions get their default handling.
		etSearchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if(actionId == EditorInfo.IME_ACTION_SEARCH){
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0,
							InputMethodManager.HIDE_NOT_ALWAYS);
					searchKeyWord = etSearchWord.getEditableText().toString();
					// The same source check appears in the load-more listener, so both paging
					// paths call the same request as the first page did.
					if("0".equals(source)){
						getDataResume();
					}else{
						getDataResume2();
					}
					return true;
				}
				return false;
			}
		});
		mListView = (RefreshListView) findViewById(R.id.pdf_list);
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onPullDownRefresh() {
			}

			@Override
			public void OnLoadingMore() {
				if("0".equals(source)){
					getData();
				}else{
					getData2();
				}
			}
		});
		// The adapter starts on the empty topicList. Each row is filled by initListItem.
		mAdapter = new CommonAdapter<BBSTopics>(this, topicList,
				R.layout.item_mytopic) {
			@Override
			public void convert(ViewHolder helper, BBSTopics item, int position) {
				initListItem(helper, item);
			}
		};
		mListView.setOnItemClickListener(this);
		mListView.setAdapter(mAdapter);
	}

	/**
	 * 按关键字搜索我的主题（第一页）
	 */
	protected void getDataResume() {
		RequestParams params = new RequestParams();
		// A new search always starts from the first row, whatever pages were loaded before.
		offset = 0;
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		params.put("filterStr", searchKeyWord);

		MineHelper.getMyTopicList(this, params, new UiContentListener() {

			@Override
			public void getUiContent(Object object) {
				if (object != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) object;
					int total = (Integer) map.get("total");
					// The field now points to the response's own list, so later getData calls
					// append to this list.
					topicList = (List<BBSTopics>) map.get("BBSTopics");
					if (topicList.size() > 0) {
						llLoadingFailed.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						// Example: total 25 with 10 rows returned leaves load-more enabled. Total
						// 10 with 10 rows disables it.
						if (topicList.size() < total) {
							mListView.isEnableLoadMore(true);
						} else {
							mListView.isEnableLoadMore(false);
						}
						mAdapter.setItems(topicList);
					}else {
						llLoadingFailed.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 按关键字搜索我的回复（第一页）
	 */
	protected void getDataResume2() {
		RequestParams params = new RequestParams();
		// This is the same first-page flow as getDataResume, but it requests the user's replies.
		offset = 0;
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		params.put("filterStr", searchKeyWord);

		MineHelper.getMyReviewList(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object object) {
				if (object != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) object;
					int total = (Integer) map.get("total");
					topicList = (List<BBSTopics>) map.get("BBSTopics");
					if (topicList.size() > 0) {
						llLoadingFailed.setVisibility(View.GONE);
						mListView.setVisibility(View.VISIBLE);
						if (topicList.size() < total) {
							mListView.isEnableLoadMore(true);
						} else {
							mListView.isEnableLoadMore(false);
						}
						mAdapter.setItems(topicList);
					}else {
						llLoadingFailed.setVisibility(View.VISIBLE);
						mListView.setVisibility(View.GONE);
					}
				}
			}
		});
	}

	/**
	 * 分页获取数据
	 */
	protected void getData() {
		RequestParams params = new RequestParams();
		// Example: after a first page of 10 rows, offset becomes 10, so the request asks for the
		// 10 rows that follow.
		offset = topicList.size();
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		params.put("filterStr", searchKeyWord);

		MineHelper.getMyTopicList(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object object) {
				// The loading state is ended before the null check, so the list leaves its loading
				// state even when the response is null.
				mListView.RefreshFinished();
				if (object != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) object;
					int total = (Integer) map.get("total");
					List<BBSTopics> tmp = (List<BBSTopics>) map
							.get("BBSTopics");
					// Example: 10 rows plus 10 more makes 20 of total 25, which keeps load-more
					// on. The next page reaches 25 and turns it off.
					topicList.addAll(tmp);
					if (topicList.size() < total) {
						mListView.isEnableLoadMore(true);
					} else {
						mListView.isEnableLoadMore(false);
					}
					mAdapter.setItems(topicList);
				}
			}
		});
	}

	/**
	 * 分页获取数据
	 */
	protected void getData2() {
		RequestParams params = new RequestParams();
		// This is the paging counterpart of getDataResume2 and follows the same offset and append
		// rules as getData.
		offset = topicList.size();
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		params.put("filterStr", searchKeyWord);

		MineHelper.getMyReviewList(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object object) {
				mListView.RefreshFinished();
				if (object != null) {
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) object;
					int total = (Integer) map.get("total");
					List<BBSTopics> tmp = (List<BBSTopics>) map
							.get("BBSTopics");
					topicList.addAll(tmp);
					if (topicList.size() < total) {
						mListView.isEnableLoadMore(true);
					} else {
						mListView.isEnableLoadMore(false);
					}
					mAdapter.setItems(topicList);
				}
			}
		});
	}

	/**
	 * 填充ListView item内容
	 */
	protected void initListItem(ViewHolder helper, BBSTopics item) {
		TextView tvTopicName = helper.getView(R.id.tv_topicname);
		tvTopicName.setText(item.getTopicName());

		TextView tvPublisher = helper.getView(R.id.tv_publisher);
		tvPublisher.setText(item.getTopicCreator());

		TextView tvCount = helper.getView(R.id.tv_reviewCount);
		tvCount.setText(item.getReviewCount()+"");
		
		TextView tvCreateTime = helper.getView(R.id.tv_create_time);
		String createDateTime = item.getCreateDateTime();
		// The creation time is shown as elapsed time computed by StringUtil.getTimeElapse, not as
		// the raw string.
		tvCreateTime.setText(StringUtil.getTimeElapse(this,
				createDateTime));
		ImageView ivIcon = helper.getView(R.id.iv_icon);
		// When the topic has no icon URL, a bundled drawable is loaded through the same circular
		// display options.
		if (!StringUtil.isNullOrEmpty(item.getIcon())) {
			mImageLoader.displayImage(item.getIcon(), ivIcon, cOption);
		}else{
			mImageLoader.displayImage("drawable://2130838156", ivIcon, cOption);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, BlockRespondActivity.class);
		// The click position is reduced by one before indexing topicList, so position 1 maps to
		// the first topic. The same index is used for each extra passed to BlockRespondActivity.
		intent.putExtra("topicID", topicList.get(position-1).getTopicID());
		intent.putExtra("topicName", topicList.get(position-1).getTopicName());
		intent.putExtra("TopicCreator", topicList.get(position-1).getTopicCreator());
		intent.putExtra("topicCreatorID", topicList.get(position-1).getTopicCreatorID());
		intent.putExtra("CreateDateTime", topicList.get(position-1).getCreateDateTime());
		intent.putExtra("blockName", topicList.get(position-1).getModuleName());
		intent.putExtra("reviewCount", topicList.get(position-1).getReviewCount());
		intent.putExtra("icon", topicList.get(position-1).getIcon());
		startActivity(intent);
	}
}
