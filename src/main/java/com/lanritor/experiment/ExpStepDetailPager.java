/*
 * Drives one page of the experiment-step pager, showing a step's countdown timer, description,
 * tips, remark and photo grid. initView inflates and looks up the widgets, and initData fills them
 * and wires their clicks, so initView must run first. Timer state is shared across pages through
 * static members of StartExperimentActivityTwo (timeList seconds per step, timerActive flags,
 * threadStep, currentStep) and a per-experiment "threadStart" preference flag. A background thread
 * counts timeList[threadStep] down once per second and posts each value to handler, which updates
 * the UI. Starting a timer also writes a file under TimerHelper.TIMER_SAVE_PATH, which initData
 * reads back to resume a countdown.
 */
package com.lanritor.experiment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.NumericWheelAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.customview.FlexblePromptDialog;
import com.lanritor.customview.MyConfirmDialogUnique;
import com.lanritor.customview.MyConfirmDialogUnique.OnClickConfirmUniqueListener;
import com.lanritor.customview.NoScrollGridView;
import com.lanritor.customview.SelectPicPopupWindow;
import com.lanritor.customview.WheelView;
import com.lanritor.helper.TimerHelper;
import com.lanritor.service.TimerService;
import com.lanritor.util.FileUtil;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.PromptManager;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 开始实验的步骤Pager
 * 
 */
public class ExpStepDetailPager extends ExpStepBasePager {

	private ImageView ivToAsk;
	private TextView tvTimer;
	private ImageView ivStartTimer;
	private ImageView ivStepTips;
	private TextView tvStepContent;
	private TextView tvRemark;
	private NoScrollGridView gvStepPhoto;

	private Context context;
	private MyExpProcess process;
	private List<String> imgList;
	/**
	 * Message code the countdown thread sends; msg.obj carries the remaining seconds as an
	 * Integer.
	 */
	protected static final int TIMER_GOING = 666;

	private SelectPicPopupWindow picPopupWindow;
	private Intent timerService;
	/**
	 * Shared by every page: each startTimer call replaces it, and an older loop quits after its
	 * next sleep once it is no longer the current value, so only the newest thread keeps counting.
	 */
	private static volatile Thread timerThread;
	private ImageLoader mImageLoader;
	private DisplayImageOptions cOption;

	public ExpStepDetailPager(Context context) {
		super(context);
	}

	/**
	 * initData needs this constructor, since it reads process, imgList and picPopupWindow, which
	 * the one-argument form leaves null.
	 */
	public ExpStepDetailPager(Context context, MyExpProcess process,
			List<String> imgList, SelectPicPopupWindow picPopupWindow) {
		super(context);
		this.context = context;
		this.process = process;
		this.imgList = imgList;
		this.picPopupWindow = picPopupWindow;
		mImageLoader = ImageLoader.getInstance();
		// Decoded bitmaps are cached in memory only, not on disk, at full ARGB_8888 quality;
		// initGridView uses these options for every grid cell.
		cOption = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(false).bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}

	/**
	 * 绑定视图
	 */
	@Override
	public View initView() {
		View view = View.inflate(mContext, R.layout.item_expstep_horizon, null);

		ivToAsk = (ImageView) view.findViewById(R.id.iv_to_ask);
		tvTimer = (TextView) view.findViewById(R.id.tv_timer);
		ivStartTimer = (ImageView) view.findViewById(R.id.start_img_Btn);
		ivStepTips = (ImageView) view.findViewById(R.id.iv_tips);
		tvStepContent = (TextView) view.findViewById(R.id.tv_step_detail);
		tvRemark = (TextView) view.findViewById(R.id.tv_remark);
		gvStepPhoto = (NoScrollGridView) view.findViewById(R.id.gv_step_photo);

		return view;
	}

	// 启动计时器线程
	private void startTimer() {
		// Each tick sleeps one second, then stops if the thread was replaced or the "threadStart"
		// flag is false, else decrements and writes the count back; starting at 3 it posts 2, 1,
		// then 0, and at 0 it also clears the step's active flag.
		timerThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The start value is read once; after that the loop writes its own count into this
				// slot each tick, overwriting other writes to it.
				int second = StartExperimentActivityTwo.timeList
						.get(StartExperimentActivityTwo.threadStep);

				while (second >= 0) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						// An interrupted sleep is only logged, so the tick still runs.
						e.printStackTrace();
					}

