/*
 * Searches instructions by keyword within one sub-category, whose id arrives as an intent extra,
 * and shows the results in a list that loads more pages as the user scrolls. Pressing the
 * keyboard's search action saves the keyword and calls getFilterDataResume, which asks for the
 * first page (offset 0) and replaces the rows. OnLoadingMore calls getFilterData, which asks for
 * the page that starts at the current row count and appends it. Each row checks the local database
 * for a copy owned by the current user, then shows either a download button or an open-experiment
 * button. A download saves the full record on a background thread and sends message 0 to the
 * handler, which redraws the rows.
 */
package com.lanritor.instruction;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.customview.RefreshListView;
import com.lanritor.customview.RefreshListView.OnRefreshListener;
import com.lanritor.experiment.ExperimentInfoActivity;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InstrucListSearchActivity extends Activity {
	/**
	 * Request code used when opening a detail page; onActivityResult redraws the list only when
	 * this code comes back with RESULT_OK.
	 */
	protected static final int SEARCHLIST_REQUESTCODE = 2;
	private CommonAdapter<Instruction> adapter;
	/**
	 * Rows backing the adapter and the item-click lookup; getFilterDataResume swaps in the
	 * server's list, while getFilterData appends to whatever list is current.
	 */
	private List<Instruction> data = new ArrayList<Instruction>();
	private RefreshListView listView;
	/**
	 * Page size sent as "limit" on both search requests.
	 */
	private int limit = 10;
	/**
	 * Set just before each request: 0 for a new search, the row count when loading more; e.g.
	 * after two full pages data.size() is 20, so the next request sends offset 20.
	 */
	private int offset = 0;
	private TextView tvCancel;
	private EditText etSearchWord;
	private TextView tvNoData;
	private String userID;
	private LinearLayout llLoadingFailed;
	private LinearLayout llTorefresh;
	private String searchKeyWord;
	private TextView tvTotal;
	private InputMethodManager imm;
	private TextView tvToRefresh;
	/**
	 * Uppercase letter to letter-background drawable; filled by initData before initView so rows
	 * can look it up.
	 */
	private Map<String, Integer> map = new HashMap<String, Integer>();
	private ProgressHUD progressHUD;// 读条
	private String expSubCategoryID;
	
	/**
	 * Points at the live screen from the end of initView until onDestroy.
	 */
	public static InstrucListSearchActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局隐藏标题栏
		setContentView(R.layout.activity_instruclist_search);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		initData();
		// Null when the extra is absent; sent unchanged as "expSubCategoryID" with every search
		// request.
		expSubCategoryID = getIntent().getStringExtra("expSubCategoryID");
		initView();
	}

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

	/*
	 * 初始化控件
	 */
	private void initView() {
		/* 进来直接弹出键盘 */
		new Handler().postDelayed(new Runnable() {
			// Runs 200 ms after the view is built; toggling the input method here brings the
			// keyboard up for the empty search field.
			public void run() {
				// 显示或者隐藏输入法
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);
		tvTotal = (TextView) findViewById(R.id.tv_total);
		llLoadingFailed = (LinearLayout) findViewById(R.id.ll_loading_failed);
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
		llTorefresh = (LinearLayout) findViewById(R.id.ll_to_refresh);
		tvToRefresh = (TextView) findViewById(R.id.tv_to_refrsh);
		// 刷新
		tvToRefresh.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry reruns the first-page search with the last saved keyword, not the text now
				// in the field.
				getFilterDataResume();
			}
		});
		// Sent with every request and used as the owner key when checking the local database for
		// downloaded copies.
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		etSearchWord = (EditText) findViewById(R.id.et_search_word);
		// 监听EditView回车
		etSearchWord.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean isFound = false;
				// Only the search action is handled; returning false for other actions leaves them
				// to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// 隐藏软键盘
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					// The keyword is saved only here, so loading more keeps using the last
					// searched keyword even if the field is edited afterwards.
					searchKeyWord = etSearchWord.getEditableText().toString();
					getFilterDataResume();
					isFound = true;
				}
				return isFound;

			}
		});
		listView = (RefreshListView) findViewById(R.id.listView);
		listView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onPullDownRefresh() {
			}

			@Override
			public void OnLoadingMore() {
				// Loading more appends the next page after the rows already shown.
				getFilterData();
			}
		});
		adapter = new CommonAdapter<Instruction>(InstrucListSearchActivity.this,
				data, R.layout.instruction_item) {

			@Override
			public void convert(final ViewHolder helper, final Instruction item,
					int position) {
				initListItem(helper, item);
			}
		};

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 减去1以对应data中的下标
				Instruction instruction = data.get(arg2 - 1);
				Intent intent = new Intent(InstrucListSearchActivity.this,
						InstructionDetailNewActivity.class);
				intent.putExtra("expInstructionID",
						instruction.getExpInstructionID());
				// The download flag is checked at click time, so the detail page learns whether
				// this user already has a local copy.
				intent.putExtra("isDownLoad", isInstructionExist(
						instruction.getExpInstructionID(), userID));
				startActivityForResult(intent, SEARCHLIST_REQUESTCODE);
			}
		});
		instance = this;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SEARCHLIST_REQUESTCODE && resultCode == RESULT_OK) {
			// Rebinding reruns the database check in initListItem, so a download made on the
			// detail page switches that row's button.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * listView的item数据绑定
	 */
	protected void initListItem(ViewHolder helper, final Instruction item) {
		final String expInstructionID = item.getExpInstructionID();
		ImageView ivCommand = helper.getView(R.id.iv_command);
		// A value of 1 shows the recommended badge; any other value hides it, which also clears a
		// badge left on a reused row.
		if (item.getIsRecommend() == 1) {
			ivCommand.setVisibility(View.VISIBLE);
		} else {
			ivCommand.setVisibility(View.GONE);
		}
		String expName = item.getExperimentName();
		TextView name = helper.getView(R.id.name);
		name.setText(expName);
		TextView tvImage = helper.getView(R.id.tv_image);
		// The avatar shows the name's first character in upper case; its pinyin head character
		// picks a background, and a result that is not one of the 26 keys leaves the background
		// unchanged.
		if (!TextUtils.isEmpty(expName)) {
			String str = expName.substring(0, 1);
			tvImage.setText(str.toUpperCase());
			String fr = StringUtil.getPinYinHeadChar(str).toUpperCase();
			Integer bgRes = map.get(fr);
			if (bgRes != null) {
				tvImage.setBackgroundResource(bgRes);
			}
		}
		TextView provider = helper.getView(R.id.provider);
		provider.setText(getString(R.string.upload_person) + StringUtil.ensureNotNull(item
				.getProvideUser()));
		TextView downloadNum = helper.getView(R.id.download_num);
		// Appending "" turns the count into text; setText with an int would be read as a string
		// resource id.
		downloadNum.setText(item.getDownloadCount() + "");
		TextView comment = helper.getView(R.id.comment);
		comment.setText(item.getReviewCount() + "");
		final TextView tvDownloading = helper.getView(R.id.tv_downloading);
		TextView tvIsDownload = helper.getView(R.id.tv_is_download);
		// 进入实验页面
		tvIsDownload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InstrucListSearchActivity.this, ExperimentInfoActivity.class);
				intent.putExtra("expInstructionID", item.getExpInstructionID());
				intent.putExtra("experimentName", item.getExperimentName());
				intent.putExtra("isFromInstrucList", true);
				startActivity(intent);
			}
		});
		// Not downloaded shows only the download button, downloaded shows only the open button;
		// both visibilities are set because rows are reused.
		if (!isInstructionExist(expInstructionID, userID)) {
			tvDownloading.setVisibility(View.VISIBLE);
			tvIsDownload.setVisibility(View.GONE);
			tvDownloading.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					downLoadInstruction(expInstructionID);
				}
			});
		} else {
			tvDownloading.setVisibility(View.GONE);
			tvIsDownload.setVisibility(View.VISIBLE);
		}

		TextView tvCategoryName = helper.getView(R.id.tv_expCategoryName);
		tvCategoryName.setText(StringUtil
				.ensureNotNull(item.getExpSource()));
	}

	/**
	 * Sends the user, the instruction id and nIsDownload "1"; on a non-null reply the instruction
	 * is marked normal, stamped with the download time and owned by userID, then saved together
	 * with its process, reagent, consumable and equipment lists. A null reply does nothing and
	 * shows no message.
	 */
	protected void downLoadInstruction(final String expInstructionID) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("expInstructionID", expInstructionID);
		params.put("nIsDownload", "1");
		InstructionNetHelper.downLoadInstruction(this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						if (uiContent != null) {
							Map<String, Object> map = (Map<String, Object>) uiContent;
							final InstructionDBHelper dbHelper = new InstructionDBHelper(
									InstrucListSearchActivity.this);
							final Instruction instruction = (Instruction) map
									.get("instruction");
							instruction.setNormal(1);
							instruction.setDownloadTime(StringUtil.getStringDay2());
							instruction.setOwner(userID);
							final List<MyExpProcess> processes = (List<MyExpProcess>) map
									.get("process");
							final List<ExpReagent> reagents = (List<ExpReagent>) map
									.get("reagent");
							final List<ExpConsumable> consumables = (List<ExpConsumable>) map
									.get("consumable");
							final List<ExpEquipment> equipments = (List<ExpEquipment>) map
									.get("equipment");
							progressHUD = ProgressHUD.show(
									InstrucListSearchActivity.this,
									getString(R.string.saving_to_db), true,
									false, null);
							// The database insert runs off the main thread; message 0 brings
							// control back to the main thread to close the dialog and redraw.
							new Thread(new Runnable() {
								public void run() {
									dbHelper.insertInstruction(instruction,
											processes, reagents, consumables,
											equipments);
									handler.sendEmptyMessage(0);
								}
							}).start();
						}
					}
				});
	}

	/* 处理传过来的数据 */
	private Handler handler = new Handler() {
		// Only message 0, sent after a download is saved, is handled.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				// 消除进度条
				if (progressHUD != null) {
					progressHUD.dismiss();
				}

				ToastUtil.show(InstrucListSearchActivity.this,
						getString(R.string.download_success));
				// After the insert, isInstructionExist is true for the downloaded row, so
				// redrawing swaps its download button for the open button.
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/*
	 * 根据多个条件上拉获取更多指南列表
	 */
	protected void getFilterData() {
		RequestParams params = new RequestParams();
		// The next page starts right after the rows already shown.
		offset = data.size();
		params.put("filterStr", searchKeyWord);
		params.put("userID", userID);
		params.put("expSubCategoryID", expSubCategoryID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		InstructionNetHelper.getInstrOfSubCategoryIDByFilter(this, params,
				new UiContentListener() {
					@Override
					public void getUiContent(Object uiContent) {
						// The loading footer is stopped before the null check, so a failed request
						// also ends the loading state.
						listView.RefreshFinished();
						if (uiContent != null) {
							Map<String, Object> map = (Map<String, Object>) uiContent;
							List<Instruction> currentData = (List<Instruction>) map
									.get("list");
							int total = (Integer) map.get("total");
							// Load more stays on while rows are fewer than the total; e.g. with
							// total 25, pages of 10, 10 and 5 reach 25, which is not below 25, so
							// it is turned off.
							data.addAll(currentData);
							if (data.size() < total) {
								listView.isEnableLoadMore(true);
							} else {
								listView.isEnableLoadMore(false);
							}
							tvTotal.setVisibility(View.VISIBLE);
							tvTotal.setText(String.format(
									getString(R.string.current_total),
									data.size(), total));
							adapter.setItems(data);
						}
					}
				});
	}
	
	/*
	 * 根据多个条件获取指南列表,用于刷新
	 */
	protected void getFilterDataResume() {
		RequestParams params = new RequestParams();
		offset = 0;
		params.put("filterStr", searchKeyWord);
		params.put("userID", userID);
		params.put("expSubCategoryID", expSubCategoryID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		InstructionNetHelper.getInstrOfSubCategoryIDByFilter(this, params,
				new UiContentListener() {
					@Override
					public void getUiContent(Object uiContent) {
						listView.RefreshFinished();
						if (uiContent != null) {
							Map<String, Object> map = (Map<String, Object>) uiContent;
							// Replaces the list reference instead of appending, which starts the
							// results over from the first page.
							data = (List<Instruction>) map.get("list");
							int total = (Integer) map.get("total");
							// Three outcomes: rows show the list and counter, an empty list shows
							// the no-data text, and a null reply shows the retry panel.
							if (data.size() > 0) {
								llLoadingFailed.setVisibility(View.GONE);
								listView.setVisibility(View.VISIBLE);
								if (data.size() < total) {
									listView.isEnableLoadMore(true);
								} else {
									listView.isEnableLoadMore(false);
								}
								tvTotal.setVisibility(View.VISIBLE);
								tvTotal.setText(String.format(
										getString(R.string.current_total),
										data.size(), total));
								adapter.setItems(data);
							} else {
								llLoadingFailed.setVisibility(View.VISIBLE);
								tvNoData.setVisibility(View.VISIBLE);
								llTorefresh.setVisibility(View.GONE);
								listView.setVisibility(View.GONE);
								tvTotal.setVisibility(View.GONE);
							}
						} else {
							llLoadingFailed.setVisibility(View.VISIBLE);
							tvNoData.setVisibility(View.GONE);
							llTorefresh.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							tvTotal.setVisibility(View.GONE);
						}
					}
				});
	}

	/**
	 * 检测是否已下载
	 */
	private boolean isInstructionExist(String expInstructionID,
			String userID) {
		// Opens a fresh database helper on each call; it is called once per row bind and once per
		// item click.
		InstructionDBHelper dbHelper = new InstructionDBHelper(this);
		return dbHelper.instructionIsExist(expInstructionID, userID);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared so the static field does not keep a destroyed screen.
		instance = null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The analytics session is resumed here and paused in onPause, so each visible period is
		// counted.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
