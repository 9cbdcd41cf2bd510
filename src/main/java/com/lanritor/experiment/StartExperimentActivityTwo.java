/*
 * Shows an experiment's steps as swipeable pages where the user adds a memo, a reagent storage
 * location and up to nine photos per step, and saves those edits to the local database. onCreate
 * reads the intent extras, then getDataByDB loads the steps on a worker thread that fills
 * myProcesses, imgMap and the static timer lists before handler builds one page per step. The
 * back, vertical-view, handbook, preview and finish actions each run a save thread first, and the
 * message code it posts decides what handler does next. The preview path turns the saved
 * experiment into a JSON string, posts it, and opens the PDF named in the reply, downloading it
 * when no local copy exists.
 */
package com.lanritor.experiment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.lanritor.BaseActivity;
import com.lanritor.ExperimentApplication;
import com.lanritor.R;
import com.lanritor.bean.Experiment;
import com.lanritor.bean.MyExpAttach;
import com.lanritor.bean.MyExpConsumble;
import com.lanritor.bean.MyExpEquipment;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.bean.MyExpReagent;
import com.lanritor.bean.MyExpReagentUseAmount;
import com.lanritor.bean.UpdateCreditsResult;
import com.lanritor.customview.DownloadDialog;
import com.lanritor.customview.MyConfirmDialogUnique;
import com.lanritor.customview.MyConfirmDialogUnique.OnClickConfirmUniqueListener;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.customview.SelectPicPopupWindow;
import com.lanritor.helper.ExperimentNetHelper;
import com.lanritor.helper.MineHelper;
import com.lanritor.helper.PDFHelper;
import com.lanritor.helper.PhotoHelper;
import com.lanritor.instruction.InstructionDetailNewActivity;
import com.lanritor.inter.GetPhotoListener;
import com.lanritor.inter.UiContentListener;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.mine.FeedBackActivity;
import com.lanritor.sqllite.ExperimentDBHelper;
import com.lanritor.util.FileUtil;
import com.lanritor.util.JsonParser;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.ReadImgToBase64;
import com.lanritor.util.SpeechUtils;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.util.UUIDUtil;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TabPageIndicator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so the bottom-tab buttons, the speech icon and the send button all
 * share the single onClick switch keyed by view id.
 */
