/*
 * Shows the instructions the current user made, loaded from InstructionDBHelper on a worker
 * thread, and lets the user create, open, pick or delete them. In normal mode the add entry opens
 * a popup that either starts a blank instruction or opens a chooser. The chooser relaunches either
 * MyDownloadActivity or this class with source "selectMoban" and then finishes this screen. In
 * picker mode a row tap starts template creation for a result, and RESULT_OK closes this screen.
 * The handler, which runs on the main thread, is the only place that dismisses the HUD and toggles
 * the list against the failure layout.
 */
package com.lanritor.mine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Instruction;
import com.lanritor.customview.InstructionPopupWindow;
import com.lanritor.customview.MyConfirmDialog;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.instruction.InstructionDetailNewActivity;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyInstructionActivity extends BaseActivity {

	protected static final int MYINSTRUCTION_REQUESTCODE = 999;
	private RelativeLayout rlBack, rlAddInstruc;
	private SwipeMenuListView mListView;
	private LinearLayout llLoadingFailed;
	private ProgressHUD progressHUD;
	private List<Instruction> myInstructionList = new ArrayList<Instruction>();
	private CommonAdapter<Instruction> mAdapter;
	private String userID;
	public static MyInstructionActivity instance;
	private String source;
	private InstructionPopupWindow instructionPopupWindow;
	
	/**
	 * Message 0 follows a load and message 1 follows a delete. Unlike the download screen, message
	 * 1 removes nothing here, because deleteInstruction's posted runnable has already dropped the
	 * row on this thread.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				if (progressHUD!=null) {
					progressHUD.dismiss();
				}
				
				if (myInstructionList.size()>0) {
					llLoadingFailed.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setItems(myInstructionList);
				}else {
					llLoadingFailed.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				
			}else if (msg.what==1) {
				if (progressHUD!=null) {
					progressHUD.dismiss();
				}
				// By the time message 1 is handled, the deleted row is already gone, so size 0
				// here means the last instruction was removed.
				if (myInstructionList.size()>0) {
					llLoadingFailed.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setItems(myInstructionList);
				}else {
					llLoadingFailed.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the download screen's layout and list id; initView then replaces the title and
		// may show the add icon.
		setContentView(R.layout.activity_my_download);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		source = this.getIntent().getStringExtra("source");
		initView();
		getData();
	}

	private void getData() {
		progressHUD = ProgressHUD.show(MyInstructionActivity.this, getString(R.string.loading), true,false, null);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				InstructionDBHelper instructionDBHelper = new InstructionDBHelper(MyInstructionActivity.this);
				String userID = PreferenceUtil.getUserStr(MyInstructionActivity.this, "user", "userID");
				// The worker replaces the list field with the query result, and message 0 then
				// passes it to the UI thread.
				myInstructionList = instructionDBHelper.getInstructionListByNormal(0, userID, 0, -1);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void initView() {
		// The popup exists before any view is wired, so the add click can show it. Its listener
		// dismisses it first and then branches on the id of the button that was tapped.
		instructionPopupWindow = new InstructionPopupWindow(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				instructionPopupWindow.dismiss();
				switch (v.getId()) {
				case R.id.btn_create_new:
					Intent intent = new Intent(MyInstructionActivity.this, CreateInstructionOneActivity.class);
					// IS_TEMPLATE false with an empty expInstructionID asks the create screen for
					// a blank instruction. It starts without a result, so this list stays open
					// underneath.
					intent.putExtra("IS_TEMPLATE", false);
					intent.putExtra("expInstructionID", "");
					startActivity(intent);
					break;
				case R.id.btn_select_moban:
					showSelectDialog();
					break;
				default:
					break;
				}
			}
		});
		llLoadingFailed = (LinearLayout) findViewById(R.id.ll_loading_failed);
		TextView tvTitle = (TextView) findViewById(R.id.title);
		tvTitle.setText(R.string.my_instruc);
		rlAddInstruc = (RelativeLayout) findViewById(R.id.rl_add_instruction);
		ImageView rlAdd = (ImageView) findViewById(R.id.rl_add);
		// In picker mode the add icon is never made visible here and rl_add_instruction gets no
		// click listener, so no new instruction can be started from the picker.
		if (!"selectMoban".equals(source)) {
			rlAdd.setVisibility(View.VISIBLE);
			rlAddInstruc.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The popup is anchored to the root view R.id.layout at the bottom centre,
					// with no offset.
					instructionPopupWindow.showAtLocation((View) findViewById(R.id.layout),
							Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					
				}
			});
		}
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView = (SwipeMenuListView) findViewById(R.id.lv_my_download);
		mAdapter = new CommonAdapter<Instruction>(this, myInstructionList, R.layout.item_mydownload_list) {

			@Override
			public void convert(ViewHolder helper, Instruction item, int position) {
				initList(helper, item);
			}
		};
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes myInstructionList, the same list the handler last gave to the
				// adapter.
				Instruction instruction = myInstructionList.get(position);
				// Picker mode sends the chosen instruction as a template and waits for a result;
				// normal mode opens the detail screen with isDownLoad set to true.
				if ("selectMoban".equals(source)) {
					Intent intent = new Intent(MyInstructionActivity.this, CreateInstructionOneActivity.class);
					intent.putExtra("IS_TEMPLATE", true);
					intent.putExtra("expInstructionID", instruction.getExpInstructionID());
					startActivityForResult(intent, MYINSTRUCTION_REQUESTCODE);
				}else {
					Intent intent = new Intent(MyInstructionActivity.this, InstructionDetailNewActivity.class);
					intent.putExtra("expInstructionID", instruction.getExpInstructionID());
					intent.putExtra("isDownLoad", true);
					startActivity(intent);
				}
			}
		});
		
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent,
					View view, final int position, long id) {
				// Deletion waits for the dialog's confirm action, and returning true keeps the
				// long press from also counting as an item click.
				new MyConfirmDialog(MyInstructionActivity.this, getString(R.string.delete_instruc_confirm), getString(R.string.delete), new MyConfirmDialog.OnClickConfirmListener() {
					@Override
					public void onAction() {
						deleteInstruction(position, myInstructionList.get(position).getExpInstructionID());
					}
				});
				return true;
			}
		});
		// The static reference stays set until onDestroy clears it.
		instance=this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance=null;
	}
	
	/**
	 * builder.show() creates and shows the dialog and returns it, so both option listeners can
	 * dismiss it. Each option opens a picker and then finishes this activity, so going back from
	 * the picker skips this screen.
	 */
	protected void showSelectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = View.inflate(MyInstructionActivity.this, R.layout.dialog_choose_moban, null);
		builder.setView(view);
		final AlertDialog dialog = builder.show();
		View tvMyDownLoad = view.findViewById(R.id.tv_mydownload);
		View tvMyInstruction = view.findViewById(R.id.tv_myinstruction);
		tvMyDownLoad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(MyInstructionActivity.this, MyDownloadActivity.class);
				intent.putExtra("source", "selectMoban");
				startActivity(intent);
				finish();
			}
		});
		tvMyInstruction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Starts a fresh instance of this same class in picker mode, which lists the
				// user's own instructions as templates.
				Intent intent = new Intent(MyInstructionActivity.this, MyInstructionActivity.class);
				intent.putExtra("source", "selectMoban");
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * The database delete runs off the main thread, but the list itself is changed back on the UI
	 * thread through handler.post before message 1 redraws it.
	 */
	private void deleteInstruction(final int position, final String expInstructionID) {
		progressHUD = ProgressHUD.show(MyInstructionActivity.this, getString(R.string.loading), true,
				false, null);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				InstructionDBHelper instructionDBHelper = new InstructionDBHelper(MyInstructionActivity.this);
				instructionDBHelper.deleteInstructionById(expInstructionID, userID);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Removes by index on the UI thread. For example, deleting position 0 of 2
						// leaves one row, and message 1 keeps the list visible.
						myInstructionList.remove(position);
						handler.sendEmptyMessage(1);
					}
				});
			}
		}).start();
	}
	
	protected void initList(ViewHolder helper, Instruction item) {
		TextView tvInstrcName = (TextView) helper.getView(R.id.tv_instrc_name);
		tvInstrcName.setText(item.getExperimentName());
		
		TextView tvAuthor = (TextView) helper.getView(R.id.tv_author);
		tvAuthor.setText(getString(R.string.upload_person)+StringUtil.ensureNotNull(item.getProvideUser()));
		
		
		TextView tvUploadTime = (TextView) helper.getView(R.id.tv_download_time);
		// The upload time is shown exactly as stored, with no label and no days-ago conversion,
		// unlike the download screen.
		tvUploadTime.setText(item.getUploadTime());
	}
	
	/**
	 * Converts dp to pixels with the display density, and the cast truncates; at density 3.0, 4dp
	 * gives 12px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the template request finishes this screen; cancelling from the
		// create screen returns to the list.
		if (requestCode==MYINSTRUCTION_REQUESTCODE&&resultCode==RESULT_OK) {
			finish();
		}
	}

	/**
	 * 按屏幕的字体缩放密度把像素值换算为sp（四舍五入）。
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the cast rounds half up: 45px at scaledDensity 3.0 gives 15.0 + 0.5,
		// which truncates to 15sp.
		return (int) (pxValue / fontScale + 0.5f);
	}
}
