/*
 * Shows the instructions that the current user has downloaded, read from InstructionDBHelper's
 * local store, and lets the user open them, pick one as a template, or delete them. Database work
 * runs on short worker threads, which never touch views: they report back through the handler with
 * message 0 after a load and message 1 after a delete. The handler runs on the main thread,
 * dismisses the progress HUD and switches between the list and the failure layout. The "source"
 * extra read in onCreate decides what a tap does. The static instance field points at the live
 * activity from initView until onDestroy.
 */
package com.lanritor.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Instruction;
import com.lanritor.customview.MyConfirmDialog;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.instruction.InstructionDetailNewActivity;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MyDownloadActivity extends BaseActivity {

	protected static final int MYDOWNLOAD_REQUESTCODE = 999;
	private RelativeLayout rlBack;
	private SwipeMenuListView mListView;
	private LinearLayout llLoadingFailed;
	private ProgressHUD progressHUD;
	private List<Instruction> myDownloadList = new ArrayList<Instruction>();
	private CommonAdapter<Instruction> mAdapter;
	private String userID;
	public static MyDownloadActivity instance;
	private String source;
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread where views and the adapter may be touched.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==0) {
				if (progressHUD!=null) {
					progressHUD.dismiss();
				}
				
				// An empty result leaves the adapter as it was and shows ll_loading_failed in
				// place of the list.
				if (myDownloadList.size()>0) {
					llLoadingFailed.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					// getData's worker replaced myDownloadList with a new list, so the adapter is
					// given that current list here instead of the one passed to it in initView.
					mAdapter.setItems(myDownloadList);
				}else {
					llLoadingFailed.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
				}
				
			}else if (msg.what==1) {
				if (progressHUD!=null) {
					progressHUD.dismiss();
				}
				// arg1 is the row position taken at the long press, and remove(int) drops by
				// index. For example, deleting row 1 of 3 leaves 2 rows and the list stays
				// visible, while deleting the only row leaves size 0 and the failure layout shows.
				myDownloadList.remove(msg.arg1);
				if (myDownloadList.size()>0) {
					llLoadingFailed.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					mAdapter.setItems(myDownloadList);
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
		setContentView(R.layout.activity_my_download);
		// This copy of userID is the one deleteInstruction uses; getData's worker reads its own
		// copy.
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		source = getIntent().getStringExtra("source");
		initView();
		getData();
	}

	private void getData() {
		// The HUD goes up before the worker starts and comes down only in the handler, once
		// message 0 arrives.
		progressHUD = ProgressHUD.show(MyDownloadActivity.this, getString(R.string.loading), true,false, null);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				InstructionDBHelper instructionDBHelper = new InstructionDBHelper(MyDownloadActivity.this);
				String userID = PreferenceUtil.getUserStr(MyDownloadActivity.this, "user", "userID");
				// The query result replaces the whole list field, and message 0 then hands it to
				// the UI thread.
				myDownloadList = instructionDBHelper.getInstructionListByNormal(1, userID, 0, -1);
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	private void initView() {
		llLoadingFailed = (LinearLayout) findViewById(R.id.ll_loading_failed);
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mListView = (SwipeMenuListView) findViewById(R.id.lv_my_download);
		mAdapter = new CommonAdapter<Instruction>(this, myDownloadList, R.layout.item_mydownload_list) {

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
				// position indexes myDownloadList directly, which matches the adapter's rows
				// because the handler gives the adapter this same list.
				Instruction instruction = myDownloadList.get(position);
				// "selectMoban" comes from MyInstructionActivity's template chooser. The tap
				// starts template creation for a result, so onActivityResult can close this picker
				// once a template is used.
				if ("selectMoban".equals(source)) {
					Intent intent = new Intent(MyDownloadActivity.this, CreateInstructionOneActivity.class);
					intent.putExtra("IS_TEMPLATE", true);
					intent.putExtra("expInstructionID", instruction.getExpInstructionID());
					startActivityForResult(intent, MYDOWNLOAD_REQUESTCODE);
				}else {
					Intent intent = new Intent(MyDownloadActivity.this, InstructionDetailNewActivity.class);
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
				// The delete runs only from the dialog's confirm action. Returning true consumes
				// the long press, so the item-click handler does not fire as well.
				new MyConfirmDialog(MyDownloadActivity.this, getString(R.string.delete_instruc_confirm), getString(R.string.delete), new MyConfirmDialog.OnClickConfirmListener() {
					@Override
					public void onAction() {
						deleteInstruction(position, myDownloadList.get(position).getExpInstructionID());
					}
				});
				return true;
			}
		});
		instance=this;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance=null;
	}
	
	/**
	 * Deletes by expInstructionID and the userID read in onCreate. position is passed along only
	 * so the UI thread can drop the matching row afterwards.
	 */
	private void deleteInstruction(final int position, final String expInstructionID) {
		progressHUD = ProgressHUD.show(MyDownloadActivity.this, getString(R.string.loading), true,
				false, null);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				InstructionDBHelper instructionDBHelper = new InstructionDBHelper(MyDownloadActivity.this);
				instructionDBHelper.deleteInstructionById(expInstructionID, userID);
				// Message 1 drops the row in memory instead of reloading, then redraws the list,
				// or shows the empty view once the last row is gone.
				handler.obtainMessage(1, position, 0).sendToTarget();
			}
		}).start();
	}
	
	/**
	 * Binds one row. An empty download time shows just the label, and otherwise the label is
	 * followed by StringUtil.calcuDays' result and the days-ago suffix.
	 */
	protected void initList(ViewHolder helper, Instruction item) {
		TextView tvInstrcName = (TextView) helper.getView(R.id.tv_instrc_name);
		tvInstrcName.setText(item.getExperimentName());
		
		TextView tvAuthor = (TextView) helper.getView(R.id.tv_author);
		tvAuthor.setText(getString(R.string.upload_person)+StringUtil.ensureNotNull(item.getProvideUser()));
		
		
		TextView tvDownloadTime = (TextView) helper.getView(R.id.tv_download_time);
		String downloadTime = item.getDownloadTime();
		if (TextUtils.isEmpty(downloadTime)) {
			tvDownloadTime.setText(getString(R.string.download_time));
		}else {
			tvDownloadTime.setText(getString(R.string.download_time)+StringUtil.calcuDays(downloadTime)+getString(R.string.days_ago));
		}
	}
	
	/**
	 * Converts dp to pixels with the display density, and the cast truncates; at density 1.5, 5dp
	 * gives 7.5, which becomes 7.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the template request closes this screen; any other result or
		// request code leaves the list open.
		if (requestCode==MYDOWNLOAD_REQUESTCODE&&resultCode==RESULT_OK) {
			finish();
		}
	}

	/**
	 * 按屏幕的字体缩放密度把像素值换算为sp（四舍五入）。
	 */
	public static int px2sp(Context context, float pxValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before the int cast rounds half up for positive values: 27px at scaledDensity
		// 2.0 gives 13.5 + 0.5 = 14sp.
		return (int) (pxValue / fontScale + 0.5f);
	}
}