public class StartExperimentActivityTwo extends BaseActivity implements
		OnClickListener {
	/**
	 * Message codes that the worker threads post to handler. Each code names what follows a load
	 * or save: building the pages, leaving, opening the conclusion screen, building the report
	 * preview, or opening the instruction detail.
	 */
	protected static final int PREVIEW_SAVE = 0x04;
	protected static final int EXP_FINISH = 0x03;
	/**
	 * Request code used when opening InstructionDetailNewActivity; onActivityResult acts only on
	 * request codes 1 and 2, so a result under this code changes nothing here.
	 */
	protected static final int TO_DETAIL_REQUESTCODE = 1000;
	protected static final int MWHAT_SAVE_SUCESS = 0x02;
	protected static final int MWHAT_GETDATA_SUCESS = 0x01;
	protected static final int MWHAT_SAVE_TOVERTICL = 0x05;
	protected static final int MWHAT_SAVE_TO_DETAIL = 0x06;

	/**
	 * Per-step isActive flags, indexed like myProcesses. getDataByDB clears and refills them on
	 * load, and every save loop writes entry i back as that step's isActive column. Because the
	 * list is public and static, it outlives this activity instance.
	 */
	public static List<Integer> timerActive = new ArrayList<Integer>();
	/**
	 * Holds one zero per step and is reset together with timerActive on each load.
	 */
	public static List<Integer> timeList = new ArrayList<Integer>();
	public static boolean threadStart = false;
	/**
	 * Index of the active step. It is loaded from the step whose isActiveStep is 1, used as the
	 * first page shown, and saved back as isActiveStep "1" for that index alone. After loading,
	 * this class changes it only on the remark, location and add-picture taps, each of which
	 * copies the current page into it.
	 */
	public static int currentStep;
	public static int threadStep;
	private ViewPager mViewPager;
	/**
	 * Taken from the launching intent and passed on unchanged when the vertical view is opened.
	 */
	public static String experimentName;
	public String expInstructionID, myExpID;
	private TabPageIndicator mIndicator;
	private RelativeLayout rlBack;

	private TextView tvWriteRemark;
	private TextView tvWriteZancun;

	private TextView tvFinishExp;
	private TextView tvTaolunqu;
	private TextView tvAddPic;

	/**
	 * These start as the display size. Each touch-down on the float button replaces them with the
	 * size of the root layout, which then bounds the drag.
	 */
	private int screenWidth;
	private int screenHeight;
	public SelectPicPopupWindow picPopupWindow;
	private LinearLayout startExpLayout;
	/**
	 * Time of the last touch-down on the float button; a release within 100 ms of it counts as a
	 * tap.
	 */
	private long startTime;
	/**
	 * The more-operations menu popup. pw2 below is the full-screen guide overlay, shown on the
	 * first menu open.
	 */
	private PopupWindow pw;
	private PopupWindow pw2;
	private RelativeLayout rlMoreMenu;
	private ImageView ivMoreMenuIcon;
	private RelativeLayout rlFullScreen;
	private ImageView ivFullScreen;
	/**
	 * True while the full-screen tab is slid out. The first tap on the tab slides it out; the
	 * second tap opens the vertical view and slides the tab back.
	 */
	private boolean isRlFullOpened;
	private ExpStepPageAdapter mAdapter;
	private Animation outAnimation;
	private Animation inAniation;
	private PhotoHelper photoHelper;
	/**
	 * File name handed back by the camera helper before the camera returns. For request code 1,
	 * onActivityResult joins it to PhotoHelper.PIC_SAVE_PATH.
	 */
	private String pic_name;
	private String pic_path;
	/**
	 * The edit bar and the bottom tabs swap visibility: the remark and location tabs show the edit
	 * bar, and send or back brings the tabs back.
	 */
	private LinearLayout llEdittext;
	private ImageView ivToSpeak;
	private EditText etAnswer;
	private ImageView ivHintPic;
	private TextView tvSend;
	private LinearLayout llBottom;
	/**
	 * Records which field the edit bar is writing. The remark tab sets this flag and clears
	 * isLocationClicked, and the location tab does the reverse. Send reads the flags, and back
	 * clears both.
	 */
	private boolean isRemarkClicked = false;
	private boolean isLocationClicked = false;
	/**
	 * Download progress dialog, created for each download in report and updated from showPDF.
	 */
	private DownloadDialog dialog;
	/**
	 * PDF address returned by the preview request. loadDataThreah reads it from this field, so it
	 * must be set before that thread starts.
	 */
	private String urlpath;
	/**
	 * Created anew for each download; its only job is to dismiss the download dialog once
	 * loadDataThreah posts to it.
	 */
	private Handler handler2;
	private ProgressHUD progressHUD;
	/**
	 * When true, the plain save-and-leave path opens EnterTabActivity before finishing. The flag
	 * is also forwarded to the conclusion and vertical screens.
	 */
	private boolean isFromInstrucList;
	private SpeechUtils mSpeechUtils;
	private String userID;
	/**
	 * Per-user preference keys for the credit and experience totals; for userID "42" they are
	 * "credits_value42" and "experience_value42".
	 */
	private String creditsKey;
	private String experienceKey;
	private Button floatButton;
	private ExperimentDBHelper expDBHelper;
	/**
	 * Steps of this experiment, replaced wholesale by the load thread. Its indexes line up with
	 * the imgMap keys, timerActive and expStepDetailPagerList. Each save thread walks it in order
	 * to write every step.
	 */
	private List<MyExpProcess> myProcesses = new ArrayList<MyExpProcess>();
	/**
	 * One page object per step, filled once by handler after loading. The adapter's count is this
	 * list's size, so the pager is empty until then.
	 */
	private List<ExpStepDetailPager> expStepDetailPagerList = new ArrayList<ExpStepDetailPager>();
	/**
	 * Maps a step index to that step's image paths. Loading splits the stored imgUrl on ';', so
	 * "a.jpg;b.jpg" becomes [a.jpg, b.jpg], and saving joins them back as "a.jpg;b.jpg;". Every
	 * loaded index gets a list, which is empty when the step has no images.
	 */
	private Map<Integer, List<String>> imgMap = new HashMap<Integer, List<String>>();
	/**
	 * Created on the main thread without a Looper argument, so it is bound to that thread. Every
	 * message the workers post is therefore handled where views may be touched. It overrides
	 * dispatchMessage itself, so messages are handled here directly.
	 */
	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			// Runs once the load thread has filled myProcesses and imgMap; the pages are built
			// only at this point because their data did not exist earlier.
			if (msg.what == MWHAT_GETDATA_SUCESS) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}

				// Each page gets its step, the image list stored in imgMap under the same index,
				// and the shared picture chooser.
				for (int i = 0; i < myProcesses.size(); i++) {
					expStepDetailPagerList.add(new ExpStepDetailPager(
							StartExperimentActivityTwo.this, myProcesses.get(i),
							imgMap.get(i), picPopupWindow));
				}
				// Refreshes the pager count before the indicator is bound, so the indicator builds
				// one tab per step.
				mAdapter.notifyDataSetChanged();
				mIndicator.setVisibility(View.VISIBLE);
				mIndicator.setViewPager(mViewPager);
				// The listener is set on the indicator rather than on the pager because, once
				// bound, the indicator takes the pager's page-change callbacks and passes them on.
				mIndicator.setOnPageChangeListener(new OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
						// State 2 is ViewPager.SCROLL_STATE_SETTLING. As soon as a swipe starts
						// settling onto a page, a slid-out full-screen tab is slid back in.
						if (state == 2) {
							if (isRlFullOpened) {
								isRlFullOpened = false;
								rlFullScreen.startAnimation(inAniation);
							}
						}
					}
				});
				// Opens on the step restored from the database; with three steps and the third
				// marked active, this is index 2.
				mViewPager.setCurrentItem(currentStep);
			} else if (msg.what == MWHAT_SAVE_SUCESS) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				// Plain save-and-leave path: when the screen was started from the instruction
				// list, EnterTabActivity is opened with source "startExp" before this screen
				// closes.
				if (isFromInstrucList) {
					Intent intent = new Intent(StartExperimentActivityTwo.this,
							EnterTabActivity.class);
					intent.putExtra("source", "startExp");
					startActivity(intent);
				}
				finish();
			} else if (msg.what == MWHAT_SAVE_TOVERTICL) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				// The vertical view was already started by the full-screen tab, so this branch
				// only closes the screen once the save has finished.
				finish();
			} else if (msg.what == EXP_FINISH) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				// Finishing path: the conclusion screen receives the two IDs and the source flag,
				// and this screen closes.
				Intent intent = new Intent(StartExperimentActivityTwo.this,
						ExpConclusionActivity.class);
				intent.putExtra("myExpID", myExpID);
				intent.putExtra("expInstructionID", expInstructionID);
				intent.putExtra("isFromInstrucList", isFromInstrucList);
				startActivity(intent);
				finish();
			} else if (msg.what == PREVIEW_SAVE) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				// 生成报告
				final Experiment item = expDBHelper
						.getExperimentByMyExpID(myExpID);
				// Preview path: the experiment row is re-read after the save so the report
				// reflects it. On Wi-Fi the report is built at once. Otherwise a dialog warns of
				// heavy data use, and the report is built only if the user confirms.
				if (ExperimentApplication.AppInstance.getNetworkBean().isWifiConnected) {
					report(item);
				} else {
					new MyConfirmDialogUnique(StartExperimentActivityTwo.this,
							"生成报告将会产生较大流量,是否继续？", "确定",
							new OnClickConfirmUniqueListener() {
								@Override
								public void onAction() {
									report(item);
								}
							});
				}
			} else if (msg.what == MWHAT_SAVE_TO_DETAIL) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				// Handbook path: unlike the other branches this one does not call finish, so the
				// step screen stays beneath the instruction detail.
				Intent intent = new Intent(StartExperimentActivityTwo.this,
						InstructionDetailNewActivity.class);
				intent.putExtra("expInstructionID", expInstructionID);
				intent.putExtra("isDownLoad", true);
				intent.putExtra("source", "exp");
				startActivityForResult(intent, TO_DETAIL_REQUESTCODE);
			}
		}
	};

	/**
	 * getDataByDB must run after initView, because handler uses the adapter, the indicator and the
	 * picture chooser that initView creates.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_experiment_activity_two);
		setSwipeBackEnable(false);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		floatButton = (Button) findViewById(R.id.startBtn);
		startExpLayout = (LinearLayout) findViewById(R.id.start_exp_layout_two);
		// Makes the feedback button draggable. Touch-down records the start point and the bounds,
		// move drags the button inside the layout, and release snaps it to an edge; a press
		// shorter than 100 ms opens feedback. Returning true consumes every event, so no ordinary
		// click listener on this button would fire.
		floatButton.setOnTouchListener(new OnTouchListener() {

			private int btnHeight;
			int lastX;
			int lastY;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int ea = event.getAction();
				switch (ea) {
				case MotionEvent.ACTION_DOWN:
					lastX = (int) event.getRawX();// 获取触摸事件触摸位置的原始X坐标
					lastY = (int) event.getRawY();
					// The bounds are taken from the root layout at each press, so the clamp below
					// uses the container size rather than the full display.
					screenWidth = startExpLayout.getWidth();
					screenHeight = startExpLayout.getHeight();
					btnHeight = floatButton.getHeight();
					startTime = System.currentTimeMillis();// 获取ACTION_DOWN时的时间
					break;
				case MotionEvent.ACTION_MOVE:
					// Moves the button by the delta since the last event and clamps each edge. For
					// example, a 120 px button at left 10 dragged by -30 gives left -20, which is
					// clamped to left 0 and right 120.
					int dx = (int) event.getRawX() - lastX;
					int dy = (int) event.getRawY() - lastY;
					int left = v.getLeft() + dx;
					int top = v.getTop() + dy;
					int right = v.getRight() + dx;
					int bottom = v.getBottom() + dy;
					if (left < 0) {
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
					// layout moves the view directly without changing its layout params, so a
					// later layout pass of the parent can put the button back where the params
					// place it.
					v.layout(left, top, right, bottom);
					// The last point is updated after each move so the next delta is measured from
					// here.
					lastX = (int) event.getRawX();
					lastY = (int) event.getRawY();
					break;
				case MotionEvent.ACTION_UP:
					int dx1 = (int) event.getRawX() - lastX;
					int dy1 = (int) event.getRawY() - lastY;
					int left1 = v.getLeft() + dx1;
					int top1 = v.getTop() + dy1;
					int right1 = v.getRight() + dx1;
					int bottom1 = v.getBottom() + dy1;
					// Snaps by pixel thresholds: within 100 px of the top it pins to the top,
					// within 200 px of the bottom it pins to the bottom, and otherwise it goes to
					// the side edge of whichever half it is in. The side branches use btnHeight as
					// the width. With width 1080, height 1800, left 700, top 500 and bottom 620,
					// it is laid out at (1080 - btnHeight, 500, 1080, 620).
					if (left1 < screenWidth / 2) {
						if (top1 < 100) {
							v.layout(left1, 0, right1, btnHeight);
						} else if (bottom1 > (screenHeight - 200)) {
							v.layout(left1, screenHeight - btnHeight, right1,
									screenHeight);
						} else {
							v.layout(0, top1, btnHeight, bottom1);
						}
					} else {
						if (top1 < 100) {
							v.layout(left1, 0, right1, btnHeight);
						} else if (bottom1 > (screenHeight - 200)) {
							v.layout(left1, screenHeight - btnHeight, right1,
									screenHeight);
						} else {
							v.layout(screenWidth - btnHeight, top1,
									screenWidth, bottom1);
						}
					}
					// The tap test looks only at elapsed time, so even a drag finished within 100
					// ms opens feedback after snapping.
					if (System.currentTimeMillis() - startTime < 100) {
						Intent intent = new Intent(
								StartExperimentActivityTwo.this,
								FeedBackActivity.class);
						startActivity(intent);
					}
					break;
				}
				return true;
			}
		});
		// A preference value of "0" hides the button and "1" shows it; any other value, including
		// none, leaves the visibility set by the layout.
		String paramValue = PreferenceUtil.getDefStr(this,
				"is_show_feedbackfloatbutton");
		if ("0".equals(paramValue)) {
			floatButton.setVisibility(View.GONE);
		} else if ("1".equals(paramValue)) {
			floatButton.setVisibility(View.VISIBLE);
		}
		expDBHelper = new ExperimentDBHelper(this);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		creditsKey = "credits_value" + userID;
		experienceKey = "experience_value" + userID;
		myExpID = getIntent().getStringExtra("myExpID");
		expInstructionID = getIntent().getStringExtra("expInstructionID");
		experimentName = getIntent().getStringExtra("experimentName");
		isFromInstrucList = getIntent().getBooleanExtra("isFromInstrucList",
				false);

		mSpeechUtils = new SpeechUtils();
		initView();
		getDataByDB();
	}

	/**
	 * Creates the views, popups, listeners and an empty adapter; the pages themselves arrive later
	 * from handler.
	 */
	private void initView() {
		photoHelper = new PhotoHelper();
		initAnimation();
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saves every step, after which handler's save-success branch finishes the screen.
				updateStepToDB();
			}
		});
		// The chooser closes first, then starts the gallery or the camera; both come back through
		// onActivityResult. The camera listener stores the photo's file name in pic_name so the
		// result can locate the file.
		picPopupWindow = new SelectPicPopupWindow(this, new OnClickListener() {
			@Override
			public void onClick(View view) {
				picPopupWindow.dismiss();
				switch (view.getId()) {
				case R.id.btn_pick_photo:
					photoHelper.scanGallery(StartExperimentActivityTwo.this);
					break;
				case R.id.btn_take_photo:
					photoHelper.getPhoto(StartExperimentActivityTwo.this,
							new GetPhotoListener() {

								@Override
								public void onClick(String path) {
									pic_name = path;
								}
							});
					break;

				default:
					break;
				}
			}

		});
		llEdittext = (LinearLayout) findViewById(R.id.ll_edit_text);
		ivToSpeak = (ImageView) findViewById(R.id.iv_to_speak);
		ivToSpeak.setOnClickListener(this);
		ivHintPic = (ImageView) findViewById(R.id.iv_hint_pic);
		etAnswer = (EditText) findViewById(R.id.et_to_answer);
		// Hides the hint and its icon while the field has focus and restores them on blur. The
		// hint is parked in the view tag on focus and read back on blur, so blur relies on an
		// earlier focus having set the tag.
		etAnswer.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;
				if (hasFocus) {
					String hint = et.getHint().toString();
					et.setTag(hint);
					ivHintPic.setVisibility(View.GONE);
					et.setHint("");
				} else {
					String hint = et.getTag().toString();
					ivHintPic.setVisibility(View.VISIBLE);
					et.setHint(hint);
				}

			}
		});
		tvSend = (TextView) findViewById(R.id.tv_send);
		tvSend.setOnClickListener(this);
		llBottom = (LinearLayout) findViewById(R.id.ll_botoom_tab);
		tvWriteRemark = (TextView) findViewById(R.id.tv_write_remark);
		tvWriteZancun = (TextView) findViewById(R.id.tv_write_zancun);
		tvFinishExp = (TextView) findViewById(R.id.tv_finish_exp);
		tvTaolunqu = (TextView) findViewById(R.id.tv_taolunqu);
		tvAddPic = (TextView) findViewById(R.id.tv_add_pic);
		tvWriteRemark.setOnClickListener(this);
		tvWriteZancun.setOnClickListener(this);
		tvFinishExp.setOnClickListener(this);
		tvTaolunqu.setOnClickListener(this);
		tvAddPic.setOnClickListener(this);

		rlMoreMenu = (RelativeLayout) findViewById(R.id.rl_open_close_menu);
		ivMoreMenuIcon = (ImageView) findViewById(R.id.iv_menu_icon);
		// view is the more-operations menu and view2 is the guide overlay; tapping anywhere on the
		// overlay dismisses it.
		View view = View.inflate(this, R.layout.pop_more_menu, null);
		View view2 = View.inflate(this, R.layout.more_operation_tips, null);
		view2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pw2.dismiss();
			}
		});
		final ImageView iView = (ImageView) view2
				.findViewById(R.id.iv_more_operation_bg);
		final ImageView iView2 = (ImageView) view2
				.findViewById(R.id.iv_more_operation_tips_bg);
		final ImageView iView3 = (ImageView) view2.findViewById(R.id.iv_done_bg);
		final Animation animation11 = AnimationUtils.loadAnimation(this,
				R.anim.scale_alpha_anim);
		final Animation animation22 = AnimationUtils.loadAnimation(this,
				R.anim.push_left_in);
		final Animation animation33 = AnimationUtils.loadAnimation(this,
				R.anim.push_bottom_in);
		// Chains the guide's three parts. The first animation's end shows iView and starts the
		// second on iView2; the second's end shows iView2 and attaches the third to iView3, and
		// the third's end shows iView3. The first animation is started here while the overlay is
		// not yet shown, so it begins when the overlay is first drawn.
		iView.startAnimation(animation11);
		animation11.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iView.setVisibility(View.VISIBLE);
				iView2.startAnimation(animation22);
			}
		});
		animation22.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iView2.setVisibility(View.VISIBLE);
				iView3.setAnimation(animation33);
			}
		});
		animation33.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iView3.setVisibility(View.VISIBLE);
			}
		});

		LinearLayout llReagentAmount = (LinearLayout) view
				.findViewById(R.id.ll_regent_amount);
		llReagentAmount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
				// Any count other than 0 from expDBHelper.getCount opens the amount editor for
				// this experiment; a count of 0 shows a toast instead.
				int count = expDBHelper.getCount(myExpID);
				if (count == 0) {
					ToastUtil.show(StartExperimentActivityTwo.this,
							R.string.not_edit_amount);
				} else {
					Intent intent = new Intent(StartExperimentActivityTwo.this,
							ReagentConsumableEditActivity.class);
					intent.putExtra("myExpID", myExpID);
					startActivity(intent);
				}
			}
		});
		LinearLayout llReportYulan = (LinearLayout) view
				.findViewById(R.id.ll_report_yulan);
		llReportYulan.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
				// Saves all steps first; handler's PREVIEW_SAVE branch then builds and posts the
				// report.
				updateStepToDB2();
			}
		});

		LinearLayout llGoodReport = (LinearLayout) view
				.findViewById(R.id.ll_good_report);
		llGoodReport.setOnClickListener(new OnClickListener() {

			// This item only closes the menu.
			@Override
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		LinearLayout llExpHandbook = (LinearLayout) view
				.findViewById(R.id.ll_exp_handbook);
		llExpHandbook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				pw.dismiss();
				// Saves first; handler's MWHAT_SAVE_TO_DETAIL branch then opens the instruction
				// detail for a result.
				updateStepToDBBeforeToDetail();
			}
		});
		// The menu is 130 x 150 dp, converted to pixels for the current density.
		pw = new PopupWindow(view, dp2px(130), dp2px(150));
		pw.setBackgroundDrawable(new BitmapDrawable());// 必
														// 须设置指定背景才可以屏蔽掉菜单之外的地方
		pw.setFocusable(true);// 不设置的话不能屏蔽掉菜单之外的地方
		// Any dismissal, whether from a menu item or a tap outside, switches the icon back to its
		// open state.
		pw.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss() {
				ivMoreMenuIcon.setBackgroundResource(R.drawable.exp_menu_open_icon);
			}
		});
		pw2 = new PopupWindow(view2, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		pw2.setBackgroundDrawable(new BitmapDrawable());
		pw2.setFocusable(true);

		rlMoreMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The menu opens only when it is closed; closing happens through dismiss, which
				// the focusable popup also triggers on an outside tap. The x offset lines up the
				// menu's right edge with the icon's right edge: a 144 px icon at density 3 gives
				// 144 - 390 = -246 px.
				if (!pw.isShowing()) {
					ivMoreMenuIcon
							.setBackgroundResource(R.drawable.exp_menu_closeicon);
					pw.showAsDropDown(ivMoreMenuIcon, ivMoreMenuIcon
							.getWidth() - dp2px(130), dp2px(6));
					// The guide overlay appears only on the first menu open, because the flag is
					// stored right after the overlay is shown.
					if (!PreferenceUtil.getDefBoolen(
							StartExperimentActivityTwo.this,
							"introduce_startexp_three")) {
						pw2.showAtLocation(
								(View) findViewById(R.id.start_exp_layout_two),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
						PreferenceUtil.putDefBoolen(
								StartExperimentActivityTwo.this,
								"introduce_startexp_three", true);
					}
				}
			}
		});

		rlFullScreen = (RelativeLayout) findViewById(R.id.rl_full_screen);
		ivFullScreen = (ImageView) findViewById(R.id.iv_full_screen);
		// Runs once, at the first layout, and then removes itself. It sizes rlFullScreen to its
		// image and gives it a left margin of -77 dp, the same distance that outAnimation later
		// slides it to the right.
		ivFullScreen.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						ivFullScreen.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						LayoutParams params = (LayoutParams) rlFullScreen
								.getLayoutParams();
						params.width = ivFullScreen.getWidth();
						params.height = ivFullScreen.getHeight();
						params.setMargins(-dp2px(77), dp2px(120), 0, 0);
						rlFullScreen.setLayoutParams(params);
					}
				});

		rlFullScreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Two-tap control. The first tap slides the tab out. A tap while the tab is out
				// opens StartExperimentActivity with the same extras, slides the tab back, stores
				// false under the myExpID preference key, and saves; handler then closes this
				// screen.
				if (!isRlFullOpened) {
					isRlFullOpened = true;
					rlFullScreen.startAnimation(outAnimation);
				} else {
					Intent intent = new Intent(StartExperimentActivityTwo.this,
							StartExperimentActivity.class);
					intent.putExtra("expInstructionID", expInstructionID);
					intent.putExtra("experimentName", experimentName);
					intent.putExtra("myExpID", myExpID);
					intent.putExtra("isFromInstrucList", isFromInstrucList);
					startActivity(intent);
					isRlFullOpened = false;
					rlFullScreen.startAnimation(inAniation);
					PreferenceUtil.putDefBoolen(
							StartExperimentActivityTwo.this, myExpID, false);
					updateStepToDBTOVertical();
				}
			}
		});

		mViewPager = (ViewPager) findViewById(R.id.vp_newsmenu);
		mIndicator = (TabPageIndicator) findViewById(R.id.tab_vp);
		// Kept hidden until handler has pages to show.
		mIndicator.setVisibility(View.GONE);
		mAdapter = new ExpStepPageAdapter();
		mViewPager.setAdapter(mAdapter);
	}

	/**
	 * Converts dp to pixels for the current density and truncates the fraction: 77 dp at density
	 * 2.0 is 154 px, and 130 dp at density 1.5 is 195 px.
	 */
	private int dp2px(int dp) {
		return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics()));
	}

	/**
	 * Shows a spinner and loads the steps on a worker thread, so the database work stays off the
	 * main thread. myProcesses, imgMap and currentStep are written here, and handler reads them
	 * only after MWHAT_GETDATA_SUCESS arrives; handler also dismisses the spinner.
	 */
	private void getDataByDB() {
		progressHUD = ProgressHUD.show(this, getString(R.string.loading), true,
				false, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				myProcesses = expDBHelper.getExperimentProcessList(myExpID);
				// The static lists are cleared before refilling so that index i matches step i
				// even when they still hold values from an earlier screen.
				timerActive.clear();
				timeList.clear();
				for (int i = 0; i < myProcesses.size(); i++) {
					MyExpProcess process = myProcesses.get(i);

					timerActive.add(process.getIsActive());
					timeList.add(0);

					List<String> list = new ArrayList<String>();
					// A null or empty imgUrl leaves the step with an empty list; "a.jpg;b.jpg"
					// yields two paths.
					if (!StringUtil.isNullOrEmpty(process.getImgUrl())) {
						String[] imgs = process.getImgUrl().split(";");
						if (imgs != null && imgs.length > 0) {
							for (int j = 0; j < imgs.length; j++) {
								list.add(imgs[j]);
							}
						}
					}
					// stepNum is 1-based, so the step numbered 3 becomes page index 2. If no step
					// has isActiveStep 1, currentStep keeps its earlier static value.
					if (process.getIsActiveStep() == 1) {
						currentStep = process.getStepNum() - 1;
					}
					imgMap.put(i, list);
				}

				// Hands over to handler, which builds the pages on the main thread.
				handler.sendEmptyMessage(MWHAT_GETDATA_SUCESS);
			}
		}).start();
	}

	/**
	 * Builds the slide-out and slide-in animations for the full-screen tab; each runs for 500 ms
	 * over 77 dp.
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

			@Override
			public void onAnimationEnd(Animation animation) {
				// A view animation moves only the drawing, so on end the animation is cleared and
				// the view is laid out at its new spot, which also moves where it receives taps.
				// Clearing first stops fillAfter from shifting the view by a second 77 dp.
				int left = rlFullScreen.getLeft() + dp2px(77);
				int top = rlFullScreen.getTop();
				int width = rlFullScreen.getWidth();
				int height = rlFullScreen.getHeight();

				rlFullScreen.clearAnimation();
				rlFullScreen.layout(left, top, left + width, top + height);
			}
		});
		// Mirror of outAnimation: it slides 77 dp to the left with deceleration, and on end moves
		// the laid-out position back by the same amount.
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

			@Override
			public void onAnimationEnd(Animation animation) {
				int left = rlFullScreen.getLeft() - dp2px(77);
				int top = rlFullScreen.getTop();
				int width = rlFullScreen.getWidth();
				int height = rlFullScreen.getHeight();

				rlFullScreen.clearAnimation();
				rlFullScreen.layout(left, top, left + width, top + height);
			}
		});
	}

	/**
	 * pos is the page on screen. Because instantiateItem gives each page root an id equal to its
	 * position, mViewPager.findViewById(pos) reaches that page's views.
	 */
	@Override
	public void onClick(View v) {
		final int pos = mViewPager.getCurrentItem();
		final InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.iv_to_speak:
			final StringBuilder builder = new StringBuilder();
			// Non-final results are added to builder. When the result flagged isLast arrives, the
			// text gathered so far is appended to what etAnswer already holds, and the field takes
			// focus.
			mSpeechUtils.showListenVoiceDialog(this, new RecognizerDialogListener() {

				@Override
				public void onResult(RecognizerResult results, boolean isLast) {
					String text = JsonParser.parseIatResult(results
							.getResultString());
					if (isLast) {
						String answerText = builder.toString();
						String answerStr = etAnswer.getEditableText()
								.toString();
						etAnswer.requestFocus();
						etAnswer.setText(answerStr + answerText);
					} else {
						builder.append(text);
					}
				}

				@Override
				public void onError(SpeechError error) {
				}

			});
			break;
		case R.id.tv_send:
			// Finds the current page's remark label through the page root whose id is pos.
			TextView tvRemark = (TextView) mViewPager.findViewById(pos)
					.findViewById(R.id.tv_remark);
			String answerStr = etAnswer.getEditableText().toString();
			// Remark mode stores the typed text as the step's memo and redraws the label as the
			// memo, followed by the storage location when the step has one.
			if (isRemarkClicked) {
				String reagentLocationStr = myProcesses.get(pos)
						.getReagentLocation();
				if (StringUtil.isNullOrEmpty(reagentLocationStr)) {
					tvRemark.setText(getString(R.string.remark_text) + "\n\t"
							+ answerStr);
				} else {
					tvRemark.setText(getString(R.string.remark_text) + "\n\t"
							+ answerStr + "\n"
							+ getString(R.string.reagent_save_location) + "\n\t"
							+ reagentLocationStr);
				}
				// Only the in-memory step changes here; the next save thread writes it to the
				// database.
				myProcesses.get(pos).setProcessMemo(answerStr);
				etAnswer.setText("");
				etAnswer.clearFocus();
			} else if (isLocationClicked) {
				// Location mode keeps the stored memo and shows the typed location only when it is
				// non-empty. The typed text, even when empty, becomes the step's location.
				String memoStr = myProcesses.get(pos).getProcessMemo();
				if (StringUtil.isNullOrEmpty(answerStr)) {
					tvRemark.setText(getString(R.string.remark_text) + "\n\t"
							+ StringUtil.ensureNotNull(memoStr));
				} else {
					tvRemark.setText(getString(R.string.remark_text) + "\n\t"
							+ StringUtil.ensureNotNull(memoStr) + "\n"
							+ getString(R.string.reagent_save_location) + "\n\t"
							+ answerStr);
				}
				myProcesses.get(pos).setReagentLocation(answerStr);
				etAnswer.setText("");
				etAnswer.clearFocus();
			}
			// Whichever mode was set, the edit bar closes and the bottom tabs return.
			llEdittext.setVisibility(View.GONE);
			llBottom.setVisibility(View.VISIBLE);
			// toggleSoftInput flips the keyboard state, so this hides the keyboard that the tab
			// showing the edit bar had opened.
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.tv_write_remark:
			// Remark tab: fills the bar with the current page's memo, sets remark mode, and swaps
			// the bottom tabs for the edit bar.
			etAnswer.requestFocus();
			currentStep = pos;
			etAnswer.setText(StringUtil.ensureNotNull(myProcesses
					.get(currentStep).getProcessMemo()));
			isRemarkClicked = true;
			isLocationClicked = false;
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			llBottom.setVisibility(View.GONE);
			llEdittext.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_write_zancun:
			// Location tab: works like the remark tab but with the location hint and the step's
			// stored location.
			etAnswer.setHint(R.string.reagent_location);
			etAnswer.requestFocus();
			currentStep = pos;
			etAnswer.setText(StringUtil.ensureNotNull(myProcesses
					.get(currentStep).getReagentLocation()));
			isLocationClicked = true;
			isRemarkClicked = false;
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			llBottom.setVisibility(View.GONE);
			llEdittext.setVisibility(View.VISIBLE);
			break;
		// After confirmation, logs the FinishExp event and asks the server to update credits. The
		// experiment is marked finished only when that call hands back a non-null result.
		case R.id.tv_finish_exp:
			new MyConfirmDialogUnique(this,
					getString(R.string.exp_finish_confirm),
					getString(R.string.yes), new OnClickConfirmUniqueListener() {

						@Override
						public void onAction() {
							MobclickAgent.onEvent(
									StartExperimentActivityTwo.this,
									"FinishExp");
							RequestParams params = new RequestParams();
							params.put("sCode", "10002");
							params.put("userID", userID);
							MineHelper.updateCredits(
									StartExperimentActivityTwo.this, params,
									new UiContentListener() {

										@Override
										public void getUiContent(
												Object uiContent) {
											if (uiContent != null) {
												UpdateCreditsResult result = (UpdateCreditsResult) uiContent;
												// Stores the new totals under the per-user keys,
												// then shows a toast with the credits and experience
												// earned.
												PreferenceUtil
														.putDefStr(
																StartExperimentActivityTwo.this,
																creditsKey,
																result.getTotalCredits());
												PreferenceUtil
														.putDefStr(
																StartExperimentActivityTwo.this,
																experienceKey,
																result.getTotalExperience());

												ToastUtil.show(
														StartExperimentActivityTwo.this,
														"积分" + result.getCredits()
																+ ",经验"
																+ result.getExperience());
												setExpFinished();
											}
										}
									});
						}
					});
			break;
		// Each step holds at most nine pictures: with nine already in the list, a toast is shown
		// and the chooser stays closed.
		case R.id.tv_add_pic:
			currentStep = pos;
			List<String> list = imgMap.get(pos);
			if (list.size() >= 9) {
				ToastUtil.show(this, R.string.no_more_pic);
			} else {
				picPopupWindow.showAtLocation(
						(View) findViewById(R.id.start_exp_layout_two),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Writes each step's memo, timer, location, images, active-step flag and isActive value on a
	 * worker thread, then posts MWHAT_SAVE_SUCESS so handler closes the screen.
	 * updateStepToDBTOVertical, updateStepToDBBeforeToDetail and updateStepToDB2 run the same loop
	 * and differ only in the message they post.
	 */
	private void updateStepToDB() {
		progressHUD = ProgressHUD.show(StartExperimentActivityTwo.this,
				getString(R.string.saving_to_db), true, false, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				int len = myProcesses.size();
				for (int i = 0; i < len; i++) {
					MyExpProcess process = myProcesses.get(i);
					Map<String, String> map = new HashMap<String, String>();
					// Memo and location are put in the map even when empty, unlike in
					// setExpFinished, which leaves empty ones out.
					map.put("processMemo",
							StringUtil.ensureNotNull(process.getProcessMemo()));
					map.put("expStepTime",
							String.valueOf(process.getExpStepTime()));
					map.put("reagentLocation", StringUtil.ensureNotNull(process
							.getReagentLocation()));

					List<String> imgList = imgMap.get(i);
					// Each path and each new ID is followed by a ';', one ID per path, so two
					// images give "p1;p2;" and "u1;u2;". New UUIDs are drawn on every save, and
					// report pairs the two lists by index.
					StringBuffer imgUrl = new StringBuffer();
					StringBuffer imgID = new StringBuffer();
					if (imgList != null && imgList.size() > 0) {
						for (int j = 0; j < imgList.size(); j++) {
							imgUrl.append(imgList.get(j) + ";");
							imgID.append(UUIDUtil.getUUID() + ";");
						}
						map.put("imgUrl", imgUrl.toString());
						map.put("imgID", imgID.toString());
					} else {
						map.put("imgUrl", "");
						map.put("imgID", "");
					}

					// Only the step at currentStep is marked active, so reopening the screen
					// starts on that step.
					if (i == currentStep) {
						map.put("isActiveStep", "1");
					} else {
						map.put("isActiveStep", "0");
					}
					// The isActive value comes from the static list as text; a stored 1 becomes
					// "1".
					map.put("isActive", "" + String.valueOf(timerActive.get(i)));
					expDBHelper.updateExperimentProcess(myExpID,
							process.getExpStepID(), map);
				}
				handler.sendEmptyMessage(MWHAT_SAVE_SUCESS);
			}
		}).start();
	}

	/**
	 * Same save loop as updateStepToDB. Its MWHAT_SAVE_TOVERTICL message only finishes the screen,
	 * since the vertical view was already started.
	 */
	private void updateStepToDBTOVertical() {
		progressHUD = ProgressHUD.show(StartExperimentActivityTwo.this,
				getString(R.string.saving_to_db), true, false, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				int len = myProcesses.size();
				for (int i = 0; i < len; i++) {
					MyExpProcess process = myProcesses.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("processMemo",
							StringUtil.ensureNotNull(process.getProcessMemo()));
					map.put("expStepTime",
							String.valueOf(process.getExpStepTime()));
					map.put("reagentLocation", StringUtil.ensureNotNull(process
							.getReagentLocation()));

					List<String> imgList = imgMap.get(i);
					StringBuffer imgUrl = new StringBuffer();
					StringBuffer imgID = new StringBuffer();
					if (imgList != null && imgList.size() > 0) {
						for (int j = 0; j < imgList.size(); j++) {
							imgUrl.append(imgList.get(j) + ";");
							imgID.append(UUIDUtil.getUUID() + ";");
						}
						map.put("imgUrl", imgUrl.toString());
						map.put("imgID", imgID.toString());
					} else {
						map.put("imgUrl", "");
						map.put("imgID", "");
					}

					if (i == currentStep) {
						map.put("isActiveStep", "1");
					} else {
						map.put("isActiveStep", "0");
					}
					map.put("isActive", "" + String.valueOf(timerActive.get(i)));
					expDBHelper.updateExperimentProcess(myExpID,
							process.getExpStepID(), map);
				}
				handler.sendEmptyMessage(MWHAT_SAVE_TOVERTICL);
			}
		}).start();
	}

	/**
	 * Same save loop. MWHAT_SAVE_TO_DETAIL makes handler open the instruction detail while this
	 * screen stays open.
	 */
	private void updateStepToDBBeforeToDetail() {
		progressHUD = ProgressHUD.show(StartExperimentActivityTwo.this,
				getString(R.string.saving_to_db), true, false, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				int len = myProcesses.size();
				for (int i = 0; i < len; i++) {
					MyExpProcess process = myProcesses.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("processMemo",
							StringUtil.ensureNotNull(process.getProcessMemo()));
					map.put("expStepTime",
							String.valueOf(process.getExpStepTime()));
					map.put("reagentLocation", StringUtil.ensureNotNull(process
							.getReagentLocation()));

					List<String> imgList = imgMap.get(i);
					StringBuffer imgUrl = new StringBuffer();
					StringBuffer imgID = new StringBuffer();
					if (imgList != null && imgList.size() > 0) {
						for (int j = 0; j < imgList.size(); j++) {
							imgUrl.append(imgList.get(j) + ";");
							imgID.append(UUIDUtil.getUUID() + ";");
						}
						map.put("imgUrl", imgUrl.toString());
						map.put("imgID", imgID.toString());
					} else {
						map.put("imgUrl", "");
						map.put("imgID", "");
					}

					if (i == currentStep) {
						map.put("isActiveStep", "1");
					} else {
						map.put("isActiveStep", "0");
					}
					map.put("isActive", "" + String.valueOf(timerActive.get(i)));
					expDBHelper.updateExperimentProcess(myExpID,
							process.getExpStepID(), map);
				}
				handler.sendEmptyMessage(MWHAT_SAVE_TO_DETAIL);
			}
		}).start();
	}

	/**
	 * Same save loop. PREVIEW_SAVE makes handler re-read the experiment and build the report.
	 */
	private void updateStepToDB2() {
		progressHUD = ProgressHUD.show(StartExperimentActivityTwo.this,
				getString(R.string.saving_to_db), true, false, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				int len = myProcesses.size();
				for (int i = 0; i < len; i++) {
					MyExpProcess process = myProcesses.get(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("processMemo",
							StringUtil.ensureNotNull(process.getProcessMemo()));
					map.put("expStepTime",
							String.valueOf(process.getExpStepTime()));
					map.put("reagentLocation", StringUtil.ensureNotNull(process
							.getReagentLocation()));

					List<String> imgList = imgMap.get(i);
					StringBuffer imgUrl = new StringBuffer();
					StringBuffer imgID = new StringBuffer();
					if (imgList != null && imgList.size() > 0) {
						for (int j = 0; j < imgList.size(); j++) {
							imgUrl.append(imgList.get(j) + ";");
							imgID.append(UUIDUtil.getUUID() + ";");
						}
						map.put("imgUrl", imgUrl.toString());
						map.put("imgID", imgID.toString());
					} else {
						map.put("imgUrl", "");
						map.put("imgID", "");
					}

					if (i == currentStep) {
						map.put("isActiveStep", "1");
					} else {
						map.put("isActiveStep", "0");
					}
					map.put("isActive", "" + String.valueOf(timerActive.get(i)));
					expDBHelper.updateExperimentProcess(myExpID,
							process.getExpStepID(), map);
				}
				handler.sendEmptyMessage(PREVIEW_SAVE);
			}
		}).start();
	}

	/**
	 * With the edit bar open, back only closes it and clears both edit modes, leaving the typed
	 * text unsaved. Otherwise back saves everything and lets handler close the screen.
	 */
	@Override
	public void onBackPressed() {
		if (llEdittext.getVisibility() == View.VISIBLE) {
			llEdittext.setVisibility(View.GONE);
			llBottom.setVisibility(View.VISIBLE);
			if (isRemarkClicked) {
				isRemarkClicked = false;
			}
			if (isLocationClicked) {
				isLocationClicked = false;
			}
		} else {
			updateStepToDB();
		}
	}

	private String getFilePathFromUri(Uri uri) {
		String filePath;
		filePath = uri.toString();
		if (!TextUtils.isEmpty(filePath) && filePath.startsWith("file:")) {
			filePath = filePath.substring(7);
		} else {
			filePath = FileUtil.queryDataPath(this, uri);
		}
		return filePath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1 is the camera. If the camera listener has not set pic_name, the user is asked
		// to take the photo again. Otherwise the new path is appended to the current page's list.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			if (TextUtils.isEmpty(pic_name)) {
				ToastUtil.show(this, R.string.take_photo_again);
			} else {
				photoHelper.freshMediaScanner2(this, pic_name);
				pic_path = new File(PhotoHelper.PIC_SAVE_PATH, pic_name)
						.getAbsolutePath();
				int pos = mViewPager.getCurrentItem();
				List<String> list = imgMap.get(pos);
				list.add(pic_path);
				imgMap.put(pos, list);
				// getItemPosition returns POSITION_NONE for the page on screen, so this call
				// rebuilds that page and it shows the new picture.
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			// Request 2 is the gallery: the picked URI is turned into a path, and a null path adds
			// nothing.
			Uri uri = data.getData();
			pic_path = getFilePathFromUri(uri);
			if (pic_path == null) {
				return;
			}
			int pos = mViewPager.getCurrentItem();
			List<String> list = imgMap.get(pos);
			list.add(pic_path);
			imgMap.put(pos, list);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Final save on a worker thread. It writes each step as updateStepToDB does, then sets
	 * expState to "2" and finishTime on the experiment row, and posts EXP_FINISH so handler opens
	 * the conclusion.
	 */
	private void setExpFinished() {
		progressHUD = ProgressHUD.show(StartExperimentActivityTwo.this,
				getString(R.string.saving_to_db), true, false, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				int len = myProcesses.size();
				for (int i = 0; i < len; i++) {
					MyExpProcess process = myProcesses.get(i);
					Map<String, String> map = new HashMap<String, String>();
					// Here an empty memo or location is left out of the map instead of being
					// written as an empty value.
					if (!StringUtil.isNullOrEmpty(process.getProcessMemo())) {
						map.put("processMemo", process.getProcessMemo());
					}
					map.put("expStepTime",
							String.valueOf(process.getExpStepTime()));
					if (!StringUtil.isNullOrEmpty(process.getReagentLocation())) {
						map.put("reagentLocation",
								process.getReagentLocation());
					}

					List<String> imgList = imgMap.get(i);
					StringBuffer imgUrl = new StringBuffer();
					StringBuffer imgID = new StringBuffer();
					if (imgList != null && imgList.size() > 0) {
						for (int j = 0; j < imgList.size(); j++) {
							imgUrl.append(imgList.get(j) + ";");
							imgID.append(UUIDUtil.getUUID() + ";");
						}
						map.put("imgUrl", imgUrl.toString());
						map.put("imgID", imgID.toString());
					} else {
						map.put("imgUrl", "");
						map.put("imgID", "");
					}

					if (i == currentStep) {
						map.put("isActiveStep", "1");
					} else {
						map.put("isActiveStep", "0");
					}
					map.put("isActive", "" + String.valueOf(timerActive.get(i)));
					expDBHelper.updateExperimentProcess(myExpID,
							process.getExpStepID(), map);
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("expState", "2");
				map.put("finishTime", StringUtil.getStringDay());
				expDBHelper.updateExperiment(myExpID, map);
				handler.sendEmptyMessage(EXP_FINISH);
			}
		}).start();
	}

	/**
	 * Builds the report JSON on the calling thread, which is the main thread when called from
	 * handler or the confirm dialog; this includes reading and Base64-encoding every image file.
	 * It then posts the JSON with the experiment and user IDs and opens the PDF named in the
	 * reply.
	 */
	private void report(Experiment item) {
		// The report JSON is built by plain concatenation. Text a user can type is escaped with
		// StringUtil.escapeJson; other values are inserted as they stand.
		// Each array but the last ends with "}]," after its last element, or is written as "[]," when empty.
		String data = "{\"myExp\":{\"myExpID\":\"" + item.getMyExpID()
				+ "\",\"expInstructionID\":\""
				+ item.getExpInstructionID() + "\",\"userID\":\""
				+ item.getUserID() + "\",\"createTime\":\""
				+ item.getCreateTime() + "\",\"createYear\":"
				+ item.getCreateYear() + ",\"createMonth\":"
				+ item.getCreateMonth() + ",\"finishTime\":\""
				+ StringUtil.ensureNotNull(item.getFinishTime())
				+ "\",\"expVersion\":" + item.getExpVersion()
				+ ",\"isReviewed\":" + item.getIsReviewed()
				+ ",\"isCreateReport\":" + item.getIsCreateReport()
				+ ",\"isUpload\":" + item.getIsUpload() + ",\"reportName\":\""
				+ StringUtil.escapeJson(item.getExperimentName()) + "\",\"researchName\":\""
				+ StringUtil.escapeJson(StringUtil.ensureNotNull(item.getResearchName()))
				+ "\",\"taskName\":\""
				+ StringUtil.escapeJson(StringUtil.ensureNotNull(item.getTaskName()))
				+ "\",\"myExpResult\":\""
				+ StringUtil.escapeJson(StringUtil.ensureNotNull(item.getMyExpResult()))
				+ "\",\"expState\":" + item.getExpState() + ",\"expMemo\":\""
				+ StringUtil.escapeJson(StringUtil.ensureNotNull(item.getExpMemo())) + "\"},";
		// The step, reagent, consumable, equipment and use-amount lists come from one map keyed
		// "process", "reagent", "consumble", "equipment" and "myExpReagentUseAmounts". The sample
		// attachments are read separately.
		ExperimentDBHelper dbHelper = new ExperimentDBHelper(this);
		Map<String, List> map = dbHelper.getExperimentPRCEById(item
				.getMyExpID());
		MyExpAttach myExpAttach = dbHelper.getMyExpAttach(item.getMyExpID());
		// 拼试剂
		List<MyExpReagent> reagentData = map.get("reagent");
		// Two reagents produce "myExpReagent":[{...},{...}], where the closing bracket comes from
		// the last element's "}],".
		if (reagentData.size() > 0) {
			data += "\"myExpReagent\":[";
		} else {
			data += "\"myExpReagent\":[],";
		}
		int len = reagentData.size();
		for (int i = 0; i < len; i++) {
			MyExpReagent reagent = reagentData.get(i);
			if (i != len - 1) {
				data += "{\"myExpReagentID\":\""
						+ reagent.getMyExpReagentID()
						+ "\","
						+ "\"myExpID\":\""
						+ reagent.getMyExpID()
						+ "\","
						+ "\"expInstructionID\":\""
						+ reagent.getExpInstructionID()
						+ "\","
						+ "\"reagentID\":\""
						+ reagent.getReagentID()
						+ "\","
						+ "\"supplierID\":\""
						+ StringUtil.ensureNotNull(reagent.getSupplierID())
						+ "\"},";
			} else {
				data += "{\"myExpReagentID\":\""
						+ reagent.getMyExpReagentID()
						+ "\","
						+ "\"myExpID\":\""
						+ reagent.getMyExpID()
						+ "\","
						+ "\"expInstructionID\":\""
						+ reagent.getExpInstructionID()
						+ "\","
						+ "\"reagentID\":\""
						+ reagent.getReagentID()
						+ "\","
						+ "\"supplierID\":\""
						+ StringUtil.ensureNotNull(reagent.getSupplierID())
						+ "\"}],";
			}
		}
		// 拼耗材
		List<MyExpConsumble> consumableData = map.get("consumble");
		// Consumables follow the reagent pattern; the map key is spelled "consumble".
		if (consumableData.size() > 0) {
			data += "\"myExpConsumable\":[";
		} else {
			data += "\"myExpConsumable\":[],";
		}
		int conLen = consumableData.size();
		for (int i = 0; i < conLen; i++) {
			MyExpConsumble consumable = consumableData.get(i);
			if (i != conLen - 1) {
				data += "{\"myExpConsumableID\":\""
						+ consumable.getMyExpConsumableID()
						+ "\","
						+ "\"myExpID\":\""
						+ consumable.getMyExpID()
						+ "\","
						+ "\"expInstructionID\":\""
						+ consumable.getExpInstructionID()
						+ "\","
						+ "\"consumableID\":\""
						+ consumable.getConsumableID()
						+ "\","
						+ "\"supplierID\":\""
						+ StringUtil.ensureNotNull(consumable.getSupplierID())
						+ "\"},";
			} else {
				data += "{\"myExpConsumableID\":\""
						+ consumable.getMyExpConsumableID()
						+ "\","
						+ "\"myExpID\":\""
						+ consumable.getMyExpID()
						+ "\","
						+ "\"expInstructionID\":\""
						+ consumable.getExpInstructionID()
						+ "\","
						+ "\"consumableID\":\""
						+ consumable.getConsumableID()
						+ "\","
						+ "\"supplierID\":\""
						+ StringUtil.ensureNotNull(consumable.getSupplierID())
						+ "\"}],";
			}
		}
		// 拼设备
		List<MyExpEquipment> equipmentData = map.get("equipment");
		// Equipment follows the same array pattern with its own ID fields.
		if (equipmentData.size() > 0) {
			data += "\"myExpEquipment\":[";
		} else {
			data += "\"myExpEquipment\":[],";
		}
		int equLen = equipmentData.size();
		for (int i = 0; i < equLen; i++) {
			MyExpEquipment equipment = equipmentData.get(i);
			if (i != equLen - 1) {
				data += "{\"myExpEquipmentID\":\""
						+ equipment.getMyExpEquipmentID()
						+ "\","
						+ "\"myExpID\":\""
						+ equipment.getMyExpID()
						+ "\","
						+ "\"expInstructionID\":\""
						+ equipment.getExpInstructionID()
						+ "\","
						+ "\"equipmentID\":\""
						+ equipment.getEquipmentID()
						+ "\","
						+ "\"supplierID\":\""
						+ StringUtil.ensureNotNull(equipment.getSupplierID())
						+ "\"},";
			} else {
				data += "{\"myExpEquipmentID\":\""
						+ equipment.getMyExpEquipmentID()
						+ "\","
						+ "\"myExpID\":\""
						+ equipment.getMyExpID()
						+ "\","
						+ "\"expInstructionID\":\""
						+ equipment.getExpInstructionID()
						+ "\","
						+ "\"equipmentID\":\""
						+ equipment.getEquipmentID()
						+ "\","
						+ "\"supplierID\":\""
						+ StringUtil.ensureNotNull(equipment.getSupplierID())
						+ "\"}],";
			}
		}
		// 拼程序
		List<MyExpProcess> processData = map.get("process");
		// Steps follow the same array pattern, with the free-text fields escaped.
		if (processData.size() > 0) {
			data += "\"myExpProcess\":[";
		} else {
			data += "\"myExpProcess\":[],";
		}
		int proLen = processData.size();
		for (int i = 0; i < proLen; i++) {
			MyExpProcess process = processData.get(i);
			String processMemo;
			// A stored location is folded into the memo after a label string: memo "mix" with
			// location "shelf 2" becomes "mix" + label + "shelf 2". Without a location, the memo
			// stands alone.
			if (StringUtil.isNullOrEmpty(process.getReagentLocation())) {
				processMemo = StringUtil.ensureNotNull(process.getProcessMemo());
			} else {
				processMemo = StringUtil.ensureNotNull(process.getProcessMemo()) 
					+ getString(R.string.reagent_save_location_two)
					+ StringUtil.ensureNotNull(process.getReagentLocation());
			}
			if (i != proLen - 1) {
				data += "{\"myExpProcessID\":\"" + process.getMyExpProcessID()
						+ "\","
						+ "\"myExpID\":\"" + process.getMyExpID() + "\","
						+ "\"expStepID\":\"" + process.getExpStepID() + "\","
						+ "\"expInstructionID\":\""
						+ process.getExpInstructionID() + "\","
						+ "\"stepNum\":" + process.getStepNum() + ","
						+ "\"expStepDesc\":\"" + StringUtil.escapeJson(process.getExpStepDesc())
						+ "\"," + "\"processMemo\":\"" + StringUtil.escapeJson(processMemo) + "\","
						+ "\"isUseTimer\":" + process.getIsUseTimer() + ","
						+ "\"expStepTips\":\""
						+ StringUtil.escapeJson(StringUtil.ensureNotNull(process.getExpStepTips())) + "\","
						+ "\"expStepTime\":" + process.getExpStepTime() + "},";
			} else {
				data += "{\"myExpProcessID\":\"" + process.getMyExpProcessID()
						+ "\","
						+ "\"myExpID\":\"" + process.getMyExpID() + "\","
						+ "\"expStepID\":\"" + process.getExpStepID() + "\","
						+ "\"expInstructionID\":\""
						+ process.getExpInstructionID() + "\","
						+ "\"stepNum\":" + process.getStepNum() + ","
						+ "\"expStepDesc\":\"" + StringUtil.escapeJson(process.getExpStepDesc())
						+ "\"," + "\"processMemo\":\"" + StringUtil.escapeJson(processMemo) + "\","
						+ "\"isUseTimer\":" + process.getIsUseTimer() + ","
						+ "\"expStepTips\":\"" + StringUtil.escapeJson(StringUtil.ensureNotNull(process.getExpStepTips())) + "\","
						+ "\"expStepTime\":" + process.getExpStepTime() + "}],";
			}
		}
		// 拼程序图片
		data += "\"myExpProcessAttch\":[";
		// Each attachment entry is written with a trailing comma, and the last comma is cut off
		// before the array closes. When no step has images, this gives "myExpProcessAttch":[].
		String tempAttch = "";
		for (int i = 0; i < proLen; i++) {
			MyExpProcess process = processData.get(i);
			if (!StringUtil.isNullOrEmpty(process.getImgUrl())) {
				String[] imgs = process.getImgUrl().split(";");
				// imgsID[j] pairs with imgs[j]. The save threads write exactly one UUID per path,
				// which keeps the two splits the same length.
				String[] imgsID = process.getImgID().split(";");
				for (int j = 0; j < imgs.length; j++) {
					Bitmap bitmap = null;
					// Each image file is Base64-encoded and its line breaks removed so the data
					// fits in one JSON string value.
					String encodeString = ReadImgToBase64.imgToBase64(imgs[j],
							bitmap, null);
					// 去换行
					encodeString = encodeString.replaceAll("\n", "");
					if (encodeString != null) {
						tempAttch += "{" + "\"myExpID\":\"" + item.getMyExpID()
								+ "\"," + "\"myExpProcessAttchID\":\""
								+ imgsID[j]
								+ "\"," + "\"expStepID\":\""
								+ process.getExpStepID() + "\","
								+ "\"expInstructionID\":\""
								+ process.getExpInstructionID() + "\","
								+ "\"imgStream\":\"" + encodeString + "\","
								+ "\"isUpload\":" + 0 + "},";
					}
				}
			}
		}
		if (!StringUtil.isNullOrEmpty(tempAttch)) {
			data += tempAttch.substring(0, tempAttch.length() - 1);
		}
		data += "],";
		// 拼样品图片
		data += "\"myExpAttch\":[";
		// Sample pictures use the same trailing-comma trim. Locations and names are split on ';'
		// and paired by index, and each entry gets a new UUID as its ID.
		String tempAttch2 = "";
		if (!StringUtil.isNullOrEmpty(myExpAttach.getAttchmentLocation())) {
			String[] imgUrls = myExpAttach.getAttchmentLocation().split(";");
			String[] imgNames = myExpAttach.getAttchmentName().split(";");
			for (int j = 0; j < imgUrls.length; j++) {
				Bitmap bitmap = null;
				String encodeString = ReadImgToBase64.imgToBase64(imgUrls[j],
						bitmap, null);
				// 去换行
				encodeString = encodeString.replaceAll("\n", "");
				if (encodeString != null) {
					tempAttch2 += "{" + "\"myExpID\":\"" + item.getMyExpID()
							+ "\"," + "\"myExpAttchID\":\""
							+ UUIDUtil.getUUID()
							+ "\"," + "\"expInstructionID\":\""
							+ myExpAttach.getExpInstructionID() + "\","
							+ "\"attchmentLocation\":\"" + imgUrls[j] + "\","
							+ "\"attchmentName\":\""
							+ StringUtil.ensureNotNull(imgNames[j]) + "\","
							+ "\"imgStream\":\"" + encodeString + "\","
							+ "\"isUpload\":" + myExpAttach.getIsUpload()
							+ "}," ;
				}
			}
		}
		if (!StringUtil.isNullOrEmpty(tempAttch2)) {
			data += tempAttch2.substring(0, tempAttch2.length() - 1);
		}
		data += "],";

		List<MyExpReagentUseAmount> myExpReagentUseAmountList = map.get("myExpReagentUseAmounts");
		//拼实验使用的试剂量
		if (myExpReagentUseAmountList.size() > 0) {
			// Unlike the other arrays, this one is not closed by its last element, which ends with
			// "}". The final "]}" closes both the array and the whole object, so an empty list
			// gives "myExpReagentUseAmount":[]}.
			data += "\"myExpReagentUseAmount\":[";
		} else {
			data += "\"myExpReagentUseAmount\":[";
		}
		int reaAmountLen = myExpReagentUseAmountList.size();
		for (int i = 0; i < reaAmountLen; i++) {
			MyExpReagentUseAmount myExpReagentUseAmount = myExpReagentUseAmountList.get(i);
			if (i != reaAmountLen - 1) {
				data += "{\"myExpReagentUseAmountID\":\""
						+ myExpReagentUseAmount.getMyExpReagentUseAmountID()
						+ "\","
						+ "\"myExpID\":\""
						+ myExpReagentUseAmount.getMyExpID()
						+ "\","
						+ "\"expInstructionID\":\""
						+ myExpReagentUseAmount.getExpInstructionID()
						+ "\","
						+ "\"reagentID\":\""
						+ myExpReagentUseAmount.getReagentID()
						+ "\","
						+ "\"sampleCount\":"
						+ myExpReagentUseAmount.getSampleCount()
						+ ","
						+ "\"repeatCount\":"
						+ myExpReagentUseAmount.getRepeatCount()
						+ ","
						+ "\"amount\":"
						+ myExpReagentUseAmount.getAmount()
						+ ","
						+ "\"reagentSpec\":\""
						+ myExpReagentUseAmount.getReagentSpec()
						+ "\""
						+ "},";
			} else {
				data += "{\"myExpReagentUseAmountID\":\""
						+ myExpReagentUseAmount.getMyExpReagentUseAmountID()
						+ "\","
						+ "\"myExpID\":\""
						+ myExpReagentUseAmount.getMyExpID()
						+ "\","
						+ "\"expInstructionID\":\""
						+ myExpReagentUseAmount.getExpInstructionID()
						+ "\","
						+ "\"reagentID\":\""
						+ myExpReagentUseAmount.getReagentID()
						+ "\","
						+ "\"sampleCount\":"
						+ myExpReagentUseAmount.getSampleCount()
						+ ","
						+ "\"repeatCount\":"
						+ myExpReagentUseAmount.getRepeatCount()
						+ ","
						+ "\"amount\":"
						+ myExpReagentUseAmount.getAmount()
						+ ","
						+ "\"reagentSpec\":\""
						+ myExpReagentUseAmount.getReagentSpec()
						+"\"" + "}";
			}
		}

		data += "]}";

		// The JSON goes in the json field, together with the experiment ID and the user ID read
		// from preferences.
		RequestParams params = new RequestParams();
		params.put("json", data);
		params.put("myExpID", item.getMyExpID());
		params.put("userID", PreferenceUtil.getUserStr(this, "user", "userID"));

		ExperimentNetHelper.getPreviewReport(this, params,
				new UiContentListener() { // 获得pdf像展示。
					@Override
					public void getUiContent(Object uiContent) {
						// The reply is the PDF address, and the file name is the text after the
						// last '/', so ".../r/abc.pdf" gives "abc.pdf". If that name already
						// exists in the user's PDF folder, it opens in MuPDFActivity without a
						// download. Otherwise a download dialog and loadDataThreah fetch it first.
						if (uiContent != null) {
							urlpath = (String) uiContent;
							String filename = urlpath.substring(urlpath
									.lastIndexOf("/") + 1, urlpath.length());
							String path = createDir(filename);
							boolean fileExist = FileUtil.isFileExist(
									PDFHelper.PDF_SAVE_PATH + File.separator
											+ userID, filename);
							if (fileExist) {
								Uri uri = Uri.parse(path);
								Intent intent = new Intent(
										StartExperimentActivityTwo.this,
										MuPDFActivity.class);
								intent.putExtra("expName",
										item.getExperimentName());
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(uri);
								startActivity(intent);
							} else {
								dialog = new DownloadDialog(
										StartExperimentActivityTwo.this);
								// handler2 is bound to the thread running this callback.
								// loadDataThreah posts to it when done, whether or not the
								// download succeeded, and it dismisses the dialog.
								handler2 = new Handler() {
									public void handleMessage(Message msg) {
										dialog.dismiss();

									};
								};
								loadDataThreah ldt = new loadDataThreah(item
										.getExperimentName());
								ldt.start();
							}
						}
					}
				});
	}

	/**
	 * Downloads urlpath into the user's PDF folder in 8 KB chunks, updating the dialog's progress,
	 * then opens the file in MuPDFActivity. It runs on loadDataThreah because network I/O is not
	 * allowed on the main thread.
	 */
	public void showPDF(String urlpath, String expName) throws Exception {
		URL u = new URL(urlpath);
		String filename = urlpath.substring(urlpath.lastIndexOf("/") + 1,
				urlpath.length());
		String path = createDir(filename);
		byte[] buffer = new byte[8192];
		int read = 0;
		int downloaded = 0;
		try {
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			// The content length is read from this connection, while the bytes come through
			// u.openStream(), which opens a connection of its own.
			double fileLength = con.getContentLength();

			BufferedInputStream bin = new BufferedInputStream(u.openStream());
			BufferedOutputStream bout = new BufferedOutputStream(
					new FileOutputStream(path));
			while ((read = bin.read(buffer)) > -1) {
				bout.write(buffer, 0, read);
				downloaded += read;
				// Percent is floor(downloaded / length × 100), so 4096 of 16384 bytes gives 25.
				// fileLength is a double, so this is not integer division.
				int percent = (int) Math.floor((downloaded / fileLength) * 100);
				dialog.setProgress(percent);
			}
			bout.flush();
			bout.close();
			Uri uri = Uri.parse(path);
			Intent intent = new Intent(this, MuPDFActivity.class);
			intent.putExtra("expName", expName);
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(uri);
			startActivity(intent);
		} catch (IOException e) {
			e.printStackTrace();
			new File(path).delete();
		}
	}

	/**
	 * Passes the folder path PDF_SAVE_PATH/userID/ to FileUtil.createFile and returns the folder
	 * path plus filename; for userID "42" and "abc.pdf" the result is PDF_SAVE_PATH +
	 * "/42/abc.pdf".
	 */
	private String createDir(String filename) {
		String userID = PreferenceUtil.getUserStr(this, "user", "userID");
		String path = PDFHelper.PDF_SAVE_PATH + File.separator + userID
				+ File.separator;
		FileUtil.createFile(path);
		return path + filename;
	}

	/**
	 * Runs showPDF with the current urlpath off the main thread, then posts to handler2 whatever
	 * the outcome, so the dialog is dismissed.
	 */
	class loadDataThreah extends Thread {

		private String expName;

		public loadDataThreah(String expName) {
			this.expName = expName;
		}

		@Override
		public void run() {
			try {
				showPDF(urlpath, expName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			handler2.sendEmptyMessage(0);
		}
	}

	private class ExpStepPageAdapter extends PagerAdapter {

		/**
		 * Only the page on screen reports POSITION_NONE, so notifyDataSetChanged destroys and
		 * re-creates just that page and re-runs its initData. The tag read here is the position
		 * set in instantiateItem.
		 */
		@Override
		public int getItemPosition(Object object) {
			View view = (View) object;
			int currentPage = mViewPager.getCurrentItem();
			if (currentPage == (Integer) view.getTag()) {
				return POSITION_NONE;
			} else {
				return POSITION_UNCHANGED;
			}
		}

		/**
		 * Zero until handler fills expStepDetailPagerList, so the pager shows nothing while
		 * loading.
		 */
		@Override
		public int getCount() {
			return expStepDetailPagerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each position reuses its one page object and root view, so a page removed by
			// destroyItem is added back later as the same view.
			ExpStepDetailPager expStepDetailPager = expStepDetailPagerList
					.get(position);
			View rootView = expStepDetailPager.getRootView();
			// id and tag let the current page be found and refreshed
			rootView.setId(position);
			rootView.setTag(position);

			container.addView(rootView);
			// initData runs each time the page is instantiated, after the view is attached, which
			// is how a rebuilt page picks up new pictures.
			expStepDetailPager.initData();
			return rootView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Tabs are numbered from 1, so position 0 is titled "1".
		 */
		@Override
		public CharSequence getPageTitle(int position) {
			return position + 1 + "";
		}

	}
}
