/*
 * Checks the instruction detail screen, opened from a sub-category's list. Its two pages are a
 * description and the steps, each a fragment in a ViewPager that fills in only after loading. The
 * tests cover the detail's texts and counts, downloading with credits, saving step text and time
 * edits in the local database, and asking to download first when a step is edited before any
 * download. Further tests recreate the screen while the download dialogs are up, and open the
 * reagent, consumable, equipment and review screens. Setup opens the instruction tab and waits for
 * its three categories, and each test opens a list with openList before it opens a row with
 * openRow.
 */
package com.lanritor.instruction;

import static com.lanritor.AppHost.*;
import static com.lanritor.instruction.InstructionTabTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.lanritor.R;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.bean.Review;
import com.lanritor.customview.RefreshListView;
import com.lanritor.customview.WheelView;
import com.lanritor.experiment.ExperimentInfoActivity;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.util.StringUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** An instruction's detail, opened from a sub-category's list: sections, download, step edits, items. */
@RunWith(RobolectricTestRunner.class)
public class InstructionDetailTest {

	/**
	 * Set by setUp and used by openList to open sub-categories.
	 */
	private Activity tab;
	/**
	 * Set by openList and read by openRow, so openList must run first in every test.
	 */
	private RefreshListView rows;

	@Before
	public void toTheTab() {
		up();
		tab = currentTab(mainScreen());
		ListView categories = (ListView) tab.findViewById(R.id.right_listView);
		waitFor(() -> categories.getCount() == 3);
	}

	/** The list of a sub-category, loaded. */
	private void openList(int category, int sub) {
		rows = (RefreshListView) openSubCategory(tab, category, sub).findViewById(R.id.listView);
		waitFor(() -> rows(rows) > 0);
	}

	@Test
	public void detailShowsItsSectionsAndDownloadsWithCredits() {
		openList(0, 0);
		// Row 2 of the first sub-category is the instruction I002, as the started intent's extra
		// confirms.
		FragmentActivity detail = openRow(2);
		assertEquals("基因组DNA提取", text(detail, R.id.tv_exp_name));
		View desc = page(detail, 0);
		assertEquals("用裂解液和蛋白酶K从培养细胞中提取基因组DNA。", text(desc, R.id.tv_exp_desc));
		assertEquals(1, count(desc, R.id.gv_reagent));
		assertEquals(1, count(desc, R.id.gv_consumble));
		assertEquals(1, count(desc, R.id.gv_equipment));
		AdapterView<?> reviews = (AdapterView<?>) desc.findViewById(R.id.lv_review);
		assertEquals(2, reviews.getCount());
		assertEquals("RV4", ((Review) reviews.getItemAtPosition(0)).getExpReviewID());
		// Page 1 is the steps page, and this instruction has two steps.
		assertEquals(2, count(page(detail, 1), R.id.lv_process));

		detail.findViewById(R.id.btn_confirm).performClick();
		// The download asks for confirmation first, and only the positive button goes on to the
		// experiment screen.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent exp = awaitStarted();
		assertEquals(ExperimentInfoActivity.class.getName(), exp.getComponent().getClassName());
		assertEquals("I002", exp.getStringExtra("expInstructionID"));
		assertTrue(exp.getBooleanExtra("isFromInstrucList", false));
		// The download is stored locally for user 10001 and leaves a numeric credits value under
		// credits_value plus the user id.
		assertTrue(new InstructionDBHelper(app()).instructionIsExist("I002", "10001"));
		assertTrue(PreferenceUtil.getDefStr(app(), "credits_value10001").matches("\\d+"));
	}

