/*
 * Shows a month grid of days and the plans of the chosen day, both loaded from the server through
 * PlanHelper. showMonth rebuilds the grid for the month held in month, then requests that month's
 * plan dates (the marks) and the chosen day's plans. Every later change ends in one or both of
 * those requests: a day tap, a month switch, a deletion or a RESULT_OK from AddPlanActivity.
 * selectedDate ties the two lists together: it highlights a grid cell and names the day whose
 * plans are listed.
 */
package com.lanritor.plan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.BaseActivity;
import com.lanritor.R;
import com.lanritor.adapter.CommonAdapter;
import com.lanritor.adapter.ViewHolder;
import com.lanritor.bean.ExpPlan;
import com.lanritor.customview.MyConfirmDialog;
import com.lanritor.helper.PlanHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.util.PreferenceUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 实验计划表: a month with the days that have plans marked, and the plans of the chosen day. A
 * plan is added and edited in AddPlanActivity and deleted here, together with its reminder.
 */
public class CalendarPlanActivity extends BaseActivity implements OnClickListener {

	/**
	 * Used for both adding and editing, so onActivityResult reloads the same way after either.
	 */
	private static final int PLAN_REQUESTCODE = 1;

	private TextView tvMonth, tvNoPlan;
	private GridView gvCalendar;
	private ListView lvPlans;
	/** 显示的月份的第一天 */
	private Calendar month;
	/** 选中的日期, "yyyy-MM-dd" */
	private String selectedDate;
	/** 月视图的格子: "" before the first day, else "yyyy-MM-dd" */
	private List<String> days = new ArrayList<String>();
	/** 本月有计划的日期 */
	private List<String> planDates = new ArrayList<String>();
	private List<ExpPlan> plans = new ArrayList<ExpPlan>();
	private CommonAdapter<String> dayAdapter;
	private CommonAdapter<ExpPlan> planAdapter;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_plan);
		month = Calendar.getInstance();
		// Today is formatted before month is moved to day 1, so the first screen selects today
		// rather than the first of the month.
		selectedDate = dateFormat.format(month.getTime());
		month.set(Calendar.DAY_OF_MONTH, 1);
		initView();
		showMonth();
	}

	private void initView() {
		findViewById(R.id.rl_back).setOnClickListener(this);
		findViewById(R.id.rl_add).setOnClickListener(this);
		findViewById(R.id.tv_prev_month).setOnClickListener(this);
		findViewById(R.id.tv_next_month).setOnClickListener(this);
		tvMonth = (TextView) findViewById(R.id.tv_month);
		tvNoPlan = (TextView) findViewById(R.id.tv_no_plan);

		gvCalendar = (GridView) findViewById(R.id.gv_calendar);
		dayAdapter = new CommonAdapter<String>(this, days, R.layout.item_calendar_day) {
			@Override
			public void convert(ViewHolder helper, String item, int position) {
				initDayItem(helper, item);
			}
		};
		gvCalendar.setAdapter(dayAdapter);
		gvCalendar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Blank leading cells have no date and ignore taps.
				if (!"".equals(days.get(position))) {
					selectedDate = days.get(position);
					// Redraws the grid so the highlight moves to the tapped day before its plans
					// arrive.
					dayAdapter.notifyDataSetChanged();
					getPlans();
				}
			}
		});

		lvPlans = (ListView) findViewById(R.id.lv_plans);
		planAdapter = new CommonAdapter<ExpPlan>(this, plans, R.layout.item_plan) {
			@Override
			public void convert(ViewHolder helper, ExpPlan item, int position) {
				initPlanItem(helper, item);
			}
		};
		lvPlans.setAdapter(planAdapter);
		lvPlans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				editPlan(plans.get(position));
			}
		});
		lvPlans.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final ExpPlan plan = plans.get(position);
				new MyConfirmDialog(CalendarPlanActivity.this, getString(R.string.delete_plan_confirm),
						getString(R.string.delete), new MyConfirmDialog.OnClickConfirmListener() {
							public void onAction() {
								deletePlan(plan);
							}
						});
				// Returning true consumes the long press, so the item click that opens the editor
				// does not also fire.
				return true;
			}
		});
	}

	private void initDayItem(ViewHolder helper, String date) {
		TextView tvDay = helper.getView(R.id.tv_day);
		View vMark = helper.getView(R.id.v_mark);
		// In "yyyy-MM-dd" the day starts at index 8; parsing drops a leading zero, so "05" shows
		// as "5". Blank cells show nothing.
		tvDay.setText("".equals(date) ? "" : String.valueOf(Integer.parseInt(date.substring(8))));
		tvDay.setSelected(date.equals(selectedDate));
		// planDates fills in asynchronously, so cells drawn before the answer get their mark on
		// the next notifyDataSetChanged.
		vMark.setVisibility(planDates.contains(date) ? View.VISIBLE : View.INVISIBLE);
	}

	private void initPlanItem(ViewHolder helper, ExpPlan plan) {
		TextView tvName = helper.getView(R.id.tv_event_name);
		tvName.setText(plan.getEventName());
		TextView tvTime = helper.getView(R.id.tv_plan_time);
		tvTime.setText(plan.getPlanStartDate() + " " + plan.getStartTime() + " - "
				+ plan.getPlanEndDate() + " " + plan.getEndTime());
		TextView tvLevel = helper.getView(R.id.tv_level);
		String[] levels = getResources().getStringArray(R.array.plan_levels);
		// getEventType() is used directly as an index into plan_levels, so it must lie within that
		// array's bounds.
		tvLevel.setText(levels[plan.getEventType()]);
		TextView tvInstruc = helper.getView(R.id.tv_instruction);
		tvInstruc.setText(plan.getExperimentName());
	}

	/**
	 * Lays out the shown month, Sunday first (another month opens on its first day), then asks for its days with plans and for the chosen
	 * day's plans.
	 */
	private void showMonth() {
		tvMonth.setText(month.get(Calendar.YEAR) + getString(R.string.year)
				+ (month.get(Calendar.MONTH) + 1) + getString(R.string.month));
		List<String> newDays = new ArrayList<String>();
		// Adds one blank cell per weekday before the first. If the month starts on a Wednesday,
		// DAY_OF_WEEK is 4 and i runs from 1 to 3, giving three blanks.
		for (int i = Calendar.SUNDAY; i < month.get(Calendar.DAY_OF_WEEK); i++) {
			newDays.add("");
		}
		// Cloned so that filling in the days does not move month off day 1.
		Calendar day = (Calendar) month.clone();
		// getActualMaximum gives the real length of the month, for example 29 for February in a
		// leap year.
		int lastDay = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 1; i <= lastDay; i++) {
			day.set(Calendar.DAY_OF_MONTH, i);
			newDays.add(dateFormat.format(day.getTime()));
		}
		dayAdapter.setItems(newDays);
		getPlanDates();
		getPlans();
	}

	private void getPlanDates() {
		// Plan dates are requested for the whole month as "yyyy-MM".
		String monthStr = new SimpleDateFormat("yyyy-MM", Locale.CHINA).format(month.getTime());
		PlanHelper.getPlanDateList(this, monthStr, new UiContentListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void getUiContent(Object uiContent) {
				// Cleared first so marks from the previous month do not linger when the new month
				// has none.
				planDates.clear();
				// null also stands for a month without plans.
				if (uiContent != null) {
					planDates.addAll((List<String>) uiContent);
				}
				dayAdapter.notifyDataSetChanged();
			}
		});
	}

	private void getPlans() {
		PlanHelper.getPlanList(this, selectedDate, new UiContentListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void getUiContent(Object uiContent) {
				// A failed answer and an empty one both lead to an empty list, which shows the
				// no-plan text.
				List<ExpPlan> dayPlans = uiContent == null ? new ArrayList<ExpPlan>()
						: (List<ExpPlan>) uiContent;
				planAdapter.setItems(dayPlans);
				tvNoPlan.setVisibility(dayPlans.isEmpty() ? View.VISIBLE : View.GONE);
			}
		});
	}

	/** Opens the plan, as the server holds it now, in AddPlanActivity to be edited. */
	private void editPlan(ExpPlan plan) {
		RequestParams params = new RequestParams();
		params.put("myExpPlanID", plan.getMyExpPlanID());
		// The plan is fetched again by myExpPlanID rather than taken from the list item, and
		// nothing opens if that fetch returns null.
		PlanHelper.getMyPlanDetail(this, params, new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent != null) {
					Intent intent = new Intent(CalendarPlanActivity.this, AddPlanActivity.class);
					intent.putExtra("isEditPlan", true);
					intent.putExtra("expPlan", (ExpPlan) uiContent);
					startActivityForResult(intent, PLAN_REQUESTCODE);
				}
			}
		});
	}

	/** Deletes the plan and the reminder that AddPlanActivity stored under its relateID. */
	private void deletePlan(final ExpPlan plan) {
		PlanHelper.deleteExpPlan(this, plan.getMyExpPlanID(), new UiContentListener() {
			@Override
			public void getUiContent(Object uiContent) {
				if (uiContent != null) {
					// The notification id is read from preferences under the plan's relateID, and
					// it is removed only after the server answers non-null.
					String notificationId = PreferenceUtil.getDefStr(CalendarPlanActivity.this,
							plan.getRelateID());
					PushAgent.getInstance(CalendarPlanActivity.this).deleteLocalNotification(
							notificationId);
					// Both reloads are needed: the day may lose its mark, and the list loses the
					// row.
					getPlanDates();
					getPlans();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back:
			finish();
			break;
		case R.id.rl_add:
			Intent intent = new Intent(this, AddPlanActivity.class);
			intent.putExtra("selectedDate", selectedDate);
			intent.putExtra("source", "CalendarPlanActivity");
			startActivityForResult(intent, PLAN_REQUESTCODE);
			break;
		case R.id.tv_prev_month:
			month.add(Calendar.MONTH, -1);
			// Switching months selects the first day of the new month, because month always sits
			// on day 1.
			selectedDate = dateFormat.format(month.getTime());
			showMonth();
			break;
		case R.id.tv_next_month:
			month.add(Calendar.MONTH, 1);
			selectedDate = dateFormat.format(month.getTime());
			showMonth();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Anything but RESULT_OK, such as backing out of AddPlanActivity, leaves both lists as
		// they are.
		if (requestCode == PLAN_REQUESTCODE && resultCode == RESULT_OK) {
			getPlanDates();
			getPlans();
		}
	}
}
