/*
 * Android screen that lists experiment instructions in one of two modes taken from the "type"
 * intent extra: 1 pages through a sub-category's instructions with getData, 0 searches by keyword
 * plus optional category filters with getFilterDataResume (first page) and getFilterData (next
 * pages). Search mode keeps a per-user history in the local InstructionDBHelper database; each
 * history row can remember the category IDs last chosen for that keyword, which refill mCheckedSet
 * when the keyword is searched again. The filter popup's grid checkboxes and the search paths
 * share mCheckedSet. Downloading a row fetches its full content, writes it to the database on a
 * worker thread, and posts to handler so the list rebinds and shows the row as downloaded.
 */
package com.lanritor.instruction;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Category;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.HistorySearchInfo;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.customview.MyConfirmDialog;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.customview.RefreshListView;
import com.lanritor.experiment.ExperimentInfoActivity;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.util.UUIDUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 指令列表页
 */
public class InstructionListActivity extends Activity{
	
	private static final String TAG = InstructionListActivity.class.getName();
	private String expSubCategoryName;
	private RelativeLayout backLayout;
	private RefreshListView listView;
	/**
	 * Rows bound to the list adapter and read by the item click. In search mode
	 * getFilterDataResume replaces it with the first page and getFilterData appends later pages;
	 * its size is the next search offset.
	 */
	private List<Instruction> data = new ArrayList<Instruction>();
	private CommonAdapter<Instruction> adapter;
	private GridView gridView;
	private CommonAdapter<Category> itemAdapter;
	private PopupWindow pw;
	private ProgressHUD progressHUD;
	private LinearLayout llLoadingFailed;
	private TextView tvNoData;
	private LinearLayout llTorefresh;
	private TextView tvToRefresh;
	private TextView tvTitle;
	/**
	 * Page size sent as "limit"; offset is recomputed from the loaded row count before each
	 * request.
	 */
	private int limit = 10;
	private int offset = 0;
	/**
	 * Rows built by getData in category mode; its size becomes the next "offset", so after one
	 * page of 10 the next request asks from offset 10.
	 */
	private List<Instruction> newData = new ArrayList<Instruction>();
	private TextView tvTotal;
	private String userID;
	
	private ImageView ivBack; // 返回键
	private TextView tvCancel; // 取消
	private EditText etSearchWord; // 输入搜索词
	private LinearLayout llSearchHeader; // 搜索框
	private LinearLayout llHistory; // 历史搜索记录
	private LinearLayout llFilterHeader; // 头部筛选布局
	private LinearLayout llHeader;
	protected static final int LISTTODETAIL_REQUESTCODE = 11;
	private TextView tvSearchWord;
	private ImageButton searchBtn;
	private ImageView ivFilter;
	private String searchKeyWord; // 搜索关健字
	private InputMethodManager imm; // 弹出键盘

	/**
	 * Selected filter category IDs. Filled from a history row's comma-separated IDs, toggled by
	 * the grid checkboxes, emptied by reset, and serialised into each search request.
	 */
	private HashSet<String> mCheckedSet = new HashSet<String>(); // 选中的删选项id
	/**
	 * Maps an uppercase letter A to Z to the background drawable of a row's letter badge; filled
	 * by initData and read in initListItem.
	 */
	private Map<String,Integer> map = new HashMap<String, Integer>();
	private InstructionDBHelper instructionDBHelper; // 本地数据库
	
	private CommonAdapter<HistorySearchInfo> mHistoryAdapter; // 历史搜索记录
	private List<HistorySearchInfo> historyList = new ArrayList<HistorySearchInfo>();
	private ListView historyListView;
	private TextView tvClearHistory; // 清空历史搜索
	private TextView tvNoHistory;
	
