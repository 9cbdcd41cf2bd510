/*
 * Tests of the experiment info screen's topic check and course picker, the quick and the prepared
 * start, and editing amounts from the running screen's menu. preparedStart walks the prepared path
 * through the sample count, a sample deletion, the parallel times and the confirmation, and
 * returns the new running screen. The assertions read rows back from the experiment, process,
 * specimen, reagent, consumable and equipment tables through ExpRun.column and value.
 */
package com.lanritor.experimentrun;

import static com.lanritor.AppHost.*;
import static com.lanritor.experimentrun.ExpRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.lanritor.R;
import com.lanritor.bean.MyExpSpecimen;
import com.lanritor.experiment.ExpConfirmActivity;
import com.lanritor.experiment.ExperimentInfoActivity;
import com.lanritor.experiment.LabSampleActivity;
import com.lanritor.experiment.ReagentConsumableEditActivity;
import com.lanritor.experiment.ReagentConsumePrepareActivity;
import com.lanritor.experiment.StartExperimentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/** Experiment info, the quick and the prepared start, and the amounts edited mid-experiment. */
@RunWith(RobolectricTestRunner.class)
public class ExpStartTest {

	@Test
	public void infoNeedsATopicAndListsTheUsersCourses() {
		ExperimentInfoActivity info = infoScreen();
		assertEquals("质粒DNA小量提取", text(info, R.id.tv_experiment_title));
		// Confirming with an empty topic shows a toast and must not open the start popup.
		info.findViewById(R.id.btn_confirm).performClick();
		assertEquals(info.getString(R.string.input_exp_name), ShadowToast.getTextOfLatestToast());
		assertFalse(popup() != null && popup().isShowing());

		info.findViewById(R.id.tv_task_name).performClick();
		// The course popup's content view is the list itself.
		ListView courses = (ListView) popup().getContentView();
		waitFor(() -> courses.getAdapter().getCount() == 2);
		// Position 1 picks the second of the user's two courses, which also sets the static
		// subjectID.
		courses.performItemClick(null, 1, 1);
		assertEquals("细胞生物学实验", text(info, R.id.tv_task_name));
		assertEquals("sub-002", ExperimentInfoActivity.subjectID);
	}

	@Test
	public void quickStartCreatesTheExperimentAndShowsItsSteps() {
		StartExperimentActivity one = quickStart(infoScreen());
		String id = one.myExpID;
		// A fresh quick start stores expState "0".
		assertEquals("0", value("select expState from experiment where myExpID=?", id));
		assertEquals("topic A", value("select researchName from experiment where myExpID=?", id));
		// Steps are ordered by stepNum and use the seed's step IDs.
		assertEquals(Arrays.asList("I001-S1", "I001-S2", "I001-S3"),
				column("select expStepID from myexpProcess where myExpID=? order by stepNum", id));
		// Only the first step is active at the start.
		assertEquals("1", value("select isActiveStep from myexpProcess where expStepID='I001-S1' and myExpID=?", id));
		// Step 1's seeded timer of two minutes is shown as hh:mm:ss.
		assertEquals("00:02:00", text(row(one, 0), R.id.tv_timer));
		assertTrue(text(row(one, 2), R.id.tv_step_content).startsWith("加350μl溶液P3中和"));
	}

	@Test
	public void preparedStartSavesSamplesAndAmounts() {
		StartExperimentActivity one = preparedStart(infoScreen());
		String id = one.myExpID;
		assertEquals(Arrays.asList("样品1", "样品2"),
				column("select specimenName from myExpSpecimen where myExpID=? order by specimenName", id));
		// 2 samples x 2 parallel times x the single amounts 250 (reagents) and 2, 1 (consumables)
		assertEquals(Arrays.asList("1000", "1000"),
				column("select amount from myExpReagentUseAmount where myExpID=?", id));
		// singleAmount is stored as a float, hence "250.0". Each row is 2 samples × 2 times × 250
		// = 1000.
		assertEquals(Arrays.asList("2|2|250.0", "2|2|250.0"), column(
				"select sampleCount||'|'||repeatCount||'|'||singleAmount from myExpReagentUseAmount where myExpID=?", id));
		// Ordered by consumableID: 2×2×2 = 8 and 2×2×1 = 4.
		assertEquals(Arrays.asList("8", "4"),
				column("select totalConsumable from myexpConsumble where myExpID=? order by consumableID", id));
		assertEquals(Arrays.asList("台式离心机"), column("select equipmentName from myexpEquipment where myExpID=?", id));
		assertEquals(3, stepCount(one));
	}

