/*
 * Collects the first page of an experiment instruction: a two-level category chosen through
 * dialogs, plus a title, a description and a theory text. The values are copied into public static
 * fields so that later pages can read them. The reagent, consumable, equipment and process lists
 * are also held in static fields of CreateInstructionTwoActivity and
 * AddInstructionProcessActivity. When an instruction ID is passed in, a worker thread loads that
 * record from the local database, replaces those lists and posts a message so the main thread can
 * fill the form. Next opens page two for a result, and both back paths clear the shared lists.
 */
package com.lanritor.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.Instruction;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.dialog.SelectSingleDataDialog;
import com.lanritor.inter.MyDialogInterface;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * 实验说明书第一页基本信息
 */
public class CreateInstructionOneActivity extends BaseActivity implements View.OnClickListener{

	/**第一页基本信息*/
	private RelativeLayout rlBack;
	private EditText etTitle;
	private EditText etDesc;
	private EditText etTheory;
	private TextView tvFirstLevel;
	private TextView tvSecondLevel;
	private Button next;
	
	private Instruction instruction;
	private String expInstructionID;
	private boolean isTemplate;
	private String userID;
	
	private static final int ONE_REQUESTCODE = 111;
	
	private ProgressHUD progressHUD;
	/**
	 * Message code sent by the worker thread in getData when loading is done. Handling it on the
	 * main thread lets updateUI touch views and close the HUD that getData opened.
	 */
	private final int mWhat = 1001;
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case mWhat:
				updateUI();
				progressHUD.dismiss();
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Static values read by the later pages of the flow. They outlive this activity, so onCreate
	 * resets the two IDs and the source each time. The names and texts keep older values until
	 * checkIsNull or updateUI overwrites them.
	 */
	public static String expCategoryID;
	public static String expSubCategoryID;
	public static String expCategoryName;
	public static String expSubCategoryName;
	public static String experimentName;
	public static String experimentDesc;
	public static String experimentTheory;
	public static String expSource;