					if (timerThread != Thread.currentThread()) {
						break;
					}

					// This preference flag is the stop switch: clearing it elsewhere ends the loop
					// after the current sleep without posting another message.
					if (PreferenceUtil.getDefBoolen(
							context,
							process.getMyExpID() + "threadStart")) {
						if (second > 0) {
							second--;
							StartExperimentActivityTwo.timeList.set(
									StartExperimentActivityTwo.threadStep,
									second);
						} else {
							// A start value of 0 lands here on the first tick, and the zero check
							// below then ends the loop.
							second = 0;
							StartExperimentActivityTwo.timeList.set(
									StartExperimentActivityTwo.threadStep, 0);
						}
					} else {
						break;
					}

					Message msg = new Message();
					msg.what = TIMER_GOING;
					msg.obj = second;
					// On reaching zero the flag is cleared before the final message goes out, so
					// handler shows 00:00:00 and also switches the icon back to start.
					if (StartExperimentActivityTwo.timeList
							.get(StartExperimentActivityTwo.threadStep) == 0) {
						StartExperimentActivityTwo.timerActive.set(
								StartExperimentActivityTwo.threadStep, 0);
						PreferenceUtil
								.putDefBoolen(
										context,
										process.getMyExpID() + "threadStart",
										false);
						handler.sendMessage(msg);
						break;
					}

