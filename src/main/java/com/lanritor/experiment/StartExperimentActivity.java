/*
 * Runs one experiment as a scrollable list of steps, where each step row has a countdown timer, a
 * remark, a reagent storage location, photos and a question link. Steps load on a worker thread,
 * from the instruction database for a new experiment or from the experiment database when
 * resuming. Step state lives in parallel structures indexed by step position: myProcesses,
 * timerActive, timeList and imgMap. Only one countdown thread runs at a time; it posts per-second
 * ticks to the main-thread handler and keeps a timer file so the countdown can be resumed later.
 * Every exit, preview or finish path first writes all steps back on a worker thread, then posts a
 * message code that the handler turns into the next screen. The preview path builds a JSON report
 * by hand, sends it to the server, and opens or downloads the returned PDF.
 */
package com.lanritor.experiment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.lanritor.BaseActivity;
import com.lanritor.ExperimentApplication;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.NumericWheelAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.Experiment;
import com.lanritor.bean.MyExpAttach;
import com.lanritor.bean.MyExpConsumableUseAmount;
import com.lanritor.bean.MyExpConsumble;
import com.lanritor.bean.MyExpEquipment;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.bean.MyExpReagent;
import com.lanritor.bean.MyExpReagentUseAmount;
import com.lanritor.bean.MyExpSpecimen;
import com.lanritor.bean.UpdateCreditsResult;
import com.lanritor.customview.DownloadDialog;
import com.lanritor.customview.FlexblePromptDialog;
import com.lanritor.customview.MyConfirmDialog;
import com.lanritor.customview.MyConfirmDialog.OnClickConfirmListener;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.customview.SelectPicPopupWindow;
import com.lanritor.customview.WheelView;
import com.lanritor.helper.ExperimentNetHelper;
import com.lanritor.helper.MineHelper;
import com.lanritor.helper.PDFHelper;
import com.lanritor.helper.PhotoHelper;
import com.lanritor.helper.TimerHelper;
import com.lanritor.instruction.ChooseInstructionActivity;
import com.lanritor.instruction.InstrucListSearchActivity;
import com.lanritor.instruction.InstructionActivity;
import com.lanritor.instruction.InstructionDetailNewActivity;
import com.lanritor.instruction.InstructionListActivity;
import com.lanritor.instruction.SearchHotInstrcActivity;
import com.lanritor.instruction.SearchMyInstrcActivity;
import com.lanritor.inter.GetPhotoListener;
import com.lanritor.inter.UiContentListener;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.mine.FeedBackActivity;
import com.lanritor.mine.MyInstrucActivity;
import com.lanritor.service.TimerService;
import com.lanritor.sqllite.ExperimentDBHelper;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.FileUtil;
import com.lanritor.util.JsonParser;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.PromptManager;
import com.lanritor.util.ReadImgToBase64;
import com.lanritor.util.SpeechUtils;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.util.UUIDUtil;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 创建实验流程
 */

