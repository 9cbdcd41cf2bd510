/*
 * Robolectric tests that quick-start the seeded experiment and then drive the running screen's
 * popup menu, its report preview, finishing with a conclusion, and the floating button. Each test
 * builds its screen through ExpRun.infoScreen and quickStart. It acts by clicking views and polls
 * with AppHost helpers such as waitFor, awaitStarted and confirm. Results are checked through
 * started intents, the saved PDF file and SQL run against the experiment database. preview and
 * awaitStartedForResult are static helpers shared by these tests.
 */
package com.lanritor.experimentrun;

import static com.lanritor.AppHost.*;
import static com.lanritor.experimentrun.ExpRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.artifex.mupdf.MuPDFActivity;
import com.lanritor.R;
import com.lanritor.experiment.ExpConclusionActivity;
import com.lanritor.experiment.ExperimentRecordActivity;
import com.lanritor.experiment.StartExperimentActivity;
import com.lanritor.helper.PDFHelper;
import com.lanritor.helper.PhotoHelper;
import com.lanritor.instruction.InstructionDetailNewActivity;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.mine.FeedBackActivity;
import com.lanritor.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** The running screen's menu (instruction, report preview), finishing, conclusion, feedback. */
@RunWith(RobolectricTestRunner.class)
public class ExpFinishTest {

	@Test
	public void theMenuOpensTheInstructionForAResult() {
		StartExperimentActivity one = quickStart(infoScreen());
		menu(one, R.id.ll_exp_handbook);
		// The instruction screen is started for a result, so it is found through the for-result
		// queue rather than awaitStarted.
		ShadowActivity.IntentForResult asked = awaitStartedForResult(one);
		assertEquals(InstructionDetailNewActivity.class.getName(), asked.intent.getComponent().getClassName());
		assertEquals(INSTRUCTION, asked.intent.getStringExtra("expInstructionID"));
		assertTrue(asked.intent.getBooleanExtra("isDownLoad", false));
		assertEquals("exp", asked.intent.getStringExtra("source"));
	}