					handler.sendMessage(msg);
				}
			}
		});
		timerThread.start();
	}

	/**
	 * 绑定数据 和 点击事件
	 */
	@Override
	public void initData() {
		// 去提问、回答
		ivToAsk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// stepNum is 1-based while the shared step indices are 0-based.
				StartExperimentActivityTwo.currentStep = process.getStepNum() - 1;

				Intent intent = new Intent(context, AskAndAnswerActivity.class);
				intent.putExtra("expInstructionID",
						process.getExpInstructionID());
				intent.putExtra("expStepID", process.getExpStepID());
				context.startActivity(intent);
			}
		});

		// expStepTime is held in minutes; 5 becomes 300 seconds before formatting.
		tvTimer.setText(StringUtil.changeSecondToFormat(process
				.getExpStepTime() * 60));

		tvTimer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				StartExperimentActivityTwo.currentStep = process.getStepNum() - 1;
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				int width = wm.getDefaultDisplay().getWidth();
				final AlertDialog dialog = new AlertDialog.Builder(context)
				.create();

				View view = View.inflate(context, R.layout.wheel_date_picker, null);
				dialog.setView(view, 0, 0, 0, 0);
				dialog.show();
				LayoutParams lp = dialog.getWindow().getAttributes();
				// The picker dialog is sized to 80% of the screen width.
				lp.width = (int) (width * 0.8);
				dialog.getWindow().setAttributes(lp);

				final WheelView dayWheelView = (WheelView) view.findViewById(R.id.day);
				dayWheelView.setAdapter(new NumericWheelAdapter(0, 99));
				dayWheelView.setLabel(context.getString(R.string.day));
				dayWheelView.setCyclic(true);

				final WheelView hourWheelView = (WheelView) view.findViewById(R.id.hour);
				hourWheelView.setAdapter(new NumericWheelAdapter(0, 23));
				hourWheelView.setLabel(context.getString(R.string.hour));
				hourWheelView.setCyclic(true);

				final WheelView minuteWheelView = (WheelView) view.findViewById(R.id.minute);
				minuteWheelView.setAdapter(new NumericWheelAdapter(0, 59));
				minuteWheelView.setLabel(context.getString(R.string.minute));
				minuteWheelView.setCyclic(true);

				// The wheels start from the time currently shown, converted through minutes into
				// day, hour and minute positions.
				String time = tvTimer.getText().toString();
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
						// An all-zero choice is refused with a toast and the dialog stays open.
						if (dayWheelView.getCurrentItem() == 0
								&& hourWheelView.getCurrentItem() == 0
								&& minuteWheelView.getCurrentItem() == 0) {
							ToastUtil.show(context, R.string.time_confirm);
						} else {
							// One day, two hours and five minutes give 1440 + 120 + 5 = 1565
							// minutes, shown as "26:05:00" and stored as 93900 seconds.
							int minutes = dayWheelView.getCurrentItem()*24*60 + hourWheelView.getCurrentItem()*60
									+ minuteWheelView.getCurrentItem();
							//换算成用多少小时显示
							String hourStr = dayWheelView.getCurrentItem()*24+hourWheelView.getCurrentItem()+"";
							// Single digits are zero-padded so the start handler can split the
							// text on ':' into hours, minutes and seconds.
							if(hourStr.length()==1) {
								hourStr = "0"+hourStr;
							}
							String minuteStr = minuteWheelView.getCurrentItem()+"";
							if(minuteStr.length()==1)
								minuteStr = "0"+minuteStr;
							tvTimer.setText(hourStr + ":" +minuteStr+":"+"00");
							StartExperimentActivityTwo.timeList.set(
									StartExperimentActivityTwo.currentStep,minutes*60);
							dialog.dismiss();
						}
					}
				});
			}
		});

		// The file name pairs the experiment id with the 0-based step index, the same name the
		// start click writes.
		File file = FileUtil.fileExist(TimerHelper.TIMER_SAVE_PATH,
				process.getMyExpID() + "-" + (process.getStepNum() - 1)
						+ ".txt");
		if (file != null) {
			String[] content = FileUtil.getArrayStr(file);
			// Five fields match the five '|'-joined values written on start; the last is the end
			// time, which caculateSecond turns into remaining seconds.
			if (content != null && content.length == 5) {
				int seconds = StringUtil.caculateSecond(content[4]);
				// The flag is set just after startTimer, which is enough because the thread sleeps
				// a full second before it first reads the flag.
				if (seconds > 0) {
					StartExperimentActivityTwo.currentStep = process
							.getStepNum() - 1;
					StartExperimentActivityTwo.threadStep = process
							.getStepNum() - 1;
					ivStartTimer.setImageResource(R.drawable.timer_to_stop);

					tvTimer.setText(StringUtil.changeSecondToFormat(seconds));
					StartExperimentActivityTwo.timeList.set(
							StartExperimentActivityTwo.threadStep, seconds);
					startTimer();
					PreferenceUtil.putDefBoolen(context, process.getMyExpID()
							+ "threadStart", true);
				} else {
					// An expired saved timer only marks the step inactive and clears the flag; the
					// file is left in place.
					StartExperimentActivityTwo.timerActive.set(
							process.getStepNum() - 1, 0);
					PreferenceUtil.putDefBoolen(context, process.getMyExpID()
							+ "threadStart", false);
				}
			}
		}
		
		// 开始计时点击事件
		ivStartTimer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A false flag means no countdown is running for this experiment, so this click
				// starts one; otherwise it offers to stop one.
				if (!PreferenceUtil.getDefBoolen(context, process.getMyExpID()
						+ "threadStart")) {
					StartExperimentActivityTwo.currentStep = process.getStepNum() - 1;
					StartExperimentActivityTwo.threadStep = process.getStepNum() - 1;
					
					// 获取用户修改后的时间
					String time = tvTimer.getText().toString();
					String[] timeArr = time.split(":");
					int hour = Integer.parseInt(timeArr[0]);
					int minute = Integer.parseInt(timeArr[1]);
					int second = Integer.parseInt(timeArr[2]);
					// "01:30:00" gives (1 * 60 + 30) * 60 = 5400 seconds.
					int time1 = (hour * 60 + minute) * 60 + second;

					if (time1 == 0) {
						ToastUtil.show(context, R.string.time_confirm);
					} else {
						ivStartTimer.setImageResource(R.drawable.timer_to_stop);
						StartExperimentActivityTwo.timerActive.set(
								StartExperimentActivityTwo.currentStep, 1);
						StartExperimentActivityTwo.timeList.set(
								StartExperimentActivityTwo.currentStep, time1);
						tvTimer.setText(StringUtil.changeSecondToFormat(time1));
						
						// Stored in whole minutes, so 5400 seconds becomes 90 and leftover seconds
						// are dropped.
						process.setExpStepTime(time1 / 60);

						// The flag is set before the thread starts so its first check after one
						// second finds it true.
						PreferenceUtil.putDefBoolen(context,
								process.getMyExpID() + "threadStart", true);

						startTimer();

						// 将时间保存到sdcard上面去
						if (timerService == null) {
							timerService = new Intent(context,
									TimerService.class);
						}
						// The record stores the 1-based step number, while the file name below
						// uses the 0-based index that initData looks up.
						String dateStr = process.getMyExpID() + "|"
								+ process.getExpInstructionID() + "|"
								+ StartExperimentActivityTwo.experimentName
								+ "|" + (StartExperimentActivityTwo.currentStep+1) + "|"
								+ StringUtil.getDateAddSecond(time1);
						FileUtil.saveFile(dateStr, TimerHelper.TIMER_SAVE_PATH
								+ File.separator + process.getMyExpID() + "-"
								+ StartExperimentActivityTwo.currentStep
								+ ".txt");
						// TimerService is started only when the service check by its full class
						// name reports it not running.
						if (!PromptManager
								.isServiceWork(context,
										"com.lanritor.service.TimerService")) {
							context.startService(timerService);
						}
					}
				} else {
					// Only the page whose step owns the running thread may stop it; any other page
					// toasts the busy step's 1-based number.
					if ((process.getStepNum() - 1) == StartExperimentActivityTwo.threadStep) {
						// 弹出dialog询问用户是否退出当前步骤的计时
						new MyConfirmDialogUnique(context,
								context.getString(R.string.timer_confirm),
								context.getString(R.string.yes),
								new OnClickConfirmUniqueListener() {

									@Override
									public void onAction() {

										// Keeps the time still shown as the step's new length in
										// minutes, clears its shared slots and flag so the thread
										// exits after its next sleep without posting, then deletes
										// the saved file so the next initData does not resume it.
										ivStartTimer
												.setImageResource(R.drawable.timer_to_start);
										// 获取用户修改后的时间
										String time = tvTimer.getText()
												.toString();
										String[] my = time.split(":");
										int hour = Integer.parseInt(my[0]);
										int min = Integer.parseInt(my[1]);
										int sec = Integer.parseInt(my[2]);
										int currSecond = 3600 * hour + 60 * min
												+ sec;
										process.setExpStepTime(currSecond / 60);

										StartExperimentActivityTwo.timerActive
												.set(process.getStepNum() - 1,
														0);
										StartExperimentActivityTwo.timeList
												.set(process.getStepNum() - 1,
														0);
										PreferenceUtil.putDefBoolen(context,
												process.getMyExpID()
														+ "threadStart", false);
										File file = FileUtil
												.fileExist(
														TimerHelper.TIMER_SAVE_PATH,
														process.getMyExpID()
																+ "-"
																+ (process.getStepNum() - 1)
																+ ".txt");
										if (file != null) {
											FileUtil.deleteFile(file);
										}
									}
								});

					} else {
						ToastUtil.show(
								context,
								context.getString(R.string.step)
										+ (StartExperimentActivityTwo.threadStep + 1)
										+ context
												.getString(R.string.timer_start_confirm));
					}
				}
			}
		});

		// 显示错误提示
		final String tips = process.getExpStepTips();
		// INVISIBLE rather than GONE keeps the icon's space in the layout.
		if (StringUtil.isNullOrEmpty(tips)) {
			ivStepTips.setVisibility(View.INVISIBLE);
		} else {
			ivStepTips.setVisibility(View.VISIBLE);
		}
		ivStepTips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FlexblePromptDialog dialog = new FlexblePromptDialog(context,
						R.style.MyDialog);
				dialog.setContent(tips);
				dialog.setCancelable(true);
				dialog.getWindow().setWindowAnimations(R.style.mystyle);
				dialog.show();
			}
		});

		// 显示步骤内容
		tvStepContent.setText(process.getExpStepDesc());
		
		// 显示用户添加后的"步骤备注"
		if (StringUtil.isNullOrEmpty(process.getProcessMemo())) {
			if(StringUtil.isNullOrEmpty(process.getReagentLocation()))
				tvRemark.setText(R.string.remark_text);
			else
				tvRemark.setText(context.getString(R.string.remark_text) + "\n" + context.getString(R.string.reagent_save_location) + "\n\t" + process.getReagentLocation());
		} else {
			if(StringUtil.isNullOrEmpty(process.getReagentLocation()))
				tvRemark.setText(context.getString(R.string.remark_text) + "\n\t" + process.getProcessMemo());
			else
				tvRemark.setText(context.getString(R.string.remark_text) + "\n\t" + process.getProcessMemo()+ "\n" + context.getString(R.string.reagent_save_location) + "\n\t" + process.getReagentLocation());
		}

		// 增加图片的位置
		final List<String> photoList = new ArrayList<String>();
		if (imgList.size() > 0) {
			int imgLen = imgList.size();
			for (int i = 0; i < imgLen; i++) {
				photoList.add("file://" + imgList.get(i));
			}
		}
		photoList.add("drawable://2130837510");

		final CommonAdapter<String> photoAdapter = new CommonAdapter<String>(
				context, photoList, R.layout.photo_gridview_item) {

			@Override
			public void convert(final ViewHolder helper, final String item,
					final int position) {
				initGridView(helper, item);
			}
		};
		gvStepPhoto.setAdapter(photoAdapter);

		gvStepPhoto.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				StartExperimentActivityTwo.currentStep = process.getStepNum() - 1;
				
				// Other cells open the pager at that index with the unprefixed paths; the cast
				// requires imgList to really be an ArrayList.
				if (position != (photoList.size() - 1)) {
					Intent intent = new Intent(context,
							ImagePagerActivity.class);
					intent.putStringArrayListExtra("image_urls",
							(ArrayList<String>) imgList);
					intent.putExtra("image_index", position);
					context.startActivity(intent);
				} else {
					// The size includes the add cell, so 8 images (size 9) still open the picker
					// while 9 images (size 10) are refused.
					if (photoList.size() > 9) {
						ToastUtil.show(context, R.string.no_more_pic);
					} else {
						// The popup is anchored to start_exp_layout_two, so context has to be an
						// Activity whose layout has that view.
						picPopupWindow.showAtLocation(
								(View) ((Activity) context)
										.findViewById(R.id.start_exp_layout_two),
								Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
					}
				}
			}
		});

		gvStepPhoto.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
					final View view, final int position, long id) {
				StartExperimentActivityTwo.currentStep = process.getStepNum() - 1;

				// Long presses on the add cell are not consumed and open no delete prompt.
				if (position == photoList.size() - 1)
					return false;

				new MyConfirmDialogUnique(context,
						context.getString(R.string.delete_pic_confirm),
						context.getString(R.string.delete),
						new OnClickConfirmUniqueListener() {

							@Override
							public void onAction() {
								// imgList is changed in place, so its owner sees the removal;
								// photoList is refilled rather than replaced because the adapter
								// and these listeners hold that same object.
								imgList.remove(position);

								photoList.clear();
								if (imgList.size() > 0) {
									int imgLen = imgList.size();
									for (int i = 0; i < imgLen; i++) {
										photoList.add("file://" + imgList.get(i));
									}
								}
								photoList.add("drawable://2130837510");
								photoAdapter.notifyDataSetChanged();
							}
						});
				return true;
			}
		});
	}

	private void initGridView(ViewHolder helper, String item) {
		ImageView photoImage = (ImageView) helper.getView(R.id.add_photo);
		mImageLoader.displayImage(item, photoImage, cOption);

	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the pager, so it must
	 * be built on the UI thread for these widget updates to be legal.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMER_GOING:
				// Every tick shows the remaining time, and once the flag is false (final tick) the
				// icon reverts to start.
				tvTimer.setText(StringUtil.changeSecondToFormat((Integer) msg.obj));
				if (!PreferenceUtil.getDefBoolen(context, process.getMyExpID()
						+ "threadStart")) {
					ivStartTimer.setImageResource(R.drawable.timer_to_start);
				}
				break;
			default:
				break;
			}
		};
	};

}
