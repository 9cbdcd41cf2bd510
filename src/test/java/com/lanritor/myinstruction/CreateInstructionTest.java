/*
 * Walks the three-page editor for a new experiment instruction, opened as user 10001 from the
 * my-instruction list. Page one takes categories, title, description and theory. Page two needs at
 * least one reagent and one consumable, and takes equipment. Page three edits, times, reorders and
 * removes steps before the upload. One test starts from scratch, the other from a downloaded
 * template that saveTemplate writes to the local database. After the upload both check the local
 * database, the server copy fetched by download, and the list screen. click returns the intent a
 * tap started and back hands a finished screen's result to its caller, which is how each page and
 * sub-screen is chained to the next.
 */
package com.lanritor.myinstruction;

import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lanritor.R;
import com.lanritor.bean.ExpConsumable;
import com.lanritor.bean.ExpEquipment;
import com.lanritor.bean.ExpReagent;
import com.lanritor.bean.Instruction;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.customview.DragSortListView;
import com.lanritor.customview.WheelView;
import com.lanritor.dialog.SelectSingleDataDialog;
import com.lanritor.helper.InstructionNetHelper;
import com.lanritor.inter.UiContentListener;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.mine.MyInstrucActivity;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.wheel.TosGallery;
import com.loopj.android.http.RequestParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CreateInstructionTest {

	/**
	 * Runs up() before each test; the database checks then look for user 10001's instructions.
	 */
	@Before
	public void setUp() {
		up();
	}

	@Test
	public void newInstructionThroughThreePagesIsUploadedSavedAndListed() {
		// The list is reached through the mine tab's rl_my_instruc row. tv_add opens a popup whose
		// btn_create_new starts page one, reached with follow().
		Activity list = MyInstructionListTest.fromMineTab(mainScreen(), R.id.rl_my_instruc);
		list.findViewById(R.id.tv_add).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_create_new).performClick();
		Activity one = follow();
		// Each category is chosen in a wheel dialog. wheelOk confirms it once loaded, giving 分子生物学
		// and then 核酸提取.
		click(one, R.id.tv_first_level);
		wheelOk();
		assertEquals("分子生物学", text(one, R.id.tv_first_level));
		click(one, R.id.tv_second_level);
		wheelOk();
		assertEquals("核酸提取", text(one, R.id.tv_second_level));
		type(one, R.id.et_title, "质粒提取（自编）");
		type(one, R.id.et_desc, "碱裂解法");
		type(one, R.id.et_theory, "质粒复性");
		// click returns page two's intent, which start builds into the screen.
		Intent toTwo = click(one, R.id.next);
		Activity two = start(toTwo);

		// Each list needs an item before page three.
		click(two, R.id.next);
		assertEquals(two.getString(R.string.add_reagent_needs), ShadowToast.getTextOfLatestToast());
		// The first reagent is built from four dropdowns, each taking row 0, with an amount of
		// 250.
		Intent toReagent = click(two, R.id.tv_add_reagent);
		Activity reagent = start(toReagent);
		click(reagent, R.id.tv_reagent_first);
		pick(0);
		click(reagent, R.id.tv_reagent_second);
		pick(0);
		click(reagent, R.id.ib_reagent_name);
		pick(0);
		click(reagent, R.id.ib_reagent_supplier);
		pick(0);
		type(reagent, R.id.et_reagent_amount, "250");
		click(reagent, R.id.rl_ok);
		// back delivers the reagent screen's result to page two under the request intent that
		// started it.
		back(two, toReagent, reagent);
		// The same by search: the search fills the sorts, name and supplier.
		toReagent = click(two, R.id.tv_add_reagent);
		reagent = start(toReagent);
		Intent toSearch = click(reagent, R.id.ll_to_search);
		// The search screen's result fills the reagent screen, so its first sort reads 酶 without a
		// dropdown.
		back(reagent, toSearch, search(start(toSearch), "蛋白酶"));
		assertEquals("酶", text(reagent, R.id.tv_reagent_first));
		type(reagent, R.id.et_reagent_amount, "20");
		click(reagent, R.id.rl_ok);
		back(two, toReagent, reagent);
		// With two reagents but no consumable, next is now refused with add_consumable_needs.
		click(two, R.id.next);
		assertEquals(two.getString(R.string.add_consumable_needs), ShadowToast.getTextOfLatestToast());

		Intent toConsumable = click(two, R.id.tv_add_consumable);
		Activity consumable = start(toConsumable);
		click(consumable, R.id.ib_consumable_name);
		// The consumable takes the name in dropdown row 1 and the supplier in row 0, with an
		// amount of 1.
		pick(1);
		click(consumable, R.id.ib_consumable_supplier);
		pick(0);
		type(consumable, R.id.et_consumable_amount, "1");
		click(consumable, R.id.rl_ok);
		back(two, toConsumable, consumable);
		Intent toEquipment = click(two, R.id.tv_add_equipment);
		Activity equipment = start(toEquipment);
		// The equipment is taken by searching 离心 and needs no other field before OK.
		toSearch = click(equipment, R.id.ll_to_search);
		back(equipment, toSearch, search(start(toSearch), "离心"));
		click(equipment, R.id.rl_ok);
		back(two, toEquipment, equipment);
		// Both reagents, the one from dropdowns and the one from the search, are listed on page
		// two.
		assertEquals(2, ((ListView) two.findViewById(R.id.lv_selected_reagent)).getCount());

		Intent toSteps = click(two, R.id.next);
		Activity steps = start(toSteps);
		DragSortListView stepList = (DragSortListView) steps.findViewById(R.id.listView);
		stepText(stepList, 0, "离心收集菌体");
		// Step 0 gets 1 day, 2 hours and 30 minutes, stored as 1440 + 120 + 30 = 1590 minutes.
		setTime(stepList, 0, 1, 2, 30);
		click(steps, R.id.add_btn);
		stepText(stepList, 1, "加溶液P1重悬");
		click(steps, R.id.add_btn);
		stepText(stepList, 2, "加溶液P2裂解");
		// The first drag has dx 0 and moves row 2 just below the top of row 0, so the order
		// becomes P2, 离心, P1. The second drag has dx equal to the list width and swipes the new
		// row 2 (P1) sideways, and yes accepts its removal, leaving 2 steps.
		drag(stepList, 2, stepList.getChildAt(0).getTop() + 1, 0);
		drag(stepList, 2, 0, stepList.getWidth());
		yes();
		assertEquals("1", text(stepList.getChildAt(0), R.id.drag_handle));
		assertEquals("加溶液P2裂解", text(stepList.getChildAt(0), R.id.content));
		assertEquals(2, stepList.getCount());

		// upload returns the list screen's intent, which is started at the end to check the
		// listing.
		Intent listed = upload(steps);
		final InstructionDBHelper db = new InstructionDBHelper(app());
		// The upload is stored locally as normal 0 for 10001, and the first page of up to 10 must
		// hold only it.
		waitFor(() -> db.getInstructionListByNormal(0, "10001", 0, 10).size() == 1);
		Instruction saved = db.getInstructionListByNormal(0, "10001", 0, 10).get(0);
		assertEquals("质粒提取（自编）", saved.getExperimentName());
		Map<String, List> local = db.getInstructionById(saved.getExpInstructionID(), "10001");
		assertEquals(2, local.get("reagent").size());
		// Local step index 1 is the 离心 step with its 1590 minutes.
		assertEquals(1590, ((MyExpProcess) local.get("processe").get(1)).getExpStepTime());

		// The server copy keeps the subcategory and the reordered steps with the same time.
		Map<String, Object> server = download(saved.getExpInstructionID());
		assertEquals("核酸提取", ((Instruction) server.get("instruction")).getExpSubCategoryName());
		List<MyExpProcess> serverSteps = (List<MyExpProcess>) server.get("process");
		assertEquals("加溶液P2裂解", serverSteps.get(0).getExpStepDesc());
		assertEquals("离心收集菌体", serverSteps.get(1).getExpStepDesc());
		assertEquals(1590, serverSteps.get(1).getExpStepTime());

		// Tab 0 of the list screen, the user's own instructions, shows the new one at position 1.
		final ListView own = MyInstructionListTest.tabList(start(listed), 0);
		waitFor(() -> rows(own) == 1);
		assertEquals("质粒提取（自编）", ((Instruction) own.getItemAtPosition(1)).getExperimentName());
	}

	@Test
	public void templateFillsThePagesAndUploadsAsANewInstruction() {
		EnterTabActivity main = mainScreen();
		// The template is saved before the list opens, so the picker's download tab finds it.
		saveTemplate();
		Activity list = MyInstructionListTest.fromMineTab(main, R.id.rl_my_instruc);
		list.findViewById(R.id.tv_add).performClick();
		// Choosing btn_select_moban closes the list screen and opens the template picker, reached
		// with follow().
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_select_moban).performClick();
		assertTrue(list.isFinishing());
		Activity picker = follow();
		// The tabs are switched to download, then own, then download again, and tv_add is checked
		// while the own tab shows.
		picker.findViewById(R.id.rb_my_download).performClick();
		picker.findViewById(R.id.rb_my_instruc).performClick();
		// Picking a template, no tab offers to make a new one.
		assertEquals(View.GONE, picker.findViewById(R.id.tv_add).getVisibility());
		picker.findViewById(R.id.rb_my_download).performClick();
		final ListView downloaded = MyInstructionListTest.tabList(picker, 1);
		waitFor(() -> rows(downloaded) == 1);
		// Position 1 is the one template row, and the tap starts page one filled from it.
		downloaded.performItemClick(null, 1, 0);
		Intent toOne = nextStarted();
		final Activity one = start(toOne);
		// Page one fills its fields after a load, so the test waits for the template's title
		// before renaming it.
		waitFor(() -> text(one, R.id.et_title).equals("质粒DNA小量提取"));
		assertEquals("核酸提取", text(one, R.id.tv_second_level));
		type(one, R.id.et_title, "质粒DNA小量提取（改）");

		Intent toTwo = click(one, R.id.next);
		Activity two = start(toTwo);
		// Page two's first reagent row shows the template's 溶液P1.
		assertEquals("溶液P1", text(((ListView) two.findViewById(R.id.lv_selected_reagent)).getChildAt(0), R.id.tv_selected_name));
		Intent toSteps = click(two, R.id.next);
		Activity steps = start(toSteps);
		// 100 ms of clock passes before the step rows are read. Row 1 is the template's second
		// step, whose 5 minutes show as 0天0小时5分钟.
		advance(100);
		ListView stepList = (ListView) steps.findViewById(R.id.listView);
		assertEquals("加溶液P1重悬", text(stepList.getChildAt(1), R.id.content));
		assertEquals("0天0小时5分钟", text(stepList.getChildAt(1), R.id.tv_timer));

		// After the upload each finished screen's result is passed back up the chain, and the
		// picker must finish too.
		upload(steps);
		back(two, toSteps, steps);
		back(one, toTwo, two);
		back(picker, toOne, one);
		assertTrue(picker.isFinishing());
		final InstructionDBHelper db = new InstructionDBHelper(app());
		// The upload is stored as a new instruction of normal 0. On the server it has the new
		// name, both steps and the reagent.
		waitFor(() -> db.getInstructionListByNormal(0, "10001", 0, 10).size() == 1);
		String id = db.getInstructionListByNormal(0, "10001", 0, 10).get(0).getExpInstructionID();
		Map<String, Object> server = download(id);
		assertEquals("质粒DNA小量提取（改）", ((Instruction) server.get("instruction")).getExperimentName());
		assertEquals(2, ((List<?>) server.get("process")).size());
		assertEquals("溶液P1", ((ExpReagent) ((List<?>) server.get("reagent")).get(0)).getReagentName());
	}

	/** A downloaded instruction (normal 1) with a reagent, a consumable, an equipment and two steps. */
	static void saveTemplate() {
		Instruction instruction = new Instruction();
		instruction.setExpInstructionID("T1");
		instruction.setExperimentName("质粒DNA小量提取");
		instruction.setExperimentDesc("碱裂解法");
		instruction.setExperimentTheory("质粒复性");
		instruction.setExpCategoryID("EC1");
		instruction.setExpCategoryName("分子生物学");
		instruction.setExpSubCategoryID("SC11");
		instruction.setExpSubCategoryName("核酸提取");
		// Normal 1 marks the instruction as downloaded, so it appears on the picker's download tab
		// and is not counted by the normal-0 queries after the upload.
		instruction.setNormal(1);
		instruction.setOwner("10001");
		ExpReagent reagent = new ExpReagent();
		reagent.setExpReagentID("T1-R1");
		reagent.setExpInstructionID("T1");
		reagent.setReagentID("R001");
		reagent.setReagentName("溶液P1");
		reagent.setUseAmount("250");
		ExpConsumable consumable = new ExpConsumable();
		consumable.setExpInstructionID("T1");
		consumable.setConsumableName("离心管");
		consumable.setConsumableCount("2");
		ExpEquipment equipment = new ExpEquipment();
		equipment.setExpInstructionID("T1");
		equipment.setEquipmentName("台式离心机");
		List<MyExpProcess> steps = new ArrayList<MyExpProcess>();
		// Two steps, T1-S1 and T1-S2, with times 0 and 5 from 5 × (i − 1).
		for (int i = 1; i <= 2; i++) {
			MyExpProcess step = new MyExpProcess();
			step.setExpStepID("T1-S" + i);
			step.setExpInstructionID("T1");
			step.setStepNum(i);
			step.setExpStepDesc(i == 1 ? "离心收集菌体" : "加溶液P1重悬");
			step.setExpStepTime(5 * (i - 1));
			steps.add(step);
		}
		// All parts are written in one insertInstruction call, keyed by T1.
		new InstructionDBHelper(app()).insertInstruction(instruction, steps, Arrays.asList(reagent),
				Arrays.asList(consumable), Arrays.asList(equipment));
	}

	/** Presses upload and yes; returns the list screen the program starts after the upload. */
	static Intent upload(Activity steps) {
		// The upload asks a question that yes confirms. The test then waits for the list screen to
		// start and checks the upload_success toast and RESULT_OK on the steps screen.
		click(steps, R.id.upload);
		yes();
		Intent listed = awaitStarted();
		assertEquals(MyInstrucActivity.class.getName(), listed.getComponent().getClassName());
		assertEquals(steps.getString(R.string.upload_success), ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(steps).getResultCode());
		return listed;
	}

	/** The instruction as the server gives it for download. */
	static Map<String, Object> download(String expInstructionID) {
		// The request names user 10001 and the instruction, with nIsDownload set to "0".
		RequestParams params = new RequestParams();
		params.put("userID", "10001");
		params.put("expInstructionID", expInstructionID);
		params.put("nIsDownload", "0");
		// The listener's content lands in a one-element array, read once it is non-null and cast
		// to a map with instruction, process and reagent entries.
		final Object[] got = new Object[1];
		InstructionNetHelper.downLoadInstruction(app(), params, new UiContentListener() {
			public void getUiContent(Object content) {
				got[0] = content;
			}
		});
		waitFor(() -> got[0] != null);
		return (Map<String, Object>) got[0];
	}

	/** Clicks a view; returns what the click started, if anything. */
	static Intent click(Activity screen, int id) {
		// idle runs the main looper so work posted by the click is done before nextStarted is
		// read. The result may be null when nothing started.
		screen.findViewById(id).performClick();
		idle();
		return nextStarted();
	}

	/** Takes the first row of the single-choice wheel dialog once it has loaded. */
	static void wheelOk() {
		// The wheel fills after a load, so OK is pressed only once its adapter has at least one
		// row.
		final Dialog dialog = lastDialog(SelectSingleDataDialog.class);
		final TosGallery wheel = (TosGallery) dialog.findViewById(R.id.wheel_single_data);
		waitFor(() -> wheel.getAdapter() != null && wheel.getAdapter().getCount() > 0);
		dialog.findViewById(R.id.select_single_data_ok).performClick();
	}

	/** Answers yes to the question shown last. */
	static void yes() {
		lastDialog(AlertDialog.class).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// 100 ms of clock is advanced after yes so the answer's work can run.
		advance(100);
	}

	/** The dialog of that class shown last. */
	static <T extends Dialog> T lastDialog(Class<T> type) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Scans from the newest shown dialog back, so older dialogs of the same class are passed
		// over, and fails when none matches.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (type.isInstance(shown.get(i))) {
				return type.cast(shown.get(i));
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Picks a row of the dropdown list shown last, once it has loaded. */
	static void pick(final int position) {
		// The latest popup's content view is the dropdown list. The tap waits until the list has
		// more than position rows.
		final ListView list = (ListView) shadowOf(app()).getLatestPopupWindow().getContentView();
		waitFor(() -> list.getCount() > position);
		list.performItemClick(null, position, 0);
	}

	/** Types a keyword, searches and takes the first hit; returns the search screen. */
	static Activity search(Activity screen, String word) {
		EditText et = (EditText) screen.findViewById(R.id.et_search_word);
		et.setText(word);
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		final ListView list = (ListView) screen.findViewById(R.id.listView);
		waitFor(() -> list.getCount() > 0);
		// Position 0 is the first hit, and the search screen is returned for back().
		list.performItemClick(null, 0, 0);
		return screen;
	}

	/** Gives the caller the result that the screen it started finished with. */
	static void back(Activity caller, Intent request, Activity callee) {
		// The callee must already be finishing. Its code and data are delivered as the result of
		// the request intent that started it.
		assertTrue(callee.isFinishing());
		shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
		idle();
	}

	static void stepText(ListView steps, int row, String text) {
		// 100 ms of clock lets the list lay out rows added by earlier steps before the row is
		// looked up.
		advance(100);
		EditText content = (EditText) steps.getChildAt(row).findViewById(R.id.content);
		// What a tap on the field does: it takes the focus, then the typing follows.
		content.getOnFocusChangeListener().onFocusChange(content, true);
		content.setText(text);
	}

	/** Sets a step's time in its wheel dialog. */
	static void setTime(ListView steps, int row, int days, int hours, int minutes) {
		advance(100);
		// The time row's tap opens an AlertDialog with day, hour and minute wheels. Their current
		// items are set directly, and tv_ok saves them.
		steps.getChildAt(row).findViewById(R.id.tv_choose_time).performClick();
		Dialog dialog = lastDialog(AlertDialog.class);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(days);
		((WheelView) dialog.findViewById(R.id.hour)).setCurrentItem(hours);
		((WheelView) dialog.findViewById(R.id.minute)).setCurrentItem(minutes);
		dialog.findViewById(R.id.tv_ok).performClick();
	}

	/** Drags a row by its handle by dx sideways and to height toY of the list. */
	static void drag(ListView list, int row, int toY, int dx) {
		advance(100);
		View handle = list.getChildAt(row).findViewById(R.id.drag_handle);
		// The handle's bounds are turned into the list's coordinates to find its centre, where the
		// press starts.
		Rect r = new Rect(0, 0, handle.getWidth(), handle.getHeight());
		list.offsetDescendantRectToMyCoords(handle, r);
		float x = r.centerX();
		float y = r.centerY();
		touch(list, MotionEvent.ACTION_DOWN, x, y);
		// With dx 0 the move and release go to toY on the same x. Otherwise they go dx sideways on
		// the same y.
		touch(list, MotionEvent.ACTION_MOVE, x + dx, dx == 0 ? toY : y);
		touch(list, MotionEvent.ACTION_UP, x + dx, dx == 0 ? toY : y);
		advance(100);
	}

	private static void touch(View view, int action, float x, float y) {
		// Each event uses the same uptime for its down time and event time, with no meta state,
		// and is recycled after dispatch.
		long now = SystemClock.uptimeMillis();
		MotionEvent ev = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(ev);
		ev.recycle();
	}
}
