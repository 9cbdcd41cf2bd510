/*
 * Shows an instruction's experiment steps, passed in the arguments, as an expandable list where
 * each row switches between a short text and a detail view with description, tips and duration.
 * Open rows are tracked by position in mOpenedHashSet, and each row click redraws the list through
 * the adapter, which calls initListItem for every row. Editing a step's description or duration
 * works only once the instruction is stored in the local database for the current user. Otherwise
 * a confirm dialog offers a download, which is saved on a worker thread, and handler then unlocks
 * editing. A first-run pair of overlays, gated by preference flags, points at the edit controls.
 */
package com.lanritor.instruction;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.NumericWheelAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.customview.MyConfirmDialogTwo;
import com.lanritor.customview.MyConfirmDialogTwo.OnClickConfirmListenerTwo;
import com.lanritor.customview.ProgressHUD;
import com.lanritor.customview.WheelView;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PixUtil;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class InstructionStepFragment extends Fragment {
	/**
	 * Request code for EditActivity; startActivityForResult is called on the host activity, so the
	 * result reaches the activity's onActivityResult, not this fragment.
	 */
	protected static final int EDIT_PROCESS_REQUESTCODE = 111;
	/**
	 * Message code sent from the database thread to handler once a downloaded instruction has been
	 * saved.
	 */
	protected static final int DOWNLOAD_BEFORE_EDIT = 0;
	private ListView processListView;
	private List<MyExpProcess> processData = new ArrayList<MyExpProcess>();
	private CommonAdapter<MyExpProcess> adapterProcess;
	/**
	 * Positions of the rows currently expanded; onCreateView adds position 0, so the first step
	 * starts open.
	 */
	private HashSet<Integer> mOpenedHashSet = new HashSet<Integer>();
	/**
	 * True when the instruction exists locally for the current user. It is read at click time, set
	 * true by handler after a download, and recomputed from the database each time the view is
	 * created.
	 */
	private boolean isDownload = false;
	/**
	 * With source "exp", the description control is hidden and the time control gets no click
	 * action; with "imShareInstruction", only the description control is hidden.
	 */
	private String expInstructionID,source;
	/**
	 * Intro overlays: rlBg shows first, and a tap swaps it for rlBg2.
	 */
	private RelativeLayout rlBg,rlBg2;
	private RelativeLayout rlEditTimeBg,rlEditTimeBg2;
	private ImageView  ivTipsBg,ivNextTips,ivTipsBg2,ivTipsDone;
	/**
	 * Shown while a downloaded instruction is written to the database and dismissed by handler.
	 */
	private ProgressHUD progressHUD;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.fragment_instruction_step, null);
		rlBg = (RelativeLayout) view.findViewById(R.id.rl_bg);
		rlBg2 = (RelativeLayout) view.findViewById(R.id.rl_bg2);
		rlEditTimeBg = (RelativeLayout) view.findViewById(R.id.rl_edit_time_bg);
		rlEditTimeBg2 = (RelativeLayout) view.findViewById(R.id.rl_edit_time_bg2);
		ivTipsBg = (ImageView) view.findViewById(R.id.iv_tips_bg);
		ivNextTips = (ImageView) view.findViewById(R.id.iv_next_tips);
		ivTipsBg2 = (ImageView) view.findViewById(R.id.iv_tips_bg2);
		ivTipsDone = (ImageView) view.findViewById(R.id.iv_tips_done);
		
		// Each tips image slides in, then its marker scales in. Two separate instances of the
		// scale animation are loaded so that each can carry its own end listener.
		final Animation animPushRightIn = AnimationUtils.loadAnimation(getActivity(),R.anim.push_right_in);
		final Animation animScaleAlphaNext = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_alpha_anim);
		final Animation animPushLeftIn = AnimationUtils.loadAnimation(getActivity(),R.anim.push_left_in);
		final Animation animScaleAlphaDone = AnimationUtils.loadAnimation(getActivity(), R.anim.scale_alpha_anim);
		ivTipsBg2.setAnimation(animPushLeftIn);
		animPushLeftIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				// Setting the view visible when the animation ends keeps it on screen afterwards;
				// only then is the next animation in the chain attached.
				ivTipsBg2.setVisibility(View.VISIBLE);
				ivTipsDone.setAnimation(animScaleAlphaDone);
			}
		});
		animScaleAlphaDone.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				ivTipsDone.setVisibility(View.VISIBLE);
			}
		});
		
		ivTipsBg.setAnimation(animPushRightIn);
		animPushRightIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				ivTipsBg.setVisibility(View.VISIBLE);
				ivNextTips.setAnimation(animScaleAlphaNext);
			}
		});
		animScaleAlphaNext.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationRepeat(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				ivNextTips.setVisibility(View.VISIBLE);
			}
		});

		
		// The overlay appears only while the first flag is unset. Tapping rlBg sets that flag, so
		// later views skip both overlays and initListItem stops positioning them. Dismissing rlBg2
		// records a second flag that this class does not read.
		if(!PreferenceUtil.getDefBoolen(getActivity(),"introduce_expstep_fragment_one")){
			rlBg.setVisibility(View.VISIBLE);
			rlBg.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					rlBg.setVisibility(View.GONE);
					PreferenceUtil.putDefBoolen(getActivity(), "introduce_expstep_fragment_one", true);
					rlBg2.setVisibility(View.VISIBLE);
				}
			});
			rlBg2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					rlBg2.setVisibility(View.GONE);
					PreferenceUtil.putDefBoolen(getActivity(), "introduce_expstep_fragment_two", true);
				}
			});
		}


		// The arguments must carry source, expInstructionID and the serializable processData list,
		// and the adapter below is built over that list.
		source = getArguments().getString("source");
		expInstructionID = getArguments().getString("expInstructionID");
		// Looked up once here; after this, only handler changes isDownload.
		isDownload = isInstructionExist(expInstructionID,
				PreferenceUtil.getUserStr(getActivity(), "user", "userID"));
		processData = (List<MyExpProcess>) getArguments().getSerializable("processData");

		processListView = (ListView) view.findViewById(R.id.lv_process);

		mOpenedHashSet.add(0);
		
		adapterProcess = new CommonAdapter<MyExpProcess>(getActivity(), processData,
				R.layout.item_step_fragment) {
			public void convert(ViewHolder helper, MyExpProcess item, int position) {
				initListItem(helper, item, position);
			}
		};
		processListView.setAdapter(adapterProcess);
		processListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicking an open row closes it, and clicking a closed row opens it;
				// notifyDataSetChanged makes initListItem rebuild the rows with the new state.
				if (mOpenedHashSet.contains(position)) {
					mOpenedHashSet.remove(position);
				} else {
					mOpenedHashSet.add(position);
				}
				adapterProcess.notifyDataSetChanged();
			}
		});
		return view;
	}
	
	/**
	 * Creates a new database helper on each call and asks whether this instruction is saved for
	 * the given user.
	 */
	private boolean isInstructionExist(String expInstructionID, String userID) {
		InstructionDBHelper dbHelper = new InstructionDBHelper(getActivity());
		return dbHelper.instructionIsExist(expInstructionID,userID);
	}
	
	/**
	 * Binds one row: the step number and duration always, the edit actions according to source and
	 * isDownload, and either the detail or the short text depending on whether position is in
	 * mOpenedHashSet.
	 */
	protected void initListItem(ViewHolder helper, final MyExpProcess item, final int position) {
		TextView tvStepNum = helper.getView(R.id.tv_step_num);
		tvStepNum.setText(item.getStepNum() + "");
		ImageView ivOpenClose = helper.getView(R.id.iv_open_close);
		LinearLayout llShort = helper.getView(R.id.ll_short);
		TextView tvExpStepShort = helper.getView(R.id.tv_expstep_short);
		LinearLayout llDetail = helper.getView(R.id.ll_detail);
		TextView tvStepDesc = helper.getView(R.id.tv_expstep_detail);
		TextView tvStepTips = helper.getView(R.id.tv_expstep_tips);
		final TextView tvProcessTime = helper.getView(R.id.tv_process_time);
		// The duration is stored in minutes and shown as day/hour/minute text; the time picker
		// later parses this same text back with StringUtil.getArrByDHM.
		tvProcessTime.setText(StringUtil.minutesToDHM(item.getExpStepTime()));
		
		LinearLayout llEditProcess = helper.getView(R.id.ll_edit_process);
		if ("exp".equals(source)|| "imShareInstruction".equals(source)) {
			llEditProcess.setVisibility(View.GONE);
		} else {
			llEditProcess.setVisibility(View.VISIBLE);
			llEditProcess.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// While the instruction is not saved locally, the confirm dialog's second
					// action starts downLoadInstruction instead of opening the editor.
					if (!isDownload) {
						new MyConfirmDialogTwo(getActivity(), getString(R.string.edit_instruc_tip), getString(R.string.download),
								new OnClickConfirmListenerTwo() {
									@Override
									public void onActionTwo() {
										downLoadInstruction();
									}
								});
					} else {
						// The current description and the row position go to EditActivity, so a
						// returned result can be matched to its step.
						Intent intent = new Intent(getActivity(), EditActivity.class);
						intent.putExtra("content", item.getExpStepDesc());
						intent.putExtra("position", position);
						getActivity().startActivityForResult(intent, EDIT_PROCESS_REQUESTCODE);
					}
				}
			});
		}

		LinearLayout llEditTime = helper.getView(R.id.ll_edit_time);
		if (!"exp".equals(source)) {
			llEditTime.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					if (!isDownload) {
						new MyConfirmDialogTwo(getActivity(), getString(R.string.edit_instruc_tip), getString(R.string.download), new OnClickConfirmListenerTwo() {
							public void onActionTwo() {
								downLoadInstruction();
							}
						});
					} else {
						final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						View view = View.inflate(getActivity(), R.layout.wheel_date_picker, null);
						builder.setView(view);
						final android.app.AlertDialog dialog = builder.show();
						final WheelView dayWheelView = (WheelView) view.findViewById(R.id.day);
						// Wheel ranges are days 0 to 99, hours 0 to 23 and minutes 0 to 59, all
						// cyclic, so scrolling past either end wraps around.
						dayWheelView.setAdapter(new NumericWheelAdapter(0, 99));
						dayWheelView.setLabel(getString(R.string.day));
						dayWheelView.setCyclic(true);
						final WheelView hourWheelView = (WheelView) view.findViewById(R.id.hour);
						hourWheelView.setAdapter(new NumericWheelAdapter(0, 23));
						hourWheelView.setLabel(getString(R.string.hour));
						hourWheelView.setCyclic(true);
						final WheelView minuteWheelView = (WheelView) view.findViewById(R.id.minute);
						minuteWheelView.setAdapter(new NumericWheelAdapter(0, 59));
						minuteWheelView.setLabel(getString(R.string.minute));
						minuteWheelView.setCyclic(true);
						// The wheels start from the row's displayed text, split into day, hour and
						// minute.
						String time = tvProcessTime.getText().toString();
						int[] arr = StringUtil.getArrByDHM(time);
						dayWheelView.setCurrentItem(arr[0]);
						hourWheelView.setCurrentItem(arr[1]);
						minuteWheelView.setCurrentItem(arr[2]);
						TextView tvCanel = (TextView) view.findViewById(R.id.tv_cancel);
						tvCanel.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								dialog.dismiss();
							}
						});
						TextView tvOk = (TextView) view.findViewById(R.id.tv_ok);
						tvOk.setOnClickListener(new OnClickListener() {
							public void onClick(View view) {
								// Example: 1 day, 2 hours and 30 minutes give 1*24*60 + 2*60 + 30
								// = 1590 minutes.
								int minutes = dayWheelView.getCurrentItem()*24*60 + hourWheelView.getCurrentItem()*60 + minuteWheelView.getCurrentItem();
								// The label is rebuilt directly from the wheel values and the
								// localized unit strings, not through minutesToDHM.
								tvProcessTime.setText(new StringBuilder().append(dayWheelView.getCurrentItem()).append(getString(R.string.day)).append(hourWheelView.getCurrentItem()).append(getString(R.string.hour)).append(minuteWheelView.getCurrentItem()).append(getString(R.string.minute)).toString());
								// The new duration is written only into the in-memory step and the
								// static InstructionDetailNewActivity.isChanged flag is raised;
								// nothing is written to the database here.
								processData.get(position).setExpStepTime(minutes);
								InstructionDetailNewActivity.isChanged = true;
								dialog.dismiss();
							}
						});
					}
				}
			});
		}
		
		if (mOpenedHashSet.contains(position)) {
			ivOpenClose.setBackgroundResource(R.drawable.step_to_close_detail);
			llDetail.setVisibility(View.VISIBLE);
			llShort.setVisibility(View.GONE);
			tvStepDesc.setText(item.getExpStepDesc());
			tvStepTips.setText(getString(R.string.attention) + StringUtil.ensureNotNull(item.getExpStepTips()));
			// Runs only while the first intro flag is unset: the overlays are positioned against
			// this expanded row's controls. Their sizes are known only after layout, hence the
			// global layout listener.
			if (!PreferenceUtil.getDefBoolen(getActivity(),"introduce_expstep_fragment_one")) {
				final ImageView ivEditTime = helper.getView(R.id.iv_to_edit_time);
				final LinearLayout ll_ = helper.getView(R.id.ll_);
				ll_.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					public void onGlobalLayout() {
						// Removed at once, so the positioning runs a single time per registration
						// rather than on every layout pass.
						ll_.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						
						// Example: a 300px row with a 40px edit-time icon, where 18dp converts to
						// 36px, gives a topMargin of 300 - 40 + 36 = 296. The leftMargin is
						// llDetail's width minus ll_'s width minus 48dp.
						LayoutParams params = (LayoutParams) rlEditTimeBg.getLayoutParams();
						params.topMargin = helper.getConvertView().getHeight()
								- ivEditTime.getHeight() + PixUtil.convertDpToPixel(18, getActivity());
						params.leftMargin = llDetail.getWidth() - ll_.getWidth()
								- PixUtil.convertDpToPixel(48, getActivity());
						rlEditTimeBg.setLayoutParams(params);
						
						// The first tips image's bottom lands 10dp above the row's height, and its
						// right edge lands at llDetail's width minus ll_'s width minus 3dp.
						LayoutParams params2 = (LayoutParams) ivTipsBg.getLayoutParams();
						params2.topMargin = helper.getConvertView().getHeight()
								- ivTipsBg.getHeight() - PixUtil.convertDpToPixel(10, getActivity());
						params2.leftMargin = llDetail.getWidth() - ll_.getWidth()
								- ivTipsBg.getWidth() - PixUtil.convertDpToPixel(3, getActivity());
						ivTipsBg.setLayoutParams(params2);

						
						// The second highlight uses the same top as the first, but it is shifted
						// right by the duration text's width and subtracts 15dp instead of 48dp.
						LayoutParams params3 = (LayoutParams) rlEditTimeBg2.getLayoutParams();
						params3.topMargin = helper.getConvertView().getHeight()
								- ivEditTime.getHeight() + PixUtil.convertDpToPixel(18, getActivity());
						params3.leftMargin = llDetail.getWidth() - ll_.getWidth()
								- PixUtil.convertDpToPixel(15, getActivity())+tvProcessTime.getWidth();
						rlEditTimeBg2.setLayoutParams(params3);
						
						// The second tips image uses the same vertical rule as the first, with its
						// right edge 20dp short of llDetail's width.
						LayoutParams params4 = (LayoutParams) ivTipsBg2.getLayoutParams();
						params4.topMargin = helper.getConvertView().getHeight()
								- ivTipsBg2.getHeight() - PixUtil.convertDpToPixel(10, getActivity());
						params4.leftMargin = llDetail.getWidth() - ivTipsBg2.getWidth()
								- PixUtil.convertDpToPixel(20, getActivity());
						ivTipsBg2.setLayoutParams(params4);
						
						
					}
				});
			}
		} else {
			// Collapsed rows show only the short step text.
			ivOpenClose.setBackgroundResource(R.drawable.step_to_open_detail);
			llShort.setVisibility(View.VISIBLE);
			llDetail.setVisibility(View.GONE);
			tvExpStepShort.setText(item.getExpStepText());
		}
	}
	
	// 下载
	private void downLoadInstruction() {
		// Requests the instruction for the current user with the download flag set to "1".
		RequestParams params = new RequestParams();
		params.put("userID", PreferenceUtil.getUserStr(getActivity(), "user", "userID"));
		params.put("expInstructionID", expInstructionID);
		params.put("nIsDownload", "1");
		InstructionNetHelper.downLoadInstruction(getActivity(), params, new UiContentListener() {
			public void getUiContent(Object uiContent) {
				// A null result, or an answer after the fragment has left its screen, does nothing:
				// no progress is shown and isDownload stays false.
				if (uiContent != null && getActivity() != null) {
					@SuppressWarnings("unchecked")
					Map<String, Object> map = (Map<String, Object>) uiContent;
					// 插入到数据库
					final InstructionDBHelper dbHelper = new InstructionDBHelper(getActivity());
					final Instruction instruction = (Instruction) map.get("instruction");
					// The saved copy is owned by the current user ID, the same ID that
					// isInstructionExist queries.
					instruction.setNormal(1);
					instruction.setDownloadTime(StringUtil.getStringDay2());
					instruction.setOwner(PreferenceUtil.getUserStr(getActivity(), "user", "userID"));
					final List<MyExpProcess> processes = (List<MyExpProcess>) map.get("process");
					final List<ExpReagent> reagents = (List<ExpReagent>) map.get("reagent");
					final List<ExpConsumable> consumables = (List<ExpConsumable>) map.get("consumable");
					final List<ExpEquipment> equipments = (List<ExpEquipment>) map.get("equipment");
					// The progress stays up during the insert. The insert runs on a new thread to
					// keep the UI thread free, and the completion comes back through handler.
					progressHUD = ProgressHUD.show(getActivity(), getString(R.string.saving_to_db), true, false, null);
					new Thread(new Runnable() {
						public void run() {
							dbHelper.insertInstruction(instruction, processes, reagents, consumables, equipments);
							handler.sendEmptyMessage(DOWNLOAD_BEFORE_EDIT);
						}
					}).start();
				}
			}
		});
	}

	

	/**
	 * Bound to the looper of the thread that creates the fragment. On DOWNLOAD_BEFORE_EDIT it
	 * closes the progress, reports success while the fragment is attached and unlocks editing.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Only DOWNLOAD_BEFORE_EDIT is handled; other codes are ignored.
			if (msg.what == DOWNLOAD_BEFORE_EDIT) {
				if (progressHUD != null) {
					progressHUD.dismiss();
				}
				if (getActivity() != null) {
					ToastUtil.show(getActivity(), getString(R.string.download_success));
				}
				// Editing is only unlocked here; the click that triggered the download does not
				// open an editor, so the user taps edit again.
				isDownload = true;
			}
			
		};
	};
}
