/*
 * Loads one experiment's reagent and consumable usage rows from the experiment database on a
 * worker thread and shows them in two swipe lists. The user can edit each row's single amount and
 * a shared parallel count. Each total is recomputed as count × single amount, rounded half-up to
 * two decimals. On confirm, every usage row is written back, and each total is copied into the
 * matching reagent or consumable record before the screen closes. Worker threads hand results back
 * through the main-thread handler with two message codes: one after loading and one after saving.
 */
package com.lanritor.experiment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.MyExpConsumableUseAmount;
import com.lanritor.bean.MyExpConsumble;
import com.lanritor.bean.MyExpReagent;
import com.lanritor.bean.MyExpReagentUseAmount;
import com.lanritor.customview.ExpRulePopWindow;
import com.lanritor.customview.MySwipeMenuListView;
import com.lanritor.sqllite.ExperimentDBHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ReagentConsumableEditActivity extends BaseActivity implements
		OnClickListener {
	private RelativeLayout rlBack;
	private RelativeLayout rlNext;
	private TextView tvSampleAmount;
	private EditText etParallelTimes;
	private MySwipeMenuListView myExpReagentUseAmountListView;
	private MySwipeMenuListView myExpConsumableUseAmountListView;
	private ImageView ivTips;

	private CommonAdapter<MyExpReagentUseAmount> myExpReagentUseAmountAdapter;
	private CommonAdapter<MyExpConsumableUseAmount> myExpConsumableUseAmountAdapter;

	private ExpRulePopWindow mPopWindow;
	/**
	 * getData's worker thread replaces these lists wholesale. The adapters are built on the
	 * initial empty lists, so they only see loaded rows once the handler calls setItems.
	 */
	private List<MyExpReagentUseAmount> myExpReagentUseAmountList = new ArrayList<MyExpReagentUseAmount>();
	private List<MyExpConsumableUseAmount> myExpConsumableUseAmountList = new ArrayList<MyExpConsumableUseAmount>();

	/**
	 * Experiment-level reagent and consumable records. They are only read during save, where they
	 * receive the computed totals.
	 */
	private List<MyExpReagent> myExpReagentList = new ArrayList<MyExpReagent>();
	private List<MyExpConsumble> myExpConsumbleList = new ArrayList<MyExpConsumble>();
	/**
	 * Key read from the "myExpID" intent extra and passed to every query and update on the DB
	 * helper.
	 */
	public String myExpID;
	/**
	 * Message codes for the handler: the query code is sent once all four lists are loaded, and
	 * the save code once every update has run.
	 */
	protected static final int QUERY_SUCESS = 0;
	protected static final int SAVE_SUCEESS = 1;
	private ExperimentDBHelper expDbHelper;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, so
	 * worker threads route view updates through it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The header sample count and parallel count come only from the first reagent row. If
			// there are no reagent rows, those fields keep their layout defaults even when
			// consumables exist.
			if (msg.what == QUERY_SUCESS) {
				myExpReagentUseAmountAdapter.setItems(myExpReagentUseAmountList);
				myExpConsumableUseAmountAdapter
						.setItems(myExpConsumableUseAmountList);
				if (myExpReagentUseAmountList.size() > 0) {
					MyExpReagentUseAmount myExpReagentUseAmount = myExpReagentUseAmountList
							.get(0);
					tvSampleAmount.setText(myExpReagentUseAmount
							.getSampleCount() + "");

					// This setText fires the parallel-times watcher added in initView, which
					// recomputes every amount from the loaded single amounts. For example, count 3
					// and single 1.5 give an amount of 4.5.
					etParallelTimes.setText(myExpReagentUseAmount
							.getRepeatCount() + "");
				}

			} else if (msg.what == SAVE_SUCEESS) {
				// Reached only after the save thread has issued all its updates.
				finish();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_reagent_consume_prepare);
		// Created before getData, which uses it from the worker thread.
		expDbHelper = new ExperimentDBHelper(this);
		myExpID = getIntent().getStringExtra("myExpID");
		// initView must run before getData, because the handler's query branch uses the adapters
		// and views it creates.
		initView();
		getData();
	}

	/**
	 * All four queries run off the main thread and assign the fields directly.
	 */
	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				myExpReagentUseAmountList = expDbHelper
						.getMyReagentAmountByID(myExpID);
				myExpConsumableUseAmountList = expDbHelper
						.getMyConsumableAmountByID(myExpID);

				myExpReagentList = expDbHelper.getMyExpReagentByID(myExpID);
				myExpConsumbleList = expDbHelper.getMyExpConsumableByID(myExpID);
				// Sent only after all four lists are assigned, so the handler sees a complete set.
				handler.sendEmptyMessage(QUERY_SUCESS);

			}
		}).start();

	}

	private void initView() {
		// The popup's click listener only dismisses it; the switch has no cases beyond default.
		mPopWindow = new ExpRulePopWindow(ReagentConsumableEditActivity.this,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						mPopWindow.dismiss();
						switch (v.getId()) {
						default:
							break;
						}
					}
				});
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlNext = (RelativeLayout) findViewById(R.id.rl_next);
		((TextView) findViewById(R.id.tv_confirm)).setText(R.string.yes);
		ivTips = (ImageView) findViewById(R.id.iv_tips_icon);
		rlBack.setOnClickListener(this);
		rlNext.setOnClickListener(this);
		ivTips.setOnClickListener(this);
		tvSampleAmount = (TextView) findViewById(R.id.tv_sample_amount);
		etParallelTimes = (EditText) findViewById(R.id.et_parallel_times);
		etParallelTimes = (EditText) findViewById(R.id.et_parallel_times);

		// Recomputes every row as soon as the parallel count changes.
		etParallelTimes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text leaves all amounts and repeat counts unchanged. For example, typing
				// "2" with a single amount of 0.25 sets that row's amount to 0.5 and its repeat
				// count to 2.
				if (!TextUtils.isEmpty(s.toString())) {
					for (MyExpReagentUseAmount myExpReagentUseAmount : myExpReagentUseAmountList) {
						// int × float gives a float, rounded from its shortest decimal string; e.g.
						// 3 × 1.333 ≈ 3.999, stored as 4.0.
						BigDecimal bb = new BigDecimal(Float.toString(Integer.parseInt(s
								.toString())
								* myExpReagentUseAmount.getSingleAmount()));
						// Rounds half-up to two decimals. For example, 7 × 0.123 is about 0.861,
						// which is stored as 0.86.
						float ff = bb.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();

						myExpReagentUseAmount.setAmount(ff);
						myExpReagentUseAmount.setRepeatCount(Integer
								.parseInt(s.toString()));
						// Called inside the loop, so the list refreshes after each row; the total
						// label reads getAmount at bind time.
						myExpReagentUseAmountAdapter.notifyDataSetChanged();

					}

					// Same computation for consumables, using their own single amounts and
					// adapter.
					for (MyExpConsumableUseAmount myExpConsumableUseAmount : myExpConsumableUseAmountList) {
						BigDecimal bb = new BigDecimal(Float.toString(Integer.parseInt(s
								.toString())
								* myExpConsumableUseAmount.getSingleAmount()));
						float ff = bb.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();

						myExpConsumableUseAmount.setAmount(ff);
						myExpConsumableUseAmount.setRepeatCount(Integer
								.parseInt(s.toString()));
						myExpConsumableUseAmountAdapter.notifyDataSetChanged();

					}
				}

			}
		});
		myExpReagentUseAmountListView = (MySwipeMenuListView) findViewById(R.id.lv_reagent_prepare);
		// Each row is bound through initReagentListItem, using the shared item layout.
		myExpReagentUseAmountAdapter = new CommonAdapter<MyExpReagentUseAmount>(
				ReagentConsumableEditActivity.this,
				myExpReagentUseAmountList, R.layout.item_reagent_consume_prepare) {
			@Override
			public void convert(ViewHolder helper, MyExpReagentUseAmount item,
					int position) {
				initReagentListItem(helper, item, position);
			}
		};
		myExpReagentUseAmountListView.setAdapter(myExpReagentUseAmountAdapter);

		myExpConsumableUseAmountListView = (MySwipeMenuListView) findViewById(R.id.lv_consume_prepare);
		// Consumable rows use the same item layout but bind through initConsumeListItem.
		myExpConsumableUseAmountAdapter = new CommonAdapter<MyExpConsumableUseAmount>(
				ReagentConsumableEditActivity.this,
				myExpConsumableUseAmountList, R.layout.item_reagent_consume_prepare) {
			@Override
			public void convert(ViewHolder helper,
					MyExpConsumableUseAmount item, int position) {
				initConsumeListItem(helper, item, position);
			}
		};
		myExpConsumableUseAmountListView
				.setAdapter(myExpConsumableUseAmountAdapter);
	}

	/**
	 * Binds one reagent row: icon, name, spec in both unit labels, editable single amount and
	 * total. Typing only updates the row's single amount. Its total is recomputed on the
	 * keyboard's done action, on confirm, or when the parallel count changes.
	 */
	protected void initReagentListItem(ViewHolder helper,
			MyExpReagentUseAmount item, final int position) {
		((ImageView) helper.getView(R.id.iv_icon))
				.setImageResource(R.drawable.reagent_item_icon);
		TextView tvName = (TextView) helper.getView(R.id.tv_name);
		tvName.setText(item.getReagentName());
		TextView tvUnit = (TextView) helper.getView(R.id.tv_unit);
		tvUnit.setText(item.getReagentSpec());
		TextView tvUnitTwo = (TextView) helper.getView(R.id.tv_unit_two);
		tvUnitTwo.setText(item.getReagentSpec());
		TextView tvTotalAmount = (TextView) helper
				.getView(R.id.tv_total_amount);

		final EditText etSingleAmount = (EditText) helper
				.getView(R.id.et_single_amount);

		// The row is read from myExpReagentUseAmountList by position.
		final MyExpReagentUseAmount myExpReagentUseAmount = myExpReagentUseAmountList
				.get(position);
		// Recycled views are rebound to other rows, so the position is stored on the view.
		// Listeners read this tag at event time instead of the captured position.
		etSingleAmount.setTag(position);
		// The tag is set first because this setText fires any watcher attached in an earlier bind.
		// That watcher then parses the text back into the row now at this position; for example,
		// "1.5" stays 1.5.
		etSingleAmount.setText(myExpReagentUseAmount.getSingleAmount() + "");
		tvTotalAmount.setText(myExpReagentUseAmount.getAmount() + "");
		// setOnEditorActionListener replaces the previous listener on each bind. Text watchers
		// accumulate instead, hence the flag check below.
		etSingleAmount.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Other editor actions return false and get default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					int position = (Integer) etSingleAmount.getTag();
					MyExpReagentUseAmount bean = myExpReagentUseAmountList
							.get(position);
					String input = etSingleAmount.getEditableText().toString();
					if (!TextUtils.isEmpty(input)) {
						// The typed text is rounded to two decimals; for example, "0.125" becomes
						// 0.13.
						BigDecimal b = new BigDecimal(input);
						float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();

						bean.setSingleAmount(f);
						String times = etParallelTimes.getEditableText()
								.toString();
						// Total is the parallel count times the new single amount. An empty count
						// gives a total of 0.
						if (!TextUtils.isEmpty(times)) {
							BigDecimal bb = new BigDecimal(Float.toString(
									Integer.parseInt(times) * f));
							float ff = bb
									.setScale(2, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							bean.setAmount(ff);
						} else {

							bean.setAmount(0);
						}

						myExpReagentUseAmountAdapter.notifyDataSetChanged();
						// Returning true consumes the done action once the row is updated.
						return true;
					}
				}
				return false;
			}
		});

		// A flag stored under the et_single_amount key marks views that already have a watcher. A
		// reused view keeps its single watcher, which finds its current row through the position
		// tag.
		if (etSingleAmount.getTag(R.id.et_single_amount) == null) {
		etSingleAmount.setTag(R.id.et_single_amount, Boolean.TRUE);
		etSingleAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			/**
			 * afterTextChanged在onTextChanged之后回调，因此在if满足条件下，又改变一次最终绑定的数据源
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// More than two decimals are cut off. For example, for "1.234", the dot is at 1
				// and the length is 5, so 5-1-1=3>2 and the text becomes "1.23".
				if (s.toString().contains(".")
						&& s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + 3);
					// setText inside onTextChanged re-enters this watcher with the shortened text.
					// The outer call then continues with its local s.
					etSingleAmount.setText(s);
					etSingleAmount.setSelection(s.length());
					int position = (Integer) etSingleAmount.getTag();
					MyExpReagentUseAmount bean = myExpReagentUseAmountList
							.get(position);
					BigDecimal b = new BigDecimal(s.toString());
					float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.floatValue();

					bean.setSingleAmount(f);
				}
				// substring(0) returns the whole trimmed string, so this matches text that is just
				// "."; it becomes "0." with the cursor after it at index 2.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					etSingleAmount.setText(s);
					etSingleAmount.setSelection(2);
					int position = (Integer) etSingleAmount.getTag();
					MyExpReagentUseAmount bean = myExpReagentUseAmountList
							.get(position);
					// BigDecimal parses "0." as zero.
					BigDecimal b = new BigDecimal(s.toString());
					float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.floatValue();

					bean.setSingleAmount(f);
				}

				// For a leading zero not followed by a dot, the text is cut to "0"; for example,
				// "05" becomes "0" with a single amount of 0. The return skips the remaining
				// parsing.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						etSingleAmount.setText(s.subSequence(0, 1));
						etSingleAmount.setSelection(1);
						int position = (Integer) etSingleAmount.getTag();
						MyExpReagentUseAmount bean = myExpReagentUseAmountList
								.get(position);
						BigDecimal b = new BigDecimal(s.subSequence(0, 1)
								.toString());
						float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();

						bean.setSingleAmount(f);
						return;
					} else {
						// A leading "0." keeps the text and parses it; for example, "0.5" gives
						// 0.5.
						int position = (Integer) etSingleAmount.getTag();
						MyExpReagentUseAmount bean = myExpReagentUseAmountList
								.get(position);
						if (!TextUtils.isEmpty(s.toString())) {

							BigDecimal b = new BigDecimal(s.toString());
							float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
									.floatValue();

							bean.setSingleAmount(f);
						}
					}
				} else {
					// Any other text is parsed directly; for example, "12" gives 12.0. Empty text
					// leaves the single amount unchanged.
					int position = (Integer) etSingleAmount.getTag();
					MyExpReagentUseAmount bean = myExpReagentUseAmountList
							.get(position);
					if (!TextUtils.isEmpty(s.toString())) {

						BigDecimal b = new BigDecimal(s.toString());
						float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();

						bean.setSingleAmount(f);
					}
				}
			}

		});
		}
	}

	/**
	 * Mirrors initReagentListItem for consumables, with the consumable icon, name and spec, and
	 * reads from myExpConsumableUseAmountList.
	 */
	protected void initConsumeListItem(ViewHolder helper,
			MyExpConsumableUseAmount item, final int position) {
		((ImageView) helper.getView(R.id.iv_icon))
				.setImageResource(R.drawable.consume_item_icon);
		TextView tvName = (TextView) helper.getView(R.id.tv_name);
		tvName.setText(item.getConsumableName());
		TextView tvUnit = (TextView) helper.getView(R.id.tv_unit);
		tvUnit.setText(item.getConsumableSpec());
		TextView tvUnitTwo = (TextView) helper.getView(R.id.tv_unit_two);
		tvUnitTwo.setText(item.getConsumableSpec());
		TextView tvTotalAmount = (TextView) helper
				.getView(R.id.tv_total_amount);

		final EditText etSingleAmount = (EditText) helper
				.getView(R.id.et_single_amount);
		final MyExpConsumableUseAmount myExpConsumableUseAmount = myExpConsumableUseAmountList
				.get(position);
		// The position is stored before setText for the same reason as in reagent rows: a watcher
		// from an earlier bind resolves the row through this tag.
		etSingleAmount.setTag(position);
		etSingleAmount.setText(myExpConsumableUseAmount.getSingleAmount() + "");
		tvTotalAmount.setText(myExpConsumableUseAmount.getAmount() + "");
		etSingleAmount.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					int position = (Integer) etSingleAmount.getTag();
					MyExpConsumableUseAmount bean = myExpConsumableUseAmountList
							.get(position);
					String input = etSingleAmount.getEditableText().toString();
					if (!TextUtils.isEmpty(input)) {
						BigDecimal b = new BigDecimal(input);
						float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();

						bean.setSingleAmount(f);
						String times = etParallelTimes.getEditableText()
								.toString();
						// Total is the parallel count times the single amount, rounded half-up to
						// two decimals; an empty count gives 0.
						if (!TextUtils.isEmpty(times)) {
							BigDecimal bb = new BigDecimal(Float.toString(
									Integer.parseInt(times)
											* f));
							float ff = bb
									.setScale(2, BigDecimal.ROUND_HALF_UP)
									.floatValue();
							bean.setAmount(ff);
						} else {

							bean.setAmount(0);
						}
						myExpConsumableUseAmountAdapter.notifyDataSetChanged();
						return true;
					}
				}
				return false;
			}
		});
		// Only one watcher is added per view; on reuse it finds the new row through the position
		// tag.
		if (etSingleAmount.getTag(R.id.et_single_amount) == null) {
		etSingleAmount.setTag(R.id.et_single_amount, Boolean.TRUE);
		etSingleAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}

			/**
			 * afterTextChanged在onTextChanged之后回调，因此在if满足条件下，又改变一次最终绑定的数据源
			 */
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The same input normalization as for reagent rows: at most two decimals, a lone
				// "." becomes "0.", and a leading zero is cut unless a dot follows it.
				if (s.toString().contains(".")
						&& s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0,
							s.toString().indexOf(".") + 3);
					etSingleAmount.setText(s);
					etSingleAmount.setSelection(s.length());
					int position = (Integer) etSingleAmount.getTag();
					MyExpConsumableUseAmount bean = myExpConsumableUseAmountList
							.get(position);
					BigDecimal b = new BigDecimal(s.toString());
					float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.floatValue();

					bean.setSingleAmount(f);
				}
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					etSingleAmount.setText(s);
					etSingleAmount.setSelection(2);
					int position = (Integer) etSingleAmount.getTag();
					MyExpConsumableUseAmount bean = myExpConsumableUseAmountList
							.get(position);
					BigDecimal b = new BigDecimal(s.toString());
					float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
							.floatValue();

					bean.setSingleAmount(f);
				}

				// For example, "07" becomes "0", while "0.7" is parsed as 0.7.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						etSingleAmount.setText(s.subSequence(0, 1));
						etSingleAmount.setSelection(1);
						int position = (Integer) etSingleAmount.getTag();
						MyExpConsumableUseAmount bean = myExpConsumableUseAmountList
								.get(position);
						BigDecimal b = new BigDecimal(s.subSequence(0, 1)
								.toString());
						float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();

						bean.setSingleAmount(f);
						return;
					} else {
						int position = (Integer) etSingleAmount.getTag();
						MyExpConsumableUseAmount bean = myExpConsumableUseAmountList
								.get(position);
						if (!TextUtils.isEmpty(s.toString())) {

							BigDecimal b = new BigDecimal(s.toString());
							float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
									.floatValue();

							bean.setSingleAmount(f);
						}
					}
				} else {
					int position = (Integer) etSingleAmount.getTag();
					MyExpConsumableUseAmount bean = myExpConsumableUseAmountList
							.get(position);
					if (!TextUtils.isEmpty(s.toString())) {

						BigDecimal b = new BigDecimal(s.toString());
						float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();

						bean.setSingleAmount(f);
					}
				}
			}

		});
		}
	}

	/**
	 * Back closes without saving. Confirm recomputes the totals, saves on a worker thread and
	 * closes from the handler. The tips icon opens the rule popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;
		case R.id.rl_next:
			// Totals are recomputed from the current parallel count, so single amounts typed
			// without pressing done are included. With an empty count, stored amounts and repeat
			// counts are kept as they are.
			String parallelTimes = etParallelTimes.getEditableText().toString();
			if (!TextUtils.isEmpty(parallelTimes)) {
				int times = Integer.parseInt(parallelTimes);
				for (MyExpReagentUseAmount myExpReagentUseAmount : myExpReagentUseAmountList) {
					BigDecimal bb = new BigDecimal(Float.toString(times
							* myExpReagentUseAmount.getSingleAmount()));
					float ff = bb.setScale(2, BigDecimal.ROUND_HALF_UP)
							.floatValue();

					myExpReagentUseAmount.setAmount(ff);
					myExpReagentUseAmount.setRepeatCount(times);
					myExpReagentUseAmountAdapter.notifyDataSetChanged();
				}

				for (MyExpConsumableUseAmount myExpConsumableUseAmount : myExpConsumableUseAmountList) {
					BigDecimal bb = new BigDecimal(Float.toString(times
							* myExpConsumableUseAmount.getSingleAmount()));
					float ff = bb.setScale(2, BigDecimal.ROUND_HALF_UP)
							.floatValue();

					myExpConsumableUseAmount.setAmount(ff);
					myExpConsumableUseAmount.setRepeatCount(times);
					myExpConsumableUseAmountAdapter.notifyDataSetChanged();
				}
			}

			// Database writes run off the main thread over the same lists the screen shows.
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Each usage row is updated by its own ID under this experiment.
					for (MyExpReagentUseAmount myExpReagentUseAmount : myExpReagentUseAmountList) {
						String myExpReagentUseAmountID = myExpReagentUseAmount
								.getMyExpReagentUseAmountID();
						expDbHelper.updateReagentAmount(myExpID,
								myExpReagentUseAmountID, myExpReagentUseAmount);
					}

					for (MyExpConsumableUseAmount myExpConsumableUseAmount : myExpConsumableUseAmountList) {
						String myExpConsumableUseAmountID = myExpConsumableUseAmount
								.getMyExpConsumableUseAmountID();
						expDbHelper.updateConsumableAmount(myExpID,
								myExpConsumableUseAmountID,
								myExpConsumableUseAmount);
					}

					// Each reagent record takes its amount from the first usage row with the same
					// reagent ID. The break stops at that match, and records with no match are not
					// updated.
					for (int i = 0; i < myExpReagentList.size(); i++) {
						MyExpReagent myExpReagent = myExpReagentList.get(i);
						for (int j = 0; j < myExpReagentUseAmountList.size(); j++) {
							MyExpReagentUseAmount myExpReagentUseAmount = myExpReagentUseAmountList
									.get(j);
							if (myExpReagentUseAmount.getReagentID().equals(
									myExpReagent.getReagentID())) {
								myExpReagent.setAmount(myExpReagentUseAmount
										.getAmount());
								expDbHelper.updateMyReagent(myExpID,
										myExpReagent.getMyExpReagentID(),
										myExpReagent);
								break;
							}
						}
					}

					// Same matching for consumables by consumable ID; the usage amount goes into
					// totalConsumable.
					for (int i = 0; i < myExpConsumbleList.size(); i++) {
						MyExpConsumble myExpConsumble = myExpConsumbleList
								.get(i);
						for (int j = 0; j < myExpConsumableUseAmountList.size(); j++) {
							MyExpConsumableUseAmount myExpConsumableUseAmount = myExpConsumableUseAmountList
									.get(j);
							if (myExpConsumableUseAmount.getConsumableID()
									.equals(myExpConsumble.getConsumableID())) {
								myExpConsumble
										.setTotalConsumable(myExpConsumableUseAmount
												.getAmount());
								expDbHelper.updateMyConsumable(myExpID,
										myExpConsumble.getMyExpConsumableID(),
										myExpConsumble);
								break;
							}
						}
					}

					// Sent after every update has been issued; the handler then finishes the
					// activity.
					handler.sendEmptyMessage(SAVE_SUCEESS);
				}
			}).start();

			break;
		// The popup is centered over the root view R.id.layout with no offset.
		case R.id.iv_tips_icon:
			// 在midddle显示
			mPopWindow.showAtLocation((View) findViewById(R.id.layout),
					Gravity.CENTER, 0, 0);

			break;
		default:
			break;
		}
	}

}