	@Test
	public void eachReportPreviewIsDownloadedAndOpened() throws Exception {
		// preview walks the menu and the network dialog and returns the intent of the viewer that
		// opens.
		StartExperimentActivity one = quickStart(infoScreen());
		Intent viewer = preview(one);
		assertEquals(MuPDFActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("质粒DNA小量提取", viewer.getStringExtra("expName"));
		File pdf = new File(viewer.getData().getPath());
		// The PDF is saved under a folder named 10001, the same suffix the credits preference key
		// uses.
		assertEquals(new File(PDFHelper.PDF_SAVE_PATH + "/10001"), pdf.getParentFile());
		// ISO-8859-1 maps each byte to exactly one char, so the raw PDF bytes can be searched as
		// text without decoding errors.
		String text = new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1");
		assertEquals("%PDF", text.substring(0, 4));
		// no finish time yet, and no "null" (UCS-2 hex) in its place
		assertFalse(text.contains("006E0075006C006C"));
		// The first viewer is opened before the second preview, so the second preview runs while
		// the first file is already in use.
		start(viewer);

		// the next preview is a new file, not the one already held
		File next = new File(preview(one).getData().getPath());
		assertNotEquals(pdf, next);
		assertTrue(next.exists());
	}

	@Test
	public void aStepMemoWithQuotesIsPreviewedInBothModes() {
		StartExperimentActivity one = quickStart(infoScreen());
		// A memo containing double quotes goes into step 1 before previewing, once in list mode
		// and once in page mode.
		ExpStepTest.write(one, R.id.tv_remark, "spin at \"max\" speed");
		assertEquals(MuPDFActivity.class.getName(), preview(one).getComponent().getClassName());
		ExpStepTest.switchMode(one);
		Activity two = start(nextStarted());
		// Page mode is ready once its pager holds one page for each of the seed's three steps.
		waitFor(() -> ((ViewPager) two.findViewById(R.id.vp_newsmenu)).getAdapter().getCount() == 3);
		// The guide flag is set before the page-mode menu is used, as in the next test.
		PreferenceUtil.putDefBoolen(app(), "introduce_startexp_three", true);
		assertEquals(MuPDFActivity.class.getName(), preview(two).getComponent().getClassName());
	}

	@Test
	public void pageModePreviewsAnExperimentWithoutAmounts() {
		// A quick start saves no reagent or consumable amounts, so the report has none to print.
		StartExperimentActivity one = quickStart(infoScreen());
		ExpStepTest.switchMode(one);
		Activity two = start(nextStarted());
		waitFor(() -> ((ViewPager) two.findViewById(R.id.vp_newsmenu)).getAdapter().getCount() == 3);
		// the menu's first-use guide was seen before
		PreferenceUtil.putDefBoolen(app(), "introduce_startexp_three", true);
		assertEquals(MuPDFActivity.class.getName(), preview(two).getComponent().getClassName());
	}

	@Test
	public void finishingUpdatesCreditsAndTheConclusionIsSaved() throws Exception {
		StartExperimentActivity one = quickStart(infoScreen());
		// Credits are read before finishing so the change can be detected afterwards.
		String credits = PreferenceUtil.getDefStr(app(), "credits_value10001");
		ListView list = (ListView) one.findViewById(R.id.step_list);
		// The list is scrolled to its last position and the clock advanced 100 ms before the
		// finish button is clicked.
		list.setSelection(list.getCount() - 1);
		advance(100);
		one.findViewById(R.id.over_experiment).performClick();
		// Accepts the finish confirmation dialog, after which the conclusion screen starts.
		confirm();
		ExpConclusionActivity conclusion = (ExpConclusionActivity) start(awaitStarted());
		// A quick start stores expState "0", and finishing moves it to "2".
		assertEquals("2", value("select expState from experiment where myExpID=?", one.myExpID));
		assertNotEquals(credits, PreferenceUtil.getDefStr(app(), "credits_value10001"));

		((EditText) conclusion.findViewById(R.id.et_content)).setText("bands at 3kb");
		((EditText) conclusion.findViewById(R.id.et_analysis)).setText("as expected");
		// A null Uri takes the camera path, and addPhoto writes one byte to the requested output
		// file.
		addPhoto(conclusion, (GridView) conclusion.findViewById(R.id.gv_photo), R.id.btn_take_photo, null);
		conclusion.findViewById(R.id.btn_confirm).performClick();
		Intent main = awaitStarted();
		assertEquals(EnterTabActivity.class.getName(), main.getComponent().getClassName());
		// The "startExp" source makes the main screen open on its records tab.
		assertEquals("startExp", main.getStringExtra("source"));
		assertTrue(currentTab((EnterTabActivity) start(main)) instanceof ExperimentRecordActivity);
		// SQL joins result and analysis with '|' so that one value() call checks both and also
		// asserts that there is exactly one row.
		assertEquals("bands at 3kb|as expected", value(
				"select myExpResult||'|'||myExpAnalysis from experiment where myExpID=?", one.myExpID));
		// The photo's file name is only decided at runtime, so it is read from the private
		// pic_name field.
		String name = (String) ReflectionHelpers.getField(conclusion, "pic_name");
		// Name and location each end with ";". With one photo the expected value is
		// "I001|<name>;|<PIC_SAVE_PATH>/<name>;".
		assertEquals(INSTRUCTION + "|" + name + ";|" + new File(PhotoHelper.PIC_SAVE_PATH, name) + ";", value(
				"select expInstructionID||'|'||attchmentName||'|'||attchmentLocation from myExpAttch where myExpID=?",
				one.myExpID));
	}

	@Test
	public void aQuickTapOnTheFloatingButtonOpensFeedback() {
		StartExperimentActivity one = quickStart(infoScreen());
		long now = SystemClock.uptimeMillis();
		// Down and up carry the same timestamp and position, so the button sees a tap with zero
		// duration and no move, not a drag.
		one.findViewById(R.id.startBtn).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		one.findViewById(R.id.startBtn).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		assertTrue(follow() instanceof FeedBackActivity);
	}

	/** The menu's report preview, accepted off Wi-Fi; the viewer the program then opens. */
	static Intent preview(Activity one) {
		// Opens the menu and taps its report-preview item (ll_report_yulan).
		menu(one, R.id.ll_report_yulan);
		// The download prompt appears asynchronously, so the test polls until it is showing before
		// confirm accepts it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		confirm();
		return awaitStarted();
	}

	static ShadowActivity.IntentForResult awaitStartedForResult(Activity screen) {
		// A one-element array lets the lambda hand back the matching start, because a captured
		// local must be effectively final.
		ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
		waitFor(() -> {
			// Each poll consumes one queued for-result start, so starts with request codes other
			// than 1000 are dropped while waiting.
			asked[0] = shadowOf(screen).getNextStartedActivityForResult();
			return asked[0] != null && asked[0].requestCode == 1000;
		});
		return asked[0];
	}
}
