/*
 * Lists the current user's downloaded instructions from the local instruction database in pages of
 * ten, and lets the user open or delete them. Loading takes two background steps. getData counts
 * the user's rows. On GET_COUNT_SUCCESS the handler starts a page query from the current list
 * size, and on QUERY_SUCCESS it appends that page and decides whether load-more stays on. Deleting
 * removes the database row on a worker thread, and the handler then drops that row from
 * myDownloadList. The "source" argument decides whether tapping a row opens it as a template for a
 * new instruction or shows its details.
 */
package com.lanritor.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.lanritor.instruction.InstructionDetailNewActivity;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDownloadFragment extends BaseFragment {
	/**
	 * Message codes that worker threads post to handler; each one selects one branch of
	 * handleMessage.
	 */
	protected static final int GET_COUNT_SUCCESS = 1;
	protected static final int QUERY_SUCCESS = 2;
	protected static final int DELETE_SUCCESS = 3;
	/**
	 * Used with the host activity's startActivityForResult, so the template result goes to that
	 * activity's onActivityResult, not to this fragment's.
	 */
	protected static final int MYDOWNLOAD_REQUESTCODE = 666;

	private List<Instruction> myDownloadList = new ArrayList<Instruction>();
	private RefreshListView mListView;
	private CommonAdapter<Instruction> mAdapter;
	private LinearLayout llLoadingFailed;
	private TextView tvNoData, tvToRefresh;
	private LinearLayout llTorefresh;
	private String userID;
	/**
	 * limit is the page size; offset is recomputed from myDownloadList's size just before each
	 * page query.
	 */
	private int limit = 10;
	private int offset = 0;
	/**
	 * Total stored rows for this user, set by getData and lowered by one on each delete; it is
	 * compared with the loaded size to toggle load-more.
	 */
	private int count;
	private InstructionDBHelper instructionDBHelper;
	private List<Instruction> newData = new ArrayList<Instruction>();
	/**
	 * Maps an uppercase first letter to its tile background; initList reads it for every row it
	 * binds.
	 */
	private Map<String,Integer> map = new HashMap<String, Integer>();
	private ProgressHUD progressHUD;
	private String source;// 选择模版跳转过来的

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_mypublished_topic, null);
		// Must run before the adapter binds any row, because initList looks colours up in map.
		initData();
		instructionDBHelper = new InstructionDBHelper(getActivity());
		userID = PreferenceUtil.getUserStr(getActivity(), "user", "userID");
		// Requires the fragment to be given an arguments Bundle; only the value "selectMoban"
		// changes what a tap does.
		source = getArguments().getString("source");
		llLoadingFailed = (LinearLayout) view.findViewById(R.id.ll_loading_failed);
		tvNoData = (TextView) view.findViewById(R.id.tv_no_data);
		llTorefresh = (LinearLayout) view.findViewById(R.id.ll_to_refresh);
		tvToRefresh = (TextView) view.findViewById(R.id.tv_to_refrsh);
		// The retry link in the failed/empty view restarts the whole count-then-query chain.
		tvToRefresh.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
		mListView = (RefreshListView) view.findViewById(R.id.lv_mytopic);
		mListView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			// Pull-down does nothing here; new rows arrive only through load-more or the retry
			// link.
			@Override
			public void onPullDownRefresh() {

			}

			@Override
			public void OnLoadingMore() {
				getData();
			}
		});
		mAdapter = new CommonAdapter<Instruction>(getActivity(), myDownloadList, R.layout.item_mydownload_list) {

			@Override
			public void convert(ViewHolder helper, Instruction item, int position) {
				initList(helper, item);
			}
		};
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// RefreshListView positions run one ahead of myDownloadList, so tapped position 1
				// reads index 0.
				Instruction instruction = myDownloadList.get(position - 1);
				if("selectMoban".equals(source)){//如果来自选择模版
					Intent intent = new Intent(getActivity(), CreateInstructionOneActivity.class);
					intent.putExtra("IS_TEMPLATE", true);
					intent.putExtra("expInstructionID", instruction.getExpInstructionID());
					getActivity().startActivityForResult(intent, MYDOWNLOAD_REQUESTCODE);
				}else{
					Intent intent = new Intent(getActivity(), InstructionDetailNewActivity.class);
					intent.putExtra("expInstructionID", instruction.getExpInstructionID());
					// Tells the detail screen the instruction comes from the local download store.
					intent.putExtra("isDownLoad", true);
					startActivity(intent);
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				new MyConfirmDialog(getActivity(), getString(R.string.delete_instruc_confirm),
						getString(R.string.delete), new MyConfirmDialog.OnClickConfirmListener() {

							@Override
							public void onAction() {
								// The index and the ID are both captured here: the ID deletes the
								// database row and the index later removes the same item from
								// myDownloadList.
								deleteInstruction(position - 1,
										myDownloadList.get(position - 1).getExpInstructionID());
							}
						});
				// Returning true consumes the long press, so the item-click listener does not also
				// fire.
				return true;
			}
		});
		mListView.setAdapter(mAdapter);
		getData();
		return view;
	}

	/**
	 * Fills map with all 26 letters A–Z, each pointing to its own drawable.
	 */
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

	/**
	 * 删除实验指导
	 * 
	 * @param position
	 * @param expInstructionID
	 */
	private void deleteInstruction(final int position, final String expInstructionID) {
		// Shown before the worker starts and dismissed in the DELETE_SUCCESS branch.
		progressHUD = ProgressHUD.show(getActivity(), getString(R.string.loading), true, false, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				instructionDBHelper.deleteInstructionById(expInstructionID, userID);
				// Keeps count equal to the rows still stored, so the load-more comparison stays
				// aligned; with 25 stored, one delete leaves 24.
				count -= 1;
				Message msg = Message.obtain();
				msg.what = DELETE_SUCCESS;
				msg.arg1 = position;
				// obj is myDownloadList itself, so once the handler removes arg1, its size is the
				// post-delete size.
				msg.obj = myDownloadList;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * The initial tile shows the name's first character uppercased and takes its colour from the
	 * first letter of that character's pinyin. An empty name leaves the tile as it is, and an
	 * empty source clears tvSource.
	 */
	protected void initList(ViewHolder helper, Instruction item) {
		String expName = item.getExperimentName().trim();
		TextView name = helper.getView(R.id.name);
		name.setText(expName);
		TextView tvImage = helper.getView(R.id.tv_image);
		if (!TextUtils.isEmpty(expName)) {
			String str = expName.substring(0,1);
			tvImage.setText(str.toUpperCase());
			String pinyin = StringUtil.getPingYin(str);
			String fr = pinyin.substring(0,1);
			// A first pinyin letter outside A–Z finds no key and falls back to bg_a.
			if (map.get(fr.toUpperCase()) == null) {
				tvImage.setBackgroundResource(R.drawable.bg_a);
			} else {
				tvImage.setBackgroundResource(map.get(fr.toUpperCase()));
			}
		}
		TextView tvSource = helper.getView(R.id.tv_source);
		if(!StringUtil.isNullOrEmpty(item.getExpSource())){
			tvSource.setText(item.getExpSource());
		} else {
			tvSource.setText("");
		}
		TextView tvDownloadTime = helper.getView(R.id.tv_download_time);
		String downloadTime = item.getDownloadTime();
		// TextUtils.isEmpty treats null and "" alike, so either one clears the time.
		if (TextUtils.isEmpty(downloadTime)) {
			tvDownloadTime.setText("");
		} else {
			tvDownloadTime.setText(downloadTime);
		}

	}

	private void getData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The first argument 1 is also passed to the page query, so the count and the
				// pages cover the same rows.
				count = instructionDBHelper.getInstructionCount(1,userID);
				handler.sendEmptyMessage(GET_COUNT_SUCCESS);
			}
		}).start();
	}

	/**
	 * Worker threads never touch views; they post results here, and this handler updates the list,
	 * the HUD and the empty state.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == QUERY_SUCCESS) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				mListView.RefreshFinished();
				// Old rows come first, then the new page. With count 25, loads of 10, 20 and 25
				// rows keep load-more on until the third, where 25 < 25 fails.
				newData = new ArrayList<Instruction>();
				newData.addAll(myDownloadList);// 旧数据
				@SuppressWarnings("unchecked")
				List<Instruction> currentData = (List<Instruction>) msg.obj;
				newData.addAll(currentData);// 更新数据,增量，分页加载
				if (newData.size() > 0) {
					llLoadingFailed.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					if (newData.size() < count) {
						mListView.isEnableLoadMore(true);
					} else {
						mListView.isEnableLoadMore(false);
					}
					mAdapter.setItems(newData);
				} else {
					// No rows at all: shows the no-data text and hides the retry link.
					llLoadingFailed.setVisibility(View.VISIBLE);
					tvNoData.setVisibility(View.VISIBLE);
					llTorefresh.setVisibility(View.GONE);
					mListView.setVisibility(View.GONE);
				}
			} else if (msg.what == GET_COUNT_SUCCESS) {
				// Shown while the page query runs and dismissed in the QUERY_SUCCESS branch.
				progressHUD = ProgressHUD.show(getActivity(), getString(R.string.loading), true, false, null);
				new Thread(new Runnable() {

					@Override
					public void run() {
						// Taken from the list at query time, so after a delete the next page
						// starts one row earlier and no stored row is skipped.
						offset = myDownloadList.size();
						List<Instruction> currentData = instructionDBHelper.getInstructionListByNormal(1,userID,offset,
								limit);
						Message msg = Message.obtain();
						msg.what = QUERY_SUCCESS;
						msg.obj = currentData;
						handler.sendMessage(msg);
					}
				}).start();
			}else if(msg.what == DELETE_SUCCESS){
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				// Removed before the size check, so deleting the last row switches to the no-data
				// view.
				myDownloadList.remove(msg.arg1);
				List<Instruction> currData = (List<Instruction>) msg.obj;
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

	/**
	 * Left empty; loading starts from onCreateView instead.
	 */
	@Override
	protected void lazyLoad() {
		
	}
}
