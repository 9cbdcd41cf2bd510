/*
 * Loads the options, per-score descriptions and any saved comment for one instruction and user,
 * shows each option as a row with a rating bar, and sends the scores back. getData fills details
 * and hands the options to mAdapter. Each row's listener writes the score into its Review and
 * shows the description from detailOf. submit checks every option is scored and posts the scores
 * with their rounded mean.
 */
package com.lanritor.experiment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpReviewDetailOfOpt;
import com.lanritor.bean.Review;
import com.lanritor.helper.ExperimentNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 点评实验方案：按lab/reviewOptional给出的各项打分（每项的分数说明跟着分数变），写评语，
 * 用lab/responseReview提交
 */
public class ReviewActivity extends BaseActivity implements View.OnClickListener {

	private ListView lvReview;
	private EditText etReviewInfo;
	private CommonAdapter<Review> mAdapter;
	private List<Review> options = new ArrayList<Review>();
	// 与options按下标对应：每项各分数的说明
	private List<List<ExpReviewDetailOfOpt>> details = new ArrayList<List<ExpReviewDetailOfOpt>>();
	private String expInstructionID;
	private String userID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_review);
		expInstructionID = getIntent().getStringExtra("expInstructionID");
		// userID comes from the stored user preferences and is sent with both requests.
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.rl_ok).setOnClickListener(this);
		etReviewInfo = (EditText) findViewById(R.id.et_review_info);
		lvReview = (ListView) findViewById(R.id.lv_review);
		mAdapter = new CommonAdapter<Review>(this, options, R.layout.item_review_option) {
			@Override
			public void convert(ViewHolder helper, Review item, int position) {
				initItem(helper, item, position);
			}
		};
		lvReview.setAdapter(mAdapter);
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("expInstructionID", expInstructionID);
		params.put("userID", userID);
		ExperimentNetHelper.getExpReviews(this, params, new UiContentListener() {

			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent != null) {
					// The result is a list: index 0 holds the options, 1 the descriptions aligned
					// with them, and 2 the saved comment text. A null result leaves the page
					// empty.
					List<Object> result = (List<Object>) uiContent;
					details = (List<List<ExpReviewDetailOfOpt>>) result.get(1);
					etReviewInfo.setText((String) result.get(2));
					mAdapter.setItems((List<Review>) result.get(0));
				}
			}
		});
	}

	private void initItem(ViewHolder helper, final Review item, final int position) {
		TextView tvName = helper.getView(R.id.tv_opt_name);
		tvName.setText(item.getExpReviewOptName());
		final TextView tvDetail = helper.getView(R.id.tv_opt_detail);
		tvDetail.setText(detailOf(position, item.getReviewOptScore()));
		RatingBar rbScore = helper.getView(R.id.rb_opt_score);
		// 复用的行先去掉旧的监听再设分数
		rbScore.setOnRatingBarChangeListener(null);
		// Without clearing the listener first, setRating would fire the listener left from the
		// row's previous item and write this score into that item.
		rbScore.setRating(item.getReviewOptScore());
		rbScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The rating is cast to int, so 3.5 stars stores 3.
				item.setReviewOptScore((int) rating);
				tvDetail.setText(detailOf(position, (int) rating));
			}
		});
	}

	/** 第position项得score分时的说明，没有则为空 */
	private String detailOf(int position, int score) {
		// A position with no description list, or a score with no entry, shows an empty string.
		// For example, score 3 returns the detail whose optScore is 3.
		if (position < details.size()) {
			for (ExpReviewDetailOfOpt detail : details.get(position)) {
				if (detail.getOptScore() == score) {
					return detail.getOptDetail();
				}
			}
		}
		return "";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.rl_ok:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		String reviewInfo = etReviewInfo.getText().toString().trim();
		if (options.isEmpty() || TextUtils.isEmpty(reviewInfo)) {
			ToastUtil.show(this, R.string.review_input_needs);
			return;
		}
		JSONArray opts = new JSONArray();
		int sum = 0;
		try {
			for (Review option : options) {
				// A score of 0 means the option was never rated, so the whole submit stops with
				// the same prompt.
				if (option.getReviewOptScore() == 0) {
					ToastUtil.show(this, R.string.review_input_needs);
					return;
				}
				sum += option.getReviewOptScore();
				JSONObject opt = new JSONObject();
				opt.put("expReviewOptID", option.getExpReviewOptID());
				opt.put("reviewOptScore", option.getReviewOptScore());
				opts.put(opt);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error nothing is sent and no prompt is shown.
			return;
		}
		RequestParams params = new RequestParams();
		params.put("expInstructionID", expInstructionID);
		params.put("userID", userID);
		params.put("reviewInfo", reviewInfo);
		// The mean is rounded: scores 4, 5, 4 give 13 / 3 = 4.33, sent as "4", while 4 and 5 give
		// 4.5, sent as "5".
		params.put("expScore", Math.round((float) sum / options.size()) + "");
		// reviewOpts is a JSON array holding one {expReviewOptID, reviewOptScore} object per
		// option, in list order.
		params.put("reviewOpts", opts.toString());
		ExperimentNetHelper.reviewExp(this, params, new UiContentListener() {

			@Override
			public void getUiContent(Object uiContent) {
				// The page closes only on a non-null reply, after showing it as a toast; otherwise
				// it stays open for another try.
				if (uiContent != null) {
					ToastUtil.show(ReviewActivity.this, (String) uiContent);
					finish();
				}
			}
		});
	}
}
