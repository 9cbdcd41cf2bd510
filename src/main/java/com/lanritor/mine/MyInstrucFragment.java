/*
 * Lists the current user's locally stored instructions from InstructionDBHelper, ten at a time.
 * Loading has two steps on worker threads, joined through a Handler. getData reads the total count
 * and posts GET_COUNT_SUCCESS; the handler shows a progress HUD and queries the next page starting
 * at the current list size, then QUERY_SUCCESS shows the combined rows and enables load-more while
 * fewer than count are shown. A long press deletes a row after a confirm dialog. A tap opens the
 * detail, or in "selectMoban" mode starts creation from that template for a result.
 */
package com.lanritor.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.academiccircle.BaseFragment;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Instruction;
import com.lanritor.customview.MyConfirmDialog;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.customview.RefreshListView;
import com.lanritor.customview.RefreshListView.OnRefreshListener;
import com.lanritor.instruction.InstructionDetailNewActivity;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 我的教程的Fragment
 * 
 */
public class MyInstrucFragment extends BaseFragment {
	private TextView tvNoData;
	private RefreshListView mListView;
	private LinearLayout llLoadingFailed;
	private LinearLayout llTorefresh;
	private CommonAdapter<Instruction> mAdapter;
	private List<Instruction> myInstrucList = new ArrayList<Instruction>();
	private TextView tvToRefresh;
	/**
	 * Page size. offset is recomputed from myInstrucList.size() before each query, not advanced
	 * here.
	 */
	private int limit = 10;
	private int offset = 0;
	private InstructionDBHelper instructionDBHelper;
	/**
	 * Written by worker threads in getData and deleteInstruction. The handler reads it on the main
	 * thread to decide whether load-more stays enabled.
	 */
	private int count;// 数据总数
	private String userID;
	private List<Instruction> newData = new ArrayList<Instruction>();
	private ProgressHUD progressHUD;
	protected static final int QUERY_SUCCESS = 2;
	protected static final int GET_COUNT_SUCCESS = 1;
	protected static final int DELETE_SUCCESS = 3;
	protected static final int MYINSTRUC_REQUESTCODE = 999;
	private String source;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = View.inflate(getActivity(),
				R.layout.fragment_mypublished_topic, null);
		// Fills the letter-to-background map before any row is bound, because initList reads it.
		initData();
		instructionDBHelper = new InstructionDBHelper(getActivity());
		userID = PreferenceUtil.getUserStr(getActivity(), "user", "userID");
		// Set by MyInstrucActivity. Without arguments this call would throw.
		source = getArguments().getString("source");
		llLoadingFailed = (LinearLayout) view
				.findViewById(R.id.ll_loading_failed);
		tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
		llTorefresh = (LinearLayout) view.findViewById(R.id.ll_to_refresh);
		tvToRefresh = (TextView) view.findViewById(R.id.tv_to_refrsh);
		tvToRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The retry runs the full count-then-query path again.
				getData();
			}
		});
		mListView = (RefreshListView) view.findViewById(R.id.lv_mytopic);
		mListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {
			}

			@Override
			public void OnLoadingMore() {
				getData();
			}
		});
		mAdapter = new CommonAdapter<Instruction>(getActivity(), myInstrucList,
				R.layout.item_mydownload_list) {
			@Override
			public void convert(ViewHolder helper, Instruction item, int position) {
				initList(helper, item);
			}
		};
		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row positions are one higher than list indices: position 1 maps to myInstrucList
				// index 0.
				Instruction instruction = myInstrucList.get(position - 1);
				if ("selectMoban".equals(source)) {
					Intent intent = new Intent(getActivity(),
							CreateInstructionOneActivity.class);
					intent.putExtra("IS_TEMPLATE", true);
					intent.putExtra("expInstructionID",
							instruction.getExpInstructionID());
					// Started through the activity so the result reaches MyInstrucActivity, which
					// finishes on RESULT_OK with code 999.
					getActivity().startActivityForResult(intent,
							MYINSTRUC_REQUESTCODE);
				} else {
					Intent intent = new Intent(getActivity(),
							InstructionDetailNewActivity.class);
					intent.putExtra("expInstructionID",
							instruction.getExpInstructionID());
					intent.putExtra("isDownLoad", true);
					startActivity(intent);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						new MyConfirmDialog(getActivity(),
								getString(R.string.delete_instruc_confirm),
								getString(R.string.delete),
								new MyConfirmDialog.OnClickConfirmListener() {

									@Override
									public void onAction() {
										// Uses the position captured at the long press. The index
										// is read again only when the dialog is confirmed.
										deleteInstruction(position - 1, myInstrucList
												.get(position - 1)
												.getExpInstructionID());
									}
								});
						return true;
					}
				});
		mListView.setAdapter(mAdapter);
		getData();
		return view;
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == QUERY_SUCCESS) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				mListView.RefreshFinished();
				// Builds a fresh list each time from the rows already held plus the new page, and
				// hands it to the adapter.
				newData = new ArrayList<Instruction>();
				newData.addAll(myInstrucList);
				List<Instruction> currentData = (List<Instruction>) msg.obj;
				newData.addAll(currentData);
				if (newData.size() > 0) {
					llLoadingFailed.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// Example with count 25: ten rows leave load-more on, twenty still leave it
					// on, and twenty-five switch it off.
					if (newData.size() < count) {
						mListView.isEnableLoadMore(true);
					} else {
						mListView.isEnableLoadMore(false);
					}
					mAdapter.setItems(newData);
				} else {
					llLoadingFailed.setVisibility(View.VISIBLE);
					tvNoData.setVisibility(View.VISIBLE);
					llTorefresh.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
				}
			} else if (msg.what == GET_COUNT_SUCCESS) {
				// The HUD shown here is dismissed when QUERY_SUCCESS arrives.
				progressHUD = ProgressHUD.show(getActivity(),
						getString(R.string.loading), true, false, null);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Uses the number of rows already held as the offset, so each query
						// fetches the next page.
						offset = myInstrucList.size();
						List<Instruction> currentData = instructionDBHelper
								.getInstructionListByNormal(
										0,
										userID, offset, limit);
						Message msg = Message.obtain();
						msg.what = QUERY_SUCCESS;
						msg.obj = currentData;
						handler.sendMessage(msg);
					}
				}).start();
			} else if (msg.what == DELETE_SUCCESS) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				// Removes the row on the main thread, using the index carried in arg1.
				myInstrucList.remove(msg.arg1);
				List<Instruction> currData = (List<Instruction>) msg.obj;
				// msg.obj is myInstrucList itself, so its size is checked after the removal above.
				// Removing the last row switches to the no-data view.
				if (currData.size() > 0) {
					llLoadingFailed.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
				} else {
					llLoadingFailed.setVisibility(View.VISIBLE);
					tvNoData.setVisibility(View.VISIBLE);
					llTorefresh.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
				}
			}
		};
	};

	private Map<String, Integer> map = new HashMap<String, Integer>();

	private void initData() {
		map.put("A", R.drawable.bg_a);
		map.put("B", R.drawable.bg_b);
		map.put("C", R.drawable.bg_c);
		map.put("D", R.drawable.bg_d);
		map.put("E", R.drawable.bg_e);
		map.put("F", R.drawable.bg_f);
		map.put("G", R.drawable.bg_g);
		map.put("H", R.drawable.bg_h);
		map.put("I", R.drawable.bg_i);
		map.put("J", R.drawable.bg_j);
		map.put("K", R.drawable.bg_k);
		map.put("L", R.drawable.bg_l);
		map.put("M", R.drawable.bg_m);
		map.put("N", R.drawable.bg_n);
		map.put("O", R.drawable.bg_o);
		map.put("P", R.drawable.bg_p);
		map.put("Q", R.drawable.bg_q);
		map.put("R", R.drawable.bg_r);
		map.put("S", R.drawable.bg_s);
		map.put("T", R.drawable.bg_t);
		map.put("U", R.drawable.bg_u);
		map.put("V", R.drawable.bg_v);
		map.put("W", R.drawable.bg_w);
		map.put("X", R.drawable.bg_x);
		map.put("Y", R.drawable.bg_y);
		map.put("Z", R.drawable.bg_z);
	}

	private void deleteInstruction(final int position,
			final String expInstructionID) {
		progressHUD = ProgressHUD.show(getActivity(),
				getString(R.string.loading), true, false, null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				instructionDBHelper.deleteInstructionById(expInstructionID,
						userID);
				// Decremented so the later count-versus-shown comparison still matches the number
				// of stored rows.
				count = count - 1;
				Message msg = Message.obtain();
				msg.what = DELETE_SUCCESS;
				msg.arg1 = position;
				msg.obj = myInstrucList;
				handler.sendMessage(msg);
			}
		}).start();
	}

	protected void initList(ViewHolder helper, Instruction item) {
		// The trimmed name feeds both the title and the letter badge.
		String expName = item.getExperimentName().trim();
		TextView name = helper.getView(R.id.name);
		name.setText(expName);
		TextView tvImage = helper.getView(R.id.tv_image);
		if (!TextUtils.isEmpty(expName)) {
			// The badge shows the name's first character in upper case.
			String str = expName.substring(0, 1);
			tvImage.setText(str.toUpperCase());
			// The background is keyed by the first letter of that character's pinyin. A letter
			// missing from the map falls back to bg_a.
			String pinyin = StringUtil.getPingYin(str);
			String firstLetter = pinyin.substring(0, 1);
			if (map.get(firstLetter.toUpperCase()) == null) {
				tvImage.setBackgroundResource(R.drawable.bg_a);
			} else {
				tvImage.setBackgroundResource(map.get(firstLetter
						.toUpperCase()));
			}
		}
		TextView tvSource = helper.getView(R.id.tv_source);
		// An empty or missing source shows an empty string, so a recycled row does not keep the
		// old text.
		if (!StringUtil.isNullOrEmpty(item.getExpSource())) {
			tvSource.setText(item.getExpSource());
		} else {
			tvSource.setText("");
		}
		TextView tvDownloadTitle= helper.getView(R.id.tv_download_title);
		tvDownloadTitle.setText(R.string.createtime);
		TextView tvDownloadTime = helper.getView(R.id.tv_download_time);
		String createDate = item.getCreateDate();
		// Same reset for the date: an empty date clears the field instead of formatting it.
		if (TextUtils.isEmpty(createDate)) {
			tvDownloadTime.setText("");
		} else {
			tvDownloadTime.setText(StringUtil.changeDateFormat3(createDate));
		}
	}

	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the same first argument, 0, as getInstructionListByNormal, so count and the
				// paged query cover the same rows.
				count = instructionDBHelper.getInstructionCount(
						0, userID);
				handler.sendEmptyMessage(GET_COUNT_SUCCESS);
			}
		}).start();
	}

	@Override
	protected void lazyLoad() {
	}
}