	@Test
	public void stepTextAndTimeEditsAreSavedLocallyAndShowAfterReopening() {
		openList(0, 0);
		// Row 1's download button is pressed on a row view built by the adapter, so I001 is stored
		// before its detail is opened.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_downloading).performClick();
		waitFor(() -> app().getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
		InstructionDBHelper db = new InstructionDBHelper(app());
		FragmentActivity detail = openRow(1);
		ListView steps = (ListView) page(detail, 1).findViewById(R.id.lv_process);

		steps.getAdapter().getView(2, null, steps).findViewById(R.id.ll_edit_process).performClick();
		Intent toEdit = nextStarted();
		// The edit screen is told which step it edits; position 2 is the third step.
		assertEquals(2, toEdit.getIntExtra("position", -1));
		Activity edit = start(toEdit);
		assertEquals(((MyExpProcess) steps.getItemAtPosition(2)).getExpStepDesc(), text(edit, R.id.et_content));
		((EditText) edit.findViewById(R.id.et_content)).setText("第三步改过了");
		edit.findViewById(R.id.tv_save).performClick();
		// The edit screen's result is passed back by hand, since nothing else delivers it.
		shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		idle();

		// The steps page is looked up again after the result in case its list was rebuilt.
		steps = (ListView) page(detail, 1).findViewById(R.id.lv_process);
		steps.getAdapter().getView(2, null, steps).findViewById(R.id.ll_edit_time).performClick();
		View picker = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.day).getRootView();
		((WheelView) picker.findViewById(R.id.day)).setCurrentItem(1);
		((WheelView) picker.findViewById(R.id.hour)).setCurrentItem(2);
		((WheelView) picker.findViewById(R.id.minute)).setCurrentItem(5);
		// The wheels are set to 1 day, 2 hours and 5 minutes, which is 1×1440 + 2×60 + 5 = 1565
		// minutes, the value checked below.
		picker.findViewById(R.id.tv_ok).performClick();

		detail.onBackPressed();
		// Leaving the screen asks whether to save, and only the OK button writes the edits to the
		// local database.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> detail.isFinishing());
		// The saved steps are read back by instruction I001 and user 10001; index 2 is the edited
		// third step.
		MyExpProcess saved = db.getInstructionProcessById("I001", "10001").get(2);
		assertEquals("第三步改过了", saved.getExpStepDesc());
		assertEquals(1565, saved.getExpStepTime());

		FragmentActivity again = openRow(1);
		steps = (ListView) page(again, 1).findViewById(R.id.lv_process);
		steps.performItemClick(null, 2, 0);
		View third = steps.getAdapter().getView(2, null, steps);
		assertEquals("第三步改过了", text(third, R.id.tv_expstep_detail));
		// The shown time is compared with minutesToDHM's own output, so the check does not depend
		// on its format.
		assertEquals(StringUtil.minutesToDHM(1565), text(third, R.id.tv_process_time));
	}

	@Test
	public void aStepEditBeforeTheDownloadDownloadsFirst() {
		openList(0, 0);
		FragmentActivity detail = openRow(1);
		ListView steps = (ListView) page(detail, 1).findViewById(R.id.lv_process);
		View first = steps.getAdapter().getView(0, null, steps);
		first.findViewById(R.id.ll_edit_process).performClick();
		// Before any download, tapping edit starts nothing and shows the download dialog instead.
		assertNull(nextStarted());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> app().getString(R.string.download_success).equals(ShadowToast.getTextOfLatestToast()));
		InstructionDBHelper db = new InstructionDBHelper(app());
		assertTrue(db.instructionIsExist("I001", "10001"));

		// The same row view is tapped again, and this time it must start the editor.
		first.findViewById(R.id.ll_edit_process).performClick();
		Intent toEdit = nextStarted();
		Activity edit = start(toEdit);
		((EditText) edit.findViewById(R.id.et_content)).setText("先离心");
		edit.findViewById(R.id.tv_save).performClick();
		shadowOf(detail).receiveResult(toEdit, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
		detail.findViewById(R.id.back_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		waitFor(() -> detail.isFinishing());
		assertEquals("先离心", db.getInstructionProcessById("I001", "10001").get(0).getExpStepDesc());
	}

	@Test
	public void aScreenRecreatedWhileTheDownloadIsAskedForDoesNotCrash() throws Exception {
		ActivityController<InstructionDetailNewActivity> screen = editBeforeTheDownload();
		Dialog request = ShadowDialog.getLatestDialog();
		// turned, as on rotation, before the download's answer is handled
		screen.recreate();
		// Passes if recreating the screen throws nothing and the request dialog is gone
		// afterwards.
		waitFor(() -> !request.isShowing());
	}

	@Test
	public void aScreenRecreatedWhileTheDownloadIsSavedDoesNotCrash() throws Exception {
		ActivityController<InstructionDetailNewActivity> screen = editBeforeTheDownload();
		// one message at a time, up to the answer that starts the saving worker
		Dialog request = ShadowDialog.getLatestDialog();
		// Runs one main-looper task at a time, with 20 ms pauses, until a new dialog replaces the
		// request; after 500 rounds, about ten seconds, it gives up.
		for (int i = 0; i < 500 && ShadowDialog.getLatestDialog() == request; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
			Thread.sleep(20);
		}
		Dialog saving = ShadowDialog.getLatestDialog();
		// The loop must stop because a new saving dialog appeared, not because it ran out of
		// rounds.
		assertNotSame(request, saving);
		// turned, as on rotation, before the worker's message is handled
		screen.recreate();
		waitFor(() -> !saving.isShowing());
	}

	/** A step's edit tapped on the detail of an instruction not downloaded, and the download accepted. */
	private ActivityController<InstructionDetailNewActivity> editBeforeTheDownload() {
		openList(0, 0);
		rows.performItemClick(null, 1, 0);
		// Built through an ActivityController rather than follow(), so the tests can call recreate
		// on it.
		ActivityController<InstructionDetailNewActivity> screen = Robolectric.buildActivity(
				InstructionDetailNewActivity.class, nextStarted()).setup();
		ViewPager pager = (ViewPager) screen.get().findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		ListView steps = (ListView) page(screen.get(), 1).findViewById(R.id.lv_process);
		steps.getAdapter().getView(0, null, steps).findViewById(R.id.ll_edit_process).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_ok).performClick();
		return screen;
	}