public class StartExperimentActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Request code used when opening the instruction detail screen; a RESULT_OK return with this
	 * code reloads all steps from the experiment database.
	 */
	protected static final int TO_DETAIL_REQUESTCODE = 1000;
	/**
	 * Result with this code copies the returned "resultRemark" extra into the memo of the step at
	 * currStep, then rebinds the list.
	 */
	private static final int REMARK_REQUESTCODE = 666;
	/**
	 * Result with this code copies the returned "resultReagentLocation" extra into the step at
	 * currStep, then rebinds the list.
	 */
	private static final int REAGENT_REQUESTCODE = 777;
	private static final String TAG = StartExperimentActivity.class.getName();
	public static final int REQUEST_CODE = 1001;
	public static final int RESULT_CODE = 1002;
	public static final int RESULT_CODE2 = 1003;
	private RelativeLayout backBtn;
	private ListView listView;
	private LinearLayout llBg,llTimerBg,llEdittext;
	private ImageView ivStartexpFirstTips,iv_nextStepBtn,
	ivToSpeak,ivHintPic,ivMoreMenuIcon,
	ivAskQuestionBg,ivStepOne,ivStepTwo,iv_steps_ok;
	
	private RelativeLayout rlBg2,rlMoreMenu,rlAskQuestionBg,rlFullScreen;
	private View footView;
	private EditText etAnswer;
	private TextView tvSend;
	public String expInstructionID ;
	private CommonAdapter<MyExpProcess> myAdapter;
	/**
	 * Working copy of the photo grid entries for the step whose grid was last used, as URIs.
	 * onActivityResult appends new photos to it and pushes it into currPhotoAdapter.
	 */
	private List<String> currPhotoList = new ArrayList<String>();
	/**
	 * Step list, replaced as a whole by the loader threads; position i matches timerActive,
	 * timeList and imgMap key i.
	 */
	private List<MyExpProcess> myProcesses = new ArrayList<MyExpProcess>();
	/**
	 * Per-step timer state as a number: 0 means idle, 1 means a countdown was started; saved to
	 * and restored from the isActive column.
	 */
	private List<Integer> timerActive = new ArrayList<Integer>();
	/**
	 * Remaining seconds per step; the countdown thread rewrites only the entry at threadStep, and
	 * the back actions set every entry to 0 before saving.
	 */
	private List<Integer> timeList = new ArrayList<Integer>();
	private Map<Integer, List<String>> imgMap = new HashMap<Integer, List<String>>();
	private ProgressHUD progressHUD;
	/**
	 * Index of the step the user last touched; saved as isActiveStep=1, restored on resume, and
	 * used to scroll the list to that row.
	 */
	private int currStep = 0;
	//是否是新创建的实验（从第一步开始做）
	private boolean isNewExperiment = true;
	public String myExpID;
	public String experimentName;
	public String topicName;
	public String subjectID;
	private PhotoHelper photoHelper;
	private String pic_name,pic_path;
	/**
	 * Set to false by the scroll listener once the current step's row has scrolled above the top;
	 * while false, ticks do not touch the row views.
	 */
	private boolean isScroll = true;
	/**
	 * Main-thread handler for the codes that worker threads post, so that views, dialogs and
	 * activity starts only happen on the UI thread.
	 */
	private Handler handler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			// Data loaded: rebind the list, then select the current step's row and dismiss the
			// loading spinner.
			if(msg.what==mWhat){
				myAdapter.setItems(myProcesses);
				// Posted so that selection runs after the list has taken in the new adapter items.
				listView.post(new Runnable() {
					
					@Override
					public void run() {
						listView.requestFocusFromTouch();
						// Row position is the header count plus currStep; with no headers and
						// currStep 3, the fourth row is selected.
						listView.setSelection(listView.getHeaderViewsCount()+currStep);
					}
				});
				if (progressHUD!=null) {
					progressHUD.dismiss();		
				}
			}else if(msg.what==mWhat2){
			    //没显示时，不会更新
				if (isScroll) {
					// Per-second tick: msg.obj holds the remaining seconds, and currStepText is
					// the timer text of the row that is counting down.
					currStepText.setText(StringUtil.changeSecondToFormat((Integer)msg.obj));
					// Here threadStart is false only because the thread cleared it on reaching
					// zero, so a full rebind redraws that step as idle.
					if (threadStart==false) {
						//当页面没有显示实验步骤所在的listview item时，item的改变不会更新数据
						myAdapter.setItems(myProcesses);
					}
				}
			}else if(msg.what==mWhat3){
				// After a save triggered by back or exit: when started from the instruction list,
				// open the tab screen with source "startExp", then close this screen.
				if (progressHUD!=null) {
					progressHUD.dismiss();		
				}
				if (isFromInstrucList) {
					Intent intent = new Intent(StartExperimentActivity.this,EnterTabActivity.class);
					intent.putExtra("source","startExp");
					startActivity(intent);
				}
				finish();
			}else if(msg.what==mWhat4){
				// After setExpFinished has saved the steps and marked the experiment finished,
				// open the conclusion screen with the experiment and instruction ids.
				if (progressHUD!=null) {
					progressHUD.dismiss();		
				}
				Intent intent = new Intent(StartExperimentActivity.this,ExpConclusionActivity.class);
				intent.putExtra("myExpID", myExpID);
				intent.putExtra("expInstructionID", expInstructionID);
				intent.putExtra("isFromInstrucList", isFromInstrucList);
				startActivity(intent);
				finish();
			}else if(msg.what==mWhat5){
				if (progressHUD!=null) {
					progressHUD.dismiss();		
				}
				// After the pre-preview save, re-read the experiment row so report sees the saved
				// data. On Wi-Fi the report runs at once; otherwise it runs only from the confirm
				// action.
				final Experiment item = expDBHelper.getExperimentByMyExpID(myExpID);
				if (ExperimentApplication.AppInstance.getNetworkBean().isWifiConnected) {
					report(item);
				} else {
					new MyConfirmDialog(StartExperimentActivity.this, getString(R.string.report_confirm), getString(R.string.yes),new OnClickConfirmListener() {
						@Override
						public void onAction() {
							report(item);
						}
					});
				}
			}else if(msg.what==mWhat6){
				// After updateStepToDB3 has saved, close the screen without opening anything else.
				if (progressHUD!=null) {
					progressHUD.dismiss();		
				}
				finish();
			}else if(msg.what==mWhat7){
				// First save of the finish flow is done; setExpFinished saves again and sets the
				// finished state.
				if (progressHUD!=null) {
					progressHUD.dismiss();		
				}
				setExpFinished();
			}else if(msg.what==mWhat8){
				if (progressHUD!=null) {
					progressHUD.dismiss();		
				}
				// After saving, open the instruction detail in download mode with source "exp" and
				// wait for a result, so a RESULT_OK return reloads the steps.
				Intent intent = new Intent(StartExperimentActivity.this,InstructionDetailNewActivity.class);
				intent.putExtra("expInstructionID", expInstructionID);
				intent.putExtra("isDownLoad", true);
				intent.putExtra("source", "exp");
				startActivityForResult(intent, TO_DETAIL_REQUESTCODE);
			}
		};
	};

	/**
	 * Message codes that workers post to handler; they only need to be distinct from one another.
	 */
	private int mWhat = 101;
	private int mWhat2 = 102;
	private int mWhat3 = 103;
	private int mWhat4 = 104;
	private int mWhat5 = 105;
	private int mWhat6 = 106;
	private int mWhat7 = 107;
	private int mWhat8 = 108;
	/**
	 * Created once, when the first timer is started, and reused for later starts of TimerService.
	 */
	private Intent timerService = null;
	
	/**
	 * Preference keys get the user id appended, so each user's credit and experience totals are
	 * stored apart.
	 */
	private String creditsKey,experienceKey,userID;
	private ImageLoader mImageLoader;
	private DisplayImageOptions cOption;
	
	private ExperimentDBHelper expDBHelper;
	private Animation outAnimation,inAniation;
	private SpeechUtils mSpeechUtils;
	private SelectPicPopupWindow picPopupWindow;
	private CommonAdapter<String> currPhotoAdapter;
	private TextView currentRemarkView;
	/**
	 * Tell the send button which field it should write; each open action sets one of the two to
	 * true and the other to false.
	 */
	private boolean isRemarkClicked,isLocationClicked,isRlFullOpened=false;
	private boolean isFromInstrucList;
	private Button floatButton;
	private ImageView ivFullScreen;
	private ImageView ivTaolunquan;
	private ImageView ivYulan;
	/**
	 * Start as the display size in onCreate and are replaced by the content view's size on every
	 * touch-down of the floating button.
	 */
	private int screenWidth;
	private int screenHeight;
	/**
	 * Touch-down time of the floating button, used on release to tell a tap from a drag.
	 */
	private long startTime;
	/**
	 * pw is the drop-down action menu; pw2 is the full-screen tips overlay, which closes when
	 * tapped.
	 */
	private PopupWindow pw,pw2;
	private ScaleAnimation scaleAnimation;
	private LinearLayout myContentView;
	
	
	/**
	 * Counts down timeList[threadStep] once per second on its own thread. It reads threadStep and
	 * threadStart on every loop, so callers change threadStep only while no countdown runs.
	 */
	private void startTimer(){
		new Thread(new Runnable() {
				@Override
				public void run() {
					// The starting value is read from timeList, so the caller must store the total
					// seconds there before calling.
					int second = timeList.get(threadStep);
					while(second>=0){
						try {
							// Sleeps before each check, so the first tick comes one second after
							// start and a stop takes effect within a second.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							
							e.printStackTrace();
						}
						// Cleared by the stop dialog; the loop exits without posting another tick.
						if (threadStart==false) {
							break;
						}
						// Decrements and stores the value, never going below zero.
						if (second>0) {
							second--;
							timeList.set(threadStep, second);
						}else{
							second = 0;
							timeList.set(threadStep, 0);
						}
						Message msg = new Message();
						msg.what=mWhat2;
						msg.obj = second;
						// On reaching zero: mark the step idle, clear the flag, save it, post a
						// last tick and exit. Starting at 2 posts ticks 1 and 0, then stops.
						if (timeList.get(threadStep)==0) {
							timerActive.set(threadStep, 0);
							threadStart = false;
							// Flag is stored under the experiment id followed by "threadStart".
							PreferenceUtil.putDefBoolen(StartExperimentActivity.this, myExpID + "threadStart", false);
							handler.sendMessage(msg);
							break;
						}
						handler.sendMessage(msg);
					}
				}
			}).start();
	}
	 /**
	  * Sets up the draggable feedback button, reads launch extras and keys, builds the views, and
	  * then loads steps for a new or a resumed experiment.
	  */
	 @SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_experiment_activity);
		setSwipeBackEnable(false);
		
		 // Starting size from display metrics; the touch handler replaces it with the content
		 // view's size.
		 DisplayMetrics dm = getResources().getDisplayMetrics();
			screenWidth = dm.widthPixels;
			screenHeight = dm.heightPixels;
			
			floatButton=(Button) findViewById(R.id.startBtn);
			myContentView=(LinearLayout) findViewById(R.id.my_content_view);
			// Floating feedback button: it follows the finger inside the content view, snaps to an
			// edge on release, and opens feedback on a quick tap.
			floatButton.setOnTouchListener(new View.OnTouchListener() {
				private int btnHeight;
				int lastX, lastY;
				public boolean onTouch(View v, MotionEvent event) {
					int ea = event.getAction();
				        switch (ea) {
				        case MotionEvent.ACTION_DOWN:
				            lastX = (int) event.getRawX();
				            lastY = (int) event.getRawY();
				            // Bounds come from the parent content view, so the clamping below
				            // keeps the button inside that area and not the whole display.
				            screenWidth = myContentView.getWidth();
				            screenHeight = myContentView.getHeight();
				            btnHeight=floatButton.getHeight();
				            // Press time, compared on release to spot a tap.
				            startTime = System.currentTimeMillis();
				            break;
				        case MotionEvent.ACTION_MOVE:
				            // Movement since the last event; lastX and lastY are updated after
				            // each move, so the deltas add up to the drag.
				            int dx = (int) event.getRawX() - lastX;  
				            int dy =  (int) event.getRawY() - lastY;
				            
				            int left = v.getLeft() + dx;
				            int top = v.getTop() + dy;
				            int right = v.getRight() + dx;
				            int bottom = v.getBottom() + dy;
				            // 设置不能出界  
				             if (left < 0) {
				                 // Each edge clamp keeps the width or height unchanged by moving
				                 // the opposite side along with it.
				                 left = 0;
				                 right = left + v.getWidth();
				             }

				             if (right > screenWidth) {
				                 right = screenWidth;
				                 left = right - v.getWidth();
				             }

				             if (top < 0) {
				                 top = 0;  
				                 bottom = top + v.getHeight();  
				             }    
				             if (bottom > screenHeight) {
				                 bottom = screenHeight;  
				                 top = bottom - v.getHeight();  
				             }  
				            // 更新View的位置
				            v.layout(left, top, right, bottom);
				           // 更新开始坐标
				            lastX = (int) event.getRawX();
				            lastY = (int) event.getRawY();
				            break;
				        // On release, the left or right half of the parent is chosen by the left
				        // edge. Near the top (under 100 px) or bottom (within 200 px) the button
				        // keeps x and snaps vertically; otherwise it snaps to the side.
				        case MotionEvent.ACTION_UP:
				            int dx2 = (int) event.getRawX() - lastX;  
				            int dy2 =(int) event.getRawY() - lastY;
				            
				            int left2 = v.getLeft() + dx2;
				            int top2 = v.getTop() + dy2;
				            int right2 = v.getRight() + dx2;
				            int bottom2 = v.getBottom() + dy2;
				            // Example: width 1080, height 1800, left2 300, top2 800, bottom2 900
				            // gives the middle-left case and the layout becomes (0, 800,
				            // btnHeight, 900).
				            if(left2<screenWidth/2){
				            	if(top2<100){
				            		//左上 
				            		v.layout(left2, 0, right2, btnHeight);
				            	}else if(bottom2>screenHeight-200){
				            		 // 左下 
				            		v.layout(left2, screenHeight-btnHeight, right2,screenHeight);
				            	}else{
				            		// 中左
				            		v.layout(0, top2, btnHeight, bottom2);
				            	}
				            }else{
				            	// Right-half cases mirror the left, and the middle case pins the
				            	// right edge to screenWidth.
				            	if(top2<100){
				            		//右上
				            		v.layout(left2, 0, right2, btnHeight);
				            	}else if(bottom2>screenHeight-200){
				            		 //右下
				            		v.layout(left2, screenHeight-btnHeight, right2,screenHeight);
				            	}else{
				            		//中右
				            		v.layout(screenWidth-btnHeight, top2, screenWidth, bottom2);
				            	}
				            }
				            // A press shorter than 100 ms opens feedback, whatever the drag
				            // distance.
				            if(System.currentTimeMillis() - startTime < 100){
				            	Intent intent=new Intent(StartExperimentActivity.this,FeedBackActivity.class);
								 startActivity(intent);
				            }
				            break;
				        }
				        // Every touch is consumed, so the button gets no separate click handling.
				        return true;
				    }
			});
			// Preference "0" hides the button and "1" shows it; any other value keeps the
			// visibility set in the layout.
			String paramValue = PreferenceUtil.getDefStr(this, "is_show_feedbackfloatbutton");
			if("0".equals(paramValue)){
				floatButton.setVisibility(View.GONE);
			}else if("1".equals(paramValue)){
				floatButton.setVisibility(View.VISIBLE);
			}
		 
		 // Without the extra, isNewExperiment is false and the screen resumes a saved experiment.
		 isFromInstrucList = getIntent().getBooleanExtra("isFromInstrucList", false);
		 isNewExperiment = getIntent().getBooleanExtra("isNewExperiment", false);
		 expDBHelper = new ExperimentDBHelper(this);
		 mSpeechUtils = new SpeechUtils();
		 userID = PreferenceUtil.getUserStr(this, "user", "userID");
		 creditsKey = "credits_value" + userID;
		 experienceKey = "experience_value" +  userID;
		 mImageLoader = ImageLoader.getInstance();
		 // RGB_565 uses 2 bytes per pixel, half of ARGB_8888; failed loads show the error
		 // drawable.
		 cOption = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();
		 // Views and the adapter must exist before loading, because the handler's load message
		 // uses myAdapter and listView.
		 initView();
		// 从实验记录点击进来（isNewExperiment = false），继续实验
		if (isNewExperiment) {
			// New experiment: ids come from ExperimentInfoActivity's static fields. Three of them
			// are cleared after copying, the setup screens are closed, and getData reads the
			// steps.
			myExpID = ExperimentInfoActivity.myExpID;
			experimentName = ExperimentInfoActivity.experimentName;
			expInstructionID = ExperimentInfoActivity.expInstructionID;
			topicName = ExperimentInfoActivity.topicName;
			subjectID = ExperimentInfoActivity.subjectID;
			ExperimentInfoActivity.myExpID = null;
			ExperimentInfoActivity.experimentName = null;
			ExperimentInfoActivity.expInstructionID = null;
			// The earlier setup and instruction screens are closed through their static instance
			// fields, so back does not pass through them.
			if (isFromInstrucList) {
				if (InstructionActivity.instance!=null) {
					InstructionActivity.instance.finish();
				}
				if (InstructionListActivity.instance!=null) {
					InstructionListActivity.instance.finish();
				}
				if (InstrucListSearchActivity.instance!=null) {
					InstrucListSearchActivity.instance.finish();
				}
				if (InstructionDetailNewActivity.instance!=null) {
					InstructionDetailNewActivity.instance.finish();
				}
				if (MyInstrucActivity.instance!=null) {
					MyInstrucActivity.instance.finish();
				}
			}
			if (ExperimentInfoActivity.instance!=null) {
				ExperimentInfoActivity.instance.finish();
			}
			if (LabSampleActivity.instance!=null) {
				LabSampleActivity.instance.finish();
			}
			if (ReagentConsumePrepareActivity.instance!=null) {
				ReagentConsumePrepareActivity.instance.finish();
			}
			if (ChooseInstructionActivity.instance!=null) {
				ChooseInstructionActivity.instance.finish();
			}
			if (SearchMyInstrcActivity.instance!=null) {
				SearchMyInstrcActivity.instance.finish();
			}
			if (SearchHotInstrcActivity.instance!=null) {
				SearchHotInstrcActivity.instance.finish();
			}
			//详细步骤
			getData();
		}else{
			// Resume: ids come from the intent and steps come from the experiment database.
			myExpID = getIntent().getStringExtra("myExpID");
			expInstructionID = getIntent().getStringExtra("expInstructionID");
			experimentName = getIntent().getStringExtra("experimentName");
			getDataByDB();
		}
		
	}
	/**
	 * Wires the views: back saving, the first-run guide overlays and their animation chains, the
	 * input bar, the menu popup, the full-screen toggle, and the step list with its finish footer.
	 */
	private void initView() {
		photoHelper = new PhotoHelper();
		initAnimation();
		backBtn= (RelativeLayout) findViewById(R.id.back_layout);
		backBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Sets every remaining-time entry to 0 before saving; the save's mWhat3 message
				// then closes the screen.
				for (int i = 0; i < timeList.size(); i++) {
					timeList.set(i, 0);
				}
				updateStepToDB();
			}
		});
		
		llBg = (LinearLayout) findViewById(R.id.ll_bg);
		llTimerBg = (LinearLayout) findViewById(R.id.ll_timer_bg);
		ivStartexpFirstTips = (ImageView) findViewById(R.id.iv_startexp_first_tips);
		iv_nextStepBtn = (ImageView) findViewById(R.id.iv_next_step_btn);
		
		// Guide sequence: each animation's end callback shows its view and gives the next view the
		// next animation, so the three play one after another.
		Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.scale_alpha_anim);
		Animation anim2 = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		Animation	anim3 = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		llTimerBg.setAnimation(anim1);
		anim1.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				llTimerBg.setVisibility(View.VISIBLE);
				ivStartexpFirstTips.setAnimation(anim2);
			}
		});
		anim2.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				ivStartexpFirstTips.setVisibility(View.VISIBLE);
				iv_nextStepBtn.setAnimation(anim3);
			}
		});
		anim3.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				iv_nextStepBtn.setVisibility(View.VISIBLE);
			}
		});
		
		
		rlBg2 = (RelativeLayout) findViewById(R.id.rl_bg2);
		
		ivStepOne = (ImageView) findViewById(R.id.iv_step_one);
		ivStepTwo = (ImageView) findViewById(R.id.iv_step_two);
		ivAskQuestionBg = (ImageView) findViewById(R.id.iv_ask_question_bg);
		iv_steps_ok = (ImageView) findViewById(R.id.iv_steps_ok);
		// Second guide sequence with four links, run in the same chained way.
		Animation anima1 = AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		Animation anima2 = AnimationUtils.loadAnimation(this, R.anim.push_right_in);
		Animation	anima3 = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		Animation anima4 = AnimationUtils.loadAnimation(this, R.anim.scale_alpha_anim);
		ivStepOne.setAnimation(anima1);
		anima1.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				ivStepOne.setVisibility(View.VISIBLE);
				ivStepTwo.setAnimation(anima2);
			}
		});
		anima2.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				ivStepTwo.setVisibility(View.VISIBLE);
				ivAskQuestionBg.setAnimation(anima3);
			}
		});
		anima3.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				ivAskQuestionBg.setVisibility(View.VISIBLE);
				iv_steps_ok.setAnimation(anima4);
				
			}
		});
		anima4.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				iv_steps_ok.setVisibility(View.VISIBLE);
			}
		});
		
		rlAskQuestionBg = (RelativeLayout) findViewById(R.id.rl_ask_question_bg);
		// The first guide shows until the "introduce_startexp_one" flag is stored; tapping it
		// stores the flag and shows the second overlay.
		if (!PreferenceUtil.getDefBoolen(this, "introduce_startexp_one")) {
			llBg.setVisibility(View.VISIBLE);
			llBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v)
				{
					llBg.setVisibility(View.GONE);
					PreferenceUtil.putDefBoolen(StartExperimentActivity.this, "introduce_startexp_one", true);
					rlBg2.setVisibility(View.VISIBLE);
				}
			});
		}
		// Tapping the second overlay hides it and stores "introduce_startexp_two".
		rlBg2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				rlBg2.setVisibility(View.GONE);
				PreferenceUtil.putDefBoolen(StartExperimentActivity.this, "introduce_startexp_two", true);
			}
		});
		
		llEdittext = (LinearLayout) findViewById(R.id.ll_edit_text);
		ivToSpeak = (ImageView) findViewById(R.id.iv_to_speak);
		ivToSpeak.setOnClickListener(this);
		ivHintPic = (ImageView) findViewById(R.id.iv_hint_pic);
		etAnswer = (EditText) findViewById(R.id.et_to_answer);
		// Keeps the hint image and hint text in step with focus: the hint is saved in the tag when
		// focus arrives and put back when it leaves.
		etAnswer.setOnFocusChangeListener(new OnFocusChangeListener(){

			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				final EditText et = (EditText)v;
				if(hasFocus){
					String hint = et.getHint().toString();
					et.setTag(hint);
					ivHintPic.setVisibility(View.GONE);
					et.setHint("");
				}else{
					// The hint saved at focus gain is restored, which also undoes the location
					// hint set by the reagent-location action.
					String hint = et.getTag().toString();
					ivHintPic.setVisibility(View.VISIBLE);
					et.setHint(hint);
				}
			}
		});
		tvSend = (TextView) findViewById(R.id.tv_send);
		tvSend.setOnClickListener(this);
		
	    rlMoreMenu=(RelativeLayout) findViewById(R.id.rl_open_close_menu);
	    ivMoreMenuIcon=(ImageView) findViewById(R.id.iv_menu_icon);
	    // view builds the drop-down menu; view2 is the tips overlay that pw2 shows, and tapping it
	    // dismisses pw2.
	    View view=View.inflate(this, R.layout.pop_more_menu, null);
	    View view2=View.inflate(this, R.layout.more_operation_tips, null);
	    view2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw2.dismiss();
			}
		});
	    
	    final ImageView iView=(ImageView) view2.findViewById(R.id.iv_more_operation_bg);
	    
	    final ImageView iView2=(ImageView) view2.findViewById(R.id.iv_more_operation_tips_bg);
	    final ImageView iView3=(ImageView) view2.findViewById(R.id.iv_done_bg);
	    
	    // Third animation chain for the tips overlay; the first one is started directly, the rest
	    // are started from end callbacks.
	    Animation anim11 = AnimationUtils.loadAnimation(this, R.anim.scale_alpha_anim);
		Animation anim22 = AnimationUtils.loadAnimation(this, R.anim.push_left_in);

		Animation	anim33 = AnimationUtils.loadAnimation(this, R.anim.push_bottom_in);
		
		iView.startAnimation(anim11);
		anim11.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				iView.setVisibility(View.VISIBLE);
				iView2.startAnimation(anim22);
			}
		});
		anim22.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				iView2.setVisibility(View.VISIBLE);
				iView3.setAnimation(anim33);
			}
		});
		anim33.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
				
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				iView3.setVisibility(View.VISIBLE);
				
			}
		});
		
		LinearLayout llReagentAmount=(LinearLayout) view.findViewById(R.id.ll_regent_amount);
		llReagentAmount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				// Counts this experiment's database records; with 0 it shows a toast, otherwise it
				// opens the amount editor.
				int count= expDBHelper.getCount(myExpID);
				if(count==0){
					ToastUtil.show(StartExperimentActivity.this, R.string.not_edit_amount);
				}else{
					Intent intent=new Intent(StartExperimentActivity.this,ReagentConsumableEditActivity.class);
					intent.putExtra("myExpID", myExpID);
					startActivity(intent);
				}
				
			}
		});
		// Preview: saves all steps, then the mWhat5 message builds and sends the report.
		LinearLayout llReportYulan=(LinearLayout) view.findViewById(R.id.ll_report_yulan);
		llReportYulan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				updateStepToDB2();
			}
		});
		LinearLayout llGoodReport=(LinearLayout) view.findViewById(R.id.ll_good_report);
		llGoodReport.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		
		// Handbook: saves all steps, then the mWhat8 message opens the instruction detail for a
		// result.
		LinearLayout llExpHandbook=(LinearLayout) view.findViewById(R.id.ll_exp_handbook);
		llExpHandbook.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				updateStepToDBBeforeToDetail();
			}
		});
		
		// Menu popup of 130 by 150 dp; the tips overlay fills the window.
		pw=new PopupWindow(view, dp2px(130), dp2px(150));
	    pw2=new PopupWindow(view2, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	    // A background drawable and focusable setting let a touch outside the popup dismiss it.
	    pw.setBackgroundDrawable(new BitmapDrawable());  
	    pw.setFocusable(true);   
	    pw2.setBackgroundDrawable(new BitmapDrawable()); 
	    pw2.setFocusable(true); 
	    
	    pw.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				ivMoreMenuIcon.setBackgroundResource(R.drawable.exp_menu_open_icon);
			}
		});
		
	    rlMoreMenu.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (!pw.isShowing())
				{
			    	ivMoreMenuIcon.setBackgroundResource(R.drawable.exp_menu_closeicon);
					// The x offset of icon width minus 130 dp lines the popup's right edge up with
					// the icon's right edge; it drops 6 dp below the icon.
					pw.showAsDropDown(ivMoreMenuIcon, ivMoreMenuIcon.getWidth()-dp2px(130), dp2px(6));  
				}
			}
		});
	    rlFullScreen=(RelativeLayout) findViewById(R.id.rl_full_screen);
	    // While the first guide has not been dismissed, the full-screen tab pulses between 1.0 and
	    // 1.1 scale around its center, reversing forever.
	    if (!PreferenceUtil.getDefBoolen(this, "introduce_startexp_one")) {
	    	scaleAnimation=new ScaleAnimation(1, 1.1f, 1, 1.1f,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f); 
	    	scaleAnimation.setDuration(1000);
	    	scaleAnimation.setRepeatCount(Animation.INFINITE);
	    	scaleAnimation.setRepeatMode(Animation.REVERSE);
	    	rlFullScreen.setAnimation(scaleAnimation);
	    	scaleAnimation.start();
	    }
	    ivFullScreen=(ImageView) findViewById(R.id.iv_full_screen);
	    // One-shot layout listener: sizes the tab to the image and shifts it 77 dp to the left,
	    // the same distance the slide animations move it.
	    ivFullScreen.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout() {
				//移除layout变化的监听
				ivFullScreen.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams) rlFullScreen.getLayoutParams();     
				lp.width = ivFullScreen.getWidth();
				lp.height = ivFullScreen.getHeight();
				lp.setMargins(-dp2px(77), dp2px(120), 0, 0);
				rlFullScreen.setLayoutParams(lp);
			}
		});
	    
	    rlFullScreen.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// First tap slides the tab out by 77 dp; the next tap opens the second screen.
				if (!isRlFullOpened) {
					isRlFullOpened = true;
				rlFullScreen.startAnimation(outAnimation);
				}else{
					// Opens StartExperimentActivityTwo with the ids, slides the tab back, and
					// stores true under the experiment id.
					Intent intent =new Intent(StartExperimentActivity.this,StartExperimentActivityTwo.class);
					intent.putExtra("expInstructionID", expInstructionID);
					intent.putExtra("experimentName", experimentName);
					intent.putExtra("myExpID", myExpID);
					intent.putExtra("isFromInstrucList", isFromInstrucList);
					startActivity(intent);
					isRlFullOpened = false;
					rlFullScreen.startAnimation(inAniation);
					PreferenceUtil.putDefBoolen(StartExperimentActivity.this, myExpID, true);
					// When started from the instruction list, the save ends through mWhat6 and
					// simply closes; otherwise it ends through mWhat3.
					if (isFromInstrucList) {
						updateStepToDB3();
					}else{
						updateStepToDB();
					}
				}
			}
		});
	    
		ivYulan=(ImageView) findViewById(R.id.iv_yulan_icon);
		ivYulan.setOnClickListener(this);
		ivTaolunquan=(ImageView) findViewById(R.id.iv_taolunquan_icon);
		listView = (ListView) findViewById(R.id.step_list);
		footView = View.inflate(this, R.layout.item_bottom_setfinish, null);
		Button btnFinish = (Button) footView.findViewById(R.id.over_experiment);
		btnFinish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new MyConfirmDialog(StartExperimentActivity.this, getString(R.string.exp_finish_confirm), getString(R.string.yes),
						new OnClickConfirmListener() {
							@Override
							public void onAction() {
								// After the confirm dialog: log an analytics event, then ask the
								// server for credits with the fixed code 10002 for this user.
								MobclickAgent.onEvent(StartExperimentActivity.this, "FinishExp");
								RequestParams params = new RequestParams();
								params.put("sCode", "10002");
								params.put("userID", userID);
								MineHelper.updateCredits(StartExperimentActivity.this, params, new UiContentListener() {
									@Override
									public void getUiContent(Object uiContent) {
										// A null result skips storing totals and the toast, but
										// the save still happens.
										if (uiContent !=null) {
											UpdateCreditsResult result = (UpdateCreditsResult) uiContent;
											PreferenceUtil.putDefStr(StartExperimentActivity.this, creditsKey, 	result.getTotalCredits());
											PreferenceUtil.putDefStr(StartExperimentActivity.this, experienceKey, result.getTotalExperience());
											ToastUtil.show(StartExperimentActivity.this, "积分" + 	result.getCredits() + ",经验"+ result.getExperience());
										}
										// The finish flow continues: this save posts mWhat7,
										// setExpFinished saves again and marks state 2, and mWhat4
										// opens the conclusion.
										updateStepToDBBeforeFinishExp();
									}
								});
							}
						});
			}
		});
		// Each row is bound by initMyProcessListItem, so all the per-step listeners are rebuilt on
		// every rebind.
		myAdapter = new CommonAdapter<MyExpProcess>(this,myProcesses,
				R.layout.experiment_step_item) {
			@Override
			public void convert(ViewHolder helper, MyExpProcess item,int position) {
				initMyProcessListItem(helper, item, position);
			}
		};
		// The footer is added before setAdapter, which older Android versions require for footers.
		listView.addFooterView(footView);
		listView.setAdapter(myAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScrollStateChanged(AbsListView absListView, int i)
			{

			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// isScroll turns false when the first visible row's index is past currStep; with
				// currStep 2, a first visible row of 3 gives false.
				if (firstVisibleItem>currStep) {
					isScroll = false;
				}else{
					isScroll = true;
				}
			}
		});
	}

	/**
	 * Binds one step row: timer text and button, remark and location text, question link, photo
	 * grid and tips icon. When no countdown is running, it also resumes a saved countdown for that
	 * step.
	 */
	@SuppressLint("ResourceAsColor")
	private void initMyProcessListItem(ViewHolder helper, MyExpProcess item, final int index) {
		TextView tvStepNum = helper.getView(R.id.tv_step_num);
		tvStepNum.setText(""+item.getStepNum());
		final TextView timerText = helper.getView(R.id.tv_timer);
		//timerActive==0未开始
		if (timerActive.get(index)==0) {
			// Idle rows show the planned time, which is stored in minutes and converted to seconds
			// for the formatter.
			timerText.setText(StringUtil.changeSecondToFormat(item.getExpStepTime()*60));
		}else if (timerActive.get(index)==1 && threadStart==false) {
			timerText.setText(StringUtil.changeSecondToFormat(timeList.get(index)*60));
		}
		// Tapping the timer text opens a day/hour/minute wheel picker (0–99, 0–23, 0–59),
		// prefilled from the current text.
		timerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currStep = index;
				AlertDialog.Builder builder = new AlertDialog.Builder(StartExperimentActivity.this);
				View view  = View.inflate(StartExperimentActivity.this, R.layout.wheel_date_picker,null);
				builder.setView(view);
				final AlertDialog dialog = builder.show();
				
				WheelView dayWheelView = (WheelView) view.findViewById(R.id.day);
				dayWheelView.setAdapter(new NumericWheelAdapter(0, 99));
				dayWheelView.setLabel(getString(R.string.day));
				dayWheelView.setCyclic(true);
				
				WheelView hourWheelView = (WheelView) view.findViewById(R.id.hour);
				hourWheelView.setAdapter(new NumericWheelAdapter(0, 23));
				hourWheelView.setLabel(getString(R.string.hour));
				hourWheelView.setCyclic(true);
				
				WheelView minuteWheelView = (WheelView) view.findViewById(R.id.minute);
				minuteWheelView.setAdapter(new NumericWheelAdapter(0, 59));
				minuteWheelView.setLabel(getString(R.string.minute));
				minuteWheelView.setCyclic(true);
				
				// Prefill goes text to minutes, minutes to a day-hour-minute string, and that
				// string to a three-number array for the wheels.
				String time = timerText.getText().toString();
				int minutes = StringUtil.getMinutesBy(time);
				String timeStr = StringUtil.minutesToDHM(minutes);
				int[] arr = StringUtil.getArrByDHM(timeStr);
				dayWheelView.setCurrentItem(arr[0]);
				hourWheelView.setCurrentItem(arr[1]);
				minuteWheelView.setCurrentItem(arr[2]);
				
				TextView tvCanel = (TextView) view.findViewById(R.id.tv_cancel);
				tvCanel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
				tvOk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// A zero duration is refused with a toast and the dialog stays open.
						if (dayWheelView.getCurrentItem()==0 && hourWheelView.getCurrentItem()==0
								&&minuteWheelView.getCurrentItem()==0) {
							ToastUtil.show(StartExperimentActivity.this, R.string.time_confirm);
						} else {
							// Example: 1 day, 2 h, 5 min gives 1565 minutes, text "26:05:00", and
							// 93900 seconds stored in timeList.
							int minutes = dayWheelView.getCurrentItem()*24*60 + hourWheelView.getCurrentItem()*60+minuteWheelView.getCurrentItem();
							String hourStr = ""+(dayWheelView.getCurrentItem()*24+hourWheelView.getCurrentItem());
							if (hourStr.length()==1) {
								hourStr = "0" + hourStr;
							}
							String minuteStr = ""+minuteWheelView.getCurrentItem();
							if (minuteStr.length()==1) {
								minuteStr = "0" + minuteStr;
							}
							timerText.setText(hourStr + ":"+minuteStr + ":" + "00");
							timeList.set(currStep, minutes * 60);
							dialog.dismiss();
						}
					}
				});
			}
		});
		
		TextView stepContent = helper.getView(R.id.tv_step_content);
		stepContent.setText(StringUtil.ensureNotNull(item.getExpStepDesc()));
		final ImageView startTimerImg = helper.getView(R.id.start_img_Btn);
		//恢复
		if (timerActive.get(index)==1 && threadStart==false) {
			// Resume: reads the timer file saved when this step's countdown began. It must have
			// five fields, the fifth being the end time; with time left the countdown restarts,
			// otherwise the step becomes idle.
			File file = FileUtil.fileExist(TimerHelper.TIMER_SAVE_PATH, myExpID + "-" + index + ".txt");
			if (file!=null) {
				String[] content = FileUtil.getArrayStr(file);
				if (content!=null && content.length==5) {
					int seconds = StringUtil.caculateSecond(content[4]);
					// caculateSecond turns the saved end time into the seconds still remaining;
					// zero or less means the timer has already run out.
					if (seconds > 0) {
						currStep = index;
						threadStep = index;
						startTimerImg.setImageResource(R.drawable.timer_to_stop);
						timerText.setText(StringUtil.changeSecondToFormat(seconds));
						currStepText = timerText;
						currTimerImg = startTimerImg;
						timeList.set(threadStep, seconds);
						startTimer();
						// The flag is set after the thread starts; the thread's first check comes
						// after its one-second sleep.
						threadStart = true;
					}else{
						timerActive.set(index, 0);
					}
				}
			}else{
				timerActive.set(index, 0);
			}
		} else if (timerActive.get(index) == 0){
			// The icon follows the timer state: start for idle or paused rows, stop for an active
			// row while a countdown runs.
			startTimerImg.setImageResource(R.drawable.timer_to_start);
		} else if (timerActive.get(index)==1 && threadStart==true) {
			startTimerImg.setImageResource(R.drawable.timer_to_stop);
		}else if (timerActive.get(index)==1 && threadStart==false) {
			startTimerImg.setImageResource(R.drawable.timer_to_start);
		}
    	
		startTimerImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// No countdown running: this row becomes the counting row, and its views are kept
				// for the tick handler.
				if (threadStart==false) {
					currStep = index;
					currStepText = timerText;
					currTimerImg = startTimerImg;
					threadStep = index;
					// Text "HH:MM:SS" becomes seconds; "01:30:00" gives (1*60+30)*60 = 5400.
					String[] timeArr = timerText.getText().toString().split(":");
					int time = (Integer.parseInt(timeArr[0])*60+Integer.parseInt(timeArr[1]))*60+Integer.parseInt(timeArr[2]);
					if (time==0) {
//						时间设置为0，提示用户还没有设置时间
						ToastUtil.show(StartExperimentActivity.this, R.string.time_confirm);
					} else {
						startTimerImg.setImageResource(R.drawable.timer_to_stop);
						timerActive.set(currStep, 1);
						timeList.set(currStep, time);
						currStepText.setText(StringUtil.changeSecondToFormat(time));
						// Planned time is kept in whole minutes, so 5400 seconds store 90.
						myProcesses.get(currStep).setExpStepTime(time/60);
						threadStart = true;
						startTimer();
						if (timerService==null) {
							timerService = new Intent(StartExperimentActivity.this, TimerService.class);
						}
						// Timer file content is expId|instructionId|name|1-based step|end time,
						// saved under "expId-index.txt" and read back on resume.
						StringBuilder sb = new StringBuilder(String.valueOf(myExpID));
						sb.append("|").append(expInstructionID).append("|").append(experimentName)
							.append("|").append(currStep+1)
							.append("|").append(StringUtil.getDateAddSecond(time));
						FileUtil.saveFile(sb.toString(), TimerHelper.TIMER_SAVE_PATH+File.separator+myExpID + "-" + currStep+".txt");
						// The service is started only when the running-services check finds it is
						// not already running.
						if(!PromptManager.isServiceWork(StartExperimentActivity.this, "com.lanritor.service.TimerService")){
							startService(timerService);
						}					}
				}else{
					// While a countdown runs, only its own row can stop it; other rows show a
					// toast naming step threadStep+1.
					if (index==threadStep) {
						new MyConfirmDialog(StartExperimentActivity.this, getString(R.string.timer_confirm), getString(R.string.yes),
								new OnClickConfirmListener() {
									@Override
									public void onAction() {
										startTimerImg.setImageResource(R.drawable.timer_to_start);
										// On stop, the remaining time is read from the text and
										// kept in minutes: "00:10:45" gives 645 s, stored as 10.
										String[] my = currStepText.getText().toString().split(":");
										int hour = Integer.parseInt(my[0]);
										int min = Integer.parseInt(my[1]);
										int sec = Integer.parseInt(my[2]);
										int currSecond = hour * 3600 + min * 60 + sec;
										myProcesses.get(index).setExpStepTime(currSecond/60);
										timerActive.set(index, 0);
										timeList.set(index, 0);
										threadStart = false;
										// Clearing the flag ends the thread on its next wake;
										// deleting the file keeps the step from resuming later.
										PreferenceUtil.putDefBoolen(StartExperimentActivity.this, myExpID + "threadStart", false);
										File file = FileUtil.fileExist(TimerHelper.TIMER_SAVE_PATH, myExpID + "-" + index + ".txt");
										if (file!=null) {
											FileUtil.deleteFile(file);
										}
									}
								});
					}else{
						ToastUtil.show(StartExperimentActivity.this, getString(R.string.step)+(threadStep+1)+getString(R.string.timer_start_confirm));
					}
				}
			}
		});
		
		// Remark text shows the memo, plus the storage location section only when a location is
		// set.
		final TextView tvRemark = helper.getView(R.id.tv_remark);
		if (StringUtil.isNullOrEmpty(item.getReagentLocation())) {
			tvRemark.setText(getString(R.string.remark_text) + "\n\t" + StringUtil.ensureNotNull(item.getProcessMemo()));
		} else{
			tvRemark.setText(getString(R.string.remark_text) + "\n\t" + 
					StringUtil.ensureNotNull(item.getProcessMemo()) + "\n" +
					getString(R.string.reagent_save_location) + "\n\t" +
					StringUtil.ensureNotNull(item.getReagentLocation()));
		}
		
