/*
 * Drives the instructions tab under Robolectric, from the main screen down to the category drawer,
 * paged sub-category lists, keyword search with its history and filter, and downloading from a
 * row. Every test begins where the @Before step leaves it: the main screen built, its current tab
 * checked to be InstructionActivity, and the category list waited on until it holds three rows. A
 * screen opened by a tap is read from the next started intent and then created from it, so the
 * assertions run on real activities and not on intents alone. The counts asserted are the
 * backend's answers, such as twelve instructions in the first sub-category and fifteen results for
 * an empty keyword.
 */
package com.lanritor.instruction;

import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.lanritor.R;
import com.lanritor.bean.ChildCategory;
import com.lanritor.bean.Instruction;
import com.lanritor.customview.DragLayout;
import com.lanritor.customview.RefreshListView;
import com.lanritor.experiment.ExperimentInfoActivity;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.sqllite.InstructionDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The instructions tab from the program's start: categories, lists, search, download. */
@RunWith(RobolectricTestRunner.class)
public class InstructionTabTest {

	/**
	 * The main screen; back keys are dispatched to it, and the drawer state is read through
	 * EnterTabActivity's static fields.
	 */
	private EnterTabActivity main;
	/**
	 * The screen of the selected tab inside main; the category list and the search entry are
	 * looked up here.
	 */
	private Activity tab;

	@Before
	public void toTheTab() {
		up();
		main = mainScreen();
		tab = currentTab(main);
		assertTrue(tab instanceof InstructionActivity);
		ListView categories = (ListView) tab.findViewById(R.id.right_listView);
		// Category rows come from a request, so setup waits for all three before any test taps
		// one; openCategory(2) picks the last of them.
		waitFor(() -> categories.getCount() == 3);
	}

	/**
	 * Position 2 opens the third category; the drawer's title and its two-item grid are
	 * EnterTabActivity's static views, read once the drawer is open.
	 */
	@Test
	public void categoryTapOpensTheDrawerWithItsSubCategoriesAndBackClosesItFirst() {
		openCategory(2);
		assertEquals("生物化学", EnterTabActivity.tvLeveloneName.getText().toString());
		GridView subs = EnterTabActivity.leftGridView;
		assertEquals(2, subs.getCount());
		assertEquals("蛋白纯化", ((ChildCategory) subs.getItemAtPosition(0)).getExpSubCategoryName());

		// The first back only closes the open drawer and shows no dialog; the second, with the
		// drawer already closed, shows a dialog and leaves the main screen running.
		pressBack();
		assertEquals(DragLayout.Status.Close, EnterTabActivity.mDragLayout.mStatus);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		pressBack();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(main.isFinishing());
	}