	/**
	 * Set in initView to the most recently created page-one activity.
	 */
	public static CreateInstructionOneActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_instruction_one);
		
		expInstructionID = getIntent().getStringExtra("expInstructionID");
		isTemplate = getIntent().getBooleanExtra("IS_TEMPLATE", false);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		expCategoryID = "";
		expSubCategoryID = "";
		expSource = null;
		
		initView();
		
		// An existing instruction is loaded for editing unless the passed ID is the empty string.
		if(!"".equals(expInstructionID)){
			getData();
		}
	}

	private void initView() {
		rlBack = (RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(this);
		tvFirstLevel = (TextView) findViewById(R.id.tv_first_level);
		tvSecondLevel = (TextView) findViewById(R.id.tv_second_level);
		tvFirstLevel.setOnClickListener(this);
		tvSecondLevel.setOnClickListener(this);
		
		etTitle = (EditText) findViewById(R.id.et_title);
		etDesc = (EditText) findViewById(R.id.et_desc);
		etTheory = (EditText) findViewById(R.id.et_theory);
		
		instance = this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			// Clears the shared lists so that the next instruction does not start with items left
			// from this one. onBackPressed does the same.
			CreateInstructionTwoActivity.expConsumables.clear();
			CreateInstructionTwoActivity.expReagents.clear();
			CreateInstructionTwoActivity.expEquipments.clear();
			AddInstructionProcessActivity.data.clear();
			finish();
			break;
		case R.id.next:
			if(checkIsNull()){
				Intent intent = new Intent(this,CreateInstructionTwoActivity.class);
				intent.putExtra("IS_TEMPLATE", isTemplate);
				// onActivityResult matches this request code to detect that the later pages
				// finished.
				startActivityForResult(intent, ONE_REQUESTCODE);
			}
			break;
		case R.id.tv_first_level:
			SelectSingleDataDialog dialog = new SelectSingleDataDialog(this,
					R.style.MyDialog,(short) 6,null);
			dialog.setDefaultValue("");
			dialog.show();
			dialog.setDialogInterface(new MyDialogInterface() {
				
				@Override
				public void onContentSelect(String content, short code) {
					if(code == 6){
						// The dialog returns "name|id". The pipe is escaped because split takes a
						// regex, so "Cell|12" gives the name "Cell" and the ID "12".
						String[] data = content.split("\\|");
						tvFirstLevel.setText(data[0]);
						expCategoryName = data[0];
						expCategoryID = data[1];
						
						// A new first level clears the chosen second level, because that
						// sub-category was listed under the old category.
						tvSecondLevel.setText("");
						expSubCategoryID = "";
					}
					
				}
			});
			break;
		case R.id.tv_second_level:
			// The second-level dialog is filtered by expCategoryID, so it stays closed until a
			// first level is picked.
			if(TextUtils.isEmpty(expCategoryID)){
				ToastUtil.show(this, R.string.choose_reagent_first_must);
			}else{
				SelectSingleDataDialog dialog2 = new SelectSingleDataDialog(this,
						R.style.MyDialog,(short) 7,expCategoryID);
				dialog2.setDefaultValue("");
				dialog2.show();
				dialog2.setDialogInterface(new MyDialogInterface() {
					
					@Override
					public void onContentSelect(String content, short code) {
						if(code == 7){
							String[] data = content.split("\\|");
							tvSecondLevel.setText(data[0]);
							expSubCategoryName = data[0];
							expSubCategoryID = data[1];
						}
					}
				});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Returns true only when the category, sub-category, title, description and theory are all
	 * non-empty. It checks them in that order and toasts only the first one that fails. As it
	 * goes, it stores the texts in the static fields that page two and later pages read.
	 */
	private boolean checkIsNull() {
		boolean result = false;
		if(StringUtil.isNullOrEmpty(expCategoryID)){
			ToastUtil.show(this, R.string.choose_reagent_first);
		}else if(StringUtil.isNullOrEmpty(expSubCategoryID)){
			ToastUtil.show(this, R.string.choose_reagent_second);
		}else{
			experimentName = etTitle.getEditableText().toString();
			if(StringUtil.isNullOrEmpty(experimentName)){
				ToastUtil.show(this, R.string.input_exp_title);
			}else{
				experimentDesc = etDesc.getEditableText().toString();
				if(StringUtil.isNullOrEmpty(experimentDesc)){
					ToastUtil.show(this, R.string.input_exp_desc);
				}else{
					experimentTheory = etTheory.getEditableText().toString();
					if(StringUtil.isNullOrEmpty(experimentTheory)){
						ToastUtil.show(this, R.string.input_exp_thory);
					}else{
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Shows a loading HUD and reads the record off the main thread. The first element of the
	 * "instruction" list becomes the form's data. The four item lists replace the shared static
	 * lists rather than being merged into them. The handler message then triggers updateUI.
	 */
	private void getData(){
		progressHUD = ProgressHUD.show(this, getString(R.string.loading), true, false,null);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				InstructionDBHelper insDBHelper = new InstructionDBHelper(CreateInstructionOneActivity.this);
				Map<String, List> map = insDBHelper.getInstructionById(expInstructionID,userID);
				instruction = (Instruction) map.get("instruction").get(0);
				CreateInstructionTwoActivity.expReagents = map.get("reagent");
				CreateInstructionTwoActivity.expConsumables = map.get("consumable");
				CreateInstructionTwoActivity.expEquipments = map.get("equipment");
				AddInstructionProcessActivity.data = map.get("processe");
				handler.sendEmptyMessage(mWhat);
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Page two reports RESULT_OK only after the rest of the flow succeeds. This page passes
		// that result on to its own caller and closes, so the whole stack unwinds.
		if(requestCode == ONE_REQUESTCODE && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Copies the loaded record into both the views and the static fields. This lets Next pass
	 * validation without re-entering data. Every value passes through StringUtil.ensureNotNull.
	 * expSource is set only here, so it remains null for a new instruction.
	 */
	private void updateUI() {
		etTitle.setText(StringUtil.ensureNotNull(instruction.getExperimentName()));
		etDesc.setText(StringUtil.ensureNotNull(instruction.getExperimentDesc()));
		etTheory.setText(StringUtil.ensureNotNull(instruction.getExperimentTheory()));
		tvFirstLevel.setText(StringUtil.ensureNotNull(instruction.getExpCategoryName()));
		tvSecondLevel.setText(StringUtil.ensureNotNull(instruction.getExpSubCategoryName()));
		
		expCategoryID = StringUtil.ensureNotNull(instruction.getExpCategoryID());
		expSubCategoryID = StringUtil.ensureNotNull(instruction.getExpSubCategoryID());
		expCategoryName = StringUtil.ensureNotNull(instruction.getExpCategoryName());
		expSubCategoryName = StringUtil.ensureNotNull(instruction.getExpSubCategoryName());
		experimentName = StringUtil.ensureNotNull(instruction.getExperimentName());
		experimentDesc = StringUtil.ensureNotNull(instruction.getExperimentDesc());
		experimentTheory = StringUtil.ensureNotNull(instruction.getExperimentTheory());
		expSource = StringUtil.ensureNotNull(instruction.getExpSource());
	}
	
	@Override
    public void onBackPressed() {
	// The system back key clears the same four shared lists as the header back button.
	CreateInstructionTwoActivity.expConsumables.clear();
	CreateInstructionTwoActivity.expReagents.clear();
	CreateInstructionTwoActivity.expEquipments.clear();
	AddInstructionProcessActivity.data.clear();
	super.onBackPressed();
    }
}
