/*
 * Shows one experiment instruction as two swipeable pages (description with materials and reviews,
 * then steps), kept in step with a three-button title radio group. onCreate reads the intent
 * extras and starts one of three loaders: a shared-instruction request, a local database read on a
 * worker thread, or a network download. Each loader fills the shared instruction and list fields
 * and then calls getReview, whose result reaches the main-thread handler, and the handler builds
 * the fragments from those fields. The bottom button collects a shared instruction, downloads and
 * stores one after a credits check, or opens the experiment screen, offering to save first when
 * isChanged is set. Step edits come back through onActivityResult, and leaving with unsaved edits
 * asks whether to save.
 */
package com.lanritor.instruction;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;

import com.lanritor.R;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.bean.Review;
import com.lanritor.bean.UpdateCreditsResult;
import com.lanritor.customview.FocusedTextView;
import com.lanritor.customview.MyConfirmDialogThree;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.experiment.ExperimentInfoActivity;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.helper.MineHelper;
import com.lanritor.helper.NetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.lanritor.util.UUIDUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener only for the back layout and as the title radio group's listener;
 * the bottom button uses its own anonymous listeners set in initView.
 */
public class InstructionDetailNewActivity extends FragmentActivity implements
		OnClickListener, OnCheckedChangeListener {
	
	/**
	 * Message codes for handler: worker threads and network callbacks send them so that view work,
	 * dialog dismissal and navigation happen on the main thread. Codes 66 and 77 are sent as plain
	 * literals.
	 */
	protected static final int QUERY_FROMDB_SUCCESS = 0;
	protected static final int QUERY_FROMNET_SUCCESS = 1;
	protected static final int QUERY_REVIEW_SUCCESS = 2;
	/**
	 * Sent by saveToDB; the handler then finishes with RESULT_OK.
	 */
	protected static final int UPDATE_INSTRUCTION = 22;
	/**
	 * Sent by saveToDB2; the handler then opens the experiment screen instead of only finishing.
	 */
	protected static final int UPDATE_INSTRUCTION_TO_EXP = 44;
	protected static final int CREATE_NEW_INSTRUCTION = 11;
	private static final int PROCESS_EDIT_SUCCESS = 3;
	/**
	 * Sent after a step edit; the handler refreshes the pager and shows the steps page.
	 */
	protected static final int QUERY_FROMDB_AFTER_EDIT = 33;
	/**
	 * Static handle to the live activity, set at the end of initView and set back to null in
	 * onDestroy.
	 */
	public static InstructionDetailNewActivity instance;
	
	private RelativeLayout rlBack;
	private FocusedTextView expName;	
	private ViewPager mViewPager;
	/**
	 * A new adapter is made each time the pages are built; the after-edit message calls
	 * notifyDataSetChanged on it, so a build must have happened first.
	 */
	private MyPageAdapter mAdapter;
	private RadioGroup rgTitle;
	private ProgressHUD progressHUD;
	private Button btnNext;
	
	/**
	 * Replaced on every build, never appended to: index 0 is the description fragment, index 1 the
	 * steps fragment.
	 */
	private List<Fragment> fragmentList;

	/**
	 * Read from preferences; sent with every request and used with expInstructionID as the
	 * database lookup key.
	 */
	private String userID;

	private String expInstructionID;

	/**
	 * Null until a loader finishes; the button handlers, getReview and the save methods read it,
	 * so they rely on a load having completed.
	 */
	private Instruction instruction;
	/**
	 * True when the instruction is read from the local database; it also picks the message
	 * getReview sends and the refresh path in onActivityResult.
	 */
	private boolean isDownload = false;
	/**
	 * The five lists start empty and each loader replaces them with the lists from its result map.
	 */
	private List<ExpReagent> reagentData = new ArrayList<ExpReagent>();
	private List<ExpConsumable> consumableData = new ArrayList<ExpConsumable>();
	private List<ExpEquipment> equipmentData = new ArrayList<ExpEquipment>();
	private List<MyExpProcess> processData = new ArrayList<MyExpProcess>();
	private List<Review> reviewData = new ArrayList<Review>();
	/**
	 * Set when a step edit returns and cleared after a save or a discard. Being static, it is
	 * shared by every instance and keeps its value after this activity finishes unless cleared.
	 */
	public static boolean isChanged = false;
	/**
	 * Chooses the button mode: "exp" hides it, "imShareInstruction" makes it a collect button,
	 * anything else makes it download or open; "ChooseInstruction" also makes navigation finish
	 * this screen.
	 */
	private String source;

	/**
	 * Defaults to 1 and is only sent, as text, in downloadInstruction3.
	 */
	private int allowspread = 1;
	private boolean isShowCollection = false;
	private String creditsKey;
	private String experienceKey;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_instruction_detail_new);
		userID = PreferenceUtil.getUserStr(this, "user", "userID");
		// Per-user preference keys: userID "u1" gives "credits_valueu1" and "experience_valueu1";
		// message 66 writes the new totals under them.
		creditsKey = "credits_value" + userID;
		experienceKey = "experience_value" + userID;
		expInstructionID = getIntent().getStringExtra("expInstructionID");
		isDownload = getIntent().getBooleanExtra("isDownLoad", false);
		source = getIntent().getStringExtra("source");
		allowspread  = getIntent().getIntExtra("instruction_is_allowspread", 1);
		isShowCollection = getIntent().getBooleanExtra("isShowCollection", false);
		// Views must exist before any loader starts, because the loader callbacks set the
		// experiment name and fill the pager.
		initView();
		// A shared source wins over isDownload; only non-shared screens read from the database.
		if ("imShareInstruction".equals(source)) {
			getDataInIM();
		} else if (isDownload) {
			getDataByDB();
		} else {
			getData();
		}
	}


	/**
	 * Same flow as getData through the shared-instruction helper. On a null result nothing else
	 * happens: no review fetch and no pages.
	 */
	private void getDataInIM() {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("expInstructionID", expInstructionID);
		params.put("nIsDownload", "0");
		InstructionNetHelper.downloadInstructionFromIM(this, params,
				new UiContentListener() {
					@Override
					public void getUiContent(Object uiContent) {
						// The result map is read by the keys "instruction", "process", "reagent",
						// "consumable" and "equipment"; a missing key leaves that field null.
						if (uiContent != null) {
							Map<String, Object> map = (Map<String, Object>) uiContent;
							instruction = (Instruction) map.get("instruction");
							processData = (List<MyExpProcess>) map
									.get("process");
							reagentData = (List<ExpReagent>) map.get("reagent");
							consumableData = (List<ExpConsumable>) map
									.get("consumable");
							equipmentData = (List<ExpEquipment>) map
									.get("equipment");
							expName.setText(instruction.getExperimentName());
							getReview();
						}
					}
				});
	}


	/**
	 * Sets up the bottom button according to source, then wires the back layout, the title radio
	 * group and the page-to-tab sync, and finally publishes instance.
	 */
	private void initView() {
		btnNext = (Button) findViewById(R.id.btn_confirm);
		if ("exp".equals(source)) {
			btnNext.setVisibility(View.GONE);
		} else if ("imShareInstruction".equals(source)) {
			if (isShowCollection) {
				btnNext.setText(R.string.msg_collection);
				btnNext.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Collect first checks the local database, so an instruction already
						// stored is only reported with a toast and never downloaded again.
						if (isInstructionExist(expInstructionID, userID)) {
							ToastUtil.show(InstructionDetailNewActivity.this, "该说明书已收藏！");
						}else {
							downloadInstruction3(expInstructionID);
						}
					}
				});
			}else {
				btnNext.setVisibility(View.GONE);
			}
		} else {
			btnNext.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Not stored locally: ask, check credits, then download and store. Already
					// stored: open the experiment screen, offering to save pending edits first.
					if (!isInstructionExist(expInstructionID, userID)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								InstructionDetailNewActivity.this);
						builder.setMessage(getString(R.string.download_tips));
						builder.setPositiveButton(getString(R.string.yes),
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										RequestParams params = new RequestParams();
										// The same sCode is sent to updateCredits in message 66,
										// so the check and the later credit update use one code.
										params.put("sCode", "20001");
										params.put("userID", userID);
										MineHelper
												.checkCredits(
														InstructionDetailNewActivity.this,
														params,
														new UiContentListener() {

															@Override
															public void getUiContent(
																	Object uiContent) {
																// Only code "1" goes on to download; any other
																// non-null code does nothing, and a null result
																// shows a toast.
																if (uiContent != null) {
																	String code = (String) uiContent;
																	if ("1".equals(code)) {
																		downloadInstruction2(instruction.getExpInstructionID());
																	}
																} else {
																	ToastUtil
																			.show(InstructionDetailNewActivity.this,
																					"积分不足，请先获取积分哟！");
																}
															}
														});
									}
								});
						builder.setNegativeButton(getString(R.string.cancel),
								null);
						builder.show();
					} else {
						// Confirming saves through saveToDB2, whose handler message does the
						// navigation; cancelling drops the edits by clearing isChanged and
						// navigates at once.
						if (isChanged) {
							new MyConfirmDialogThree(
									InstructionDetailNewActivity.this,
									getString(R.string.save_instruc),
									getString(R.string.yes),
									new MyConfirmDialogThree.OnClickConfirmListenerThree() {

										@Override
										public void onActionThree() {
											saveToDB2();
										}
									},
									new MyConfirmDialogThree.OnClickCAncelListenerThree() {

										@Override
										public void onCancelThree() {
											isChanged = false;
											// From "ChooseInstruction" this screen finishes after
											// starting the experiment screen; otherwise it stays
											// on the back stack and the extra isFromInstrucList is
											// set to true.
											if ("ChooseInstruction"
													.equals(source)) {
												Intent intent = new Intent(
														InstructionDetailNewActivity.this,
														ExperimentInfoActivity.class);
												intent.putExtra(
														"expInstructionID",
														instruction
																.getExpInstructionID());
												intent.putExtra(
														"experimentName",
														instruction
																.getExperimentName());
												startActivity(intent);
												InstructionDetailNewActivity.this
														.finish();
											} else {
												Intent intent = new Intent(
														InstructionDetailNewActivity.this,
														ExperimentInfoActivity.class);
												intent.putExtra(
														"expInstructionID",
														instruction
																.getExpInstructionID());
												intent.putExtra(
														"experimentName",
														instruction
																.getExperimentName());
												intent.putExtra("isFromInstrucList",
														true);
												startActivity(intent);
											}
										}
									});
						} else {
							// With no pending edits, navigation is the same as the cancel branch
							// above.
							if ("ChooseInstruction".equals(source)) {
								Intent intent = new Intent(
										InstructionDetailNewActivity.this,
										ExperimentInfoActivity.class);
								intent.putExtra("expInstructionID",
										instruction.getExpInstructionID());
								intent.putExtra("experimentName",
										instruction.getExperimentName());
								startActivity(intent);
								InstructionDetailNewActivity.this.finish();
							} else {
								Intent intent = new Intent(
										InstructionDetailNewActivity.this,
										ExperimentInfoActivity.class);
								intent.putExtra("expInstructionID",
										instruction.getExpInstructionID());
								intent.putExtra("experimentName",
										instruction.getExperimentName());
								intent.putExtra("isFromInstrucList", true);
								startActivity(intent);
							}
						}
					}
				}
			});
		}
		rlBack = (RelativeLayout) findViewById(R.id.back_layout);
		rlBack.setOnClickListener(this);

		expName = (FocusedTextView) findViewById(R.id.tv_exp_name);
		rgTitle = (RadioGroup) findViewById(R.id.rg_title);
		// The default tab is checked before the listener is attached, so this first check does not
		// call setCurrentItem before an adapter exists.
		rgTitle.check(R.id.rb_instruction_desc);
		rgTitle.setOnCheckedChangeListener(this);

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// Swiping checks the matching tab; that fires onCheckedChanged, which asks for the page
		// already shown.
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					rgTitle.check(R.id.rb_instruction_desc);
					break;
				case 1:
					rgTitle.check(R.id.rb_instruction_step);
					break;
				case 2:
					rgTitle.check(R.id.rb_instruction_discuss);
					break;

				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		// Published last, after every view field is assigned.
		instance = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	/**
	 * Network load with nIsDownload "0"; it reads the same map keys as getDataInIM and then calls
	 * getReview.
	 */
	private void getData() {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("expInstructionID", expInstructionID);
		params.put("nIsDownload", "0");
		InstructionNetHelper.downLoadInstruction(this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						if (uiContent != null) {
							Map<String, Object> map = (Map<String, Object>) uiContent;
							instruction = (Instruction) map.get("instruction");
							processData = (List<MyExpProcess>) map.get("process");
							reagentData = (List<ExpReagent>) map
									.get("reagent");
							consumableData = (List<ExpConsumable>) map
									.get("consumable");
							equipmentData = (List<ExpEquipment>) map
									.get("equipment");
							expName.setText(instruction.getExperimentName());
							getReview();
						}
					}
				});
	}

	/**
	 * Reads the stored instruction on a worker thread behind a progress HUD. get(0) needs at least
	 * one stored row for this ID and user; an empty list throws on the worker thread.
	 */
	private void getDataByDB() {
		progressHUD = ProgressHUD.show(this, getString(R.string.loading), true,false, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				InstructionDBHelper insDBHelper = new InstructionDBHelper(
						InstructionDetailNewActivity.this);
				Map<String, List> map = insDBHelper.getInstructionById(
						expInstructionID, userID);
				instruction = (Instruction)map.get("instruction").get(0);
				reagentData = map.get("reagent");
				equipmentData = map.get("equipment");
				consumableData = map.get("consumable");
				// The process list is stored under the key "processe" in this map, unlike the
				// network maps.
				processData = map.get("processe");
				// Views are never touched here; the handler dismisses the HUD and sets the name on
				// the main thread.
				handler.sendEmptyMessage(QUERY_FROMDB_SUCCESS);
			}
		}).start();
	}
	/**
	 * Reloads only the instruction row after a step edit, so the lists, including the edited
	 * processData, stay as they are in memory.
	 */
	private void getDataByDB2() {
		progressHUD = ProgressHUD.show(this, getString(R.string.loading), true,false, null);
		new Thread(new Runnable() {

			@Override
			public void run() {
				InstructionDBHelper insDBHelper = new InstructionDBHelper(
						InstructionDetailNewActivity.this);
				Map<String, List> map = insDBHelper.getInstructionById(
						expInstructionID, userID);
				instruction = (Instruction)map.get("instruction").get(0);
				
				handler.sendEmptyMessage(QUERY_FROMDB_AFTER_EDIT);
			}
		}).start();
	}

	/**
	 * Offline, it goes straight to QUERY_REVIEW_SUCCESS with the current reviewData, which is
	 * empty on a first load. Online, it asks for a page of 5 reviews; a null result keeps the old
	 * list. Either message builds the same two pages.
	 */
	private void getReview() {
		if (!NetHelper.checkNetStateWithoutPrompt(this)) {
			handler.sendEmptyMessage(QUERY_REVIEW_SUCCESS);
		} else {
			RequestParams params = new RequestParams();
			params.put("expInstructionID", instruction.getExpInstructionID());
			params.put("pageSize", "5");
			InstructionNetHelper.getInstructionReviews(this, params,
					new UiContentListener() {

						@Override
						public void getUiContent(Object uiContent) {
							if (uiContent != null) {
								reviewData = (List<Review>) uiContent;
							}
							// The choice of message only records which path loaded the data; both
							// handler branches build identical pages.
							if (isDownload) {
								handler.sendEmptyMessage(QUERY_REVIEW_SUCCESS);
							} else {
								handler.sendEmptyMessage(QUERY_FROMNET_SUCCESS);
							}
						}
					});
		}
	}

	/**
	 * Runs the database query on the calling thread, which for the button listeners is the main
	 * thread.
	 */
	private boolean isInstructionExist(String expInstructionID, String userID) {
		InstructionDBHelper dbHelper = new InstructionDBHelper(this);
		return dbHelper.instructionIsExist(expInstructionID, userID);
	}

	/**
	 * Serves pages straight from fragmentList, so replacing that list without a new adapter or
	 * notifyDataSetChanged leaves the pager showing the old pages.
	 */
	private class MyPageAdapter extends FragmentPagerAdapter {

		public MyPageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

		/**
		 * POSITION_NONE marks every current page as stale, so notifyDataSetChanged makes the pager
		 * instantiate each page again instead of keeping it.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			// Same save-or-discard choice as onBackPressed: confirm saves through saveToDB and
			// finishes via UPDATE_INSTRUCTION, cancel clears the flag and finishes with RESULT_OK.
			if (isChanged) {
				new MyConfirmDialogThree(
						InstructionDetailNewActivity.this,
						getString(R.string.save_instruc),
						getString(R.string.yes),
						new MyConfirmDialogThree.OnClickConfirmListenerThree() {

							@Override
							public void onActionThree() {
								String uuID = UUIDUtil.getUUID();
								saveToDB(uuID);
							}
						},
						new MyConfirmDialogThree.OnClickCAncelListenerThree() {

							@Override
							public void onCancelThree() {
								isChanged = false;
								setResult(RESULT_OK);
								finish();
							}
						});
			} else {
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the three tab ids to page indexes 0, 1 and 2.
		switch (checkedId) {
		case R.id.rb_instruction_desc:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.rb_instruction_step:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.rb_instruction_discuss:
			mViewPager.setCurrentItem(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Built while the activity is being constructed on the main thread, so messages sent from
	 * worker threads are handled on the main thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == QUERY_FROMNET_SUCCESS) {
				// The description page gets the instruction, the three material lists and the
				// reviews; the steps page gets the process list plus isDownload, source and the
				// ID.
				fragmentList = new ArrayList<Fragment>();
				InstructionDescFragment descFragment = new InstructionDescFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("instruction", instruction);
				bundle.putSerializable("reagentData",
						(Serializable) reagentData);
				bundle.putSerializable("consumableData",
						(Serializable) consumableData);
				bundle.putSerializable("equipmentData",
						(Serializable) equipmentData);
				bundle.putSerializable("reviewData",
						(Serializable) reviewData);
				descFragment.setArguments(bundle);
				fragmentList.add(descFragment);

				InstructionStepFragment stepFragment = new InstructionStepFragment();
				bundle = new Bundle();
				bundle.putSerializable("instruction", instruction);
				bundle.putSerializable("processData", (Serializable) processData);
				bundle.putBoolean("isDownload", isDownload);
				bundle.putString("source", source);
				bundle.putString("expInstructionID", expInstructionID);
				stepFragment.setArguments(bundle);
				fragmentList.add(stepFragment);

				// A fresh adapter and setAdapter replace any pages from an earlier build.
				mAdapter = new MyPageAdapter(getSupportFragmentManager());
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(0);
			}else if (msg.what == QUERY_FROMDB_SUCCESS) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				getReview();
				expName.setText(instruction.getExperimentName());
			} else if (msg.what == QUERY_REVIEW_SUCCESS) {
				fragmentList = new ArrayList<Fragment>();
				InstructionDescFragment descFragment = new InstructionDescFragment();
				Bundle bundle = new Bundle();
				bundle.putSerializable("instruction", instruction);
				bundle.putSerializable("reagentData",
						(Serializable) reagentData);
				bundle.putSerializable("consumableData",
						(Serializable) consumableData);
				bundle.putSerializable("equipmentData",
						(Serializable) equipmentData);
				bundle.putSerializable("reviewData",
						(Serializable) reviewData);
				descFragment.setArguments(bundle);
				fragmentList.add(descFragment);

				InstructionStepFragment stepFragment = new InstructionStepFragment();
				bundle = new Bundle();
				bundle.putSerializable("instruction", instruction);
				bundle.putSerializable("processData", (Serializable) processData);
				bundle.putBoolean("isDownload", isDownload);
				bundle.putString("source", source);
				bundle.putString("expInstructionID", expInstructionID);
				stepFragment.setArguments(bundle);
				fragmentList.add(stepFragment);

				mAdapter = new MyPageAdapter(getSupportFragmentManager());
				mViewPager.setAdapter(mAdapter);
				mViewPager.setCurrentItem(0);
			}else if (msg.what == QUERY_FROMDB_AFTER_EDIT) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				mAdapter.notifyDataSetChanged();
				mViewPager.setCurrentItem(1);
			}else if (msg.what == CREATE_NEW_INSTRUCTION) {
				progressHUD.dismiss();
				ToastUtil.show(InstructionDetailNewActivity.this, getString(R.string.save_success));
				isChanged = false;
				setResult(RESULT_OK);
				finish();
			}else if (msg.what == UPDATE_INSTRUCTION) {
				progressHUD.dismiss();
				ToastUtil.show(InstructionDetailNewActivity.this, getString(R.string.save_success));
				isChanged = false;
				setResult(RESULT_OK);
				finish();
			}else if (msg.what == UPDATE_INSTRUCTION_TO_EXP) {
				progressHUD.dismiss();
				ToastUtil.show(InstructionDetailNewActivity.this, getString(R.string.save_success));
				isChanged = false;
				if ("ChooseInstruction".equals(source)) {
					Intent intent = new Intent(InstructionDetailNewActivity.this,
							ExperimentInfoActivity.class);
					intent.putExtra("expInstructionID", instruction.getExpInstructionID());
					intent.putExtra("experimentName", instruction.getExperimentName());
					startActivity(intent);
					InstructionDetailNewActivity.this.finish();
				}else {
					Intent intent = new Intent(InstructionDetailNewActivity.this,
							ExperimentInfoActivity.class);
					intent.putExtra("expInstructionID", instruction.getExpInstructionID());
					intent.putExtra("experimentName", instruction.getExperimentName());
					intent.putExtra("isFromInstrucList", true);
					startActivity(intent);
				}
			}else if (msg.what == 66) {
				// downloaded instruction stored locally: update credits, then open the experiment
				progressHUD.dismiss();
				// Uses the instruction just stored, carried in msg.obj, rather than the field.
				final Instruction instruction = (Instruction) msg.obj;
				RequestParams params = new RequestParams();
				params.put("sCode", "20001");
				params.put("userID", userID);
				// On a non-null result, stores the new totals under the per-user keys and toasts
				// the gained amounts; navigation happens whether or not a result arrives.
				MineHelper.updateCredits(InstructionDetailNewActivity.this, params,
						new UiContentListener() {

							@Override
							public void getUiContent(Object uiContent) {
								if (null != uiContent) {
									UpdateCreditsResult result = (UpdateCreditsResult) uiContent;
									PreferenceUtil.putDefStr(InstructionDetailNewActivity.this, creditsKey,
											result.getTotalCredits());
									PreferenceUtil.putDefStr(InstructionDetailNewActivity.this, experienceKey,
											result.getTotalExperience());
									ToastUtil.show(InstructionDetailNewActivity.this, "积分" + result
											.getCredits() + ",经验"
											+ result.getExperience());
								}
								if ("ChooseInstruction".equals(source)) {
									Intent intent = new Intent(
											InstructionDetailNewActivity.this,
											ExperimentInfoActivity.class);
									intent.putExtra("expInstructionID", instruction.getExpInstructionID());
									intent.putExtra("experimentName", instruction.getExperimentName());
									startActivity(intent);
									InstructionDetailNewActivity.this.finish();
								}else {
									Intent intent = new Intent(
											InstructionDetailNewActivity.this,
											ExperimentInfoActivity.class);
									intent.putExtra("expInstructionID", instruction.getExpInstructionID());
									intent.putExtra("experimentName", instruction.getExperimentName());
									intent.putExtra("isFromInstrucList", true);
									startActivity(intent);
								}
							}
						});
			}else if (msg.what == 77) {
				// shared instruction collected into the local database
				progressHUD.dismiss();
				ToastUtil.show(InstructionDetailNewActivity.this, "收藏成功！");
				// Collect mode ends by closing this screen.
				InstructionDetailNewActivity.this.finish();
			}
		}
	};

	/**
	 * Downloads the full instruction and stamps it with normal 1, today's download time and this
	 * user as owner, then inserts it with its lists on a worker thread and sends 66. On a null
	 * result nothing happens and no HUD is shown.
	 */
	private void downloadInstruction2(String expInstructionID) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("expInstructionID", expInstructionID);
		InstructionNetHelper.downLoadInstruction(this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						if (uiContent != null) {
							Map<String, Object> map = (Map<String, Object>) uiContent;
							final InstructionDBHelper dbHelper = new InstructionDBHelper(
									InstructionDetailNewActivity.this);
							final Instruction instruction = (Instruction) map
									.get("instruction");
							instruction.setNormal(1);
							instruction.setDownloadTime(StringUtil
									.getStringDay2());
							instruction.setOwner(userID);
							final List<MyExpProcess> processes = (List<MyExpProcess>) map
									.get("process");
							final List<ExpReagent> reagents = (List<ExpReagent>) map
									.get("reagent");
							final List<ExpConsumable> consumables = (List<ExpConsumable>) map
									.get("consumable");
							final List<ExpEquipment> equipments = (List<ExpEquipment>) map
									.get("equipment");
							progressHUD = ProgressHUD
									.show(InstructionDetailNewActivity.this,
											getString(R.string.saving_to_db),
											true, false, null);
							new Thread(new Runnable() {

								@Override
								public void run() {
									dbHelper.insertInstruction(instruction,
											processes, reagents,
											consumables, equipments);
									Message msg = Message.obtain();
									msg.what = 66;
									msg.obj = instruction;
									handler.sendMessage(msg);
								}
							}).start();
						}
					}
				});
	}
	/**
	 * Same download and store as downloadInstruction2 but through the shared-instruction helper
	 * with allowSpread; it ends with message 77.
	 */
	private void downloadInstruction3(String expInstructionID) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("expInstructionID", expInstructionID);
		// The int is sent as text, so allowspread 1 becomes "1".
		params.put("allowSpread", ""+allowspread);
		InstructionNetHelper.downloadInstructionFromIM(this, params,
				new UiContentListener() {

					@Override
					public void getUiContent(Object uiContent) {
						if (uiContent != null) {
							Map<String, Object> map = (Map<String, Object>) uiContent;
							final InstructionDBHelper dbHelper = new InstructionDBHelper(
									InstructionDetailNewActivity.this);
							final Instruction instruction = (Instruction) map
									.get("instruction");
							instruction.setNormal(1);
							instruction.setDownloadTime(StringUtil
									.getStringDay2());
							instruction.setOwner(userID);
							final List<MyExpProcess> processes = (List<MyExpProcess>) map
									.get("process");
							final List<ExpReagent> reagents = (List<ExpReagent>) map
									.get("reagent");
							final List<ExpConsumable> consumables = (List<ExpConsumable>) map
									.get("consumable");
							final List<ExpEquipment> equipments = (List<ExpEquipment>) map
									.get("equipment");
							progressHUD = ProgressHUD
									.show(InstructionDetailNewActivity.this,
											getString(R.string.saving_to_db),
											true, false, null);
							new Thread(new Runnable() {

								@Override
								public void run() {
									dbHelper.insertInstruction(instruction,
											processes, reagents,
											consumables, equipments);
									Message msg = Message.obtain();
									msg.what = 77;
									msg.obj = instruction;
									handler.sendMessage(msg);
								}
								
							}).start();
						}
					}
				});
		
	}
	// 结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 111 with RESULT_OK carries currentPos (default 0) and new content; only
		// that step's description in memory is changed, and currentPos must be a valid index into
		// processData.
		if (requestCode == 111 && resultCode == RESULT_OK) {
			isChanged = true;
			int currentPos = data.getIntExtra("currentPos", 0);
			String contentStr = data.getStringExtra("content");
			MyExpProcess myExpProcess = processData.get(currentPos);
			myExpProcess.setExpStepDesc(contentStr);
			
			// When not downloaded, the instruction row is reloaded first; when downloaded, the
			// pages are refreshed at once.
			if (!isDownload) {
				getDataByDB2();
			}else {
				handler.sendEmptyMessage(QUERY_FROMDB_AFTER_EDIT);
			}
		}
	}
	
	@Override 
	public void onBackPressed() { 
		// Mirrors the back layout click; with no pending edits super.onBackPressed finishes the
		// screen after RESULT_OK is set.
		if (isChanged) {
			new MyConfirmDialogThree(
					InstructionDetailNewActivity.this,
					getString(R.string.save_instruc),
					getString(R.string.yes),
					new MyConfirmDialogThree.OnClickConfirmListenerThree() {

						@Override
						public void onActionThree() {
							String uuID = UUIDUtil.getUUID();
							saveToDB(uuID);
						}
					},
					new MyConfirmDialogThree.OnClickCAncelListenerThree() {

						@Override
						public void onCancelThree() {
							isChanged = false;
							setResult(RESULT_OK);
							finish();
						}
					});
		}else {
			setResult(RESULT_OK);
			super.onBackPressed();
		}
	  } 
	
	/**
	 * Sets edit time and owner on the main thread, then writes the instruction and all four lists
	 * on a worker thread, ending with UPDATE_INSTRUCTION.
	 */
	private void saveToDB(String uuID) {
		progressHUD = ProgressHUD.show(this, getString(R.string.saving_to_db), true,false, null);
		final InstructionDBHelper dbHelper = new InstructionDBHelper(
				InstructionDetailNewActivity.this);
		instruction.setEditTime(StringUtil.getStringDay2());
		instruction.setOwner(userID);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				dbHelper.updateInstruction(instruction, processData,
						reagentData, consumableData, equipmentData);
				handler.sendEmptyMessage(UPDATE_INSTRUCTION);
			}
		}).start();
	}
	/**
	 * Same write as saveToDB; only the completion message differs, which makes the handler go on
	 * to the experiment screen.
	 */
	private void saveToDB2() {
		progressHUD = ProgressHUD.show(this, getString(R.string.saving_to_db), true,false, null);
		final InstructionDBHelper dbHelper = new InstructionDBHelper(
				InstructionDetailNewActivity.this);
		instruction.setEditTime(StringUtil.getStringDay2());
		instruction.setOwner(userID);
		new Thread(new Runnable() {

			@Override
			public void run() {
				dbHelper.updateInstruction(instruction, processData,
						reagentData, consumableData, equipmentData);
				handler.sendEmptyMessage(UPDATE_INSTRUCTION_TO_EXP);
			}
		}).start();
	}
	
	@Override 
	public void onResume() {
	  super.onResume();
	  // Analytics session calls are paired: onResume starts timing this screen and onPause ends
	  // it.
	  MobclickAgent.onResume(this);
	}
	 
	@Override
	public void onPause() {
	  super.onPause();
	  MobclickAgent.onPause(this);
	}
}