//		备注
		tvRemark.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)	{
				// Opens the bottom input bar in remark mode, prefilled with this step's memo, and
				// toggles the soft keyboard.
				currStep = index;
				currentRemarkView = tvRemark;
				etAnswer.requestFocus();
				etAnswer.setText(StringUtil.ensureNotNull(myProcesses.get(currStep).getProcessMemo()));
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				isRemarkClicked = true;
				isLocationClicked = false;
				llEdittext.setVisibility(View.VISIBLE);
			}
		});
		
		// Opens the question screen for this step's id within the instruction.
		final ImageView ivToAsk = helper.getView(R.id.iv_to_ask);
		ivToAsk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currStep = index;
				Intent intent = new Intent(StartExperimentActivity.this, AskAndAnswerActivity.class);
				intent.putExtra("expInstructionID", expInstructionID);
				intent.putExtra("expStepID", item.getExpStepID());
				startActivity(intent);
			}
		});
		final ImageView ivReagentLocation = helper.getView(R.id.iv_reagent_location);
		ivReagentLocation.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				currStep = index;
				currentRemarkView = tvRemark;
				etAnswer.setText(StringUtil.ensureNotNull(myProcesses.get(currStep).getReagentLocation()));
				// Location mode sets its own hint, prefills the saved location and shows the same
				// input bar as the remark.
				etAnswer.setHint(R.string.reagent_location);
				etAnswer.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				isLocationClicked = true;
				isRemarkClicked = false;
				llEdittext.setVisibility(View.VISIBLE);
			}
		});
		
		final List<String> photoList = new ArrayList<String>();
		List<String> imgList = imgMap.get(index);
		if(imgList.size()>0){
			for (int i = 0; i < imgList.size(); i++) {
				photoList.add("file://"+imgList.get(i));
			}
		}
		// The fixed drawable URI added last is the add-photo cell; the click handlers treat the
		// final position as "add".
		photoList.add("drawable://2130837510");
		GridView gridView = helper.getView(R.id.step_photo);
		final CommonAdapter<String> photoAdapter= new CommonAdapter<String>(this, photoList, R.layout.photo_gridview_item) {
			@Override
			public void convert(ViewHolder helper, final String item, int position) {
				initGridView(helper,item);
			}
		};
		gridView.setAdapter(photoAdapter);
		
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				currStep = index;
				// The last position means add; a size over 9 means nine photos plus the add cell
				// are already there, so a tenth is refused.
				if (position==photoList.size()-1) {
					if (photoList.size()>9) {
						ToastUtil.show(StartExperimentActivity.this, R.string.no_more_pic);
					} else {
						picPopupWindow.showAtLocation((View) findViewById(R.id.my_content_view),
								Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
						// Keeps a copy without the add cell and the adapter in use, so
						// onActivityResult can append the new photo to this row's grid.
						currPhotoList.clear();
						currPhotoList.addAll(photoList);
						currPhotoList.remove(currPhotoList.size()-1);
						currPhotoAdapter = photoAdapter;
					}
				}else{
					// Other cells open the image pager with the raw paths of this step and the
					// tapped index.
					Intent intent = new Intent(StartExperimentActivity.this, ImagePagerActivity.class);
					intent.putStringArrayListExtra("image_urls", (ArrayList<String>) imgMap.get(currStep));
					intent.putExtra("image_index", position);
					startActivity(intent);
				}
			}
		});
		
		gridView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, 
				final int position, long id) {
				// A long press on the add cell is not consumed; on a photo, the confirm action
				// removes it from imgMap and from the grid copy, which keeps the add cell.
				if (position==photoList.size()-1) {
					return false;
				}else{
					new MyConfirmDialog(StartExperimentActivity.this,
							getString(R.string.delete_pic_confirm), getString(R.string.delete),
							new OnClickConfirmListener() {
								@Override
								public void onAction() {
									currPhotoList.clear();
									currPhotoList.addAll(photoList);
									List<String> list = imgMap.get(index);
									list.remove(position);
									imgMap.put(index, list);
									currPhotoList.remove(position);
									currPhotoAdapter = photoAdapter;
									currPhotoAdapter.setItems(currPhotoList);
								}
							});
				}
				return true;
			}
		});
		
		// The picker popup is rebuilt on every row bind, and the last one built is used. Gallery
		// and camera are its choices; the camera callback stores the file name in pic_name for
		// onActivityResult.
		picPopupWindow = new SelectPicPopupWindow(this, new OnClickListener(){
				@Override
				public void onClick(View view)
				{
					picPopupWindow.dismiss();
					switch (view.getId())
					{
						case R.id.btn_pick_photo:
							photoHelper.scanGallery(StartExperimentActivity.this);
						break;
						case R.id.btn_take_photo:
							photoHelper.getPhoto(StartExperimentActivity.this, new GetPhotoListener(){
								@Override
								public void onClick(String path) {
									pic_name = path;
								}
							});
						break;
						default:
						break;
					}
				}});
		
		// INVISIBLE rather than GONE, so the row keeps the same layout whether or not tips exist.
		ImageView ivStepTips = helper.getView(R.id.iv_step_tips);
		final String tips = item.getExpStepTips();
		if(StringUtil.isNullOrEmpty(tips)){
			ivStepTips.setVisibility(View.INVISIBLE);
		}else{
			ivStepTips.setVisibility(View.VISIBLE);
		}
		ivStepTips.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FlexblePromptDialog dialog = new FlexblePromptDialog(StartExperimentActivity.this, R.style.MyDialog);
				dialog.setContent(tips);
				dialog.setCancelable(true);
				dialog.getWindow().setWindowAnimations(R.style.mystyle);
				dialog.show();
			}
		});
		
		final LinearLayout ll_ = (LinearLayout) helper.getView(R.id.ll_);
		LinearLayout llRemarkAskQuestion = (LinearLayout) helper.getView(R.id.ll_remark_ask_question);
		LinearLayout view1 = (LinearLayout) helper.getView(R.id.ll_two);
		// One-shot listener per bound row: once laid out, the guide's timer highlight takes the
		// row height, and the question guide is placed 48 dp below the remark and question block.
		timerText.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				timerText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LayoutParams lp = (LayoutParams) llTimerBg.getLayoutParams();
				lp.height = ll_.getHeight();
				llTimerBg.setLayoutParams(lp);
				android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) rlAskQuestionBg.getLayoutParams();
				layoutParams.topMargin = llRemarkAskQuestion.getTop()+dp2px(48);
				rlAskQuestionBg.setLayoutParams(layoutParams);
			}
		});
	}

	private void initGridView(ViewHolder helper, String item) {
		ImageView photoImage = helper.getView(R.id.add_photo);
		mImageLoader.displayImage(item, photoImage, cOption);
	}
	
	/**
	 * Views of the counting row, which the tick handler updates.
	 */
	private ImageView currTimerImg = null;
	private TextView currStepText = null;
	/**
	 * Index of the step counting down; -1 before any countdown starts.
	 */
	private int threadStep=-1;
	/**
	 * True while a countdown thread should keep running; every row bind and click checks it.
	 */
	private boolean threadStart = false;
	/**
	 * Download progress dialog, the returned report URL, and the handler that dismisses the dialog
	 * after a download.
	 */
	private DownloadDialog dialog;
	private String urlpath;
	private Handler handler2;
	
	private String getFilePathFromUri(Uri uri){
		String filePath = uri.toString();
		// Get the path
		if(!TextUtils.isEmpty(filePath) && filePath.startsWith("file:")){
			filePath = filePath.substring(7);
		}else{
			filePath = FileUtil.queryDataPath(this, uri);
		}
		return filePath;
	}
	
	/**
	 * Handles photo results by adding them to the current step and its grid, applies returned
	 * remark or location text, and reloads after the instruction detail returns OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		
		// Request 1 is taken as a camera shot whose file name the take-photo callback saved; with
		// no name, the user is asked to shoot again.
		if (requestCode==1 && resultCode==RESULT_OK){//拍照保存图片
			if(TextUtils.isEmpty(pic_name)){
				ToastUtil.show(this, R.string.take_photo_again);
			}else{
				photoHelper.freshMediaScanner2(this, pic_name);
				pic_path = new File(PhotoHelper.PIC_SAVE_PATH,pic_name).getAbsolutePath();
				List<String> list = imgMap.get(currStep);
				list.add(pic_path);
				imgMap.put(currStep, list);
				currPhotoList.add("file://"+pic_path);
				currPhotoList.add("drawable://2130837510");
				currPhotoAdapter.setItems(currPhotoList);
			}
		} else if (requestCode==2 && resultCode==RESULT_OK){//本地选择图片
				
				// Request 2 is a gallery pick; a path that cannot be resolved returns early and
				// changes nothing.
				Uri uri = data.getData();
				pic_path = getFilePathFromUri(uri);
				if (pic_path == null) {
					return;
				}
				List<String> list = imgMap.get(currStep);
				list.add(pic_path);
				imgMap.put(currStep, list);
				currPhotoList.add("file://"+pic_path);
				currPhotoList.add("drawable://2130837510");
				currPhotoAdapter.setItems(currPhotoList);
				
		} else if(requestCode==REMARK_REQUESTCODE && resultCode==RESULT_OK){
			// Both text results write into the step at currStep, which the opening action set.
			String remarkStr = data.getStringExtra("resultRemark");
			myProcesses.get(currStep).setProcessMemo(remarkStr);
			myAdapter.setItems(myProcesses);
		} else if (requestCode==REAGENT_REQUESTCODE && resultCode==RESULT_OK) {
			String reagentLocationStr = data.getStringExtra("resultReagentLocation");
			myProcesses.get(currStep).setReagentLocation(reagentLocationStr);
			myAdapter.setItems(myProcesses);
			
		} else if (requestCode==TO_DETAIL_REQUESTCODE && resultCode==RESULT_OK) {
			// Reloads steps, timer states and images from the experiment database.
			getDataByDB();
		}
	}
	
	/**
	 * 从数据中获取（第一次创建实验时）
	 */
	private void getData() {
		// New experiment: a worker reads the instruction's steps for this user, gives each step an
		// idle timer and an empty image list, writes the new experiment, then posts mWhat.
		progressHUD = ProgressHUD.show(this, getString(R.string.loading), true, false,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				InstructionDBHelper instructionDBHelper = new InstructionDBHelper(StartExperimentActivity.this);
				myProcesses = instructionDBHelper.getInstructionProcessById(expInstructionID,userID);
				int len = myProcesses.size();
				for (int i = 0; i < len; i++) {
					List<String> list = new ArrayList<String>();
					imgMap.put(i, list);
					timerActive.add(0);
					timeList.add(0);
				}
				//往数据库插入数据
				createMyExperiment();
				// createMyExperiment has already run on this thread, so the database rows exist
				// before the list appears.
				handler.sendEmptyMessage(mWhat);
			}
		}).start();
	}
	
	/**
	 * 从数据库中获取
	 */
	private void getDataByDB() {
		// Resume: a worker reads the saved steps and restores timer state, images and the active
		// step, then posts mWhat.
		progressHUD = ProgressHUD.show(this, getString(R.string.loading), true, false,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				myProcesses = expDBHelper.getExperimentProcessList(myExpID);
                for (int i = 0; i < myProcesses.size(); i++) {
                	MyExpProcess process = myProcesses.get(i);
                	timerActive.add(process.getIsActive());
                	timeList.add(0);
                	List<String> list = new ArrayList<String>();
                	if (!StringUtil.isNullOrEmpty(process.getImgUrl())){
                		// Images were saved as "a;b;" and Java's split drops trailing empty
                		// strings, so this gives [a, b].
                		String[] imgs = process.getImgUrl().split(";");
                		if (imgs!=null && imgs.length>0) {
                			for (int j = 0; j < imgs.length; j++) {
                				list.add(imgs[j]);
							}
                		}
					}
                	// stepNum is 1-based: a saved active step 3 restores currStep 2; if no step is
                	// marked, currStep keeps its value.
                	if (process.getIsActiveStep()==1) {
						currStep = process.getStepNum()-1;
					}
                	imgMap.put(i, list);
				}
				handler.sendEmptyMessage(mWhat);
			}
		}).start();
	}
	
	/**
	 * Writes every step's memo, planned time, location, images and flags on a worker thread, then
	 * posts mWhat3 so the handler closes the screen.
	 */
	private void updateStepToDB() {
		progressHUD = ProgressHUD.show(this, getString(R.string.saving_to_db), true, false,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int len = myProcesses.size();
				for (int i = 0; i < len; i++) {
					MyExpProcess process = myProcesses.get(i);
					// Map keys are column names for updateExperimentProcess; null memo and
					// location are saved as empty strings.
					Map<String, String> map = new HashMap<String, String>();
					map.put("processMemo", StringUtil.ensureNotNull(process.getProcessMemo()));
					map.put("expStepTime", ""+process.getExpStepTime());
					map.put("reagentLocation", StringUtil.ensureNotNull(process.getReagentLocation()));
					List<String> imgList = imgMap.get(i);
					StringBuffer imgUrl = new StringBuffer();
					StringBuffer imgID = new StringBuffer();
					if (imgList!=null && imgList.size()>0) {
						for (int j = 0; j < imgList.size(); j++) {
							// Paths are joined with a trailing ";" and each gets a fresh UUID; two
							// images give "a;b;" and "u1;u2;", in matching positions.
							imgUrl.append(imgList.get(j)+";");
							imgID.append(UUIDUtil.getUUID() + ";");
						}
						map.put("imgUrl", imgUrl.toString());
						map.put("imgID", imgID.toString());
					}else{
						map.put("imgUrl", "");
						map.put("imgID", "");
					}
					// Only currStep is marked active, so resuming reopens on that step.
					if (i==currStep) {
						map.put("isActiveStep", "1");
					}else{
						map.put("isActiveStep", "0");
					}
					// Timer state is saved so a resumed row knows to look for its timer file.
					map.put("isActive", ""+timerActive.get(i));
					expDBHelper.updateExperimentProcess(myExpID, process.getExpStepID(), map);
				}
				handler.sendEmptyMessage(mWhat3);
			}
		}).start();
	}
	
	/**
	 *完成实验
	 */
	private void updateStepToDBBeforeFinishExp() {
		// Same save of all steps, then posts mWhat7 to continue the finish flow.
		progressHUD = ProgressHUD.show(this, getString(R.string.saving_to_db), true, false,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int len = myProcesses.size();
				for (int i = 0; i < len; i++) {
					MyExpProcess process = myProcesses.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("processMemo", StringUtil.ensureNotNull(process.getProcessMemo()));
					map.put("expStepTime", ""+process.getExpStepTime());
					map.put("reagentLocation", StringUtil.ensureNotNull(process.getReagentLocation()));
					List<String> imgList = imgMap.get(i);
					StringBuffer imgUrl = new StringBuffer();
					StringBuffer imgID = new StringBuffer();
					if (imgList!=null && imgList.size()>0) {
						for (int j = 0; j < imgList.size(); j++) {
							imgUrl.append(imgList.get(j)+";");
							imgID.append(UUIDUtil.getUUID() + ";");
						}
						map.put("imgUrl", imgUrl.toString());
						map.put("imgID", imgID.toString());
					}else{
						map.put("imgUrl", "");
						map.put("imgID", "");
					}
					if (i==currStep) {
						map.put("isActiveStep", "1");
					}else{
						map.put("isActiveStep", "0");
					}
					map.put("isActive", ""+timerActive.get(i));
					expDBHelper.updateExperimentProcess(myExpID, process.getExpStepID(), map);
				}
				handler.sendEmptyMessage(mWhat7);
			}
		}).start();
	}
	
	/**
	 * 查看指南
	 */
	private void updateStepToDBBeforeToDetail() {
		// Same save of all steps, then posts mWhat8 to open the instruction detail.
		progressHUD = ProgressHUD.show(this, getString(R.string.saving_to_db), true, false,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int len = myProcesses.size();
				for (int i = 0; i < len; i++) {
					MyExpProcess process = myProcesses.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("processMemo", StringUtil.ensureNotNull(process.getProcessMemo()));
					map.put("expStepTime", ""+process.getExpStepTime());
					map.put("reagentLocation", StringUtil.ensureNotNull(process.getReagentLocation()));
					List<String> imgList = imgMap.get(i);
					StringBuffer imgUrl = new StringBuffer();
					StringBuffer imgID = new StringBuffer();
					if (imgList!=null && imgList.size()>0) {
						for (int j = 0; j < imgList.size(); j++) {
							imgUrl.append(imgList.get(j)+";");
							imgID.append(UUIDUtil.getUUID() + ";");
						}
						map.put("imgUrl", imgUrl.toString());
						map.put("imgID", imgID.toString());
					}else{
						map.put("imgUrl", "");
						map.put("imgID", "");
					}
					if (i==currStep) {
						map.put("isActiveStep", "1");
					}else{
						map.put("isActiveStep", "0");
					}
					map.put("isActive", ""+timerActive.get(i));
					expDBHelper.updateExperimentProcess(myExpID, process.getExpStepID(), map);
				}
				handler.sendEmptyMessage(mWhat8);
			}
		}).start();
	}
	
	
	/**
	 * Same save of all steps, then posts mWhat5 to build and send the preview report.
	 */
	private void updateStepToDB2() {
		progressHUD = ProgressHUD.show(this, getString(R.string.saving_to_db), true, false,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int len = myProcesses.size();
				for (int i = 0; i < len; i++) {
					MyExpProcess process = myProcesses.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("processMemo", StringUtil.ensureNotNull(process.getProcessMemo()));
					map.put("expStepTime", ""+process.getExpStepTime());
					map.put("reagentLocation", StringUtil.ensureNotNull(process.getReagentLocation()));
					List<String> imgList = imgMap.get(i);
					StringBuffer imgUrl = new StringBuffer();
					StringBuffer imgID = new StringBuffer();
					if (imgList!=null && imgList.size()>0) {
						for (int j = 0; j < imgList.size(); j++) {
							imgUrl.append(imgList.get(j)+";");
							imgID.append(UUIDUtil.getUUID() + ";");
						}
						map.put("imgUrl", imgUrl.toString());
						map.put("imgID", imgID.toString());
					}else{
						map.put("imgUrl", "");
						map.put("imgID", "");
					}
					if (i==currStep) {
						map.put("isActiveStep", "1");
					}else{
						map.put("isActiveStep", "0");
					}
					map.put("isActive", ""+timerActive.get(i));
					expDBHelper.updateExperimentProcess(myExpID, process.getExpStepID(), map);
				}
				handler.sendEmptyMessage(mWhat5);
			}
		}).start();
		
	}
	/**
	 * Same save of all steps, then posts mWhat6, which only closes the screen.
	 */
	private void updateStepToDB3() {
		progressHUD = ProgressHUD.show(this, getString(R.string.saving_to_db), true, false,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int len = myProcesses.size();
				for (int i = 0; i < len; i++) {
					MyExpProcess process = myProcesses.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("processMemo", StringUtil.ensureNotNull(process.getProcessMemo()));
					map.put("expStepTime", ""+process.getExpStepTime());
					map.put("reagentLocation", StringUtil.ensureNotNull(process.getReagentLocation()));
					List<String> imgList = imgMap.get(i);
					StringBuffer imgUrl = new StringBuffer();
					StringBuffer imgID = new StringBuffer();
					if (imgList!=null && imgList.size()>0) {
						for (int j = 0; j < imgList.size(); j++) {
							imgUrl.append(imgList.get(j)+";");
							imgID.append(UUIDUtil.getUUID() + ";");
						}
						map.put("imgUrl", imgUrl.toString());
						map.put("imgID", imgID.toString());
					}else{
						map.put("imgUrl", "");
						map.put("imgID", "");
					}
					if (i==currStep) {
						map.put("isActiveStep", "1");
					}else{
						map.put("isActiveStep", "0");
					}
					map.put("isActive", ""+timerActive.get(i));
					expDBHelper.updateExperimentProcess(myExpID, process.getExpStepID(), map);
				}
				handler.sendEmptyMessage(mWhat6);
			}
		}).start();
	}

	/**
	 * 在数据库中创建实验
	 */
	private void createMyExperiment() {
		// Builds the experiment record with version 1, review, report and upload flags at 0, state
		// 0 and the creation date, then inserts it together with its steps.
		Experiment experiment = new Experiment();
		experiment.setMyExpID(myExpID);
		experiment.setExpInstructionID(expInstructionID);
		experiment.setUserID(PreferenceUtil.getUserStr(this, "user", "userID"));
		Calendar now = Calendar.getInstance();
		experiment.setCreateTime(StringUtil.getStringDay());
		experiment.setCreateYear(now.get(Calendar.YEAR));
		// Calendar months count from zero, so March is 2 and is stored as 3.
		experiment.setCreateMonth(now.get(Calendar.MONTH) + 1);
		experiment.setExpVersion(1);
		experiment.setIsReviewed(0);
		experiment.setIsCreateReport(0);
		experiment.setIsUpload(0);
		experiment.setExpState(0);
		experiment.setExperimentName(experimentName);
		experiment.setResearchName(topicName);
		experiment.setTaskName(subjectID);
		// Each step gets a new process UUID and the experiment and instruction ids, with timer use
		// and activity off; only the first step is marked active.
		for (int i = 0; i < myProcesses.size(); i++) {
			MyExpProcess process = myProcesses.get(i);
			List<String> list = new ArrayList<String>();
			imgMap.put(i+1,list);
			process.setMyExpProcessID(UUIDUtil.getUUID());
			process.setMyExpID(myExpID);
			process.setExpInstructionID(expInstructionID);
			process.setIsUseTimer(0);
			if (i==0) {
				process.setIsActiveStep(1);
			}
			else{
				process.setIsActiveStep(0);
			}
			process.setIsActive(0);
		}
		expDBHelper.createNewExperiment(experiment, myProcesses);
	}
	
	
	
	/**
	 * With the input bar hidden, back sets all remaining times to 0 and saves before closing; with
	 * it shown, back only hides it.
	 */
	@Override
	public void onBackPressed() {
		if (llEdittext.getVisibility()!=View.VISIBLE) {
			for (int i = 0; i < timeList.size(); i++) {
				timeList .set(i, 0);
			}
		updateStepToDB();
		}else {
			llEdittext.setVisibility(View.GONE);
		}
	
	}
	
	/**
	 * Saves the steps one last time, then sets the experiment's state to 2 with today's finish
	 * time, and posts mWhat4.
	 */
	private void setExpFinished() {
		progressHUD = ProgressHUD.show(this, getString(R.string.saving_to_db), true, false,null);
		new Thread(new Runnable() {
			@Override
			public void run() {
				int len = myProcesses.size();
				for (int i = 0; i < len; i++) {
					MyExpProcess process = myProcesses.get(i);
					Map<String, String> map = new HashMap<String, String>();
					// Unlike the other saves, an empty memo or location is left out of the map, so
					// whatever is stored for it stays unchanged.
					if (!StringUtil.isNullOrEmpty(process.getProcessMemo())) {
						map.put("processMemo", process.getProcessMemo());
					}
					map.put("expStepTime", ""+process.getExpStepTime());
					if (!StringUtil.isNullOrEmpty(process.getReagentLocation())) {
						map.put("reagentLocation", process.getReagentLocation());
					}
					List<String> imgList = imgMap.get(i);
					StringBuffer imgUrl = new StringBuffer();
					StringBuffer imgID = new StringBuffer();
					if (imgList!=null && imgList.size()>0) {
						for (int j = 0; j < imgList.size(); j++) {
							imgUrl.append(imgList.get(j)+";");
							imgID.append(UUIDUtil.getUUID() + ";");
						}
						map.put("imgUrl", imgUrl.toString());
						map.put("imgID", imgID.toString());
					}else{
						map.put("imgUrl", "");
						map.put("imgID", "");
					}
					if (i==currStep) {
						map.put("isActiveStep", "1");
					}else{
						map.put("isActiveStep", "0");
					}
					map.put("isActive", ""+timerActive.get(i));
					expDBHelper.updateExperimentProcess(myExpID, process.getExpStepID(), map);
				}
				// A second map updates the experiment record itself and not a step.
				Map<String, String> map = new HashMap<String, String>();
				map.put("expState", "2");
				map.put("finishTime", StringUtil.getStringDay());
				expDBHelper.updateExperiment(myExpID,map);
				handler.sendEmptyMessage(mWhat4);
			}
		}).start();

	}
	
	
	/**
	 * Handles voice input, the send button for the input bar, and the preview icon.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.iv_to_speak:
				final StringBuilder builder = new StringBuilder();
				// Speech results that are not final build up in builder; at the final callback the
				// built-up text is appended to what the input already holds.
				mSpeechUtils.showListenVoiceDialog(this, new RecognizerDialogListener(){
					@Override
					public void onResult(RecognizerResult results, boolean isLast) {
						String text = JsonParser.parseIatResult(results.getResultString());
						if (isLast) {
							String answerText = builder.toString();
							String answerStr = etAnswer.getEditableText().toString();
							etAnswer.requestFocus();
							etAnswer.setText(answerStr + answerText);
						}else {
							builder.append(text);
						}
					}

					@Override
					public void onError(SpeechError arg0) {
						
					}});
			break;
			// Send writes the input text into the current step's memo or location, depending on
			// the mode, rebuilds that row's remark text, then clears the input and hides the bar.
			case R.id.tv_send:
				String answerStr = etAnswer.getEditableText().toString();
				if (isRemarkClicked) {
					String reagentLocationStr = myProcesses.get(currStep).getReagentLocation();
					if (StringUtil.isNullOrEmpty(reagentLocationStr)) {
						currentRemarkView.setText(getString(R.string.remark_text) + "\n\t" + answerStr);
					} else {
						currentRemarkView.setText(getString(R.string.remark_text) + "\n\t" + 
								answerStr + "\n" +
								getString(R.string.reagent_save_location) + "\n\t" +
								reagentLocationStr);
					}
					myProcesses.get(currStep).setProcessMemo(answerStr);
					etAnswer.setText("");
					etAnswer.clearFocus();
					llEdittext.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				} else if (isLocationClicked) {
					String memoStr = myProcesses.get(currStep).getProcessMemo();
					if (StringUtil.isNullOrEmpty(memoStr)) {
						currentRemarkView.setText(getString(R.string.remark_text) + "\n" + 
								getString(R.string.reagent_save_location) + "\n\t" + answerStr);
					} else {
						currentRemarkView.setText(getString(R.string.remark_text) + "\n\t" + 
								memoStr + "\n" + getString(R.string.reagent_save_location) + 
								"\n\t" + answerStr);
					}
					myProcesses.get(currStep).setReagentLocation(answerStr);
					etAnswer.setText("");
					etAnswer.clearFocus();
					llEdittext.setVisibility(View.GONE);
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			break;
			// Preview icon runs the same save-then-report path as the menu entry.
			case R.id.iv_yulan_icon:
				updateStepToDB2();
				break;
	
		}
	}
	
	/**
	 * Builds the report JSON by string concatenation: the experiment object, then arrays of
	 * reagents, consumables, equipment, steps, specimens, use amounts and base64 image
	 * attachments. It posts the JSON and opens or downloads the PDF at the returned URL.
	 */
	private void report(Experiment item) {
    	String data="{\"myExp\":{"
    			+ "\"myExpID\":\"" + item.getMyExpID()+"\","
    			+ "\"expInstructionID\":\"" + item.getExpInstructionID()+"\","
    			+ "\"userID\":\"" +  item.getUserID()+"\","
    			+ "\"createTime\":\"" + item.getCreateTime()+"\","
    			+ "\"createYear\":" + item.getCreateYear()+","
    			+ "\"createMonth\":" + item.getCreateMonth()+","
    			+ "\"finishTime\":\"" + StringUtil.ensureNotNull(item.getFinishTime())+"\","
    			+ "\"expVersion\":" + item.getExpVersion()+","
    			+ "\"isReviewed\":" + item.getIsReviewed()+","
    			+ "\"isCreateReport\":" + item.getIsCreateReport()+","
    			+ "\"isUpload\":" + item.getIsUpload()+","
    			+ "\"reportName\":\"" + StringUtil.escapeJson(item.getExperimentName())+"\","
    			+ "\"researchName\":\"" +  StringUtil.escapeJson(StringUtil.ensureNotNull(item.getResearchName()))+"\","
    			+ "\"taskName\":\"" +  StringUtil.escapeJson(StringUtil.ensureNotNull(item.getTaskName()))+"\","
    			+ "\"myExpResult\":\"" +  StringUtil.escapeJson(StringUtil.ensureNotNull(item.getMyExpResult()))+"\","
    			+ "\"myExpAnalysis\":\"" +  StringUtil.escapeJson(StringUtil.ensureNotNull(item.getMyExpAnalysis()))+"\","
    			+ "\"expState\":" + item.getExpState()+","
    			+ "\"expMemo\":\"" + StringUtil.escapeJson(StringUtil.ensureNotNull(item.getExpMemo()))+"\""
    			+ "},";
    	ExperimentDBHelper dbHelper = new ExperimentDBHelper(this);
    	// Related records come back grouped under fixed keys, which the sections below read:
    	// "reagent", "consumble", "equipment", "process" and others.
    	Map<String, List> map = dbHelper.getExperimentPRCEById(item.getMyExpID());
    	MyExpAttach myExpAttach = dbHelper.getMyExpAttach(item.getMyExpID());
    	List<MyExpReagent> reagentData = map.get("reagent");
        // Array pattern: a non-empty list opens "[" and its last element closes "],"; an empty
        // list writes "[]," at once. Two reagents give "[{..},{..}],".
        if (reagentData.size()>0) {
        	data += "\"myExpReagent\":[" ;
		}else {
			data += "\"myExpReagent\":[" + "]," ;
		}
        int reaLen = reagentData.size();
        for (int i = 0; i < reaLen; i++) {
        	MyExpReagent reagent = reagentData.get(i);
        	if (i!=(reaLen-1))	{
				data += "{" 
					+ "\"myExpReagentID\":\"" + reagent.getMyExpReagentID() + "\","
    				+ "\"myExpID\":\"" + reagent.getMyExpID() + "\","
    				+ "\"expInstructionID\":\"" + reagent.getExpInstructionID() + "\","
    				+ "\"reagentID\":\"" + reagent.getReagentID() + "\","
	    			+ "\"reagentSpec\":\"" + StringUtil.ensureNotNull(reagent.getReagentSpec()) + "\","
	    			+ "\"amount\":" + reagent.getAmount() + ","
	    			+ "\"supplierID\":\"" + StringUtil.ensureNotNull(reagent.getSupplierID()) + "\""
	    			+ "},";
			}else{
				data += "{" 
					+ "\"myExpReagentID\":\"" + reagent.getMyExpReagentID() + "\","
    				+ "\"myExpID\":\"" + reagent.getMyExpID() + "\","
    				+ "\"expInstructionID\":\"" + reagent.getExpInstructionID() + "\","
    				+ "\"reagentID\":\"" + reagent.getReagentID() + "\","
	    			+ "\"reagentSpec\":\"" + StringUtil.ensureNotNull(reagent.getReagentSpec()) + "\","
	    			+ "\"amount\":" + reagent.getAmount() + ","
	    			+ "\"supplierID\":\"" + StringUtil.ensureNotNull(reagent.getSupplierID()) + "\""
	    			+ "}" + "],";
			}
		}
        List<MyExpConsumble> consumableData = map.get("consumble");
        if (consumableData.size()>0) {
        	data += "\"myExpConsumable\":[" ;
		}else {
			data += "\"myExpConsumable\":[" + "]," ;
		}
        int conLen = consumableData.size();
        for (int i = 0; i < conLen; i++) {
        	MyExpConsumble consumable = consumableData.get(i);
        	if (i!=(conLen-1))	{
				data += "{" 
						+ "\"myExpConsumableID\":\"" + consumable.getMyExpConsumableID() + "\","
						+ "\"myExpID\":\"" + consumable.getMyExpID() + "\","
						+ "\"expInstructionID\":\"" + consumable.getExpInstructionID() + "\","
						+ "\"consumableID\":\"" + consumable.getConsumableID() + "\","
						+ "\"consumableSpec\":\"" + consumable.getConsumableSpec() + "\","
						+ "\"amount\":" + consumable.getTotalConsumable() + ","
						+ "\"supplierID\":\"" + StringUtil.ensureNotNull(consumable.getSupplierID()) + "\""
						+ "},";
			}else{
				data += "{" 
						+ "\"myExpConsumableID\":\"" + consumable.getMyExpConsumableID() + "\","
						+ "\"myExpID\":\"" + consumable.getMyExpID() + "\","
						+ "\"expInstructionID\":\"" + consumable.getExpInstructionID() + "\","
						+ "\"consumableID\":\"" + consumable.getConsumableID() + "\","
						+ "\"consumableSpec\":\"" + consumable.getConsumableSpec() + "\","
						+ "\"amount\":" + consumable.getTotalConsumable() + ","
						+ "\"supplierID\":\"" + StringUtil.ensureNotNull(consumable.getSupplierID()) + "\""
						+ "}" + "],";
			}
		}
        List<MyExpEquipment> equipmentData = map.get("equipment");
        if (equipmentData.size()>0) {
        	data += "\"myExpEquipment\":[" ;
		}else {
			data += "\"myExpEquipment\":[" + "]," ;
		}
        int equLen = equipmentData.size();
        for (int i = 0; i < equLen; i++) {
        	MyExpEquipment equipment = equipmentData.get(i);
        	if (i!=(equLen-1)) {
				data += "{" 
					+ "\"myExpEquipmentID\":\"" + equipment.getMyExpEquipmentID() + "\","
					+ "\"myExpID\":\"" + equipment.getMyExpID() + "\","
					+ "\"expInstructionID\":\"" + equipment.getExpInstructionID() + "\","
					+ "\"equipmentID\":\"" + equipment.getEquipmentID() + "\","
					+ "\"supplierID\":\"" + StringUtil.ensureNotNull(equipment.getSupplierID()) + "\""
					+ "}," ;
			}else{
				data += "{" 
						+ "\"myExpEquipmentID\":\"" + equipment.getMyExpEquipmentID() + "\","
						+ "\"myExpID\":\"" + equipment.getMyExpID() + "\","
						+ "\"expInstructionID\":\"" + equipment.getExpInstructionID() + "\","
						+ "\"equipmentID\":\"" + equipment.getEquipmentID() + "\","
						+ "\"supplierID\":\"" + StringUtil.ensureNotNull(equipment.getSupplierID()) + "\""
						+ "}" + "],";
			}
		}
        List<MyExpProcess> processData = map.get("process");
        if (processData.size()>0) {
        	data += "\"myExpProcess\":[" ;
		}else {
			data += "\"myExpProcess\":[" + "]," ;
		}
        int proLen = processData.size();
        for (int i = 0; i < proLen; i++) {
        	MyExpProcess process = processData.get(i);
        	String processMemo = "";
        	// Step memo sent to the server adds the storage location behind a fixed label when one
        	// is set.
        	if (StringUtil.isNullOrEmpty(process.getReagentLocation())) {
        		processMemo = StringUtil.ensureNotNull(process.getProcessMemo());
			}else{
				processMemo = StringUtil.ensureNotNull(process.getProcessMemo()) 
						+ "试剂暂存位置:" + StringUtil.ensureNotNull(process.getReagentLocation());
			}
        	if (i!=(proLen-1)) {
				data += "{" 
					+ "\"myExpProcessID\":\"" + process.getMyExpProcessID() + "\","
					+ "\"myExpID\":\"" + process.getMyExpID() + "\","
					+ "\"expStepID\":\"" + process.getExpStepID() + "\","
					+ "\"expInstructionID\":\"" + process.getExpInstructionID() + "\","
					+ "\"stepNum\":" + process.getStepNum() + ","
					+ "\"expStepDesc\":\"" + StringUtil.escapeJson(process.getExpStepDesc()) + "\","
					+ "\"processMemo\":\"" + StringUtil.escapeJson(processMemo) + "\","
				    + "\"isUseTimer\":" + process.getIsUseTimer() + ","
				    + "\"expStepTips\":\"" + StringUtil.escapeJson(StringUtil.ensureNotNull(process.getExpStepTips()))+"\","
				    + "\"expStepTime\":" + process.getExpStepTime() 
				    + "},";
			}else{
				data += "{" 
						+ "\"myExpProcessID\":\"" + process.getMyExpProcessID() + "\","
						+ "\"myExpID\":\"" + process.getMyExpID() + "\","
						+ "\"expStepID\":\"" + process.getExpStepID() + "\","
						+ "\"expInstructionID\":\"" + process.getExpInstructionID() + "\","
						+ "\"stepNum\":" + process.getStepNum() + ","
						+ "\"expStepDesc\":\"" + StringUtil.escapeJson(process.getExpStepDesc()) + "\","
						+ "\"processMemo\":\"" + StringUtil.escapeJson(processMemo) + "\","
					    + "\"isUseTimer\":" + process.getIsUseTimer() + ","
					    + "\"expStepTips\":\"" + StringUtil.escapeJson(StringUtil.ensureNotNull(process.getExpStepTips()))+"\","
					    + "\"expStepTime\":" + process.getExpStepTime() 
					    + "}]," ;
			}
        	
		}
        List<MyExpSpecimen> myExpSpecimenList = map.get("myExpSpecimen");
        if (myExpSpecimenList.size()>0) {
        	data += "\"myExpSpecimen\":[" ;
		}else {
			data += "\"myExpSpecimen\":[" + "]," ;
		}
        int specimenLen = myExpSpecimenList.size();
        for (int i = 0; i < specimenLen; i++) {
        	MyExpSpecimen myExpSpecimen = myExpSpecimenList.get(i);
        	if (i!=(specimenLen-1)) {
				data += "{" 
					+ "\"myExpSpecimenID\":\"" + myExpSpecimen.getMyExpSpecimenID() + "\","
					+ "\"myExpID\":\"" + myExpSpecimen.getMyExpID() + "\","
					+ "\"specimenName\":\"" + StringUtil.escapeJson(myExpSpecimen.getSpecimenName()) + "\","
					+ "\"specimenAmount\":" + myExpSpecimen.getSpecimenAmount() + ","
					+ "\"specimenUnit\":\"" + StringUtil.escapeJson(StringUtil.ensureNotNull(myExpSpecimen.getSpecimenUnit())) + "\""
					+ "}," ;
			}else{
				data += "{" 
						+ "\"myExpSpecimenID\":\"" + myExpSpecimen.getMyExpSpecimenID() + "\","
						+ "\"myExpID\":\"" + myExpSpecimen.getMyExpID() + "\","
						+ "\"specimenName\":\"" + StringUtil.escapeJson(myExpSpecimen.getSpecimenName()) + "\","
						+ "\"specimenAmount\":" + myExpSpecimen.getSpecimenAmount() + ","
						+ "\"specimenUnit\":\"" + StringUtil.escapeJson(StringUtil.ensureNotNull(myExpSpecimen.getSpecimenUnit())) + "\""
						+ "}" + "],";
			}
		}
        List<MyExpConsumableUseAmount> myExpConsumableUseAmountList = map.get("myExpConsumableUseAmounts");
        if (myExpConsumableUseAmountList.size()>0) {
        	data += "\"myExpConsumableUseAmount\":[" ;
		}else {
			data += "\"myExpConsumableUseAmount\":[" + "]," ;
		}
        int consumeAmountLen = myExpConsumableUseAmountList.size();
        for (int i = 0; i < consumeAmountLen; i++) {
        	MyExpConsumableUseAmount myExpConsumableUseAmount = myExpConsumableUseAmountList.get(i);
        	if (i!=(consumeAmountLen-1)) {
				data += "{" 
					+ "\"myExpConsumableUseAmountID\":\"" + myExpConsumableUseAmount.getMyExpConsumableUseAmountID() + "\","
					+ "\"myExpID\":\"" + myExpConsumableUseAmount.getMyExpID() + "\","
					+ "\"expInstructionID\":\"" + myExpConsumableUseAmount.getExpInstructionID() + "\","
					+ "\"consumableID\":\"" + myExpConsumableUseAmount.getConsumableID() + "\","
					+ "\"sampleCount\":" + myExpConsumableUseAmount.getSampleCount() + ","
					+ "\"repeatCount\":" + myExpConsumableUseAmount.getRepeatCount() + ","
					+ "\"amount\":" + myExpConsumableUseAmount.getAmount() + ","
					+ "\"singleAmount\":" + myExpConsumableUseAmount.getSingleAmount() + ","
					+ "\"consumableSpec\":\"" + myExpConsumableUseAmount.getConsumableSpec() +"\""
					+ "}," ;
			}else{
				data += "{" 
						+ "\"myExpConsumableUseAmountID\":\"" + myExpConsumableUseAmount.getMyExpConsumableUseAmountID() + "\","
						+ "\"myExpID\":\"" + myExpConsumableUseAmount.getMyExpID() + "\","
						+ "\"expInstructionID\":\"" + myExpConsumableUseAmount.getExpInstructionID() + "\","
						+ "\"consumableID\":\"" + myExpConsumableUseAmount.getConsumableID() + "\","
						+ "\"sampleCount\":" + myExpConsumableUseAmount.getSampleCount() + ","
						+ "\"repeatCount\":" + myExpConsumableUseAmount.getRepeatCount() + ","
						+ "\"amount\":" + myExpConsumableUseAmount.getAmount() + ","
						+ "\"singleAmount\":" + myExpConsumableUseAmount.getSingleAmount() + ","
						+ "\"consumableSpec\":\"" + myExpConsumableUseAmount.getConsumableSpec() +"\""
						+ "}" + "],";
			}
		}
        
    	// Step images are read as base64 with newlines removed; each is paired with the saved
    	// image id at the same position in the split imgID string.
    	data += "\"myExpProcessAttch\":[" ;
    	String tempAttch = "";
    	String[] imgs;
    	String[] imgsID;
    	String encodeString="";
    	for (int i = 0; i < proLen; i++) {
    		MyExpProcess process = processData.get(i);
    		if (!StringUtil.isNullOrEmpty(process.getImgUrl())) {
    			imgs = process.getImgUrl().split(";");
    			imgsID = process.getImgID().split(";");
    			for (int j = 0; j < imgs.length; j++) {
    				Bitmap bitmap = null;
    				encodeString = ReadImgToBase64.imgToBase64(imgs[j], bitmap, null).replaceAll("\n", "");
    				if (encodeString!=null) {
    					tempAttch += "{"
    							+ "\"myExpID\":\"" + item.getMyExpID() + "\","
    							+ "\"myExpProcessAttchID\":\"" + imgsID[j] + "\"," 
    							+ "\"expStepID\":\"" + process.getExpStepID() + "\","
    							+ "\"expInstructionID\":\"" + process.getExpInstructionID() + "\","
    							+ "\"imgStream\":\"" + encodeString + "\","
    							+ "\"isUpload\":" + 0
    							+ "}," ;
					}
				}
			}
		}
    	// Removes the final comma from the joined objects: "{a},{b}," becomes "{a},{b}".
    	if (!StringUtil.isNullOrEmpty(tempAttch)) {
			data +=tempAttch.substring(0, tempAttch.length()-1);
		}
    	data+="],";

    	// Experiment-level attachments split location and name on ";" by matching position, and
    	// each gets a fresh UUID.
    	data += "\"myExpAttch\":[" ;
        String tempAttch2 = "";
        String[] imgNames;
        String[] imgUrls;
    	if (!StringUtil.isNullOrEmpty(myExpAttach.getAttchmentLocation())) {
    		imgUrls = myExpAttach.getAttchmentLocation().split(";");
    		imgNames = myExpAttach.getAttchmentName().split(";");
			for (int j = 0; j < imgUrls.length; j++) {
				Bitmap bitmap = null;
				encodeString = ReadImgToBase64.imgToBase64(imgUrls[j], bitmap, null).replaceAll("\n", "");
    			if (encodeString!=null) {
    				tempAttch2 += "{"
	    					+ "\"myExpID\":\"" + item.getMyExpID() + "\","
	    					+ "\"myExpAttchID\":\"" + UUIDUtil.getUUID() + "\"," 
	    					+ "\"expInstructionID\":\"" + myExpAttach.getExpInstructionID() + "\","
	    					+ "\"attchmentLocation\":\"" + imgUrls[j] + "\","
	    					+ "\"attchmentName\":\"" + StringUtil.ensureNotNull(imgNames[j]) + "\","
	    					+ "\"imgStream\":\"" + encodeString + "\","
	    					+ "\"isUpload\":" + myExpAttach.getIsUpload()
	    					+ "}," ;
				}
			}
		}
    	if (!StringUtil.isNullOrEmpty(tempAttch2)) {
    		data+=tempAttch2.substring(0, tempAttch2.length()-1);
		}
        data+="],";
        
        // Both branches only open "[" here; the last element has no comma, and the closing "]" and
        // the root "}" are added after the loop, so an empty list gives "[]}".
        List<MyExpReagentUseAmount> myExpReagentUseAmountList = map.get("myExpReagentUseAmounts");
        if (myExpReagentUseAmountList.size()>0) {
        	data += "\"myExpReagentUseAmount\":[" ;
		}else {
			data += "\"myExpReagentUseAmount\":[" ;
		}
        int reaAmountLen = myExpReagentUseAmountList.size();
        for (int i = 0; i < reaAmountLen; i++) {
        	MyExpReagentUseAmount myExpReagentUseAmount = myExpReagentUseAmountList.get(i);
        	if (i!=(reaAmountLen-1)) {
				data += "{" 
					+ "\"myExpReagentUseAmountID\":\"" + myExpReagentUseAmount.getMyExpReagentUseAmountID() + "\","
					+ "\"myExpID\":\"" + myExpReagentUseAmount.getMyExpID() + "\","
					+ "\"expInstructionID\":\"" + myExpReagentUseAmount.getExpInstructionID() + "\","
					+ "\"reagentID\":\"" + myExpReagentUseAmount.getReagentID() + "\","
					+ "\"sampleCount\":" + myExpReagentUseAmount.getSampleCount() + ","
					+ "\"repeatCount\":" + myExpReagentUseAmount.getRepeatCount() + ","
					+ "\"amount\":" + myExpReagentUseAmount.getAmount() + ","
					+ "\"singleAmount\":" + myExpReagentUseAmount.getSingleAmount() + ","
					+ "\"reagentSpec\":\"" + myExpReagentUseAmount.getReagentSpec() + "\""
					+ "}," ;
			}else{
				data += "{" 
						+ "\"myExpReagentUseAmountID\":\"" + myExpReagentUseAmount.getMyExpReagentUseAmountID() + "\","
						+ "\"myExpID\":\"" + myExpReagentUseAmount.getMyExpID() + "\","
						+ "\"expInstructionID\":\"" + myExpReagentUseAmount.getExpInstructionID() + "\","
						+ "\"reagentID\":\"" + myExpReagentUseAmount.getReagentID() + "\","
						+ "\"sampleCount\":" + myExpReagentUseAmount.getSampleCount() + ","
						+ "\"repeatCount\":" + myExpReagentUseAmount.getRepeatCount() + ","
						+ "\"amount\":" + myExpReagentUseAmount.getAmount() + ","
						+ "\"singleAmount\":" + myExpReagentUseAmount.getSingleAmount() + ","
						+ "\"reagentSpec\":\"" + myExpReagentUseAmount.getReagentSpec() + "\""
						+ "}" ;
			}
		}
        data += "]" + "}";
       	// The whole document travels in the "json" form field, with the experiment and user ids
       	// beside it.
       	RequestParams params = new RequestParams();
    	params.put("json", data);
    	params.put("myExpID", item.getMyExpID());
    	params.put("userID", PreferenceUtil.getUserStr(this, "user", "userID"));
    	ExperimentNetHelper.getPreviewReport(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent!=null) {
					urlpath=(String) uiContent; 
					// File name is the part after the last "/": ".../r/abc.pdf" gives "abc.pdf".
					String filename=urlpath.substring(urlpath.lastIndexOf("/")+1, urlpath.length());
					// createDir makes sure the per-user PDF folder exists and returns the full
					// file path.
					String path = createDir(filename);
					boolean fileExist = FileUtil.isFileExist(PDFHelper.PDF_SAVE_PATH+File.separator
							+userID, filename);
					// A PDF already in the per-user folder opens in the viewer without
					// downloading.
					if (fileExist) {
						Uri uri = Uri.parse(path);
						Intent intent2 = new Intent(StartExperimentActivity.this,MuPDFActivity.class);
						intent2.putExtra("expName", item.getExperimentName());
						intent2.setAction(Intent.ACTION_VIEW);
						intent2.setData(uri);
						startActivity(intent2);
					} else {
						// Otherwise a download dialog is created, with a handler that dismisses
						// it, and the file is fetched on a background thread.
						dialog = new DownloadDialog(StartExperimentActivity.this);
						handler2=new Handler(){
							public void handleMessage(android.os.Message msg){
								dialog.dismiss();
							};
						};
						loadDataThreah ldt=new loadDataThreah(item.getExperimentName());
						ldt.start();
						
					}
					
				}
			}
		});
	}
    
    
    /**
     * Runs on the download thread: copies the URL to the per-user PDF path in 8 KB chunks,
     * updating the dialog's percent, then opens the viewer; an IOException deletes the partial
     * file.
     */
    public void showPDF(String urlpath,String expName) throws Exception{
    	URL u = new URL(urlpath);
        String filename=urlpath.substring(urlpath.lastIndexOf("/")+1, urlpath.length());
        String path = createDir(filename);
        byte[] buffer = new byte[8192] ;
        try {
			HttpURLConnection conn = (HttpURLConnection)u.openConnection();
			// Content length is held as a double so that the progress division below is not
			// integer division.
			double fileLength = conn.getContentLength();
			int read = -1;
			double ava = 0;
			// Bytes come from a stream opened with u.openStream(); the conn above is used only for
			// the length.
			BufferedInputStream bin = new BufferedInputStream(u.openStream());
			BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(path));
			while((read = bin.read(buffer))  >-1){
				bout.write(buffer,0,read);
				ava=ava+read;
				// Example: 4096 of 16384 bytes gives floor(25.0) = 25.
				int progress=(int)Math.floor(ava/fileLength*100);
            	dialog.setProgress(progress);
			}
			bout.flush();
			bout.close();
			Uri uri = Uri.parse(path);
			Intent intent2 = new Intent(StartExperimentActivity.this,MuPDFActivity.class);
			intent2.putExtra("expName", expName);
			intent2.setAction(Intent.ACTION_VIEW);
			intent2.setData(uri);
			startActivity(intent2);
		} catch (IOException e) {
			
			e.printStackTrace();
			new File(path).delete();
		}
    }
    /***
     * 创建存放路径并添加文件
     */
    private String createDir(String filename){
    	// Path is PDF_SAVE_PATH/userID/ with a trailing separator, so the file name can be
    	// appended directly.
    	String userID = PreferenceUtil.getUserStr(this, "user", "userID");
    	String path = PDFHelper.PDF_SAVE_PATH+File.separator+userID+File.separator;
        FileUtil.createFile(path);
        return path+filename;
    }
    /**
     * Download thread: calls showPDF and then always messages handler2, so the dialog is dismissed
     * whether or not the download worked.
     */
    class loadDataThreah extends Thread{
    	private String expName ;
		public loadDataThreah(String expName) {
			this.expName=expName;
		}
		@Override
		public void run() {
			try {
				showPDF(urlpath,expName);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			handler2.sendEmptyMessage(0);
		}
    	
    }
    
   	/**
   	 * Converts dp to pixels with the display density; 130 dp at density 2.0 gives 260, with the
   	 * fraction cut off by the cast.
   	 */
   	private int dp2px(int dp) {

   		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
   				getResources().getDisplayMetrics());

   	}
   	
   	/**
   	 * Builds the full-screen tab's slides: out moves 77 dp right with acceleration, in moves 77 dp
   	 * left with deceleration, each 500 ms, held at the end by fillAfter.
   	 */
   	private void initAnimation() {
		outAnimation = new TranslateAnimation(0, dp2px(77), 0, 0);
		outAnimation.setDuration(500);
		outAnimation.setInterpolator(new AccelerateInterpolator());
		outAnimation.setFillAfter(true);
		outAnimation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			// On end, the real layout is moved by the same 77 dp after the animation is cleared,
			// so the drawn offset is not added on top of the moved position.
			@Override
			public void onAnimationEnd(Animation animation) {

				//位置不变 带动画
				int left = rlFullScreen.getLeft()+dp2px(77);
				int top = rlFullScreen.getTop();
				int width = rlFullScreen.getWidth();
				int height = rlFullScreen.getHeight();
				
				//一定要先清除动画
				rlFullScreen.clearAnimation();
	
				//位置变 无动画
				rlFullScreen.layout(left, top, left + width, top + height);

			}
		});
		inAniation = new TranslateAnimation(0, -dp2px(77), 0, 0);
		inAniation.setDuration(500);
		inAniation.setInterpolator(new DecelerateInterpolator());
		inAniation.setFillAfter(true);
		inAniation.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			// Mirror of the out slide: clears the animation, then moves the layout 77 dp left so
			// the tab stays where it was drawn.
			@Override
			public void onAnimationEnd(Animation animation) {

				//位置不变 带动画
				int left = rlFullScreen.getLeft()-dp2px(77);
				int top = rlFullScreen.getTop();
				int width = rlFullScreen.getWidth();
				int height = rlFullScreen.getHeight();
				
				//一定要先清除动画
				rlFullScreen.clearAnimation();
	
				//位置变 无动画
				rlFullScreen.layout(left, top, left + width, top + height);

			}
		});
		
   	}


}
