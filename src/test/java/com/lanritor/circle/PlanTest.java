/*
 * Drives plans from the mine tab: the calendar screen, the add and edit screen with its date-time
 * popup and its input checks, the reminder each saved plan leaves in the push agent's local
 * notifications, deletion, and choosing a plan's instruction from the user's own list, the hot
 * list and both searches. Each test starts on the calendar with no plan shown for today. Results
 * between screens are handed on with receiveResult, and the popup and the reminders are read
 * through private fields with ReflectionHelpers.
 */
package com.lanritor.circle;

import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.R;
import com.lanritor.bean.ExpPlan;
import com.lanritor.bean.Instruction;
import com.lanritor.customview.SelectDateTimePopWindow;
import com.lanritor.instruction.ChooseInstructionActivity;
import com.lanritor.instruction.SearchHotInstrcActivity;
import com.lanritor.instruction.SearchMyInstrcActivity;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.plan.CalendarPlanActivity;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.umeng.message.PushAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Plans: the calendar (from the mine tab's plan row), adding, editing and deleting a plan
 * with its reminder, and choosing the plan's instruction.
 */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {

	/**
	 * Same yyyy-MM-dd form as the calendar's selected-date extra and its cell items, which the
	 * test compares to this string.
	 */
	private final String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
	private Activity calendar;

	@Before
	public void openPlans() {
		up();
		EnterTabActivity main = mainScreen();
		main.findViewById(R.id.tab_mine).performClick();
		// Empties what the main screen started, so follow below creates the calendar.
		while (nextStarted() != null) {
			// what the main screen started before
		}
		currentTab(main).findViewById(R.id.rl_my_plan).performClick();
		calendar = follow();
		assertTrue(calendar instanceof CalendarPlanActivity);
		// Before any plan is added, the calendar shows its no-plan text for today.
		waitFor(() -> calendar.findViewById(R.id.tv_no_plan).getVisibility() == View.VISIBLE);
	}

	@Test
	public void addEditAndDeleteAPlanWithItsReminder() {
		calendar.findViewById(R.id.rl_add).performClick();
		Intent addIntent = nextStarted();
		// The add screen receives the calendar's selected date, which is today when nothing else
		// was picked.
		assertEquals(today, addIntent.getStringExtra("selectedDate"));
		Activity add = start(addIntent);
		// An empty title is refused first.
		add.findViewById(R.id.rl_ok).performClick();
		assertEquals(app().getString(R.string.title_confirm), ShadowToast.getTextOfLatestToast());
		type(add, R.id.et_event_name, "细胞传代");
		pick(add, R.id.ll_start_time, 9, 0);
		// An end at 8:30 before a 9:00 start is refused with choose_time_confirm, and the screen
		// stays open.
		pick(add, R.id.ll_end_time, 8, 30);
		add.findViewById(R.id.rl_ok).performClick();
		assertEquals(app().getString(R.string.choose_time_confirm), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		pick(add, R.id.ll_end_time, 11, 30);
		// A plan needs an instruction or a description.
		add.findViewById(R.id.rl_ok).performClick();
		assertEquals(app().getString(R.string.add_plan_confirm), ShadowToast.getTextOfLatestToast());
		// The description satisfies the instruction-or-description rule, and rb_two_level is what
		// gives the plan event type 2.
		type(add, R.id.et_event_desc, "换液后传代");
		add.findViewById(R.id.rb_two_level).performClick();
		add.findViewById(R.id.rl_ok).performClick();
		waitFor(() -> add.isFinishing());
		assertTrue(ShadowToast.showedToast(app().getString(R.string.add_plan_success)));
		// The calendar reloads on the result; the list and today's mark update through the looper,
		// so the test waits for both.
		shadowOf(calendar).receiveResult(addIntent, Activity.RESULT_OK, null);
		ListView plans = (ListView) calendar.findViewById(R.id.lv_plans);
		waitFor(() -> plans.getCount() == 1 && dayMarked());
		ExpPlan plan = (ExpPlan) plans.getItemAtPosition(0);
		assertEquals(2, plan.getEventType());
		assertEquals(today, plan.getPlanStartDate());
		assertEquals("11:30", plan.getEndTime());
		// The reminder, ten minutes before the start, is kept under the plan's relateID.
		String reminder = PreferenceUtil.getDefStr(app(), plan.getRelateID());
		assertEquals(8, (int) ReflectionHelpers.getField(reminders().get(reminder), "hour"));
		assertEquals(50, (int) ReflectionHelpers.getField(reminders().get(reminder), "minute"));

		// Edit: the old reminder gives way to the new one.
		plans.performItemClick(null, 0, 0);
		// Opening the plan for editing may go through the looper, so the test waits for the intent
		// instead of reading the queue once.
		Intent editIntent = awaitStarted();
		assertTrue(editIntent.getBooleanExtra("isEditPlan", false));
		Activity edit = start(editIntent);
		assertEquals("细胞传代", ((EditText) edit.findViewById(R.id.et_event_name)).getText().toString());
		// A 10:00 start moves the reminder to 9:50, and the hour is checked against 9.
		pick(edit, R.id.ll_start_time, 10, 0);
		edit.findViewById(R.id.rl_ok).performClick();
		waitFor(() -> edit.isFinishing());
		assertTrue(ShadowToast.showedToast(app().getString(R.string.update_plan_success)));
		// Saving removes the old key, and relateID then names a new one.
		assertFalse(reminders().containsKey(reminder));
		reminder = PreferenceUtil.getDefStr(app(), plan.getRelateID());
		assertEquals(9, (int) ReflectionHelpers.getField(reminders().get(reminder), "hour"));
		shadowOf(calendar).receiveResult(editIntent, Activity.RESULT_OK, null);
		waitFor(() -> "10:00".equals(((ExpPlan) plans.getItemAtPosition(0)).getStartTime()));

		// Delete, confirmed: the plan, the day's mark and the reminder go.
		plans.getOnItemLongClickListener().onItemLongClick(plans, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> plans.getCount() == 0 && !dayMarked());
		assertFalse(reminders().containsKey(reminder));
	}

	@Test
	public void chooseThePlansInstruction() {
		Instruction mine = new Instruction();
		mine.setExpInstructionID("I002");
		mine.setExperimentName("琼脂糖凝胶电泳");
		mine.setOwner("10001");
		// An instruction owned by the logged-in user 10001 is written straight into the local
		// database, so it shows in the "my" list; its four part lists are empty.
		new InstructionDBHelper(app()).insertInstruction(mine, new ArrayList<>(), new ArrayList<>(),
				new ArrayList<>(), new ArrayList<>());
		calendar.findViewById(R.id.rl_add).performClick();
		Activity add = start(nextStarted());

		// My downloaded instructions, then the hot ones: a tap hands the instruction back.
		Activity chooser = openChooser(add);
		ListView my = (ListView) chooser.findViewById(R.id.lv_fragment_instruction);
		assertEquals("琼脂糖凝胶电泳", ((Instruction) my.getItemAtPosition(0)).getExperimentName());
		chooser.findViewById(R.id.tv_hot_instruction).performClick();
		ListView hot = (ListView) chooser.findViewById(R.id.lv_hot_instruc);
		// The hot list comes from the backend, so the test waits for all twelve items; position 1
		// is the first one picked.
		waitFor(() -> hot.getCount() == 12);
		Instruction first = (Instruction) hot.getItemAtPosition(1);
		hot.performItemClick(null, 1, 0);
		assertPicked(chooser, first.getExpInstructionID());

		// Each search hands its pick back through the chooser.
		chooser = openChooser(add);
		chooser.findViewById(R.id.search_btn).performClick();
		Activity searchMy = follow();
		assertTrue(searchMy instanceof SearchMyInstrcActivity);
		search(searchMy, "凝胶");
		((ListView) searchMy.findViewById(R.id.lv_search_myinstrc)).performItemClick(null, 1, 0);
		assertPicked(searchMy, "I002");
		forward(chooser, searchMy, "I002");

		chooser = openChooser(add);
		chooser.findViewById(R.id.tv_hot_instruction).performClick();
		chooser.findViewById(R.id.search_btn).performClick();
		Activity searchHot = follow();
		assertTrue(searchHot instanceof SearchHotInstrcActivity);
		search(searchHot, "质粒");
		ListView found = (ListView) searchHot.findViewById(R.id.lv_search_myinstrc);
		waitFor(() -> found.getCount() > 2);
		Instruction hit = (Instruction) found.getItemAtPosition(1);
		assertTrue(hit.getExperimentName().contains("质粒"));
		found.performItemClick(null, 1, 0);
		assertPicked(searchHot, hit.getExpInstructionID());
		// The chooser's result intent is what the add screen receives.
		Intent picked = forward(chooser, searchHot, hit.getExpInstructionID());

		// A new intent for the chooser stands as the request, and the add screen shows the picked
		// instruction's name.
		shadowOf(add).receiveResult(new Intent(add, ChooseInstructionActivity.class), Activity.RESULT_OK, picked);
		assertEquals(hit.getExperimentName(),
				((TextView) add.findViewById(R.id.tv_choosed_instruc)).getText().toString());
	}

	// ---------------------------------------------------------------- helpers

	private Activity openChooser(Activity add) {
		add.findViewById(R.id.rl_to_addplan).performClick();
		Intent intent = nextStarted();
		// The chooser is told that the plan flow opened it through the source extra.
		assertEquals("CalendarPlanActivity", intent.getStringExtra("source"));
		Activity chooser = start(intent);
		assertTrue(chooser instanceof ChooseInstructionActivity);
		return chooser;
	}

	/** The screen closed with RESULT_OK and the instruction's ID. */
	private static void assertPicked(Activity activity, String expInstructionID) {
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(expInstructionID, shadowOf(activity).getResultIntent().getStringExtra("expInstructionID"));
	}

	/** Hands a search screen's pick to the chooser, which must pass it on and close. */
	private static Intent forward(Activity chooser, Activity search, String expInstructionID) {
		// The search screen's own intent stands as the request when its result goes back to the
		// chooser.
		shadowOf(chooser).receiveResult(search.getIntent(), Activity.RESULT_OK, shadowOf(search).getResultIntent());
		assertPicked(chooser, expInstructionID);
		return shadowOf(chooser).getResultIntent();
	}

	/** Opens the row's date-time popup and picks that time on the date shown. */
	private static void pick(Activity add, int rowId, int hour, int minute) {
		add.findViewById(rowId).performClick();
		// The popup is the add screen's private field. Wheel indices equal the hour and the
		// minute, as the 11:30 end time checked above shows.
		SelectDateTimePopWindow popup = ReflectionHelpers.getField(add, "selectDateTimePopWindow");
		popup.hourWheelView.setCurrentItem(hour);
		popup.minuteWheelView.setCurrentItem(minute);
		popup.getContentView().findViewById(R.id.tv_ok).performClick();
		// OK applies the time and closes the popup.
		assertFalse(popup.isShowing());
	}

	/** Whether today's cell of the calendar shows the plan mark. */
	private boolean dayMarked() {
		GridView days = (GridView) calendar.findViewById(R.id.gv_calendar);
		for (int i = 0; i < days.getCount(); i++) {
			// Each calendar cell's item is a date string in today's form; the mark is read from a
			// freshly built view of today's cell.
			if (today.equals(days.getItemAtPosition(i))) {
				return days.getAdapter().getView(i, null, days).findViewById(R.id.v_mark)
						.getVisibility() == View.VISIBLE;
			}
		}
		// Today is always in the calendar's grid, so the test fails if no cell matches.
		throw new AssertionError("today is not in the calendar");
	}

	private static Map<String, Object> reminders() {
		// The push agent's private map of local notifications is keyed by the string stored under
		// a plan's relateID, and its values carry hour and minute fields.
		return ReflectionHelpers.getField(PushAgent.getInstance(app()), "localNotifications");
	}
}