	/**
	 * Read from the intent with default 1, so a caller that passes no type gets category mode.
	 */
	private int type; // 1 分类指令列表 0 结合历史记录搜索
	/**
	 * Set at the end of initView and cleared in onDestroy, so it is non-null only while this
	 * screen exists.
	 */
	public static InstructionListActivity instance;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; requesting a window feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.instruction_list_activity);
		imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE); // 获取键盘管理服务
		// Fills the letter-to-background map before any row can be bound.
		initData(); // 用户代表字母头部背景资源
		instructionDBHelper = new InstructionDBHelper(this);
		type = getIntent().getIntExtra("type", 1);
		expSubCategoryName = getIntent().getStringExtra("expSubCategoryName");
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		initView(); // 初始化视图
		// Category mode loads at once. Search mode waits for the user, so it swaps the header for
		// the search box and shows the history list.
		if(type == 1) {
			getData(); // 加载一般的指令数据
		} else if (type == 0) {
			llHeader.setVisibility(View.GONE);
			llSearchHeader.setVisibility(View.VISIBLE);
			llHistory.setVisibility(View.VISIBLE);
			
			// The history adapter is only created in search mode, so getHistoryData and the
			// history delete buttons rely on this having run first.
			mHistoryAdapter = new CommonAdapter<HistorySearchInfo>(InstructionListActivity.this, historyList, R.layout.item_history_search) {
				
				@Override
				public void convert(ViewHolder helper, final HistorySearchInfo item, final int position) {
					initHistoryItem(helper,item,position);
				}

			};
			historyListView.setAdapter(mHistoryAdapter);

			// Choosing a history entry reruns that keyword: its saved filter IDs are restored (for
			// example "a,b" gives the set {a, b}), the first page is fetched, and a new history
			// row with a fresh UUID and timestamp is added off the UI thread.
			historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
										long id) {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //关闭键盘
					searchKeyWord = historyList.get(position).getSearchName();
					etSearchWord.setText(searchKeyWord);
					tvSearchWord.setText(searchKeyWord);
					final HistorySearchInfo info = instructionDBHelper.checkHasHistory(searchKeyWord,userID);
					mCheckedSet.clear();
					if(info != null) {
						String expCategoryIDs = info.getExpCategoryIDs();
						if(!TextUtils.isEmpty(expCategoryIDs)) {
							String[] split = expCategoryIDs.split(",");
							for(String str:split) {
								mCheckedSet.add(str);
							}
						} 
					}
					getFilterDataResume();
					// The database write runs on its own thread with its own helper so the click
					// handler does not wait on disk.
					new Thread(new Runnable() {

						@Override
						public void run() {
							HistorySearchInfo info = new HistorySearchInfo();
							info.setSearchId(UUIDUtil.getUUID());
							info.setSearchName(searchKeyWord);
							info.setUserID(userID);
							info.setSearchTime(StringUtil.getStringDayHasSecond()); // 搜索时间
							new InstructionDBHelper(InstructionListActivity.this).addHistorySearch(info);
						}
					}).start();
				}
			});
			getHistoryData();
			// Waits 200 ms so the layout settles before the keyboard is shown. toggleSoftInput
			// flips the keyboard state, which is why the same call both opens and closes it.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //开启键盘
				}
			}, 200L);
		}
	}

	/**
	 * 初始化每条历史记录
	 * @param helper
	 * @param item
	 * @param position
	 */
	protected void initHistoryItem(ViewHolder helper,
			final HistorySearchInfo item, final int position) {
		// Binds one history row; its delete icon removes the entry from the database by search ID
		// and from historyList by the adapter position captured when the row was bound.
		TextView tvHistroyStr = (TextView) helper.getView(R.id.tv_search_str); //搜索历史记录内容
		tvHistroyStr.setText(item.getSearchName());
		ImageView ivHistroyDelete = (ImageView) helper.getView(R.id.iv_history_delete); // 每条历史删除
		ivHistroyDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				instructionDBHelper.deleteHistory(userID,item.getSearchId());
				historyList.remove(position);
				// Both branches hand the list back to the adapter; only the "clear all" link
				// versus the "no history" text changes with whether entries remain.
				if(historyList != null && historyList.size() > 0){
					mHistoryAdapter.setItems(historyList);
					tvClearHistory.setVisibility(View.VISIBLE);
					tvNoHistory.setVisibility(View.GONE);
				}else{
					mHistoryAdapter.setItems(historyList);
					tvClearHistory.setVisibility(View.GONE);
					tvNoHistory.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * 获取所有历史记录
	 */
	private  void  getHistoryData() {
		// Replaces historyList with a fresh per-user query and pushes it to the adapter, then
		// shows the clear link or the empty message.
		historyList = instructionDBHelper.queryHistorySearch(userID);
		if(historyList != null && historyList.size() > 0) {
			mHistoryAdapter.setItems(historyList);
			tvClearHistory.setVisibility(View.VISIBLE);
			tvNoHistory.setVisibility(View.GONE);
		}else {
			mHistoryAdapter.setItems(historyList);
			tvClearHistory.setVisibility(View.GONE);
			tvNoHistory.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 用户代表字母开头背景资源
	 */
	private void initData() {
		// Letters not in this map fall back to bg_a in initListItem.
		map.put("A", R.drawable.bg_a);
		map.put("B", R.drawable.bg_b);
		map.put("C", R.drawable.bg_c);
		map.put("D", R.drawable.bg_d);
		map.put("E",  R.drawable.bg_e);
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
		map.put("S",  R.drawable.bg_s);
		map.put("T", R.drawable.bg_t);
		map.put("U",  R.drawable.bg_u);
		map.put("V", R.drawable.bg_v);
		map.put("W", R.drawable.bg_w);
		map.put("X", R.drawable.bg_x);
		map.put("Y",  R.drawable.bg_y);
		map.put("Z",  R.drawable.bg_z);
		
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		
		llHistory = (LinearLayout) findViewById(R.id.ll_history);
		historyListView = (ListView) findViewById(R.id.lv_history_record);
		tvClearHistory = (TextView) findViewById(R.id.tv_clear_history);
		tvNoHistory = (TextView) findViewById(R.id.tv_no_history_now);
		
		// Clearing needs confirmation; on confirm the user's rows are deleted from the database
		// and the in-memory list is emptied to match.
		tvClearHistory.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				new MyConfirmDialog(InstructionListActivity.this, "确定清空历史搜索吗？", "确定", new MyConfirmDialog.OnClickConfirmListener() {
					
					@Override
					public void onAction() {
						instructionDBHelper.deleteAllHistory(userID);
						historyList.clear();
						mHistoryAdapter.setItems(historyList);
						tvClearHistory.setVisibility(View.GONE);
						tvNoHistory.setVisibility(View.VISIBLE);
					}
				});
			}
		});

		tvTotal = (TextView) findViewById(R.id.tv_total);
		llLoadingFailed = (LinearLayout) findViewById(R.id.ll_loading_failed);
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
		llTorefresh = (LinearLayout) findViewById(R.id.ll_to_refresh);
		tvToRefresh = (TextView) findViewById(R.id.tv_to_refrsh);
		// Retry repeats whichever loader the current mode uses; in search mode it restarts from
		// the first page.
		tvToRefresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(type == 1) {
					getData();
				} else {
					getFilterDataResume();
				}
			}
		}); //重新加载
		
		//填充筛选框内容
		View view = View.inflate(this, R.layout.pop_filter, null);
		TextView tvReset = (TextView) view.findViewById(R.id.reset);
		TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
		// Confirm applies the filter: it searches from the first page, then saves the chosen IDs
		// joined by commas to the history row for the current keyword. Example: {x, y} builds
		// "x,y," and the last comma is cut to give "x,y"; with nothing chosen an empty string is
		// stored.
		tvOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getFilterDataResume();
				StringBuffer sb = new StringBuffer();
				if(mCheckedSet.size() > 0) {
					for(String str : mCheckedSet) {
						sb.append(str).append(",");
					}
				}
				//将选择的筛选选项更新到本地搜索表中
				HistorySearchInfo info = instructionDBHelper.queryHistoryBySearchName(userID,searchKeyWord);
				if(info != null) {
					// 去掉末尾的逗号
					info.setExpCategoryIDs(sb.length() > 0 ? sb.toString().substring(0, sb.toString().length() - 1) : "");
					info.setSearchTime(StringUtil.getStringDay()); //日期
					instructionDBHelper.updateHistorySearch(info);
				}
			}
		});
		gridView = (GridView) view.findViewById(R.id.gv_filter);
		// Bound to the categories list, which stays empty until getCategory's callback supplies
		// items.
		itemAdapter = new CommonAdapter<Category>(this, categories, R.layout.item_filter_gv) {
			
			@Override
			public void convert(ViewHolder helper, final Category item, final int position) {
				initGridViewItem(helper,item,position);
			}

		};
		
		gridView.setAdapter(itemAdapter); // 加载筛选项
		// Asynchronous; the grid fills in when the category request returns.
		getCategory();
		
		tvReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mCheckedSet.clear();
				// Rebinding makes initGridViewItem uncheck every box now that the set is empty.
				itemAdapter.notifyDataSetChanged(); // 全部设为false
			}
		});
		
		// A full-size popup holding the filter grid. A background drawable plus focus lets it be
		// dismissed by an outside touch or the back key.
		pw = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pw.setBackgroundDrawable(new BitmapDrawable());//设置一个空的drawable对象
		pw.setFocusable(true);// 设置能够获得焦点
		
		llSearchHeader = (LinearLayout) findViewById(R.id.ll_search_header);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		llFilterHeader = (LinearLayout) findViewById(R.id.ll_filter_header);
		ivFilter = (ImageView) findViewById(R.id.iv_filter);
		// Opens the popup below the filter icon only when it is not already open, so a second tap
		// does not show it twice.
		ivFilter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//在筛选按钮下方显示筛选选项
				if(!pw.isShowing())
					pw.showAsDropDown(ivFilter);
			}

		});
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tvSearchWord = (TextView) findViewById(R.id.tv_search_word);

		// Tapping the shown keyword while results are visible goes back to search entry: results
		// are hidden, history is re-read from the database, and the keyboard reopens after 200 ms.
		tvSearchWord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(llFilterHeader.getVisibility() == View.VISIBLE) {
					llFilterHeader.setVisibility(View.GONE);
					llSearchHeader.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
					tvTotal.setVisibility(View.GONE);
					llLoadingFailed.setVisibility(View.GONE);
					llHistory.setVisibility(View.VISIBLE); //显示历史搜索记录
					historyList = instructionDBHelper.queryHistorySearch(userID);
					if(historyList != null && historyList.size() > 0) {
						mHistoryAdapter.setItems(historyList);
						tvClearHistory.setVisibility(View.VISIBLE);
						tvNoHistory.setVisibility(View.GONE);
					}else {
						mHistoryAdapter.setItems(historyList);
						tvClearHistory.setVisibility(View.GONE);
						tvNoHistory.setVisibility(View.VISIBLE);
					}
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //开启键盘
						}
					}, 200L);
					
				}
			}
		});

		etSearchWord = (EditText) findViewById(R.id.et_search_word);

		//监听键盘"搜索"键,按输入框内容搜索
		etSearchWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//搜索
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); //关闭键盘
					searchKeyWord = etSearchWord.getEditableText().toString();
					final HistorySearchInfo info = instructionDBHelper.checkHasHistory(searchKeyWord,userID);
					mCheckedSet.clear();
					if(info != null) {
						String expCategoryIDs = info.getExpCategoryIDs();
						if(!TextUtils.isEmpty(expCategoryIDs)) {
							String[] split = expCategoryIDs.split(",");
							for(String str:split) {
								mCheckedSet.add(str);
							}
						} 
					}
					getFilterDataResume();
					new Thread(new Runnable() {

						@Override
						public void run() {
							HistorySearchInfo info = new HistorySearchInfo();
							info.setSearchId(UUIDUtil.getUUID());
							info.setSearchName(searchKeyWord);
							info.setUserID(userID);
							info.setSearchTime(StringUtil.getStringDayHasSecond()); // 搜索时间
							new InstructionDBHelper(InstructionListActivity.this).addHistorySearch(info);
						}
					}).start();
					handled = true;
				}
				return handled;
			}
		});

		searchBtn = (ImageButton) findViewById(R.id.search_btn);
		// Opens a separate search screen and passes on this screen's sub-category ID.
		searchBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(InstructionListActivity.this, InstrucListSearchActivity.class);
				intent.putExtra("expSubCategoryID", getIntent().getStringExtra("expSubCategoryID"));
				startActivity(intent);
			}
		});
		llHeader = (LinearLayout) findViewById(R.id.ll_header);
		tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(expSubCategoryName);
		backLayout = (RelativeLayout) findViewById(R.id.back_layout);
		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listView = (RefreshListView) findViewById(R.id.listView);
		
		//滚动到底部加载更多
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {
			
			@Override
			public void onPullDownRefresh() {
				
			}
			
			@Override
			public void OnLoadingMore() {
				if(type == 1) {
					getData();
				} else {
					getFilterData();
				}
			}
		});
	adapter = new CommonAdapter<Instruction>(this, data, R.layout.instruction_item) {
		
		@Override
		public void convert(ViewHolder helper, final Instruction item, final int position) {
			initListItem(helper,item);
		}

	};
	
	listView.setAdapter(adapter);
	// Subtracts 1 because position 0 is the list header. The detail screen is told whether this
	// instruction is already stored locally for the user.
	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			final Instruction instruction = data.get(position - 1); //去掉header
			Intent intent = new Intent(InstructionListActivity.this, InstructionDetailNewActivity.class);
			intent.putExtra("expInstructionID", instruction.getExpInstructionID());
			intent.putExtra("isDownLoad", isInstructionExist(instruction.getExpInstructionID(),userID));
			startActivityForResult(intent, LISTTODETAIL_REQUESTCODE);
		}

	});
	instance = this;
}   
	
	/**
	 * Filter choices shown in the popup grid; replaced as a whole when getCategory gets a non-null
	 * result.
	 */
	private List<Category> categories = new ArrayList<Category>();
	
	/**
	 * 加载筛选项
	 */
	private void getCategory() {
		InstructionNetHelper.getCategory(this, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				if(uiContent != null) {
					categories = (List<Category>)uiContent;
					itemAdapter.setItems(categories);
				}
			}
		});

	}
	
	//布局实例化操作,绑定数据到布局中
	protected void initGridViewItem(ViewHolder helper,final Category item, int position) {
		// The grid item layout is itself a CheckBox. Its checked state comes from mCheckedSet, and
		// a change adds or removes the category ID there, so choices survive until reset or a new
		// search clears them.
		CheckBox rb = (CheckBox) helper.getConvertView();
		if(mCheckedSet.contains(item.getExpCategoryID())) {
			rb.setChecked(true);
		} else {
			rb.setChecked(false);
		}
		rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked) {
					//更新选中的筛选项
					mCheckedSet.add(item.getExpCategoryID());
				} else {
					mCheckedSet.remove(item.getExpCategoryID());
				}
			}
		});
		rb.setText(item.getExpCategoryName());
	}
	
	/**
	 * 点击手机返回键的动作
	 */
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	/**
	 * When the detail screen returns OK, rows are rebound so each re-checks the database and shows
	 * the current download state.
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if(requestCode == LISTTODETAIL_REQUESTCODE && resultCode == RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 加载指令数据
	 */
	private void getData() {
		// Requests the next page of a sub-category. On success the loaded rows are rebuilt from
		// data plus the new page; load-more stays on while that count is below the server total
		// (for example 10 below 23). A non-null but empty result shows "no data"; a null result
		// shows the retry view.
		RequestParams params = new RequestParams();
		offset = newData.size();
		params.put("expSubCategoryID", getIntent().getStringExtra("expSubCategoryID"));
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		
		InstructionNetHelper.getILByChildCategory(this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				listView.RefreshFinished();
				if(uiContent != null) {
					newData = new ArrayList<Instruction>();
					newData.addAll(data);
					Map<String, Object> map = (Map<String, Object>)uiContent;
					List<Instruction> currentData = (List<Instruction>) map.get("list");
					int total = (Integer) map.get("total");
					newData.addAll(currentData);
					if(newData.size() > 0) {
						llLoadingFailed.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						if(newData.size() < total){
							listView.isEnableLoadMore(true);
						} else {
							listView.isEnableLoadMore(false);
						}
						tvTotal.setVisibility(View.VISIBLE);
						// Formats the server's total into the header count.
						tvTotal.setText(String.format(getString(R.string.total), total));
						adapter.setItems(newData);
					} else {
						llLoadingFailed.setVisibility(View.VISIBLE);
						tvNoData.setVisibility(View.VISIBLE);
						llTorefresh.setVisibility(View.GONE);
						listView.setVisibility(View.GONE);
					}
					
				} else {
					llLoadingFailed.setVisibility(View.VISIBLE);
					tvNoData.setVisibility(View.GONE);
					llTorefresh.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
				
			}
		});
	}
	
	/**
	 * 加载筛选后的指令数据
	 */
	private void getFilterData() {
		// Fetches the next search page from offset data.size() and appends it to data. The
		// selected IDs are sent as one JSON string: with IDs a and b it becomes
		// {"expCategoryIDList":[{"expCategoryID":"a"},{"expCategoryID":"b"}]}; with none the field
		// is left out.
		RequestParams params = new RequestParams();
		offset = data.size();
		params.put("filterStr", searchKeyWord); // 关键字
		List<String> checkedList = new ArrayList<String>(); // 保存选中的expCategoryIDList的list
		if(mCheckedSet.size() > 0) {
			for(String str : mCheckedSet) {
				checkedList.add(str);
			}
			StringBuffer sb = new StringBuffer();
			sb.append("{\"expCategoryIDList\":[");
			
			for(int i = 0; i < checkedList.size(); i++) {
				// A comma follows each entry but the last; checkedList is copied from mCheckedSet,
				// so both sizes match.
				if(i != mCheckedSet.size() - 1) {
					sb.append("{\"expCategoryID\":\""+checkedList.get(i)+"\"},");
				} else {
					sb.append("{\"expCategoryID\":\""+checkedList.get(i)+"\"}");
				}
			}
			sb.append("]}");
			
			params.put("expCategoryIDList", sb.toString());
		} 
		
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		
		InstructionNetHelper.searchInstruction(this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				listView.RefreshFinished();
				if(uiContent != null) {
					Map<String, Object> map = (Map<String, Object>)uiContent;
					List<Instruction> currentData = (List<Instruction>) map.get("list");
					int total = (Integer) map.get("total");
					data.addAll(currentData);
					// Load-more turns off once the loaded rows reach the total.
					if(data.size() < total){
						listView.isEnableLoadMore(true);
					} else {
						listView.isEnableLoadMore(false);
					}
					tvTotal.setVisibility(View.VISIBLE);
					// Shows loaded count and total, for example 20 and 23.
					tvTotal.setText(String.format(getString(R.string.current_total), data.size(), total));
					adapter.setItems(data);
				}
			} 
		});
	}
	
	
	/**
	 * 从第一页重新加载筛选后的指令数据
	 */
	private void getFilterDataResume() {
		// Same request as getFilterData but always from offset 0. A non-null result closes the
		// filter popup, switches to the results header, and replaces data with the first page.
		RequestParams params = new RequestParams();
		offset = 0;
		params.put("filterStr", searchKeyWord); // 关键字
		List<String> checkedList = new ArrayList<String>(); // 保存选中的expCategoryIDList的list
		if(mCheckedSet.size() > 0) {
			for(String str : mCheckedSet) {
				checkedList.add(str);
			}
			StringBuffer sb = new StringBuffer();
			sb.append("{\"expCategoryIDList\":[");
			
			for(int i = 0; i < checkedList.size(); i++) {
				if(i != mCheckedSet.size() - 1) {
					sb.append("{\"expCategoryID\":\""+checkedList.get(i)+"\"},");
				} else {
					sb.append("{\"expCategoryID\":\""+checkedList.get(i)+"\"}");
				}
			}
			sb.append("]}");
			params.put("expCategoryIDList", sb.toString());
		} 
		
		params.put("userID", userID);
		params.put("limit", limit + "");
		params.put("offset", offset + "");
		
		InstructionNetHelper.searchInstruction(this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				listView.RefreshFinished();
				if(uiContent != null) {
					if(pw.isShowing())
						pw.dismiss();
					llFilterHeader.setVisibility(View.VISIBLE);
					llSearchHeader.setVisibility(View.GONE);
					llHistory.setVisibility(View.GONE); //隐藏历史搜索记录
					tvSearchWord.setText(searchKeyWord);
					Map<String, Object> map = (Map<String, Object>)uiContent;
					// data now points at the list from the response, so the click handler and
					// later appends use that list and the adapter gets it through setItems.
					data = (List<Instruction>) map.get("list");
					int total = (Integer) map.get("total");
					
					if(data.size() > 0) {
						llLoadingFailed.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						if(data.size() < total){
							listView.isEnableLoadMore(true);
						} else {
							listView.isEnableLoadMore(false);
						}
						tvTotal.setVisibility(View.VISIBLE);
						tvTotal.setText(String.format(getString(R.string.current_total), data.size(), total));
						adapter.setItems(data);
					} else {
						// An empty result hides the list and count and shows the no-data message
						// with no retry link; a null result shows the retry link instead.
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
	 * 布局实例化操作,绑定数据到布局中
	 * 
	 * @param helper
	 * @param item
	 */
	private void initListItem(ViewHolder helper,
			final Instruction item) {
		// Binds one instruction row: recommend badge, name, a letter badge coloured by the first
		// letter of the name's pinyin, uploader, download and review counts, download state and
		// source.
		final String expInstructionID = item.getExpInstructionID();
		ImageView ivCommand = (ImageView) helper.getView(R.id.iv_command); // 推荐标识
		if(item.getIsRecommend() == 1) {
			ivCommand.setVisibility(View.VISIBLE);
		} else {
			ivCommand.setVisibility(View.GONE);
		}
		
		// trim is called directly, so the experiment name must not be null.
		String expName = item.getExperimentName().trim();
		TextView name = (TextView) helper.getView(R.id.name); // 实验名
		name.setText(expName);
		
		TextView tvImage = (TextView) helper.getView(R.id.tv_image);
		
		if(!TextUtils.isEmpty(expName)) {
			// The badge shows the name's first character in uppercase. Its colour comes from the
			// first letter of getPingYin's result, uppercased and looked up in map; anything not
			// found there uses bg_a.
			String str = expName.substring(0, 1);
			tvImage.setText(str.toUpperCase()); //用户代表字母
			
			//中文转拼音
			String pinyin = StringUtil.getPingYin(str);
			String fr = pinyin.substring(0, 1);
			
			if(map.get(fr.toUpperCase()) == null) {
				tvImage.setBackgroundResource(R.drawable.bg_a);
			} else {
				tvImage.setBackgroundResource(map.get(fr.toUpperCase()));
			}
		}
		
		TextView provider = (TextView) helper.getView(R.id.provider); // 上传者
		provider.setText(getString(R.string.upload_person) + StringUtil.ensureNotNull(item.getProvideUser()));
		
		TextView downloadNum = (TextView) helper.getView(R.id.download_num); // 下载数
		downloadNum.setText(item.getDownloadCount() + "");
		
		TextView comment = (TextView) helper.getView(R.id.comment); // 评论数
		comment.setText(item.getReviewCount() + "");
		
		final TextView tvDownloading = (TextView) helper.getView(R.id.tv_downloading); // 下载按钮
		final TextView tvIsDownload = (TextView) helper.getView(R.id.tv_is_download); // 已下载
		// The "downloaded" label opens the locally stored experiment view for this instruction,
		// flagged as coming from the list.
		tvIsDownload.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent  = new Intent(InstructionListActivity.this,ExperimentInfoActivity.class);
				intent.putExtra("expInstructionID", item.getExpInstructionID());
				intent.putExtra("experimentName", item.getExperimentName());
				intent.putExtra("isFromInstrucList", true);
				startActivity(intent);
			}
		});
		// Rows are recycled, so both labels' visibility is set on every bind. The download click
		// is attached only when this user has no local copy.
		if(!isInstructionExist(expInstructionID,userID)) { // 若没下载,则显示下载按钮
			tvDownloading.setVisibility(View.VISIBLE);
			tvIsDownload.setVisibility(View.GONE);
			tvDownloading.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					downLoadInstruction(expInstructionID);
				}
			});
		} else {
			tvDownloading.setVisibility(View.GONE);
			tvIsDownload.setVisibility(View.VISIBLE);
		}
		TextView tvCategoryName = (TextView) helper.getView(R.id.tv_expCategoryName);
		// Sets an empty string when there is no source so a recycled row does not keep the
		// previous row's text.
		if(!StringUtil.isNullOrEmpty(item.getExpSource())){
			tvCategoryName.setText(item.getExpSource());
		} else {
			tvCategoryName.setText("");
		}
	}
	
	/**
	 * 本地判断该指令是否已经存在
	 */
	private boolean isInstructionExist(String expInstructionID,String owner) {
		// Checks the local database by instruction ID and owner, so another user's download does
		// not count.
		return instructionDBHelper.instructionIsExist(expInstructionID,owner);
	}
	
	/**
	 * 下载指令
	 */
	protected void downLoadInstruction(final String expInstructionID) {
		// Fetches the full instruction with nIsDownload set to "1". A non-null result is stamped
		// as a normal download with today's date and this user as owner, then saved with its
		// processes, reagents, consumables and equipment on a worker thread while a progress
		// dialog shows. A null result does nothing.
		RequestParams params = new RequestParams();
		params.put("userID", userID); //当前登录用户
		params.put("expInstructionID", expInstructionID);
		params.put("nIsDownload", "1"); // 下载
		InstructionNetHelper.downLoadInstruction(InstructionListActivity.this, params, new UiContentListener() {
			
			@Override
			public void getUiContent(Object uiContent) {
				//解析
				if(uiContent != null) {
					Map<String,Object> map = (Map<String, Object>) uiContent;
					final Instruction instruction = (Instruction) map.get("instruction");
					instruction.setNormal(1); // 普通的 下载的
					instruction.setDownloadTime(StringUtil.getStringDay2()); // 下载日期
					instruction.setOwner(userID);
					final List<MyExpProcess> processes = (List<MyExpProcess>) map.get("process");
					final List<ExpReagent> reagents = (List<ExpReagent>) map.get("reagent");
					final List<ExpConsumable> consumables = (List<ExpConsumable>) map.get("consumable");
					final List<ExpEquipment> equipments = (List<ExpEquipment>) map.get("equipment");
					progressHUD = ProgressHUD.show(InstructionListActivity.this, getString(R.string.saving_to_db), true, false, null);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							new InstructionDBHelper(InstructionListActivity.this).insertInstruction(instruction,processes,reagents,consumables,equipments); // 数据库操作在子线程中
							// The database write runs off the UI thread, so the dialog and list
							// refresh are handed to handler; the message code follows the screen's
							// mode.
							if(type == 1) {
								handler.sendEmptyMessage(1);
							} else {
								handler.sendEmptyMessage(0);
							}
						}
					}).start();
				} 
			}
		});
	}

	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the main
	 * thread. Both message codes dismiss the progress dialog, show a success toast and rebind rows
	 * so the new download shows as downloaded.
	 */
	private Handler handler = new Handler() {
		
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				if(progressHUD != null)
					progressHUD.dismiss();
				ToastUtil.show(InstructionListActivity.this, getString(R.string.download_success));
				adapter.notifyDataSetChanged();
			} else if(msg.what == 0) {
				if(progressHUD != null)
					progressHUD.dismiss();
				ToastUtil.show(InstructionListActivity.this, getString(R.string.download_success));
				adapter.notifyDataSetChanged();
			} 
		}; 
	
	};
	
	protected void onDestroy() {
		super.onDestroy();
		// Drops the static reference so no stale activity is reachable through instance after
		// destruction.
		instance = null;
	}
	
	public void onResume() {
		super.onResume();
		// The Umeng analytics resume here pairs with the pause in onPause to mark when this screen
		// is visible.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

}
