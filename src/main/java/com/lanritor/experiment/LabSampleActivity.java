/*
 * Builds the list of samples (name, amount, unit) for an experiment and passes it on to
 * ReagentConsumePrepareActivity. The list starts with two blank entries. An overlay dialog asks
 * for a sample count and rebuilds the list with numbered default names. A footer row appends one
 * more entry, and a long press deletes an entry after confirmation, renumbering the default-named
 * entries that follow it. Each row's EditTexts write straight back into their MyExpSpecimen
 * through TextWatchers. On Next, only entries whose name is not empty are sent.
 */
package com.lanritor.experiment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.MyExpSpecimen;
import com.lanritor.customview.MyConfirmDialogUnique;
import com.lanritor.util.ToastUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 实验样品
 *
 */
public class LabSampleActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout rlBack, rlNext, rlDialogBg;
	private LinearLayout llDialog;
	private ListView mListView;
	public static LabSampleActivity instance;
	private List<MyExpSpecimen> myExpSpecimenList = new ArrayList<MyExpSpecimen>();
	private CommonAdapter<MyExpSpecimen> mAdapter;
	private EditText etTotalAmount;
	private Button btnConfirmAmount;
	/**
	 * Taken from the intent and forwarded to the next screen on Next.
	 */
	private boolean isFromInstrucList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lab_sample);
		isFromInstrucList = this.getIntent().getBooleanExtra("isFromInstrucList", false);
		// initData must run first because the adapter built in initView wraps myExpSpecimenList.
		initData();
		initView();
	}

	private void initData() {
		// These placeholders have empty names, so Next filters them out unless the user names
		// them.
		MyExpSpecimen myExpSpecimen1 = new MyExpSpecimen();
		MyExpSpecimen myExpSpecimen2 = new MyExpSpecimen();
		myExpSpecimenList.add(myExpSpecimen1);
		myExpSpecimenList.add(myExpSpecimen2);
	}

	private void initView() {
		rlDialogBg = (RelativeLayout) findViewById(R.id.rl_dialog_bg);
		llDialog = (LinearLayout) findViewById(R.id.ll_dialog);
		etTotalAmount = (EditText) findViewById(R.id.et_total_amount);
		btnConfirmAmount = (Button) findViewById(R.id.btn_confirm_amount);
        // 加载动画
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_alpha_anim);
        // 设置动画
		llDialog.setAnimation(anim);
		// An empty count keeps the overlay open with a toast. Otherwise the list is cleared and
		// refilled, so entering 3 gives the sample string followed by 1, 2 and 3, and entering 0
		// gives an empty list.
		btnConfirmAmount.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String input = etTotalAmount.getEditableText().toString();
				if (TextUtils.isEmpty(input)) {
					ToastUtil.show(LabSampleActivity.this, R.string.input_labsample_count_hint);
					return;
				} else {
					rlDialogBg.setVisibility(View.GONE);
					// 隐藏软件盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					int num = Integer.parseInt(input);
					myExpSpecimenList.clear();
					for (int i = 0; i < num; i++) {
						MyExpSpecimen spec = new MyExpSpecimen();
						spec.setSpecimenName(getString(R.string.sample) + (i + 1));
						myExpSpecimenList.add(spec);
					}
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlNext = (RelativeLayout) findViewById(R.id.rl_next);
		rlBack.setOnClickListener(this);
		rlNext.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.lv_lab_sample);
		// 创建footerView
		View footerView = View.inflate(this, R.layout.item_addsample_footer,null);
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is size + 1, so with three entries the new one is named sample string
				// + 4.
				MyExpSpecimen spec = new MyExpSpecimen();
				spec.setSpecimenName(getString(R.string.sample)
						+ (myExpSpecimenList.size() + 1));
				myExpSpecimenList.add(spec);
				mAdapter.notifyDataSetChanged();
			}
		});
		mListView.addFooterView(footerView);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// The keyboard is hidden as soon as the user starts dragging the list.
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 隐藏软件盘
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					break;

				default:
					break;
				}
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		// Assigned before any click can happen, so the confirm and footer listeners above can use
		// mAdapter.
		mAdapter = new CommonAdapter<MyExpSpecimen>(this,myExpSpecimenList, R.layout.item_lab_sample) {

			@Override
			public void convert(ViewHolder helper, MyExpSpecimen item, int position) {
				initListItem(helper, item, position);
			}
		};
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				new MyConfirmDialogUnique(LabSampleActivity.this,
						getString(R.string.delete_sample_confirm),
						getString(R.string.yes),
						new MyConfirmDialogUnique.OnClickConfirmUniqueListener() {

							@Override
							public void onAction() {
								// Before removal, each later entry whose name still matches the
								// default for its slot is shifted down one. For example, with
								// sample1, sample2 and sample3, deleting position 1 renames
								// sample3 to sample2, then the remove leaves sample1 and sample2.
								// Renamed entries keep their own names.
								for (int i = position; i < myExpSpecimenList.size(); i++) {
									if ((getString(R.string.sample) + (i + 1)).equals(myExpSpecimenList.get(i).getSpecimenName())) {
										myExpSpecimenList.get(i).setSpecimenName(getString(R.string.sample)+i);
									}
								}
								myExpSpecimenList.remove(position);
								// The adapter receives a copy of the list, not the field list
								// itself.
								List<MyExpSpecimen> list = new ArrayList<MyExpSpecimen>();
								list.addAll(myExpSpecimenList);
								mAdapter.setItems(list);
							}
						});
				// Returning true consumes the long press so no item click follows it.
				return true;
			}
		});
		mListView.setAdapter(mAdapter);
		instance = this;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	protected void initListItem(ViewHolder helper, MyExpSpecimen item, final int position) {
		// The entry is looked up by position in the field list; the item parameter is not used.
		final MyExpSpecimen myExpSpecimen = myExpSpecimenList.get(position);
		final EditText etSpecimenName = (EditText) helper.getView(R.id.et_specime_name);
		// Tags are set before the setText calls below. Once watchers exist on a recycled row,
		// those calls fire them, and the watchers write into the entry that the row now shows.
		etSpecimenName.setTag(myExpSpecimen);
		final EditText etSpecimenAmount = (EditText) helper.getView(R.id.et_specimen_amount);
		etSpecimenAmount.setTag(myExpSpecimen);
		final EditText etSpecimenUnit = (EditText) helper.getView(R.id.et_specimen_unit);
		etSpecimenUnit.setTag(myExpSpecimen);
		etSpecimenName.clearFocus();
		etSpecimenAmount.clearFocus();
		etSpecimenUnit.clearFocus();
		if (!TextUtils.isEmpty(myExpSpecimen.getSpecimenName())) {
			etSpecimenName.setText(myExpSpecimen.getSpecimenName());
		} else {
			etSpecimenName.setText("");
		}
		// An amount of 0 is shown as an empty field, so a typed 0 appears blank after the row is
		// rebound.
		if (myExpSpecimen.getSpecimenAmount() != (float) 0.0) {
			etSpecimenAmount.setText(myExpSpecimen.getSpecimenAmount() + "");
		} else {
			etSpecimenAmount.setText("");
		}
		if (!TextUtils.isEmpty(myExpSpecimen.getSpecimenUnit())) {
			etSpecimenUnit.setText(myExpSpecimen.getSpecimenUnit());
		} else {
			etSpecimenUnit.setText("");
		}
		// A keyed tag on the name field records that watchers are attached. It guards all three
		// fields, so each recycled row gets exactly one set of watchers, and they find their entry
		// through the plain tag.
		if (etSpecimenName.getTag(R.id.et_specime_name) == null) {
		etSpecimenName.setTag(R.id.et_specime_name, Boolean.TRUE);
		etSpecimenName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				MyExpSpecimen tag = (MyExpSpecimen) etSpecimenName.getTag();
				tag.setSpecimenName(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etSpecimenAmount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.toString().contains(".")) {
					// More than two digits after the point are cut off. For example, "1.234"
					// becomes "1.23", and setText runs this watcher again with the shortened text.
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
						etSpecimenAmount.setText(s);
						etSpecimenAmount.setSelection(s.length());
					}
				}
				
				// A lone "." becomes "0." with the cursor placed after it.
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					etSpecimenAmount.setText(s);
					etSpecimenAmount.setSelection(2);
				}
				// A leading zero followed by a digit collapses to "0". For example, "05" becomes
				// "0". The return skips storing, but setText re-enters the watcher with "0", and
				// that pass stores 0.
				if (s.toString().startsWith("0") && s.toString().trim().length() > 1
						&& !s.toString().substring(1, 2).equals(".")) {
					etSpecimenAmount.setText(s.subSequence(0, 1));
					etSpecimenAmount.setSelection(1);
					return;
				}
				MyExpSpecimen tag = (MyExpSpecimen) etSpecimenAmount.getTag();
				if (!TextUtils.isEmpty(s.toString())) {
					// The stored amount is rounded half-up to two places. For example, "2.5" is
					// stored as 2.5. Clearing the field resets the amount to 0.
					float floatValue = Float.parseFloat(s.toString());
					// Float.toString is used so BigDecimal starts from the short decimal form, not
					// the float's full binary expansion.
					BigDecimal b = new BigDecimal(Float.toString(floatValue));
					float amount = b.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
					tag.setSpecimenAmount(amount);
				} else {
					tag.setSpecimenAmount(0);
				}
			};

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		etSpecimenUnit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				MyExpSpecimen tag = (MyExpSpecimen) etSpecimenUnit.getTag();
				tag.setSpecimenUnit(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int before, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_layout:
				this.finish();
				break;
			case R.id.rl_next:
				// 下一步
				List<MyExpSpecimen> currentList = new ArrayList<MyExpSpecimen>();
				for (MyExpSpecimen myExpSpecimen : myExpSpecimenList) {
					if (!TextUtils.isEmpty(myExpSpecimen.getSpecimenName())) {
						currentList.add(myExpSpecimen);
					}
				}
				Intent i = new Intent(LabSampleActivity.this,
						ReagentConsumePrepareActivity.class);
				i.putExtra("isFromInstrucList", isFromInstrucList);
				i.putExtra("myExpSpecimenList", (Serializable) currentList);
				startActivity(i);
				
				break;
		}
	}

}
