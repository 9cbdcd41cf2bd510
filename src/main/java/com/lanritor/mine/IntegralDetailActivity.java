/*
 * Shows the user's cached credit and experience totals and a paged history of credit changes.
 * getData asks for the next page with its offset set to the number of rows already held. Each
 * reply builds a fresh list of the old rows plus the new page, stores it in both myCreditsList and
 * newData, and hands it to the adapter. Load-more is switched on while fewer rows than the
 * server's total are held. The list's load-more callback drives every page after the first, which
 * initView requests.
 */
package com.lanritor.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.MyCredits;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.MineHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IntegralDetailActivity extends BaseActivity {

	private TextView tvMyIntegral;
	private TextView tvMyExperience;

	private RelativeLayout rlBack;

	private RefreshListView mListView;
	private CommonAdapter<MyCredits> mAdapter;
	private List<MyCredits> myCreditsList = new ArrayList<MyCredits>();

	private String userID;
	/**
	 * Both totals are read once from default preferences under keys that end in the user id, so
	 * they are not refreshed while this screen is open.
	 */
	private String totalCredits;
	private String totalExperience;
	private String creditsKey;
	private String experienceKey;

	/**
	 * Page size sent with every request.
	 */
	private int limit = 10;
	/**
	 * Recomputed from newData at each request, so it always equals the number of rows already
	 * loaded.
	 */
	private int offset = 0;

	/**
	 * After every reply this is the same list as myCreditsList; its size drives the next offset.
	 */
	private List<MyCredits> newData = new ArrayList<MyCredits>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral_detail);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		creditsKey = "credits_value" + userID;
		experienceKey = "experience_value" + userID;
		totalCredits = PreferenceUtil.getDefStr(this, creditsKey);
		totalExperience = PreferenceUtil.getDefStr(this, experienceKey);
		initView();
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		tvMyIntegral = (TextView) findViewById(R.id.tv_my_integral);
		tvMyIntegral.setText(totalCredits);

		tvMyExperience = (TextView) findViewById(R.id.tv_my_experience);
		tvMyExperience.setText(totalExperience);

		mListView = (RefreshListView) findViewById(R.id.lv_integral_diary);
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {

			}

			@Override
			public void OnLoadingMore() {
				getData();
			}
		});

		mAdapter = new CommonAdapter<MyCredits>(this, myCreditsList,
				R.layout.item_integral_detail) {

			@Override
			public void convert(ViewHolder helper, MyCredits item, int position) {
				initItem(helper, item, position);
			}
		};

		mListView.setAdapter(mAdapter);
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();

		// Example with 25 records: the offsets sent are 0, 10 and 20, and the replies bring 10, 10
		// and 5 rows.
		offset = newData.size();

		params.put("userID", userID);
		params.put("offset", offset + "");
		params.put("limit", limit + "");

		MineHelper.getMyCredits(IntegralDetailActivity.this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						// Stops the footer before the null check, so a failed request does not
						// leave it spinning.
						mListView.RefreshFinished();

						if (uiContent != null) {
							newData = new ArrayList<MyCredits>();
							newData.addAll(myCreditsList);

							Map<String, Object> map = (Map<String, Object>) uiContent;
							// The reply map is expected to hold an Integer under "total" and a
							// list under "MyCredits".
							int total = (Integer) map.get("total");
							List<MyCredits> currentData = (List<MyCredits>) map
									.get("MyCredits");
							newData.addAll(currentData);
							// keep the loaded pages so the next page is appended
							myCreditsList = newData;

							// In the example, 10 and then 20 rows are below 25, so load-more stays
							// on; after 25 rows it is switched off.
							if (newData.size() < total)
								mListView.isEnableLoadMore(true);
							else
								mListView.isEnableLoadMore(false);

							mAdapter.setItems(newData);
						}
					}
				});
	}

	protected void initItem(ViewHolder helper, MyCredits item, int position) {
		// Odd positions 1, 3, 5 get the shaded colour; even ones get white, set explicitly so
		// recycled rows do not keep the old shade.
		if (position % 2 == 1) {
			helper.getConvertView().setBackgroundResource(
					R.color.integral_detail_item_bg);
		} else {
			helper.getConvertView().setBackgroundResource(R.color.white);
		}
		
		helper.getConvertView();
		
		TextView tvCreditsAmount = helper.getView(R.id.tv_credits_amount);
		LinearLayout llExperience = helper.getView(R.id.ll_experience);
		TextView tvExperienceAmount = helper.getView(R.id.tv_experience_amount);
		String creditsAmount = item.getCreditsAmount();
		// An empty amount clears the text and hides the experience part instead of showing a
		// sign-less value.
		if (StringUtil.isNullOrEmpty(creditsAmount)) {
			llExperience.setVisibility(View.GONE);
			tvCreditsAmount.setText("");
		} else if (creditsAmount.startsWith("+")) {// 因为经验值是为正的，所以只有+分数时，有经验值。
			llExperience.setVisibility(View.VISIBLE);
			tvCreditsAmount.setTextColor(getResources().getColor(
					R.color.theme_color_new));
			tvCreditsAmount.setText(creditsAmount);
			// The plus sign is added here, so an experience amount of 5 displays as +5.
			tvExperienceAmount.setText("+" + item.getExperienceAmount());
		} else {
			llExperience.setVisibility(View.GONE);
			tvCreditsAmount.setTextColor(getResources().getColor(
					R.color.integral_derease));
			tvCreditsAmount.setText(creditsAmount);
		}

		TextView tvCreditsOptname = helper.getView(R.id.tv_credits_optname);
		tvCreditsOptname.setText(item.getCreditsOptName());

		TextView tvCreditsDatetime = helper.getView(R.id.tv_credits_datetime);
		tvCreditsDatetime.setText(StringUtil.changeDateFormat4(item
				.getCreditsDateTime()));

	}

}
