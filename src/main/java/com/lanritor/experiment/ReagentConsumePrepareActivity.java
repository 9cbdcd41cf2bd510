/*
 * Shows the reagents and consumables of the current experiment instruction and lets the user edit
 * each item's per-sample amount and the number of parallel runs. getData reads the three lists
 * from the local database on a worker thread, and the handler then fills them into the adapters on
 * the UI thread. Each item's total is the sample count times the parallel times times the
 * per-sample amount, rounded to two decimals. That total is recomputed on load, when the parallel
 * field changes, when a row's Done key is pressed, and again by the next button. The next button
 * then passes the lists and the parallel times on to ExpConfirmActivity.
 */
package com.lanritor.experiment;

import android.content.Intent;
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
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.MyExpSpecimen;
import com.lanritor.customview.ExpRulePopWindow;
import com.lanritor.customview.MySwipeMenuListView;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 耗材试剂准备
 *
 */
public class ReagentConsumePrepareActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Message code posted by the loader thread in getData; handleMessage acts on no other code.
	 */
	protected static final int MWHAT = 0;

	/**
	 * Set at the end of initView and cleared in onDestroy, so it points at a live screen or is
	 * null.
	 */
	public static ReagentConsumePrepareActivity instance = null;

	private RelativeLayout rlBack, rlNext;
	private ImageView ivTips;
	private TextView tvSampleAmount;
	private EditText etParallelTimes;
	private MySwipeMenuListView mReagentListView, mConsumeListView;
	private ExpRulePopWindow mPopWindow;

	private String expInstructionID;
	private String userID;

	/**
	 * These fields are replaced wholesale by getData's worker thread. The adapters built in
	 * initView start on these empty lists and receive the loaded ones only through setItems in the
	 * handler.
	 */
	private List<ExpReagent> reagentList = new ArrayList<ExpReagent>();
	private List<ExpConsumable> consumableList = new ArrayList<ExpConsumable>();
	private List<ExpEquipment> equipmentList = new ArrayList<ExpEquipment>();
	private CommonAdapter<ExpReagent> mReagentAdapter;
	private CommonAdapter<ExpConsumable> mConsumeAdapter;

	// 选择的样本列
	private List<MyExpSpecimen> myExpSpecimenList;
	private boolean isFromInstrucList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activitiy_reagent_consume_prepare);
		// Taken from a static field of ExperimentInfoActivity, so that screen must have set it
		// before this one starts.
		expInstructionID = ExperimentInfoActivity.expInstructionID;
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		isFromInstrucList = this.getIntent().getBooleanExtra(
				"isFromInstrucList", false);
		// May be null; initView then treats the sample count as 1.
		myExpSpecimenList = (List<MyExpSpecimen>) this.getIntent().getSerializableExtra(
				"myExpSpecimenList");
		initView();

		// Called after initView because the handler's results need the adapters and tvSampleAmount
		// that initView creates.
		getData();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// The popup's listener only dismisses it; the switch has no cases.
		mPopWindow = new ExpRulePopWindow(this, new OnClickListener() {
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
		ivTips = (ImageView) findViewById(R.id.iv_tips_icon);

		rlBack.setOnClickListener(this);
		rlNext.setOnClickListener(this);
		ivTips.setOnClickListener(this);

		tvSampleAmount = (TextView) findViewById(R.id.tv_sample_amount);
		// The sample count is the number of chosen specimens, for example 3 specimens show "3". A
		// null or empty list shows "1", so every total multiplies by at least one sample.
		if (myExpSpecimenList != null) {
			tvSampleAmount.setText(myExpSpecimenList.size() + "");
			if (myExpSpecimenList.size() == 0) {
				tvSampleAmount.setText("1");
			}
		} else {
			tvSampleAmount.setText("1");
		}

		etParallelTimes = (EditText) findViewById(R.id.et_parallel_times);
		// Set before the watcher is added, so this default does not trigger a recalculation.
		etParallelTimes.setText("1");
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
				// Clearing the field leaves the existing totals as they are until a number is
				// typed again.
				if (TextUtils.isEmpty(s.toString())) {
					return;
				}

				String SampleAmountStr = tvSampleAmount.getText().toString();

				for (ExpReagent expReagent : reagentList) {
					// 判断
					if (!TextUtils.isEmpty(expReagent.getUseAmount())) {
						// The per-sample amount is first rounded half-up to two decimals. For
						// example, "0.125" becomes 0.13, and with 3 samples and 2 parallel runs
						// the total becomes 0.78.
						BigDecimal b = new BigDecimal(
								expReagent.getUseAmount());
						float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						// Float.toString hands BigDecimal the short decimal form of the float
						// product, and the second rounding to two places removes float noise such
						// as 0.78000003.
						BigDecimal bb = new BigDecimal(Float.toString(
								Integer.parseInt(SampleAmountStr)
										* Integer.parseInt(s.toString()) * f));
						float ff = bb.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						expReagent.setTotalAmount(ff + "");
						mReagentAdapter.notifyDataSetChanged();
					}
				}
				// Uses the same formula as the reagent loop, applied to each consumable's count to
				// produce its total consumption.
				for (ExpConsumable expConsumable : consumableList) {
					// 判断
					if (!TextUtils.isEmpty(expConsumable.getConsumableCount())) {
						BigDecimal b = new BigDecimal(
								expConsumable.getConsumableCount());
						float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						BigDecimal bb = new BigDecimal(Float.toString(
								Integer.parseInt(SampleAmountStr)
										* Integer.parseInt(s.toString()) * f));
						float ff = bb.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						expConsumable.setTotalConsume(ff + "");
						mConsumeAdapter.notifyDataSetChanged();
					}
				}

			}
		});

		// Both lists use the same row layout; only the binding method differs.
		mReagentListView = (MySwipeMenuListView) findViewById(R.id.lv_reagent_prepare);
		mReagentAdapter = new CommonAdapter<ExpReagent>(this, reagentList,
				R.layout.item_reagent_consume_prepare) {
			@Override
			public void convert(ViewHolder helper, ExpReagent item, int position) {
				initReagentListItem(helper, item, position);
			}
		};
		mReagentListView.setAdapter(mReagentAdapter);

		mConsumeListView = (MySwipeMenuListView) findViewById(R.id.lv_consume_prepare);
		mConsumeAdapter = new CommonAdapter<ExpConsumable>(this,
				consumableList, R.layout.item_reagent_consume_prepare) {
			@Override
			public void convert(ViewHolder helper, ExpConsumable item,
					int position) {
				initConsumeListItem(helper, item, position);
			}
		};
		mConsumeListView.setAdapter(mConsumeAdapter);

		// Published only once every view and adapter exists.
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * 展示试剂列表的item
	 * 
	 * @param helper
	 * @param item
	 * @param position
	 */
	protected void initReagentListItem(ViewHolder helper, ExpReagent item,
			int position) {
		// 图标
		ImageView ivIcon = (ImageView) helper.getView(R.id.iv_icon);
		// Binds one reagent row. The list reuses row views, so the watcher stored under the tag
		// key et_single_amount is removed before setText. Otherwise the new text would be written
		// into the item that the view showed before.
		ivIcon.setImageResource(R.drawable.reagent_item_icon);
		// 试剂名称
		TextView tvName = (TextView) helper.getView(R.id.tv_name);
		tvName.setText(item.getReagentName());
		// 单位
		TextView tvUnit = (TextView) helper.getView(R.id.tv_unit);
		tvUnit.setText(item.getReagentSpec());

		// 单位
		TextView tvUnitTwo = (TextView) helper.getView(R.id.tv_unit_two);
		tvUnitTwo.setText(item.getReagentSpec());

		final TextView tvTotalAmount = (TextView) helper
				.getView(R.id.tv_total_amount);

		final EditText etSingleAmount = (EditText) helper
				.getView(R.id.et_single_amount);

		// Reads the item through reagentList and position rather than the item parameter, so it
		// relies on the adapter showing this same list.
		final ExpReagent expReagent = reagentList.get(position);
		TextWatcher oldWatcher = (TextWatcher) etSingleAmount
				.getTag(R.id.et_single_amount);
		if (oldWatcher != null) {
			etSingleAmount.removeTextChangedListener(oldWatcher);
		}
		// The plain tag holds the current position. The listeners read it when an event fires, so
		// a reused view updates the item it now shows.
		etSingleAmount.setTag(position);
		// No watcher is attached at this point, so filling the field does not write back into the
		// bean.
		if (!TextUtils.isEmpty(expReagent.getUseAmount())) {
			etSingleAmount.setText(expReagent.getUseAmount());
		} else {
			etSingleAmount.setText("");
		}
		if (!TextUtils.isEmpty(expReagent.getTotalAmount())) {
			tvTotalAmount.setText(expReagent.getTotalAmount());
		} else {
			tvTotalAmount.setText("");
		}

		// 设置监听
		etSingleAmount
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// On Done, the typed text is stored as the use amount, and the total is
						// recomputed only if the parallel field is non-empty. The method returns
						// true only for non-empty input, so an empty field leaves the key to its
						// default handling.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							int position = (Integer) etSingleAmount.getTag();
							ExpReagent bean = reagentList.get(position);
							String input = etSingleAmount.getEditableText()
									.toString();
							bean.setUseAmount(input);
							if (!TextUtils.isEmpty(input)) {
								String SampleAmountStr = tvSampleAmount
										.getText().toString();

								// For example, input "1.5" with 2 samples and parallel "3" gives 2
								// × 3 × 1.5 = 9.0 as the total.
								float f = new BigDecimal(input).setScale(2,
										BigDecimal.ROUND_HALF_UP).floatValue();

								String times = etParallelTimes.getEditableText()
										.toString();
								if (!TextUtils.isEmpty(times)) {
									float ff = new BigDecimal(Float.toString(
											Integer.parseInt(SampleAmountStr)
													* Integer.parseInt(times)
													* f)).setScale(2,
											BigDecimal.ROUND_HALF_UP)
											.floatValue();
									bean.setTotalAmount(ff + "");
								} else {
									bean.setTotalAmount("");
								}

								mReagentAdapter.notifyDataSetChanged();
								return true;
							}
						}
						return false;
					}
				});

		// Keeps the use amount in step with every keystroke and normalises the text. More than two
		// decimals are cut ("1.234" becomes "1.23"), a lone "." becomes "0.", and a leading zero
		// followed by a digit collapses to "0" ("05" becomes "0").
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().contains(".")) {
					// length − 1 − index of the dot is the number of digits after it. The
					// substring keeps the dot plus two digits.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(
										0,
										s.toString().indexOf(".")
												+ 2 + 1);
						// setText here runs this watcher again with the shortened text, which
						// passes the checks unchanged.
						etSingleAmount.setText(s);
						etSingleAmount.setSelection(s.length());
						int position = (Integer) etSingleAmount
								.getTag();
						ExpReagent bean = reagentList
								.get(position);
						bean.setUseAmount(s.toString());
					}
				}
				// substring(0) is the whole string, so this matches only text that is exactly "."
				// after trimming.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					etSingleAmount.setText(s);
					// Places the cursor after the inserted "0.".
					etSingleAmount.setSelection(2);
					int position = (Integer) etSingleAmount
							.getTag();
					ExpReagent bean = reagentList
							.get(position);
					bean.setUseAmount(s.toString());
				}

				// Applies only when a "0" is followed by something other than a dot; "0.5" passes
				// untouched.
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2)
							.equals(".")) {
						etSingleAmount.setText(s
								.subSequence(0, 1));
						etSingleAmount.setSelection(1);
						int position = (Integer) etSingleAmount
								.getTag();
						ExpReagent bean = reagentList
								.get(position);
						bean.setUseAmount(s.subSequence(0, 1) + "");
						// Returning here skips the final write, so the bean keeps "0" and not the
						// longer text held in s.
						return;
					}
				}

				// Ordinary input is stored exactly as typed.
				int position = (Integer) etSingleAmount.getTag();
				ExpReagent bean = reagentList.get(position);
				bean.setUseAmount(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		// Registered after the field is filled. Stored under the tag key so that the next bind of
		// this view can remove it.
		etSingleAmount.addTextChangedListener(watcher);
		etSingleAmount.setTag(R.id.et_single_amount, watcher);

	}

	/**
	 * 展示耗材列表的item
	 * 
	 * @param helper
	 * @param item
	 * @param position
	 */
	protected void initConsumeListItem(ViewHolder helper,
			ExpConsumable item, int position) {
		// 图标
		ImageView ivIcon = (ImageView) helper.getView(R.id.iv_icon);
		// Consumable rows follow the same binding steps as reagent rows, using the consumable's
		// unit, count and total consumption.
		ivIcon.setImageResource(R.drawable.consume_item_icon);
		// 耗材名称
		TextView tvName = (TextView) helper.getView(R.id.tv_name);
		tvName.setText(item.getConsumableName());
		// 单位
		TextView tvUnit = (TextView) helper.getView(R.id.tv_unit);
		tvUnit.setText(item.getConsumableUnit());
		// 单位
		TextView tvUnitTwo = (TextView) helper.getView(R.id.tv_unit_two);
		tvUnitTwo.setText(item.getConsumableUnit());

		final TextView tvTotalAmount = (TextView) helper
				.getView(R.id.tv_total_amount);
		final EditText etSingleAmount = (EditText) helper
				.getView(R.id.et_single_amount);

		final ExpConsumable expConsumable = consumableList.get(position);
		TextWatcher oldWatcher = (TextWatcher) etSingleAmount
				.getTag(R.id.et_single_amount);
		if (oldWatcher != null) {
			etSingleAmount.removeTextChangedListener(oldWatcher);
		}
		// The position tag lets the listeners below find the consumable this reused view now
		// shows.
		etSingleAmount.setTag(position);
		if (!TextUtils.isEmpty(expConsumable.getConsumableCount())) {
			etSingleAmount.setText(expConsumable.getConsumableCount());
		} else {
			etSingleAmount.setText("");
		}
		if (!TextUtils.isEmpty(expConsumable.getTotalConsume())) {
			tvTotalAmount.setText(expConsumable.getTotalConsume());
		} else {
			tvTotalAmount.setText("");
		}

		// 设置监听
		etSingleAmount
				.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// Stores the count on Done. The total is recomputed only for non-empty
						// input and a non-empty parallel field.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							String input = etSingleAmount.getEditableText()
									.toString();
							int position = (Integer) etSingleAmount.getTag();
							ExpConsumable bean = consumableList.get(position);
							bean.setConsumableCount(input);
							if (!TextUtils.isEmpty(input)) {
								String SampleAmountStr = tvSampleAmount
										.getText().toString();

								float f = new BigDecimal(input).setScale(2,
										BigDecimal.ROUND_HALF_UP).floatValue();

								String times = etParallelTimes.getEditableText()
										.toString();
								if (!TextUtils.isEmpty(times)) {
									float ff = new BigDecimal(Float.toString(
											Integer.parseInt(SampleAmountStr)
													* Integer.parseInt(times)
													* f)).setScale(2,
											BigDecimal.ROUND_HALF_UP)
											.floatValue();
									bean.setTotalConsume(ff + "");
								} else {
									bean.setTotalConsume("");
								}

								mConsumeAdapter.notifyDataSetChanged();
								return true;
							}
						}
						return false;
					}
				});

		// Applies the same decimal and leading-zero normalisation as the reagent watcher, writing
		// to the consumable count.
		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.toString().contains(".")) {
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(
										0,
										s.toString().indexOf(".")
												+ 2 + 1);
						etSingleAmount.setText(s);
						etSingleAmount.setSelection(s.length());
						int position = (Integer) etSingleAmount
								.getTag();
						ExpConsumable bean = consumableList
								.get(position);
						bean.setConsumableCount(s.toString());
					}
				}
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					etSingleAmount.setText(s);
					etSingleAmount.setSelection(2);
					int position = (Integer) etSingleAmount
							.getTag();
					ExpConsumable bean = consumableList
							.get(position);
					bean.setConsumableCount(s.toString());
				}
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2)
							.equals(".")) {
						etSingleAmount.setText(s
								.subSequence(0, 1));
						etSingleAmount.setSelection(1);

						int position = (Integer) etSingleAmount
								.getTag();
						ExpConsumable bean = consumableList
								.get(position);
						bean.setConsumableCount(s.subSequence(
								0, 1)
								+ "");
						return;
					}
				}

				int position = (Integer) etSingleAmount.getTag();
				ExpConsumable bean = consumableList.get(position);
				bean.setConsumableCount(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
		etSingleAmount.addTextChangedListener(watcher);
		etSingleAmount.setTag(R.id.et_single_amount, watcher);

	}

	/**
	 * 得到数据
	 */
	private void getData() {
		// The database read runs off the UI thread. The map is keyed "reagent", "equipment" and
		// "consumable", and the finished lists reach the screen through the handler message.
		new Thread(new Runnable() {
			@Override
			public void run() {

				InstructionDBHelper dbHelper = new InstructionDBHelper(
						ReagentConsumePrepareActivity.this);
				Map<String, List> map = dbHelper.getInstructionById(
						expInstructionID, userID);
				// The fields now point at the loaded lists. The adapters still hold the old ones
				// until the handler calls setItems.
				reagentList = map.get("reagent");
				equipmentList = map.get("equipment");
				consumableList = map.get("consumable");

				handler.sendEmptyMessage(MWHAT);
			}
		}).start();
	}

	/**
	 * Created with no Looper argument while the activity is built, so it runs handleMessage on the
	 * main thread, where views may be touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MWHAT:
				// The first totals use a parallel factor of 1, matching the "1" placed in
				// etParallelTimes.
				String SampleAmountStr = tvSampleAmount.getText().toString();
				for (ExpReagent expReagent : reagentList) {
					// 判断
					if (!TextUtils.isEmpty(expReagent.getUseAmount())) {
						BigDecimal b = new BigDecimal(
								expReagent.getUseAmount());
						float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						BigDecimal bb = new BigDecimal(Float.toString(
								Integer.parseInt(SampleAmountStr) * 1 * f));
						float ff = bb.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						expReagent.setTotalAmount(ff + "");
						mReagentAdapter.notifyDataSetChanged();
					}
				}
				for (ExpConsumable expConsumable : consumableList) {
					// 判断
					if (!TextUtils.isEmpty(expConsumable.getConsumableCount())) {
						BigDecimal b = new BigDecimal(
								expConsumable.getConsumableCount());
						float f = b.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						BigDecimal bb = new BigDecimal(Float.toString(
								Integer.parseInt(SampleAmountStr) * 1 * f));
						float ff = bb.setScale(2, BigDecimal.ROUND_HALF_UP)
								.floatValue();
						expConsumable.setTotalConsume(ff + "");
						mConsumeAdapter.notifyDataSetChanged();
					}
				}
				// Hands the loaded lists to the adapters, so the rows and the position lookups in
				// the bind methods refer to the same items.
				mReagentAdapter.setItems(reagentList);
				mConsumeAdapter.setItems(consumableList);
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			finish();
			break;

		case R.id.rl_next:

			// An empty parallel field counts as 1 run.
			String parallelTimes = etParallelTimes.getEditableText().toString();
			int times;
			if (TextUtils.isEmpty(parallelTimes)) {
				times = 1;
			} else {
				times = Integer.parseInt(parallelTimes);
			}

			String SampleAmountStr = tvSampleAmount.getText().toString();

			// All totals are recomputed here because amounts typed without pressing Done are
			// stored by the watchers, but their totals are not updated until now.
			for (ExpReagent expReagent : reagentList) {
				// 判断
				if (!TextUtils.isEmpty(expReagent.getUseAmount())) {
					float f = new BigDecimal(expReagent.getUseAmount())
							.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
					float ff = new BigDecimal(Float.toString(Integer.parseInt(SampleAmountStr)
							* times * f)).setScale(2, BigDecimal.ROUND_HALF_UP)
							.floatValue();
					expReagent.setTotalAmount(ff + "");
					mReagentAdapter.notifyDataSetChanged();
				}
			}

			for (ExpConsumable expConsumable : consumableList) {
				// 判断
				if (!TextUtils.isEmpty(expConsumable.getConsumableCount())) {

					float f = new BigDecimal(expConsumable.getConsumableCount())
							.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();

					float ff = new BigDecimal(Float.toString(Integer.parseInt(SampleAmountStr)
							* times * f)).setScale(2, BigDecimal.ROUND_HALF_UP)
							.floatValue();

					expConsumable.setTotalConsume(ff + "");
					mConsumeAdapter.notifyDataSetChanged();
				}
			}

			// The extra keys, including "consumeableList" as spelled, must match what
			// ExpConfirmActivity reads.
			Intent intent = new Intent(ReagentConsumePrepareActivity.this,
					ExpConfirmActivity.class);
			intent.putExtra("parallelTimes", times);
			intent.putExtra("myExpSpecimenList", (Serializable)myExpSpecimenList);
			intent.putExtra("reagentList", (Serializable) reagentList);
			intent.putExtra("consumeableList", (Serializable) consumableList);
			intent.putExtra("equipmentList", (Serializable) equipmentList);

			intent.putExtra("isFromInstrucList", isFromInstrucList);
			startActivity(intent);
			break;

		case R.id.iv_tips_icon:
			// Shows the rules popup centred over the root view R.id.layout.
			mPopWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.CENTER,
					0, 0);
			break;

		default:
			break;
		}

	}

}