	@Test
	public void reagentConsumableEquipmentAndReviewDetails() {
		openList(0, 0);
		View desc = page(openRow(2), 0);
		((AdapterView<?>) desc.findViewById(R.id.gv_reagent)).performItemClick(null, 0, 0);
		Activity reagent = follow();
		waitFor(() -> text(reagent, R.id.reagent_name).length() > 0);
		assertEquals("蛋白酶K", text(reagent, R.id.reagent_name));
		assertEquals("华东试剂有限公司", text(reagent, R.id.supplier_name));
		assertEquals("39450-01-6", text(reagent, R.id.sas_num));

		((AdapterView<?>) desc.findViewById(R.id.gv_consumble)).performItemClick(null, 0, 0);
		Activity consumable = follow();
		assertEquals("收集管", text(consumable, R.id.name));
		assertEquals("1", text(consumable, R.id.amount));
		assertEquals("2ml", text(consumable, R.id.spec));

		((AdapterView<?>) desc.findViewById(R.id.gv_equipment)).performItemClick(null, 0, 0);
		Activity equipment = follow();
		assertEquals("恒温金属浴", text(equipment, R.id.name));
		assertEquals("北方仪器有限公司", text(equipment, R.id.factory));

		((AdapterView<?>) desc.findViewById(R.id.lv_review)).performItemClick(null, 1, 0);
		Activity review = follow();
		ListView opts = (ListView) review.findViewById(R.id.review_listView);
		// Three rows are expected on the second review's screen before its text is checked.
		waitFor(() -> opts.getCount() == 3);
		assertEquals("消化时间要够，不然得率低", text(review, R.id.review_info));
	}

	@Test
	public void anInstructionWithEmptySectionsAndNoReviewsStillShowsItsPages() {
		// Row 1 of category 1's first sub-category has no reagents, reviews or steps, and its
		// pages must still load.
		openList(1, 0);
		FragmentActivity detail = openRow(1);
		assertEquals("哺乳动物细胞传代", text(detail, R.id.tv_exp_name));
		View desc = page(detail, 0);
		assertEquals(0, count(desc, R.id.gv_reagent));
		assertEquals(0, count(desc, R.id.lv_review));
		assertEquals(0, count(page(detail, 1), R.id.lv_process));
	}

	// ---- helpers

	private FragmentActivity openRow(int position) {
		// The row is tapped by position alone, with no view.
		rows.performItemClick(null, position, 0);
		FragmentActivity detail = (FragmentActivity) follow();
		ViewPager pager = (ViewPager) detail.findViewById(R.id.viewpager);
		waitFor(() -> pager.getAdapter() != null);
		return detail;
	}

	/** The view of the detail's page: 0 the description, 1 the steps. */
	private static View page(FragmentActivity detail, int index) {
		// idle lets the pager add its fragments first, which are found by FragmentPagerAdapter's
		// tag, android:switcher:<pager id>:<index>; a page that has not been added yet would give
		// null here.
		idle();
		Fragment page = detail.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + index);
		return page.getView();
	}

	private static int count(View page, int id) {
		// The id must name an AdapterView on that page, or the cast fails.
		return ((AdapterView<?>) page.findViewById(id)).getCount();
	}
}
