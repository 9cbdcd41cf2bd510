/*
 * Lists the groups the logged-in user belongs to and opens a group chat when a row is tapped.
 * onCreate reads the user id from preferences, and each onResume refetches the list through
 * TribeNetHelper and swaps it into the adapter. A pull-down gesture does the same after a short
 * delay and also ends the refresh animation with a success or failure message. tribeList is shared
 * by the adapter, the fetch callbacks and the click handler, so a row position indexes the list
 * last handed to the adapter. The add button opens the group-creation screen.
 */
package com.lanritor.yunwang.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.fundamental.widget.refreshlist.PullToRefreshBase;
import com.alibaba.mobileim.fundamental.widget.refreshlist.YWPullToRefreshListView;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.TribeInfoBean;
import com.lanritor.helper.TribeNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class MyTribeNewActivity extends BaseActivity {

	private ListView mListView;
	private YWPullToRefreshListView mPullToRefreshListView;
	private List<TribeInfoBean> tribeList = new ArrayList<TribeInfoBean>();
	private RelativeLayout rlAdd;
	private RelativeLayout rlBack;
	private CommonAdapter<TribeInfoBean> mAdapter;
	private YWContactHeadLoadHelper headHelper;
	private String userID;

	/**
	 * Delay in milliseconds between the pull gesture and the actual request.
	 */
	protected static final long POST_DELAYED_TIME = 300;

	private final Handler handler = new Handler();

	/**
	 * Ends a refresh with the sync-failed message. It does nothing if the list view has not been
	 * set.
	 */
	private Runnable cancelRefresh = new Runnable() {
		@Override
		public void run() {
			if (mPullToRefreshListView != null) {

				mPullToRefreshListView.onRefreshComplete(false, false,R.string.aliwx_sync_failed);

			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_tribe_activity);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		headHelper = new YWContactHeadLoadHelper(this, null);
		initView();
	}

	@Override
	public void onResume() {
		// Reloading here also picks up any group created on the screen opened by the add button,
		// once the user returns.
		getdata();
		super.onResume();
	}

	private void getdata() {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		TribeNetHelper.getMyTribeList(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object result) {
				if (result != null) {
					// The fetched list replaces the field rather than being merged. The adapter
					// gets the same instance, so rows and clicks stay aligned.
					tribeList = (List<TribeInfoBean>) result;
					mAdapter.setItems(tribeList);
				}
			}
		});

	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rlAdd = (RelativeLayout) findViewById(R.id.rl_add);
		rlAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyTribeNewActivity.this,
						CreateTribeActivity.class);
				startActivity(intent);

			}
		});
		mPullToRefreshListView = (YWPullToRefreshListView) findViewById(R.id.message_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int listPosition, long id) {

				// The pull-to-refresh list can carry header views, so the data index is the list
				// position minus their count. With one header, tapping list position 3 selects
				// tribeList entry 2.
				int position = listPosition - mListView.getHeaderViewsCount();

				// Taps on headers or past the end of the data are ignored.
				if (position < 0 || position >= tribeList.size()) {
					return;
				}

				// 点击群跳转到聊天界面
				YWIMKit imKit = LoginSampleHelper.getInstance().getIMKit();
				String tribe_id = tribeList.get(position).getTribe_id();
				// The tribe id is stored as text and must parse as a decimal long, otherwise
				// parseLong throws.
				Intent intent = imKit.getTribeChattingActivityIntent(Long
						.parseLong(tribe_id));
				startActivity(intent);

			}
		});
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);// 下拉刷新
		mPullToRefreshListView.setShowIndicator(false);
		mPullToRefreshListView.setDisableScrollingWhileRefreshing(false);
		mPullToRefreshListView.setRefreshingLabel("同步群组");
		mPullToRefreshListView.setReleaseLabel("松开同步群组");

		mPullToRefreshListView.setDisableRefresh(false);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Drops any queued cancelRefresh so it cannot overwrite the outcome
						// reported by the request below.
						handler.removeCallbacks(cancelRefresh);
						RequestParams params = new RequestParams();
						params.put("userID", userID);
						TribeNetHelper.getMyTribeList(MyTribeNewActivity.this,
								params, new UiContentListener() {

									@Override
									public void getUiContent(Object result) {
										// Only a non-null result counts as success. A null result
										// ends the refresh with the failure message and leaves the
										// current list shown.
										if (result != null) {
											mPullToRefreshListView
													.onRefreshComplete(false,true, R.string.aliwx_sync_success);
											tribeList = (List<TribeInfoBean>) result;
											mAdapter.setItems(tribeList);

										}else{
											mPullToRefreshListView
											.onRefreshComplete(false,false, R.string.aliwx_sync_failed);
										}
									}
								});

					}

				}, POST_DELAYED_TIME);

			}
		});

		// getdata in onResume calls setItems on this adapter. That works because onCreate runs
		// initView before the first onResume.
		mAdapter = new CommonAdapter<TribeInfoBean>(MyTribeNewActivity.this,
				tribeList, R.layout.demo_tribe_item) {

			@Override
			public void convert(ViewHolder helper, TribeInfoBean item,
					int position) {
				MyTribeNewActivity.this.initListItem(helper, item);

			}

		};

		mListView.setAdapter(mAdapter);

	}

	protected void initListItem(ViewHolder helper, TribeInfoBean item) {
		ImageView headView = (ImageView) helper.getView(R.id.head);
		TextView name = (TextView) helper.getView(R.id.select_name);
		TextView peopleNumber = (TextView) helper.getView(R.id.tv_people_number);

		name.setText(item.getName());
		String s = getResources().getString(R.string.msg_tribe_people_number);
		// The member count is turned into a string before formatting, so the resource pattern
		// receives text; a count of 12 fills it with "12".
		String numberStr = String.format(s, item.getMemberCount() + "");
		peopleNumber.setText(numberStr);
		headHelper.setCustomHeadView(headView,
				R.drawable.aliwx_tribe_head_default, item.getIcon());

	}

}