	/**
	 * A page holds ten rows: the total already reports all twelve while ten show, and loadMore
	 * brings the other two.
	 */
	@Test
	public void subCategoryListsTenAtATimeAndOpensARowOfTheSecondPage() {
		Activity list = openSubCategory(0, 0);
		RefreshListView rows = (RefreshListView) list.findViewById(R.id.listView);
		waitFor(() -> rows(rows) == 10);
		assertEquals("共12条", text(list, R.id.tv_total));
		loadMore(rows);
		waitFor(() -> rows(rows) == 12);
		// Positions are shifted by one: row 1 holds I001 and row 12 holds I012, so position 0 is
		// not an instruction.
		assertEquals("I001", ((Instruction) rows.getItemAtPosition(1)).getExpInstructionID());

		// Position 12 is the last row of the second page; the default of true passed to
		// getBooleanExtra makes the check fail if isDownLoad is missing.
		rows.performItemClick(null, 12, 0);
		Intent detail = nextStarted();
		assertEquals(InstructionDetailNewActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("I012", detail.getStringExtra("expInstructionID"));
		assertFalse(detail.getBooleanExtra("isDownLoad", true));
	}

	/**
	 * History is kept per user in InstructionDBHelper under user 10001, one entry per keyword,
	 * together with the filter's category IDs.
	 */
	@Test
	public void searchKeepsItsHistoryAndFilterAndShowsAnEmptyResult() {
		tab.findViewById(R.id.ll_search).performClick();
		Activity search = follow();
		// The tab's search screen is started with type 0; a sub-category list is started with type
		// 1 (see openSubCategory).
		assertEquals(0, search.getIntent().getIntExtra("type", -1));
		RefreshListView rows = (RefreshListView) search.findViewById(R.id.listView);
		InstructionDBHelper db = new InstructionDBHelper(app());

		search(search, "纯化");
		// The rows and the history entry are written by separate asynchronous work, so both are
		// waited on in one condition.
		waitFor(() -> rows(rows) == 2 && db.queryHistorySearch("10001").size() == 1);
		// Narrowed to the third category through the filter; the choice is kept with the keyword.
		search.findViewById(R.id.iv_filter).performClick();
		View filter = shadowOf(app()).getLatestPopupWindow().getContentView();
		GridView boxes = (GridView) filter.findViewById(R.id.gv_filter);
		waitFor(() -> boxes.getCount() == 3);
		((CheckBox) boxes.getAdapter().getView(2, null, boxes)).setChecked(true);
		filter.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> rows(rows) == 1);
		assertEquals("His标签蛋白镍柱纯化", ((Instruction) rows.getItemAtPosition(1)).getExperimentName());
		// EC3 is the category ID stored with the keyword once the third category is checked.
		assertEquals("EC3", db.queryHistoryBySearchName("10001", "纯化").getExpCategoryIDs());

		search(search, "没有这个说明书");
		waitFor(() -> search.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE
				&& db.queryHistorySearch("10001").size() == 2);
		// With no result the list itself is hidden, not merely emptied.
		assertEquals(View.GONE, rows.getVisibility());

		// Back to the history: the newest first; its row searches again with its filter.
		search.findViewById(R.id.tv_search_word).performClick();
		ListView history = (ListView) search.findViewById(R.id.lv_history_record);
		assertEquals(2, history.getCount());
		// The searchId of the older keyword is noted so that a repeat from the history can be seen
		// to rewrite it.
		String before = db.queryHistoryBySearchName("10001", "纯化").getSearchId();
		// Position 1 is the second, older entry: the keyword with its filter.
		history.performItemClick(null, 1, 0);
		waitFor(() -> rows.getVisibility() == View.VISIBLE && rows(rows) == 1);
		// A new non-null searchId for the same keyword shows the stored entry was rewritten; the
		// count stays at two, which is why one delete below leaves one.
		waitFor(() -> db.queryHistoryBySearchName("10001", "纯化").getSearchId() != null
				&& !before.equals(db.queryHistoryBySearchName("10001", "纯化").getSearchId()));

		search.findViewById(R.id.tv_search_word).performClick();
		// Deleting through position 0 removes the newest entry from both the list and the
		// database.
		history.getAdapter().getView(0, null, history).findViewById(R.id.iv_history_delete).performClick();
		assertEquals(1, history.getCount());
		assertEquals(1, db.queryHistorySearch("10001").size());
		search.findViewById(R.id.tv_clear_history).performClick();
		// Clearing asks first; only the dialog's OK empties the history and shows the no-history
		// text.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		assertEquals(0, db.queryHistorySearch("10001").size());
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_history_now).getVisibility());
	}

	/**
	 * An empty keyword matches fifteen instructions; the total reads shown and total counts, 10 of
	 * 15 and then 15 of 15, and position 15 is I015.
	 */
	@Test
	public void searchResultsLoadTheirNextPage() {
		tab.findViewById(R.id.ll_search).performClick();
		Activity search = follow();
		RefreshListView rows = (RefreshListView) search.findViewById(R.id.listView);
		search(search, "");
		waitFor(() -> rows(rows) == 10);
		assertEquals("已显示10条，共15条", text(search, R.id.tv_total));
		loadMore(rows);
		waitFor(() -> rows(rows) == 15);
		assertEquals("已显示15条，共15条", text(search, R.id.tv_total));
		rows.performItemClick(null, 15, 0);
		assertEquals("I015", nextStarted().getStringExtra("expInstructionID"));
	}

	/**
	 * Opened from a sub-category's list, the search runs in InstrucListSearchActivity and is
	 * limited to that sub-category, so a keyword found only elsewhere gives the empty view.
	 */
	@Test
	public void searchWithinASubCategory() {
		Activity list = openSubCategory(0, 0);
		list.findViewById(R.id.search_btn).performClick();
		Activity search = follow();
		assertTrue(search instanceof InstrucListSearchActivity);
		RefreshListView rows = (RefreshListView) search.findViewById(R.id.listView);

		search(search, "RNA");
		waitFor(() -> rows(rows) == 4);
		assertEquals("已显示4条，共4条", text(search, R.id.tv_total));
		// Found elsewhere, not in this sub-category.
		search(search, "蛋白");
		waitFor(() -> search.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
	}

	/**
	 * An empty result must hide tv_total, so the previous search's four are not left on screen;
	 * the next search with a result shows it again with its own count.
	 */
	@Test
	public void anEmptySearchHidesTheTotalOfTheSearchBefore() {
		Activity list = openSubCategory(0, 0);
		list.findViewById(R.id.search_btn).performClick();
		Activity search = follow();
		RefreshListView rows = (RefreshListView) search.findViewById(R.id.listView);
		search(search, "RNA");
		waitFor(() -> rows(rows) == 4);

		search(search, "蛋白");
		waitFor(() -> search.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, search.findViewById(R.id.tv_total).getVisibility());
		search(search, "PCR");
		waitFor(() -> rows.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_total).getVisibility());
		assertEquals("已显示1条，共1条", text(search, R.id.tv_total));
	}

	/**
	 * Position 1 is I001: before downloading, its row shows the download button and no downloaded
	 * mark, and the success toast signals that storing has finished.
	 */
	@Test
	public void downloadFromAListRowStoresTheWholeInstruction() {
		Activity list = openSubCategory(0, 0);
		RefreshListView rows = (RefreshListView) list.findViewById(R.id.listView);
		waitFor(() -> rows(rows) == 10);
		View row = rows.getAdapter().getView(1, null, rows);
		assertEquals(View.GONE, row.findViewById(R.id.tv_is_download).getVisibility());
		row.findViewById(R.id.tv_downloading).performClick();
		waitFor(() -> app().getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
		InstructionDBHelper db = new InstructionDBHelper(app());

		// The stored instruction comes back as named lists: the instruction itself and its
		// processes, reagents, consumables and equipment, with the counts of I001.
		java.util.Map<String, java.util.List> saved = db.getInstructionById("I001", "10001");
		assertEquals("质粒DNA小量提取", ((Instruction) saved.get("instruction").get(0)).getExperimentName());
		assertEquals(3, saved.get("processe").size());
		assertEquals(2, saved.get("reagent").size());
		assertEquals(2, saved.get("consumable").size());
		assertEquals(1, saved.get("equipment").size());
		// A fresh view is taken from the adapter, so the check sees the row as the adapter builds
		// it after the download.
		row = rows.getAdapter().getView(1, null, rows);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_is_download).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_downloading).getVisibility());
		// A downloaded row's mark opens ExperimentInfoActivity with the same ID, not the detail
		// screen.
		row.findViewById(R.id.tv_is_download).performClick();
		Intent exp = nextStarted();
		assertEquals(ExperimentInfoActivity.class.getName(), exp.getComponent().getClassName());
		assertEquals("I001", exp.getStringExtra("expInstructionID"));
	}

	// ---- helpers

	/** The back key on the main screen, which hands it to the tab's screen. */
	private void pressBack() {
		// A full down-and-up pair is dispatched, as a real key press sends; idle() follows so the
		// checks see its effects.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private void openCategory(int position) {
		ListView categories = (ListView) tab.findViewById(R.id.right_listView);
		categories.performItemClick(null, position, 0);
		// The sub-category grid is read only once the drawer has finished opening.
		waitFor(() -> EnterTabActivity.mDragLayout.mStatus == DragLayout.Status.Open);
	}

	/** The list of a sub-category, opened from the drawer. */
	static Activity openSubCategory(Activity tab, int category, int sub) {
		((ListView) tab.findViewById(R.id.right_listView)).performItemClick(null, category, 0);
		waitFor(() -> EnterTabActivity.mDragLayout.mStatus == DragLayout.Status.Open);
		// The drawer must be open before its grid is tapped.
		EnterTabActivity.leftGridView.performItemClick(null, sub, 0);
		Intent intent = nextStarted();
		// Lists opened from a sub-category are started with type 1.
		assertEquals(1, intent.getIntExtra("type", -1));
		return start(intent);
	}

	private Activity openSubCategory(int category, int sub) {
		// Shortcut that uses this test's tab.
		return openSubCategory(tab, category, sub);
	}

	/** Lays the whole list out, so its last row shows, and ends a scroll there. */
	static void loadMore(RefreshListView list) {
		// An exact 480 by 20000 pixel size gives room for every row, header included, whether ten,
		// twelve or fifteen of them.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		// Called directly on the list, which serves as its own scroll listener here.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

}