	@Test
	public void aClearedSampleAmountIsNotPassedOn() {
		LabSampleActivity samples = (LabSampleActivity) chooseStart(infoScreen(), "topic C",
				R.id.tv_prepare_to_exp);
		ListView list = (ListView) samples.findViewById(R.id.lv_lab_sample);
		View first = list.getAdapter().getView(0, null, list);
		((EditText) first.findViewById(R.id.et_specime_name)).setText("A");
		EditText amount = (EditText) first.findViewById(R.id.et_specimen_amount);
		// The amount is typed and then cleared, so the field's listener last sees an empty string.
		amount.setText("5");
		amount.setText("");
		samples.findViewById(R.id.rl_next).performClick();
		List<MyExpSpecimen> passed = (List<MyExpSpecimen>) nextStarted().getSerializableExtra("myExpSpecimenList");
		assertEquals("A", passed.get(0).getSpecimenName());
		// The cleared amount is passed on as 0, not as the earlier 5.
		assertEquals(0f, passed.get(0).getSpecimenAmount(), 0f);
	}

	@Test
	public void amountsAreEditedFromTheMenuOnlyWhenThereAreAny() {
		StartExperimentActivity quick = quickStart(infoScreen());
		// A quick start has no amount rows, so the menu only shows a toast and starts no screen.
		menu(quick, R.id.ll_regent_amount);
		assertEquals(quick.getString(R.string.not_edit_amount), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// openInstruction reuses the main screen kept from infoScreen, so a second, prepared
		// experiment runs in the same test.
		StartExperimentActivity one = preparedStart(openInstruction());
		menu(one, R.id.ll_regent_amount);
		Activity edit = follow();
		assertTrue(edit instanceof ReagentConsumableEditActivity);
		// Waits until the edit screen has loaded the sample count of 2.
		waitFor(() -> "2".equals(text(edit, R.id.tv_sample_amount)));
		((EditText) edit.findViewById(R.id.et_parallel_times)).setText("3");
		edit.findViewById(R.id.rl_next).performClick();
		// The edit screen saves and then finishes, so the database is read only after it has
		// closed.
		awaitFinished(edit);
		assertEquals(Arrays.asList("3", "3"),
				column("select repeatCount from myExpReagentUseAmount where myExpID=?", one.myExpID));
		// each reagent takes the total of its use-amount row
		assertEquals(column("select amount from myExpReagentUseAmount where myExpID=? order by reagentID", one.myExpID),
				column("select amount from myexpReagent where myExpID=? order by reagentID", one.myExpID));
	}

	/**
	 * Three samples, the second deleted (the third is renumbered), two parallel times, confirmed:
	 * the running screen of the new experiment.
	 */
	static StartExperimentActivity preparedStart(ExperimentInfoActivity info) {
		LabSampleActivity samples = (LabSampleActivity) chooseStart(info, "topic B",
				R.id.tv_prepare_to_exp);
		EditText count = (EditText) samples.findViewById(R.id.et_total_amount);
		count.setText("3");
		// The count field is given focus so the confirm button reads the typed 3 from it.
		shadowOf(samples).setCurrentFocus(count);
		samples.findViewById(R.id.btn_confirm_amount).performClick();
		ListView list = (ListView) samples.findViewById(R.id.lv_lab_sample);
		// The listener is called directly for position 1, the second sample. After confirm the
		// third sample moves up and is renamed 样品2.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		confirm();
		assertEquals("样品2", ((MyExpSpecimen) list.getAdapter().getItem(1)).getSpecimenName());
		// Footer views are not counted, so exactly two samples remain.
		assertEquals(2, list.getAdapter().getCount() - list.getFooterViewsCount());

		samples.findViewById(R.id.rl_next).performClick();
		ReagentConsumePrepareActivity prepare = (ReagentConsumePrepareActivity) follow();
		ListView reagents = (ListView) prepare.findViewById(R.id.lv_reagent_prepare);
		waitFor(() -> reagents.getAdapter().getCount() == 2);
		assertEquals("2", text(prepare, R.id.tv_sample_amount));
		((EditText) prepare.findViewById(R.id.et_parallel_times)).setText("2");
		assertEquals("1000.0", text(reagents.getAdapter().getView(0, null, reagents), R.id.tv_total_amount));
		prepare.findViewById(R.id.rl_next).performClick();

		ExpConfirmActivity confirm = (ExpConfirmActivity) follow();
		confirm.findViewById(R.id.rl_confirm).performClick();
		// Accepts the start dialog. The running screen is then started asynchronously, so it is
		// taken from awaitStarted.
		confirm();
		StartExperimentActivity one = (StartExperimentActivity) start(awaitStarted());
		waitFor(() -> stepCount(one) == 3);
		return one;
	}
}
