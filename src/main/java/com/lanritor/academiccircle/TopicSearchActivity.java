/*
 * Searches forum topics within one module and shows them in a paged list that loads more rows at
 * the end. Pressing the keyboard's search action hides the keyboard, stores the keyword and calls
 * getDataResume, which requests the first page from offset 0 and replaces the list. Scrolling to
 * the end calls getData, which requests the next page starting at the current list size and
 * appends it. Both share the data list, the keyword and the module ID from the launching intent,
 * and each response enables load-more by comparing the loaded count with the server's total.
 * Tapping a row opens that topic, and tapping its icon opens ScanP2PInfoActivity for the creator's
 * ID.
 */
package com.lanritor.academiccircle;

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
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.BBSTopics;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.AcademicCircleHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.CircleBitmapDisplayer;
import com.lanritor.util.StringUtil;
import com.lanritor.yunwang.ui.ScanP2PInfoActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TopicSearchActivity extends BaseActivity {
	private TextView tvCancel;
	private EditText etSearchWord;
	private LinearLayout llLoadingFailed;
	private RefreshListView mListView;
	/**
	 * Set only when the search action fires, so later load-more pages reuse it; editing the field
	 * without searching again does not change paging.
	 */
	private String searchKeyWord;
	
	private String moduleID;
	private List<BBSTopics> data = new ArrayList<BBSTopics>();
	private CommonAdapter<BBSTopics> mAdapter;
	
	private ImageLoader mImageLoader;
	private DisplayImageOptions cOption;
	
	/**
	 * Page size sent with every request; offset is reset before each request, so its initial value
	 * is never sent.
	 */
	private int limit = 10;
	private int offset = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_search);
		moduleID = getIntent().getStringExtra("moduleID");
		mImageLoader = ImageLoader.getInstance();
		// Images are cached in memory and on disk and drawn through CircleBitmapDisplayer; every
		// list row shares these options.
		cOption = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new CircleBitmapDisplayer()).build();
		initView();
	}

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
		etSearchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				// Only the search action is consumed; returning false for other actions leaves
				// them to the EditText's default handling.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		            searchKeyWord = etSearchWord.getEditableText().toString();
					getDataResume();
					result = true;
				}
				return result;
			}
		});
		mListView = (RefreshListView) findViewById(R.id.listView);
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {}

			@Override
			public void OnLoadingMore() {
				getData();
			}
		});

		mAdapter = new CommonAdapter<BBSTopics>(this, data, R.layout.item_block) {
			@Override
			public void convert(ViewHolder helper, BBSTopics item, int position) {
				initListItem(helper, item);
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TopicSearchActivity.this, BlockRespondActivity.class);
				// The code subtracts one from the list position, treating row 0 as a non-data row,
				// so position 1 maps to data index 0.
				intent.putExtra("topicID", data.get(position-1).getTopicID());
				intent.putExtra("topicName", data.get(position-1).getTopicName());
				intent.putExtra("TopicCreator", data.get(position-1).getTopicCreator());
				intent.putExtra("CreateDateTime", data.get(position-1).getCreateDateTime());
				intent.putExtra("blockName", data.get(position-1).getModuleName());
				intent.putExtra("reviewCount", data.get(position-1).getReviewCount());
				intent.putExtra("icon", data.get(position-1).getIcon());
				intent.putExtra("topicCreatorID", data.get(position-1).getTopicCreatorID());
				startActivity(intent);
			}
		});
	}

	protected void initListItem(ViewHolder helper, final BBSTopics item) {
		TextView tvTopicName = helper.getView(R.id.tv_topicname);
		tvTopicName.setText(item.getTopicName());
		TextView tvPublisher = helper.getView(R.id.tv_publisher);
		tvPublisher.setText(item.getTopicCreator());
		TextView tvCount = helper.getView(R.id.tv_reviewCount);
		// Appending an empty string passes text to setText, which would otherwise take a bare int
		// as a resource ID.
		tvCount.setText(item.getReviewCount() + "");
		TextView tvCreateTime = helper.getView(R.id.tv_create_time);
		String createDateTime = item.getCreateDateTime();
		// Drops the first five and last three characters of the timestamp, so a 19-character value
		// keeps indices 5 to 15; a value shorter than eight characters makes substring throw.
		String createDate = createDateTime.substring(5, createDateTime.length()-3);
		tvCreateTime.setText(createDate);
		ImageView ivIcon = helper.getView(R.id.iv_icon);
		// Rows without an icon URL fall back to a fixed drawable URI, so a recycled view still
		// gets an image set.
		if (!StringUtil.isNullOrEmpty(item.getIcon())) {
			mImageLoader.displayImage(item.getIcon(), ivIcon, cOption);
		} else {
			mImageLoader.displayImage("drawable://2130838156", ivIcon, cOption);
		}
		ivIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(TopicSearchActivity.this, ScanP2PInfoActivity.class);
				intent.putExtra("friendUserID", item.getTopicCreatorID());
				TopicSearchActivity.this.startActivity(intent);
			}
		});
		
	}
	
	protected void getData() {
		RequestParams params = new RequestParams();
		// The next page starts after the items already loaded: with 10 items held and a limit of
		// 10, the request asks for offset 10.
		offset = data.size();
		params.put("moduleID", moduleID);
		params.put("limit", limit + "");
	    params.put("offset", offset + "");
	    params.put("searchString", searchKeyWord);
	    
		AcademicCircleHelper.getSearchTopics(this, params, new UiContentListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void getUiContent(Object uiContent) {
				// Called before the null check, so it runs even when the response is null.
				mListView.RefreshFinished();
				if (uiContent != null) {
					 Map<String, Object> map = (Map<String, Object>) uiContent;
					 List<BBSTopics> currentData = (List<BBSTopics>) map.get("BBSTopics");
					 int total = (Integer) map.get("total");
					 data.addAll(currentData);
					 // Load-more stays on while fewer items than the server's total are held: with
					 // 20 of 25 loaded it stays enabled, and at 25 of 25 it turns off.
					 if (data.size() < total) {
						 mListView.isEnableLoadMore(true);
					 } else {
						 mListView.isEnableLoadMore(false);
					 } 
					 mAdapter.setItems(data);
				 }
			}
		});
	}
	
	private void getDataResume() {
		RequestParams params = new RequestParams();
		// A new search always restarts paging from the first result.
		offset = 0;
		params.put("moduleID", moduleID);
		params.put("limit", limit + "");
	    params.put("offset", offset + "");
	    params.put("searchString", searchKeyWord);
	    
		AcademicCircleHelper.getSearchTopics(this, params, new UiContentListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent != null) {
					 Map<String, Object> map = (Map<String, Object>) uiContent;
					 // The returned page replaces the list instead of being appended, so results
					 // from an earlier keyword are dropped.
					 data = (List<BBSTopics>) map.get("BBSTopics");
					 int total = (Integer) map.get("total");
					 // An empty page hides the list and shows the failure layout; a null response
					 // leaves the screen unchanged.
					 if (data.size() > 0) {
						 llLoadingFailed.setVisibility(View.GONE);
						 mListView.setVisibility(View.VISIBLE);
						 if (data.size() < total) {
							 mListView.isEnableLoadMore(true);
						 } else {
							 mListView.isEnableLoadMore(false);
						 }
						 mAdapter.setItems(data);
					 } else {
						 llLoadingFailed.setVisibility(View.VISIBLE);
						 mListView.setVisibility(View.GONE);
					 } 
				 }
			}
		});
	}
}
