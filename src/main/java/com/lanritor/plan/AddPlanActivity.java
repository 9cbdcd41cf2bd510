/*
 * An Android screen that creates a new experiment plan or edits an existing one, chosen by the
 * "isEditPlan" intent extra. onCreate reads the extras and user ID, then initView wires the views
 * and pre-fills them from the passed ExpPlan or from the selected date and default times. Tapping
 * OK validates the form, builds RequestParams and sends them through PlanHelper; on a non-null
 * reply it schedules an Umeng local notification and stores its id in preferences under the
 * returned relate ID. The fields level, expInstructionID and isInsturcAdded are shared state,
 * updated by the radio group, the instruction picker result and the delete animation.
 */
package com.lanritor.plan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.bean.ExpPlan;
import com.lanritor.customview.SelectDateTimePopWindow;
import com.lanritor.helper.PlanHelper;
import com.lanritor.instruction.ChooseInstructionActivity;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.AnimUtil;
import com.lanritor.util.PixUtil;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;
import com.lanritor.util.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.message.PushAgent;
import com.umeng.message.local.UmengLocalNotification;

public class AddPlanActivity extends BaseActivity implements
		OnClickListener,OnCheckedChangeListener {
	/**
	 * Request code matched in onActivityResult to recognise the reply from
	 * ChooseInstructionActivity.
	 */
	private static final int ADDPLAN_REQUESTCODE=1;
	private SelectDateTimePopWindow selectDateTimePopWindow;
	/**
	 * isInsturcAdded decides whether tapping the instruction row opens the picker or clears the
	 * chosen instruction.
	 */
	private boolean isEndTimeChoose,isStartTimeChoose,isInsturcAdded;
	private String selectedDate;
	private RelativeLayout rlBack,rlOk,rlToChooseInstruc,rlBg,rlAddInstrucBg;
	private LinearLayout llChooseStartTime,llChooseEndTime;
	private String userID,expInstructionID;
	/**
	 * Priority sent as eventType: 0, 1 or 2, following the checked radio button; stays 0 until a
	 * level is chosen or loaded.
	 */
	private int level;
	private TextView tvStartDate,tvEndDate,tvStartTime,tvEndTime,tvChoosedInstruc;
	private EditText etEventName,etEventDesc;
	private RadioGroup mRadioGroup;
	/**
	 * initStartTime and initEndTime start as StringUtil defaults and are overwritten with the
	 * saved plan's times when a picker opens in edit mode.
	 */
	private String source,initDateStr,initStartTime,initEndTime;
	private UmengLocalNotification localNotification;//友盟消息
	private ImageView ivTips,ivTipsDone,ivAddDel;
	/**
	 * Plan passed in for editing; initView and the OK handler read it whenever isEditPlan is true.
	 */
	private ExpPlan expPlan_;
	private boolean isEditPlan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_plan);
		// Defaults to false, so a launch without the extra always takes the add path.
		isEditPlan=(getIntent().getBooleanExtra("isEditPlan", false));//是否编辑计划
		expPlan_=(ExpPlan) getIntent().getSerializableExtra("expPlan");
		userID=PreferenceUtil.getUserStr(this, "user", "userID");
		source=getIntent().getStringExtra("source");
		selectedDate=getIntent().getStringExtra("selectedDate");
		initStartTime=StringUtil.getStartTimeStr();
		initEndTime=StringUtil.getEndTimeStr();
		initView();
		
		
	}
	
	
	
	/**
	 * Looks up every view, fills it from expPlan_ in edit mode or from selectedDate and default
	 * times otherwise, and registers this activity as click and radio listener.
	 */
	private void initView(){
		rlBg=(RelativeLayout) findViewById(R.id.rl_bg);
		ivTips=(ImageView) findViewById(R.id.iv_tips);
		ivTipsDone=(ImageView) findViewById(R.id.iv_tips_done);
		final Animation animation=AnimationUtils.loadAnimation(this, R.anim.push_left_in);
		final Animation animation2=AnimationUtils.loadAnimation(this, R.anim.scale_alpha_anim);
		// The tip image animates in first; its end listener starts the second tip's animation, so
		// the two appear in sequence.
		ivTips.setAnimation(animation);
		animation.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ivTips.setVisibility(View.VISIBLE);
				ivTipsDone.setAnimation(animation2);
			}
		});
		animation2.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ivTipsDone.setVisibility(View.VISIBLE);
			}
		});
		// The intro overlay shows only while the "introduce_add_plan" flag is unset; setting the
		// flag right away means it appears once, even if the user never taps it away.
		if(!PreferenceUtil.getDefBoolen(this, "introduce_add_plan")){
			rlBg.setVisibility(View.VISIBLE);
			PreferenceUtil.putDefBoolen(this, "introduce_add_plan", true);
			rlBg.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					rlBg.setVisibility(View.GONE);
				}
			});
		}
		rlAddInstrucBg=(RelativeLayout) findViewById(R.id.rl_add_instruc_bg);
		ivAddDel=(ImageView) findViewById(R.id.iv_add_delete);
		// In edit mode a stored instruction ID marks the instruction as already added, so the
		// row's icon switches to delete and the next tap clears it instead of opening the picker.
		if(isEditPlan&&!TextUtils.isEmpty(expPlan_.getExpInstructionID())){
			ivAddDel.setBackgroundResource(R.drawable.click_to_del_instruc);
			isInsturcAdded=true;
		}
		TextView tvTitle=(TextView) findViewById(R.id.title);
		if(isEditPlan){
			tvTitle.setText(R.string.update_plan);
		}
		TextView tvConfirm=(TextView) findViewById(R.id.tv_confirm);
		if(isEditPlan){
			tvConfirm.setText(R.string.update);
		}
		rlBack=(RelativeLayout) findViewById(R.id.rl_back);
		rlBack.setOnClickListener(this);
		rlOk=(RelativeLayout) findViewById(R.id.rl_ok);
		rlOk.setOnClickListener(this);
		etEventName=(EditText) findViewById(R.id.et_event_name);
		if(isEditPlan){
			etEventName.setText(expPlan_.getEventName());
		}
		llChooseStartTime=(LinearLayout) findViewById(R.id.ll_start_time);
		llChooseStartTime.setOnClickListener(this);
		llChooseEndTime=(LinearLayout) findViewById(R.id.ll_end_time);
		llChooseEndTime.setOnClickListener(this);
		tvStartDate=(TextView) findViewById(R.id.tv_start_date);
		// Stored plan dates and selectedDate both pass through changeDateFormat to get the display
		// form shown in the date views.
		if(isEditPlan){
			tvStartDate.setText(StringUtil.changeDateFormat(expPlan_.getPlanStartDate()));
		}
		else{
			tvStartDate.setText(StringUtil.changeDateFormat(selectedDate));
		}
		tvEndDate=(TextView) findViewById(R.id.tv_end_date);
		if(isEditPlan){
			tvEndDate.setText(StringUtil.changeDateFormat(expPlan_.getPlanEndDate()));
		}
		else{
			tvEndDate.setText(StringUtil.changeDateFormat(selectedDate));
		}
		tvStartTime=(TextView) findViewById(R.id.tv_start_time);
		if(isEditPlan){
			tvStartTime.setText(expPlan_.getStartTime());
		}
		else{
			tvStartTime.setText(initStartTime);
		}
		tvEndTime=(TextView) findViewById(R.id.tv_end_time);
		if(isEditPlan){
			tvEndTime.setText(expPlan_.getEndTime());
		}
		else{
			tvEndTime.setText(initEndTime);
		}
		mRadioGroup=(RadioGroup) findViewById(R.id.rg_choose_level);
		// The saved level is checked before the change listener is attached, so onCheckedChanged
		// does not fire here; level is therefore set by hand in each branch.
		mRadioGroup.check(R.id.rb_no_level);
		if(isEditPlan){
			// An eventType outside 0 to 2 leaves the no-level button checked and level at 0.
			if(expPlan_.getEventType()==0){
				mRadioGroup.check(R.id.rb_no_level);
			}
			else if(expPlan_.getEventType()==1){
				mRadioGroup.check(R.id.rb_one_level);
				level=1;
			}
			else if(expPlan_.getEventType()==2){
				mRadioGroup.check(R.id.rb_two_level);
				level=2;
			}
		}
		mRadioGroup.setOnCheckedChangeListener(this);
		rlToChooseInstruc=(RelativeLayout) findViewById(R.id.rl_to_addplan);
		// The overlay's position depends on the row's laid-out top, which is only known after
		// layout; the listener removes itself so the margin is applied once. Example: a row top of
		// 300 px on a 2x screen gives a top margin of 300 + 10 = 310 px.
		rlToChooseInstruc.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				rlToChooseInstruc.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) rlAddInstrucBg.getLayoutParams();
				params.topMargin=rlToChooseInstruc.getTop()+PixUtil.convertDpToPixel(5, AddPlanActivity.this);
				rlAddInstrucBg.setLayoutParams(params);
			}
		});
		rlToChooseInstruc.setOnClickListener(this);
		tvChoosedInstruc=(TextView) findViewById(R.id.tv_choosed_instruc);
		if(isEditPlan){
			tvChoosedInstruc.setText(expPlan_.getExperimentName());
			expInstructionID=expPlan_.getExpInstructionID();
		}
		etEventDesc=(EditText) findViewById(R.id.et_event_desc);
		if(isEditPlan){
			etEventDesc.setText(expPlan_.getEventDesc());
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_ok:
			// Fields are checked in order: name, start date, start time, end date, end time; the
			// first empty one shows its toast and stops the save.
			String eventName=etEventName.getEditableText().toString().trim();
			if(TextUtils.isEmpty(eventName)){
				ToastUtil.show(this, R.string.title_confirm);
				return;
			}
			String startDate=tvStartDate.getText().toString();
			if(TextUtils.isEmpty(startDate)){
				ToastUtil.show(this, R.string.choose_start_date);
				return;
			}
			String startTime=tvStartTime.getText().toString();
			if(TextUtils.isEmpty(startTime)){
				ToastUtil.show(this, R.string.choose_start_time);
				return;
			}
			String endDate=tvEndDate.getText().toString();
			if(TextUtils.isEmpty(endDate)){
				ToastUtil.show(this, R.string.choose_end_date);
				return;
			}
			String endTime=tvEndTime.getText().toString();
			if(TextUtils.isEmpty(endTime)){
				ToastUtil.show(this, R.string.choose_end_time);
				return;
			}
			// Display dates are converted back with changeDateFormat2 and joined with the time,
			// e.g. a start date plus "09:00", so the two moments can be compared.
			String startStr=StringUtil.changeDateFormat2(startDate)+" "+startTime;
			String endStr=StringUtil.changeDateFormat2(endDate)+" "+endTime;
			int result=StringUtil.compare_date(startStr, endStr);
			// Any result of zero or above is rejected, so an end equal to the start fails as well.
			if(result>=0){
				ToastUtil.show(this, R.string.choose_time_confirm);
				return;
			}
			String experimentName=tvChoosedInstruc.getText().toString();
			String eventDesc=etEventDesc.getEditableText().toString().trim();
			// A plan needs either an instruction or a description; both empty blocks the save.
			if(TextUtils.isEmpty(expInstructionID)&&TextUtils.isEmpty(eventDesc)){
				ToastUtil.show(this, R.string.add_plan_confirm);
				return;
			}
			if(isEditPlan){
				// The edit request carries the same fields as the add request plus myExpPlanID,
				// which identifies the plan to update.
				final RequestParams params=new RequestParams();
				params.put("userID", userID);
				params.put("myExpPlanID", expPlan_.getMyExpPlanID());
				params.put("expInstructionID", expInstructionID);
				params.put("experimentName", experimentName);
				params.put("startTime", startTime);
				params.put("endTime", endTime);
				// level is an int, so it is sent as its decimal string, e.g. "2".
				params.put("eventType", level+"");
				params.put("eventName", eventName);
				params.put("eventDesc", eventDesc);
				params.put("planStartDate", StringUtil.changeDateFormat2(startDate));
				params.put("planEndDate", StringUtil.changeDateFormat2(endDate));
				PlanHelper.editExpPlan(this, params, new UiContentListener() {
					@Override
					public void getUiContent(Object uiContent) {
						// A null reply leaves the screen open with nothing scheduled; a non-null
						// reply is cast to String and used as the relate ID.
						if(uiContent!=null){
							String relateID=(String) uiContent;
							// The notification id saved under the old plan's relate ID is looked
							// up and deleted first, so the edited plan does not keep its earlier
							// reminder.
							String notificationId=PreferenceUtil.getDefStr(AddPlanActivity.this, expPlan_.getRelateID());//获取当前计划设置推送消息时的id
							PushAgent.getInstance(AddPlanActivity.this).deleteLocalNotification(notificationId);//取消之前的推送消息
							ToastUtil.show(AddPlanActivity.this, R.string.update_plan_success);//编辑计划成功
							//设置消息推送
							String startDateStr=StringUtil.changeDateFormat2(startDate);
							// The reminder time is the start moment shifted by -10 minutes; the
							// splits below expect it as "year-month-day hour:minute" with a space
							// between date and time.
							final String startTimeString = StringUtil.addDateMinut(startDateStr+" "+startTime, -10);
							String [] startTimes = startTimeString.split(" ");
							String [] date_ymd_s = startTimes[0].split("-");
							String [] date_hms_s = startTimes[1].split(":");
							localNotification=new UmengLocalNotification();
							localNotification.setYear(Integer.parseInt(date_ymd_s[0]));
							localNotification.setMonth(Integer.parseInt(date_ymd_s[1]));
							localNotification.setDay(Integer.parseInt(date_ymd_s[2]));
							localNotification.setHour(Integer.parseInt(date_hms_s[0]));
							localNotification.setMinute(Integer.parseInt(date_hms_s[1]));
							localNotification.setTitle("计划通知");
							// The content shows the unshifted start string, while the reminder
							// fires at the shifted time.
							localNotification.setContent("事件:"+eventName+"\n时间:"+startStr);
							PushAgent.getInstance(AddPlanActivity.this).addLocalNotification(localNotification);
							// Saving the notification id under the relate ID is what lets a later
							// edit find and delete this reminder.
							PreferenceUtil.putDefStr(AddPlanActivity.this, relateID, localNotification.getId());//存储当前计划设置推送消息时的id
							// RESULT_OK tells the calling screen that a plan was changed.
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}
			else{
				final RequestParams params=new RequestParams();
				params.put("userID", userID);
				params.put("expInstructionID", expInstructionID);
				params.put("experimentName", experimentName);
				params.put("startTime", startTime);
				params.put("endTime", endTime);
				params.put("eventType", level+"");
				params.put("eventName", eventName);
				params.put("eventDesc", eventDesc);
				params.put("planStartDate", StringUtil.changeDateFormat2(startDate));
				params.put("planEndDate", StringUtil.changeDateFormat2(endDate));
				// Add path: the reply is treated as the new plan's relate ID; unlike the edit path
				// there is no earlier reminder to delete.
				PlanHelper.setExpPlan(this, params, new UiContentListener() {
					@Override
					public void getUiContent(Object uiContent) {
						if(uiContent!=null){
							String relateID=(String) uiContent;
							ToastUtil.show(AddPlanActivity.this, R.string.add_plan_success);//添加计划成功
							//设置消息推送
							String startDateStr=StringUtil.changeDateFormat2(startDate);
							// Same ten-minute shift and split as in the edit path; a reply string
							// without a space or without "-" and ":" parts would throw here.
							final String startTimeString = StringUtil.addDateMinut(startDateStr+" "+startTime, -10);
							String [] startTimes = startTimeString.split(" ");
							String [] date_ymd_s = startTimes[0].split("-");
							String [] date_hms_s = startTimes[1].split(":");
							localNotification=new UmengLocalNotification();
							localNotification.setYear(Integer.parseInt(date_ymd_s[0]));
							localNotification.setMonth(Integer.parseInt(date_ymd_s[1]));
							localNotification.setDay(Integer.parseInt(date_ymd_s[2]));
							localNotification.setHour(Integer.parseInt(date_hms_s[0]));
							localNotification.setMinute(Integer.parseInt(date_hms_s[1]));
							localNotification.setTitle("计划通知");
							localNotification.setContent("事件:"+eventName+"\n时间:"+startStr);
							PushAgent.getInstance(AddPlanActivity.this).addLocalNotification(localNotification);
							PreferenceUtil.putDefStr(AddPlanActivity.this, relateID, localNotification.getId());//存储当前计划设置推送消息时的id
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}
			break;
		case R.id.ll_start_time:
			// In edit mode the picker is seeded with the saved start date and time; otherwise it
			// uses selectedDate and the default start time from onCreate.
			if(isEditPlan){
				initDateStr=expPlan_.getPlanStartDate();
				initStartTime=expPlan_.getStartTime();
			}else{
				initDateStr=selectedDate;
			}
			selectDateTimePopWindow=new SelectDateTimePopWindow(this,initDateStr,initStartTime, new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The popup is dismissed on any click inside it; only the tv_ok button writes
					// the choice back to the views.
					selectDateTimePopWindow.dismiss();
					switch (v.getId()) {
					case R.id.tv_ok:
						// Wheel positions are indices: year index 55 gives 2025, and month and day
						// indices are zero-based, so index 0 gives 1.
						int year=selectDateTimePopWindow.yearWheelView.getCurrentItem()+1970;
						int month=selectDateTimePopWindow.monthWheelView.getCurrentItem()+1;
						int day=selectDateTimePopWindow.dayWheelView.getCurrentItem()+1;
						tvStartDate.setText(year+getString(R.string.year)+month+getString(R.string.month)+day+getString(R.string.day_two));
						int hour=selectDateTimePopWindow.hourWheelView.getCurrentItem();
						int minute=selectDateTimePopWindow.minuteWheelView.getCurrentItem();
						// Hours and minutes are zero-padded, e.g. hour 9 and minute 5 become
						// "09:05", matching the format the reminder code splits on ":".
						tvStartTime.setText(String.format("%02d", hour)+":"+String.format("%02d", minute));
						break;
					}
				}
			});
			selectDateTimePopWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ll_end_time:
			// Mirrors the start picker but seeds from and writes to the end date and time.
			if(isEditPlan){
				initDateStr=expPlan_.getPlanEndDate();
				initEndTime=expPlan_.getEndTime();
			}else{
				initDateStr=selectedDate;
			}
			selectDateTimePopWindow=new SelectDateTimePopWindow(this,initDateStr,initEndTime, new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectDateTimePopWindow.dismiss();
					switch (v.getId()) {
					case R.id.tv_ok:
						int year=selectDateTimePopWindow.yearWheelView.getCurrentItem()+1970;
						int month=selectDateTimePopWindow.monthWheelView.getCurrentItem()+1;
						int day=selectDateTimePopWindow.dayWheelView.getCurrentItem()+1;
						tvEndDate.setText(year+getString(R.string.year)+month+getString(R.string.month)+day+getString(R.string.day_two));
						int hour=selectDateTimePopWindow.hourWheelView.getCurrentItem();
						int minute=selectDateTimePopWindow.minuteWheelView.getCurrentItem();
						tvEndTime.setText(String.format("%02d", hour)+":"+String.format("%02d", minute));
						break;
					}
				}
			});
			selectDateTimePopWindow.showAtLocation((View) findViewById(R.id.layout), Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.rl_to_addplan:
			// When no instruction is chosen the row opens the picker, and the reply arrives in
			// onActivityResult; otherwise the row runs the delete sequence.
			if(!isInsturcAdded){
				Intent intent=new Intent(this,ChooseInstructionActivity.class);
				intent.putExtra("source", "CalendarPlanActivity");
				startActivityForResult(intent, ADDPLAN_REQUESTCODE);
			}else{
				// setHideAnimation is called before the listener is attached to
				// AnimUtil.mHideAnimation, a static field on AnimUtil, so the listener goes onto
				// the animation that call left there.
				AnimUtil.setHideAnimation(rlToChooseInstruc, 500);
				if (AnimUtil.mHideAnimation!=null) {
					AnimUtil.mHideAnimation.setAnimationListener(new AnimationListener() {
						
						public void onAnimationStart(Animation animation) {}
						public void onAnimationRepeat(Animation animation) {}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							// State is cleared only when the hide animation ends, then the row is
							// shown again with the choose icon; if mHideAnimation is null the
							// instruction stays set.
							expInstructionID="";
							tvChoosedInstruc.setText("");
							isInsturcAdded=false;
							ivAddDel.setBackgroundResource(R.drawable.click_to_choose_instruc);
							AnimUtil.setShowAnimation(rlToChooseInstruc, 500);
						}
					});
				}
			}
			break;
		default:
			break;
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to this request code is used, so cancelling the picker keeps the
		// current instruction.
		if(requestCode==ADDPLAN_REQUESTCODE&&resultCode==RESULT_OK){
			// The picker returns the name for display and the ID sent to the server; marking it
			// added flips the row to delete mode.
			String experimentName=data.getStringExtra("experimentName");
			expInstructionID=data.getStringExtra("expInstructionID");
			tvChoosedInstruc.setText(experimentName);
			isInsturcAdded=true;
			ivAddDel.setBackgroundResource(R.drawable.click_to_del_instruc);
		}
	}

	

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_no_level:
			level=0;
			break;
		case R.id.rb_one_level:
			level=1;
			break;
		case R.id.rb_two_level:
			level=2;
			break;

		default:
			break;
		}
	}
	
}
