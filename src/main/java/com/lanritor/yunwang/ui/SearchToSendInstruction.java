/*
 * Searches the server for the user's instructions by keyword and lets the user pick one to send
 * into a chat. The search key calls getDataResume for the first page, and load-more calls getData
 * to append further pages using limit/offset paging. Tapping a row opens a dialog that asks
 * whether spreading is allowed. Confirming passes the instruction's ID and name, the allowSpread
 * choice and the intent's type to ChattingOperationCustomSample.selectInstructionListener, then
 * finishes with RESULT_OK.
 */
package com.lanritor.yunwang.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Instruction;
import com.lanritor.customview.RefreshListView;
import com.lanritor.customview.RefreshListView.OnRefreshListener;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 搜索页面
 * 
 */
public class SearchToSendInstruction extends BaseActivity {
	private RefreshListView mListView;
	private TextView tvCancel;
	private EditText etSearch;
	private String userID;
	private int limit = 10;
	private int offset = 0;
	private String searchKeyWord;
	private List<Instruction> instructionList = new ArrayList<Instruction>();
	private String type;
	/**
	 * The dialog's spread choice: 1 for allowed, 0 for not. Because it is a field, a later dialog
	 * starts from the last choice made instead of from 1.
	 */
	private int allowSpread = 1;
	private InputMethodManager imm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_send_instriction);
		setSwipeBackEnable(false);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Read from the starting intent and passed unchanged to the selection listener.
		type = getIntent().getStringExtra("type");
		initView();
	}

	private void initView() {
		//延时弹软键盘
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
		 tvCancel = (TextView)findViewById(R.id.tv_cancel);
	        tvCancel.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                finish();
	            }
	        });
	        etSearch = (EditText)findViewById(R.id.et_search_word);
	        etSearch.setOnEditorActionListener(new OnEditorActionListener() {
	
	            @Override
	            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	                boolean flag = false;
	                // Only the search key starts a new search and is consumed; other editor
	                // actions return false.
	                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	
	                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	                    searchKeyWord = etSearch.getEditableText().toString();
	                    //默认拉到服务器上去过滤搜索结果
	                    getDataResume();
	                    flag = true;
	                }
	                return flag;
	            }
	        });
	        mListView = (RefreshListView)findViewById(R.id.lv_instruction_new);
	        mListView.setOnRefreshListener(new OnRefreshListener() {
				
				@Override
				public void onPullDownRefresh() {
					
				}
				
				@Override
				public void OnLoadingMore() {
					getData();
				}
			});
	        mAdapter = new CommonAdapter<Instruction>(this, instructionList, R.layout.
					item_instruction_list_new) {

				@Override
				public void convert(ViewHolder helper, Instruction item,int position) {
					initListItem(helper,item,position);
				}
			};
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// List-view positions are one higher than list indices, so position 1 is the
					// first instruction.
					final Instruction instruction = instructionList.get(position-1);
					WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);  
					int width = wm.getDefaultDisplay().getWidth(); 
					Builder builder = new AlertDialog.Builder(SearchToSendInstruction.this);
					View dialogView = View.inflate(SearchToSendInstruction.this, R.layout.dialog_allowspread_view, null);
					builder.setView(dialogView);
					// The dialog is shown first, and its window width is set afterwards.
					final AlertDialog alertDialog = builder.show();
					TextView tvExpName = (TextView)dialogView.findViewById(R.id.tv_expName);
					tvExpName.setText(instruction.getExperimentName());
					RadioGroup rg = (RadioGroup)dialogView.findViewById(R.id.rg_action);
					rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							// Checked IDs other than the two radio buttons leave allowSpread
							// unchanged.
							switch(checkedId){
							case R.id.rb_allowed:
								allowSpread = 1;
								break;
							case R.id.rb_not_allowed:
								allowSpread = 0;
								break;
							}
						}
					});
					TextView tvDialogCancel = (TextView)dialogView.findViewById(R.id.tv_dialog_cancel);
					TextView tvDialogOK = (TextView)dialogView.findViewById(R.id.tv_dialog_ok);
					tvDialogCancel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					});
					tvDialogOK.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The listener receives the choice before the result is set and the
							// activity finishes.
							alertDialog.dismiss();
							ChattingOperationCustomSample.selectInstructionListener.onSelectCompleted(instruction.getExpInstructionID(), 
									instruction.getExperimentName(), allowSpread, type);
							setResult(Activity.RESULT_OK);
							finish();
						}
					});
					LayoutParams  lp = alertDialog.getWindow().getAttributes();
					// Width is 85% of the screen width: a 1080-pixel display gives 918.
					lp.width = (int) (width*0.85); //设置宽度  
					alertDialog.getWindow().setAttributes(lp);
				}
			});
	}
	private CommonAdapter<Instruction> mAdapter;
	protected void getData() {
		RequestParams params = new RequestParams();
		// The offset equals the items already held, so with 10 loaded the request asks for items
		// 10 to 19.
		offset = instructionList.size();
		// Captures the list this request appends to. If a new search replaces instructionList
		// before the page arrives, the references differ and the page is dropped.
		final List<Instruction> requestList = instructionList;
		params.put("userID", userID);
		params.put("limit", limit+"");
		params.put("offset", offset+"");
		params.put("filterStr", searchKeyWord);
		InstructionNetHelper.getIMExpList(this, params, new UiContentListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void getUiContent(Object uiContent) {
				// Ends the load-more footer whether or not the page is used.
				mListView.RefreshFinished();
				if (uiContent != null && requestList == instructionList) {
					Map<String, Object> map = (Map<String, Object>) uiContent;
					int total = (int)(Integer) map.get("total");
					List<Instruction> curData = (List<Instruction>)map.get("list");
					instructionList.addAll(curData);
					// With a total of 25 and pages of 10, load-more stays on at 10 and 20 items
					// and turns off at 25.
					if(instructionList.size()<total){
						mListView.isEnableLoadMore(true);
					}else {
						mListView.isEnableLoadMore(false);
					}
					mAdapter.setItems(instructionList);
				}
			}
		});
	}
	protected void getDataResume() {
        offset = 0;
        RequestParams params = new RequestParams();
        params.put("userID", userID);
        params.put("limit", limit+"");
        params.put("offset", offset+"");
        params.put("filterStr", searchKeyWord);
        InstructionNetHelper.getIMExpList(this, params, new UiContentListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent != null) {
					Map<String, Object> map = (Map<String, Object>) uiContent;
					int total = (int) (Integer) map.get("total");
					// The first page replaces the list object instead of filling it, which lets an
					// in-flight getData detect the change.
					instructionList = (List<Instruction>) map.get("list");
					if (instructionList.size() < total) {
						mListView.isEnableLoadMore(true);
					} else {
						mListView.isEnableLoadMore(false);
					}
					mAdapter.setItems(instructionList);
				}
			}
		});
    }

	/**
	 * Binds a row: the name, the source (R.string.unkown when the source is null or empty) and the
	 * creation date.
	 */
	protected void initListItem(ViewHolder helper, Instruction item, int position) {
		TextView tvExpName = helper.getView(R.id.tv_instruction_name);
		TextView tvExpSource = helper.getView(R.id.tv_expsource);
		TextView tvDate = helper.getView(R.id.tv_date);
		
		tvExpName.setText(item.getExperimentName());
		if(!TextUtils.isEmpty(item.getExpSource())){
			tvExpSource.setText(item.getExpSource());
		}else {
			tvExpSource.setText(R.string.unkown);
		}
		tvDate.setText(item.getCreateDate());
	}
}
