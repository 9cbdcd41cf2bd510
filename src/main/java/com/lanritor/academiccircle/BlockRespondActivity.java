/*
 * Shows one discussion topic, with a header holding its block, title, author, time, author avatar,
 * detail and review count, above a paged list of reviews; each review row has an inner list of the
 * reviews it replies to. initView reads the topic fields from the launching Intent, builds the
 * header and adapter, then calls getData. getData sends topicID, limit and offset through
 * AcademicCircleHelper, and its callback merges the returned page into newData, rebinds the
 * adapter and turns load-more on or off against the server's total. Reviews and replies are
 * written in other activities started for a result; a successful return sets isAskSucessBack, so
 * the next getData fetches only the newest review and puts it first.
 */
package com.lanritor.academiccircle;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Topic;
import com.lanritor.bean.TopicReviews;
import com.lanritor.customview.NoScrollListview;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.AcademicCircleHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.CircleBitmapDisplayer;
import com.lanritor.yunwang.ui.ScanP2PInfoActivity;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BlockRespondActivity extends BaseActivity implements android.view.View.OnClickListener
{
	private RelativeLayout back;
	private TextView tvBlock;
	private TextView tvReviewcount;
	private TextView tvTopicName;
	private TextView tvTopicCreatetor;
	private TextView tvTopicTime;
	private LinearLayout llReview;
	private TextView tvTopicDetail;
	/**
	 * Backing list handed to the main adapter; each getData callback starts its merge from a copy
	 * of this list.
	 */
	private List<TopicReviews> data = new ArrayList<TopicReviews>();
	/**
	 * Holds the last merged review list; initListItem searches it to find the parent reviews shown
	 * in a row's inner list.
	 */
	private List<TopicReviews> tempdata = new ArrayList<TopicReviews>();
	private String topicID;
	private String topicName;
	private String topicCreator;
	private String topicCreateTime;
	private String blockName;
	private RefreshListView mListView;
	private NoScrollListview lv;
	private CommonAdapter<TopicReviews> maAdapter;
	private CommonAdapter<TopicReviews> maAdapter2;
	private int reviewCount;
	/**
	 * Request code for writing a top-level review in WriteCommentActivity; onActivityResult
	 * matches on it.
	 */
	private static final int REVIEWONE_REQUESTCODE = 111;
	// 二级评论的回话ID
	private String parentReviewID;
	/**
	 * Request code for replying to a review in ReviewCommentActivity.
	 */
	protected static final int REVIEWTWO_REQUESTCODE = 222;

	/**
	 * Page size and start index sent to the server; getData recomputes both before each request.
	 */
	private int limit = 10;
	private int offset = 0;
	/**
	 * Set when a review or reply activity returns RESULT_OK; it makes the next getData ask for
	 * offset 0 and limit 1 and prepend the result, and the callback clears it again.
	 */
	private boolean isAskSucessBack;
	/**
	 * Every review loaded so far, in display order; its size is the offset of the next normal page
	 * request.
	 */
	private List<TopicReviews> newData = new ArrayList<TopicReviews>();
	private ImageView ivIconOne;
	private ImageLoader mImageLoader;
	private DisplayImageOptions cOption;
	// 发帖人头像
	private String icon;
	private String topicCreatorID;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blockreapond);
		mImageLoader = ImageLoader.getInstance();
		// Avatars are cached in memory and on disk and drawn through CircleBitmapDisplayer.
		cOption = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.displayer(new CircleBitmapDisplayer())
		.build();
		initView();
	}

	private void initView()
	{
		// Topic fields arrive as Intent extras; reviewCount falls back to 0 when absent.
		topicID = getIntent().getStringExtra("topicID");
		topicName = getIntent().getStringExtra("topicName");
		topicCreator = getIntent().getStringExtra("TopicCreator");
		topicCreatorID = getIntent().getStringExtra("topicCreatorID");
		topicCreateTime = getIntent().getStringExtra("CreateDateTime");
		blockName = getIntent().getStringExtra("blockName");
		reviewCount = getIntent().getIntExtra("reviewCount", 0);
		icon = getIntent().getStringExtra("icon");
		back = (RelativeLayout) findViewById(R.id.back_layout);
		back.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});

		View headerView = View.inflate(this, R.layout.item_blockrespond_header,
				null);
		llReview = (LinearLayout) headerView.findViewById(R.id.ll_review);
		llReview.setOnClickListener(this);
		tvBlock = (TextView) headerView.findViewById(R.id.tv_bbs_block);
		tvBlock.setText(blockName);
		tvReviewcount = (TextView) headerView.findViewById(R.id.tv_reviewcount);
		tvTopicName = (TextView) headerView.findViewById(R.id.tv_topic_name);
		tvTopicName.setText(topicName);
		tvTopicCreatetor = (TextView) headerView.findViewById(R.id.tv_name);
		tvTopicCreatetor.setText(topicCreator);
		tvTopicTime = (TextView) headerView.findViewById(R.id.tv_time);
		// Drops the last three characters of the creation time, so a 19-character time string
		// shows its first 16.
		tvTopicTime.setText(topicCreateTime.substring(0,
				topicCreateTime.length() - 3));
		tvTopicDetail = (TextView) headerView.findViewById(R.id.tv_topic_detail);
		ivIconOne = (ImageView) headerView.findViewById(R.id.iv_icon);
		// With no icon URL, a bundled drawable is loaded through the same image loader instead.
		if (TextUtils.isEmpty(icon))
		{

			mImageLoader.displayImage("drawable://2130838156", ivIconOne, cOption);
		}
		else
		{
			mImageLoader.displayImage(icon, ivIconOne, cOption);
		}
		// Tapping the author's avatar opens ScanP2PInfoActivity with the creator's ID as
		// friendUserID.
		ivIconOne.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(BlockRespondActivity.this, ScanP2PInfoActivity.class);
				intent.putExtra("friendUserID", topicCreatorID);
				startActivity(intent);
			}
		});
		mListView = (RefreshListView) findViewById(R.id.lv_respond);
		mListView.addHeaderView(headerView);
		maAdapter = new CommonAdapter<TopicReviews>(this, data, R.layout.item_blockrespond)
		{
			@Override
			public void convert(ViewHolder helper, TopicReviews item, int position)
			{
				initListItem(helper, item, position);

			}
		};
		mListView.setAdapter(maAdapter);
		// Pull-down refresh does nothing; only load-more fetches the next page.
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener()
		{

			@Override
			public void onPullDownRefresh()
			{
			}

			@Override
			public void OnLoadingMore()
			{
				getData();
			}
		});
		// First load: isAskSucessBack is still false and newData is empty, so this requests offset
		// 0 and limit 10.
		getData();
	}

	/**
	 * Binds one review row: text, reviewer, trimmed time and avatar, a reply link, and an inner
	 * list of the reviews this one answers.
	 */
	protected void initListItem(ViewHolder helper, TopicReviews item, final int position)
	{
		TextView tvRespond = helper.getView(R.id.tv_respond_content);
		tvRespond.setText(item.getReviewDetail());
		TextView tvReviewer = helper.getView(R.id.tv_nickname);
		tvReviewer.setText(item.getReviewer());
		TextView tvDate = helper.getView(R.id.tv_date);
		tvDate.setText(item.getReviewDateTime().substring(0, item.getReviewDateTime().length() - 3));
		final ImageView ivIcon = helper.getView(R.id.iv_user_icon);
		if (TextUtils.isEmpty(item.getIcon()))
		{
			mImageLoader.displayImage("drawable://2130838156", ivIcon, cOption);
		}
		else
		{
			mImageLoader.displayImage(item.getIcon(), ivIcon, cOption);
		}
		final String reviewerID = item.getReviewerID();
		ivIcon.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(BlockRespondActivity.this, ScanP2PInfoActivity.class);
				intent.putExtra("friendUserID", reviewerID);
				startActivity(intent);
			}
		});

		TextView tvComment = helper.getView(R.id.tv_comment);
		tvComment.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The review ID is read from data at click time, using the position captured when
				// the row was bound, and is passed on as parentReviewID.
				parentReviewID = data.get(position).getReviewID();
				Intent intent = new Intent(BlockRespondActivity.this, ReviewCommentActivity.class);
				intent.putExtra("topicID", topicID);
				intent.putExtra("parentReviewID", parentReviewID);
				startActivityForResult(intent, REVIEWTWO_REQUESTCODE);
			}
		});
		// Each bind creates a fresh inner adapter over its own data2 list, and lv and maAdapter2
		// then refer to the latest bound row.
		lv = helper.getView(R.id.lv_reviews);
		List<TopicReviews> data2 = new ArrayList<TopicReviews>();
		maAdapter2 = new CommonAdapter<TopicReviews>(BlockRespondActivity.this,
				data2, R.layout.item_lv)
		{
			@Override
			public void convert(ViewHolder helper, TopicReviews item,
					int position)
			{
				initListItem2(helper, item, position);
			}
		};
		// Walks tempdata once; when an entry's ID matches the current parent ID it goes to the
		// front of data2 and becomes the current review, so its own parent can match a later
		// entry.
		if (tempdata != null)
		{
			for (TopicReviews itemReview : tempdata)
			{
				if (item.getParentReviewID().equals(itemReview.getReviewID()))
				{
					data2.add(0, itemReview);
					item = itemReview;

				}
			}
		}
		lv.setAdapter(maAdapter2);
	}

	/**
	 * Binds one inner reply row and numbers it from one: position 0 shows "1" followed by the
	 * floor string.
	 */
	protected void initListItem2(ViewHolder helper, TopicReviews item, int position)
	{
		TextView tvRespond = helper.getView(R.id.tv_respond_content);
		tvRespond.setText(item.getReviewDetail());
		TextView tvReviewer = helper.getView(R.id.tv_nickname);
		tvReviewer.setText(item.getReviewer());
		TextView tvNum = helper.getView(R.id.tv_num);
		tvNum.setText(String.valueOf(position + 1) + getString((R.string.floor)));
	}

	private void getData()
	{
		RequestParams params = new RequestParams();
		// Picks the request mode: after 20 reviews are loaded a normal call asks for offset 20 and
		// limit 10, while after a successful post it asks for offset 0 and limit 1.
		if (isAskSucessBack)
		{
			offset = 0;
			limit = 1;
		}
		else
		{
			offset = newData.size();
			limit = 10;
		}

		params.put("topicID", topicID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		final UiContentListener searchFriend = new UiContentListener()
		{
			private Topic topic;

			@Override
			public void getUiContent(Object uiContent)
			{

				// Ends the list's loading state before the null check, so it also ends when no
				// content comes back.
				mListView.RefreshFinished();
				if (uiContent != null)
				{
					newData = new ArrayList<TopicReviews>();
					newData.addAll(data);
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) uiContent;
					int total = (Integer) map.get("total");
					List<TopicReviews> currentData = (List<TopicReviews>) map.get("topicReviews");
					// The newest review goes in front of those already loaded; any other page is
					// appended.
					if (isAskSucessBack)
					{
						isAskSucessBack = false;
						newData.addAll(0, currentData);
					}
					else
					{
						newData.addAll(currentData);
					}

					// Load-more stays on while fewer than total are loaded: 10 of 25 keeps it on,
					// 25 of 25 turns it off.
					if (newData.size() < total)
					{
						mListView.isEnableLoadMore(true);
					}
					else
					{
						mListView.isEnableLoadMore(false);
					}
					maAdapter.setItems(newData);
					// tempdata now points to the same list object the adapter was given.
					tempdata = newData;
					// Topic detail and the review count label come from every response, not only
					// the first.
					topic = (Topic) map.get("topic");
					tvTopicDetail.setText(topic.getTopicDetail());
					tvReviewcount.setText(getString(R.string.review) + "( " + total + " )");
				}

			}
		};

		AcademicCircleHelper.getReviews(this, params, searchFriend);
	}

	@Override
	public void onClick(View v) {
		// Only the header's review area is handled here; it opens WriteCommentActivity for this
		// topic.
		switch(v.getId()){
		case R.id.ll_review:
			Intent intent = new Intent(this,WriteCommentActivity.class);
			intent.putExtra("topicID",topicID);
			startActivityForResult(intent, REVIEWONE_REQUESTCODE);
			break;
		}
	}

	/**
	 * A successful top-level review or reply both trigger the same fetch of the single newest
	 * review.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == REVIEWONE_REQUESTCODE && resultCode == RESULT_OK)
		{

			isAskSucessBack = true;
			getData();

		}
		else if (requestCode == REVIEWTWO_REQUESTCODE && resultCode == RESULT_OK)
		{

			isAskSucessBack = true;
			getData();
		}
	}
}
