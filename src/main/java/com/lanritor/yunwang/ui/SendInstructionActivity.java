/*
 * Shows the user's instructions page by page and lets them pick one to share, with a dialog that
 * chooses whether spreading is allowed. getData posts limit and offset to
 * InstructionNetHelper.getIMExpList. It reads "total" and "list" from the reply map, and enables
 * load-more while fewer items than the total are shown. Confirming the dialog passes the
 * instruction ID, name, allowSpread and type to
 * ChattingOperationCustomSample.selectInstructionListener, then finishes. The search box opens
 * SearchToSendInstruction, and an OK result from it closes this screen too.
 */
package com.lanritor.yunwang.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Instruction;
import com.lanritor.customview.RefreshListView;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SendInstructionActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView tvBack;
	private RefreshListView mListView;
	private List<Instruction> instructionList = new ArrayList<Instruction>();
	private CommonAdapter<Instruction> mAdapter;
	private String userID;
	/**
	 * Page size sent with each request.
	 */
	private int limit = 10;
	private int offset = 0;
	private RelativeLayout rlSearch;
	private List<Instruction> allData;
	protected static final int REQUEST_TO_SEARCHCODE = 0;
	/**
	 * A field rather than a dialog local, so a choice made in one dialog stays in effect for the
	 * next dialog opened unless it is changed.
	 */
	private int allowSpread = 1;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_sendinstruction_activity);
		setSwipeBackEnable(false);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		type = getIntent().getStringExtra("type");
		initView();
		getData();
	}

	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", instructionList.size() + "");
		params.put("filterStr", "");
		InstructionNetHelper.getIMExpList(this, params,
				new UiContentListener() {
					@Override
					public void getUiContent(Object uiContent) {
						// Called before the null check, so the loading indicator resets even when
						// the request returns nothing.
						mListView.RefreshFinished();
						if (uiContent != null) {
							allData = new ArrayList<Instruction>();
							// The displayed list is rebuilt each time as instructionList plus the
							// page just received.
							allData.addAll(instructionList);
							Map<String, Object> map = (Map<String, Object>) uiContent;
							int total = (Integer) map.get("total");
							List<Instruction> curList = (List<Instruction>) map
									.get("list");
							allData.addAll(curList);
							// Example: with total 25 and 10 items shown, load-more stays on; once
							// 25 are shown it is turned off.
							if (allData.size() < total) {
								mListView.isEnableLoadMore(true);
							} else {
								mListView.isEnableLoadMore(false);
							}
							mAdapter.setItems(allData);
						}
					}
				});
	}

	private void initView() {
		tvBack = (TextView) findViewById(R.id.tv_back);
		tvBack.setOnClickListener(this);
		rlSearch = (RelativeLayout) findViewById(R.id.layout_search);
		rlSearch.setOnClickListener(new View.OnClickListener() {

			private Intent intent;

			@Override
			public void onClick(View v) {
				intent = new Intent(SendInstructionActivity.this,
						SearchToSendInstruction.class);
				intent.putExtra("type", type);
				startActivityForResult(intent, REQUEST_TO_SEARCHCODE);
			}
		});
		mListView = (RefreshListView) findViewById(R.id.lv_instruction_new);
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {

			}

			@Override
			public void OnLoadingMore() {
				getData();
			}
		});
		mAdapter = new CommonAdapter<Instruction>(this, instructionList,
				R.layout.item_instruction_list_new) {

			@Override
			public void convert(ViewHolder helper, Instruction item,
					int position) {
				initListItem(helper, item, position);
			}
		};
		mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Instruction instruction = instructionList
						.get(position - 1);
				WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
				// Screen width is captured here to size the dialog after it is shown.
				int width = wm.getDefaultDisplay().getWidth();
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						SendInstructionActivity.this);
				View instructionView = View.inflate(
						SendInstructionActivity.this,
						R.layout.dialog_allowspread_view, null);
				builder.setView(instructionView);
				// The view was inflated before show, so its children can still be looked up and
				// wired after the dialog appears.
				final AlertDialog alertDialog = builder.show();
				TextView tvExpName = (TextView) instructionView
						.findViewById(R.id.tv_expName);
				tvExpName.setText(instruction.getExperimentName());
				RadioGroup rg = (RadioGroup) instructionView
						.findViewById(R.id.rg_action);
				rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.rb_allowed:
							// The two radio buttons map to 1 (allowed) and 0 (not allowed); any
							// other ID leaves the value unchanged.
							allowSpread = 1;
							break;
						case R.id.rb_not_allowed:
							allowSpread = 0;
							break;

						default:
							break;
						}
					}
				});
				TextView tvDialogCancel = (TextView) instructionView.findViewById(R.id.tv_dialog_cancel);
				TextView tvDialogOK = (TextView) instructionView.findViewById(R.id.tv_dialog_ok);
				tvDialogCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				tvDialogOK.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
						// The choice goes out through the static listener before this activity
						// finishes.
						ChattingOperationCustomSample.selectInstructionListener
								.onSelectCompleted(instruction.getExpInstructionID(),
										instruction.getExperimentName(),
										allowSpread, type);
						finish();
					}
				});
				// The window width is set after show. Example: on a 1080 px wide display, the
				// dialog becomes 918 px wide.
				WindowManager.LayoutParams lp = alertDialog.getWindow()
						.getAttributes();
				lp.width = (int) (width * 0.85);
				alertDialog.getWindow().setAttributes(lp);
			}
		});
	}

	protected void initListItem(ViewHolder helper, Instruction item,
			int position) {
		TextView tvExpName = helper.getView(R.id.tv_instruction_name);
		TextView tvExpSource = helper.getView(R.id.tv_expsource);
		TextView tvDate = helper.getView(R.id.tv_date);
		tvExpName.setText(item.getExperimentName());
		// A null or empty source shows the "unknown" string resource instead.
		if (!TextUtils.isEmpty(item.getExpSource())) {
			tvExpSource.setText(item.getExpSource());
		} else {
			tvExpSource.setText(R.string.unkown);
		}
		tvDate.setText(item.getCreateDate());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK from the search screen closes this one; a cancel leaves the list open.
		if (requestCode == REQUEST_TO_SEARCHCODE
				&& resultCode == Activity.RESULT_OK) {
			finish();
		}
	}

}
