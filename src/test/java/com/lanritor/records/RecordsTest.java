/*
 * Robolectric tests that drive the experiment-records screens end to end: the doing and done
 * lists, deleting an experiment, reviewing, making and downloading a report, and a step's
 * question-and-answer screens. Each test seeds its data first, either through experiment(), which
 * writes a two-step experiment of user 10001 into the local database, or by posting to the
 * backend. It then taps views and checks the started intents, toasts, list counts and written
 * files. setUp builds the main screen, and page() reaches each list through that screen's
 * experiment tab, so page() needs setUp to have run. In the question screens every count is the
 * number of data rows plus two, and the first data row is read at position 1.
 */
package com.lanritor.records;

import static com.alibaba.mobileim.BackendLink.dataArray;
import static com.alibaba.mobileim.BackendLink.post;
import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.lanritor.R;
import com.lanritor.bean.Experiment;
import com.lanritor.bean.MyExpConsumableUseAmount;
import com.lanritor.bean.MyExpConsumble;
import com.lanritor.bean.MyExpEquipment;
import com.lanritor.bean.MyExpProcess;
import com.lanritor.bean.MyExpReagent;
import com.lanritor.bean.MyExpReagentUseAmount;
import com.lanritor.bean.MyExpSpecimen;
import com.lanritor.customview.RefreshListView;
import com.lanritor.experiment.AskAndAnswerActivity;
import com.lanritor.experiment.ExperimentRecordActivity;
import com.lanritor.experiment.StartExperimentActivity;
import com.lanritor.experiment.StartExperimentActivityTwo;
import com.lanritor.experiment.StartExperimentDetailActivity;
import com.lanritor.helper.TimerHelper;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.sqllite.ExperimentDBHelper;
import com.lanritor.stub.BackendServer;
import com.lanritor.util.PreferenceUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Robolectric runner runs the activities on the JVM with shadowed Android classes, which is
 * why toasts and dialogs are read back through ShadowToast and ShadowDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	/**
	 * A fresh main screen for each test; page() clicks its experiment tab to reach the records
	 * lists.
	 */
	private EnterTabActivity main;

	@Before
	public void setUp() {
		// up() runs before the main screen is built, and both run before every test.
		up();
		main = mainScreen();
	}

	@Test
	public void doingListShowsActiveStepAndTimerAndTapContinuesInLastMode() throws Exception {
		experiment("e1", 0, "PCR扩增");
		// The line has fields separated by '|': experiment ID, instruction ID, name, step number
		// 2, and a deadline 600000 ms (ten minutes) from now.
		FileWriter timer = new FileWriter(timerFile("e1", 1));
		timer.write("e1|i-e1|PCR扩增|2|" + time(600000));
		timer.close();
		ListView list = page(0);
		View row = row(list, 0);
		assertEquals("PCR扩增", text(row, R.id.tv_exp_name));
		// Step 2 is the active step set by experiment(), so the label is the step string followed
		// by 2.
		assertEquals(main.getString(R.string.step) + 2, text(row, R.id.tv_step_num));
		assertEquals("第二步", text(row, R.id.tv_step_content));
		// Accepts any remaining time from 00:09:00 to 00:10:09, which is the ten-minute deadline
		// less the time spent between writing the file and drawing the row.
		assertTrue(text(row, R.id.tv_timer).matches("00:(09:[0-5]|10:0)\\d"));

		list.performItemClick(row, 0, 0);
		Intent intent = nextStarted();
		assertEquals(StartExperimentActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("e1", intent.getStringExtra("myExpID"));
		// The default is true, so the check fails when the extra is missing and passes only when
		// it is sent as false.
		assertFalse(intent.getBooleanExtra("isNewExperiment", true));
		// A true preference stored under the experiment's own ID makes the next tap open the
		// second running screen instead of the first one.
		PreferenceUtil.putDefBoolen(app(), "e1", true);
		list.performItemClick(row, 0, 0);
		assertEquals(StartExperimentActivityTwo.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void doneListTapOpensTheFinishedExperiment() {
		// State 2 puts the experiment on the done page, and its instruction ID is "i-e2", built by
		// experiment().
		experiment("e2", 2, "蛋白电泳");
		ListView list = page(1);
		View row = row(list, 0);
		assertEquals("蛋白电泳", text(row, R.id.tv_exp_name));
		list.performItemClick(row, 0, 0);
		Intent intent = nextStarted();
		assertEquals(StartExperimentDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("e2", intent.getStringExtra("myExpID"));
		assertEquals("i-e2", intent.getStringExtra("expInstructionID"));
	}

	@Test
	public void longPressDeletesTheExperimentAfterTheConfirm() {
		// A specimen row and a consumable-use row are stored for e3, with empty lists for the
		// other kinds, so the check after deletion covers the related tables as well as the
		// experiment.
		experiment("e3", 2, "细胞培养");
		MyExpSpecimen specimen = new MyExpSpecimen();
		specimen.setMyExpID("e3");
		MyExpConsumableUseAmount amount = new MyExpConsumableUseAmount();
		amount.setMyExpID("e3");
		new ExperimentDBHelper(app()).insertEquipmentRCE(new ArrayList<MyExpReagent>(),
				new ArrayList<MyExpConsumble>(), new ArrayList<MyExpEquipment>(),
				new ArrayList<MyExpReagentUseAmount>(), Collections.singletonList(specimen),
				Collections.singletonList(amount));
		final ListView list = page(1);
		// The long-click listener is called directly with the row view, without a touch event.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 0, 0);
		confirm();
		// e3 is the only done row, so the list hides once it has been deleted.
		waitFor(() -> list.getVisibility() == View.GONE);
		assertTrue(new ExperimentDBHelper(app()).getExperimentListByState(2, "10001").isEmpty());
		Map<String, List> rows = new ExperimentDBHelper(app()).getExperimentPRCEById("e3");
		// The assertion message is the part's name, so a failure reports which kind of row
		// remained.
		for (String part : new String[] { "process", "myExpSpecimen", "myExpConsumableUseAmounts" }) {
			assertTrue(part, rows.get(part).isEmpty());
		}
	}


	@Test
	public void reviewFromADoneRowThenTheReportNeedsNoReviewConfirm() {
		experiment("e4", 2, "质粒提取");
		ListView list = page(1);
		View row = row(list, 0);
		// The review entry is reached through the row's "more" button, so the order of these two
		// clicks matters.
		row.findViewById(R.id.iv_done_more).performClick();
		row.findViewById(R.id.tv_done_review).performClick();
		final Activity review = follow();
		assertEquals("i-e4", review.getIntent().getStringExtra("expInstructionID"));
		final ListView options = (ListView) review.findViewById(R.id.lv_review);
		// Three rating options must be loaded before the rows below can be read.
		waitFor(() -> options.getAdapter().getCount() == 3);
		// Pressing OK before anything is rated only shows the needs-input toast.
		review.findViewById(R.id.rl_ok).performClick();
		assertEquals(review.getString(R.string.review_input_needs), ShadowToast.getTextOfLatestToast());
		View first = row(options, 0);
		// Position 0 reuses the view captured as first, so the detail text read below comes from
		// the same view that was rated.
		for (int i = 0; i < 3; i++) {
			((RatingBar) (i == 0 ? first : row(options, i)).findViewById(R.id.rb_opt_score)).setRating(4);
		}
		assertEquals("步骤清楚，容易照做", text(first, R.id.tv_opt_detail));
		((EditText) review.findViewById(R.id.et_review_info)).setText("好用");
		review.findViewById(R.id.rl_ok).performClick();
		// Rated and commented, the review screen finishes by itself.
		waitFor(() -> review.isFinishing());

		row.findViewById(R.id.tv_done_report).performClick();
		// After a review the report goes straight to the report confirm; an unreviewed experiment
		// first shows the review confirm, as in the tests below.
		waitFor(() -> confirmShown() != null);
		assertEquals(main.getString(R.string.report_confirm), confirmShown());
	}

	@Test
	public void reportIsMadeWithPhotosCreditedDownloadedAndThenOpenedFromTheCache() throws Exception {
		experiment("e5", 2, "Western blot");
		Map<String, String> photo = new HashMap<String, String>();
		// The photo record points at a file on disk, and the report test expects it to be counted
		// as one attachment of step s1.
		photo.put("imgUrl", new File("src/main/assets/pic/placeholder.png").getAbsolutePath());
		photo.put("imgID", "img1");
		new ExperimentDBHelper(app()).updateExperimentProcess("e5", "s1", photo);
		ListView list = page(1);
		View row = row(list, 0);
		row.findViewById(R.id.tv_done_report).performClick();
		// For an experiment with no review, the review confirm comes first and then the report
		// confirm; awaitDialog presses OK on each.
		awaitDialog(R.string.review_confirm);
		awaitDialog(R.string.report_confirm);
		Intent pdf = awaitStarted();
		assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
		waitFor(() -> "你可以在我的报告下找到下载的PDF文件".equals(ShadowToast.getTextOfLatestToast()));
		// Reading as ISO-8859-1 maps each byte to one char, so contains() can search the raw PDF
		// for the hex text that ucs2() builds.
		String report = new String(Files.readAllBytes(new File(pdf.getData().getPath()).toPath()), "ISO-8859-1");
		assertTrue(report.contains(ucs2("Experiment report: Western blot")));
		assertTrue(report.contains(ucs2("myExpProcessAttch: 1")));
		// The stored credits value for user 10001 must be digits only once the report has been
		// made.
		assertTrue(PreferenceUtil.getDefStr(app(), "credits_value10001").matches("\\d+"));

		row.findViewById(R.id.tv_done_see).performClick();
		awaitDialog(R.string.view_report_confirm);
		Intent again = awaitStarted();
		// Viewing the report again opens the same file URI, so the cached PDF is opened without
		// being made again.
		assertEquals(pdf.getData(), again.getData());
		assertEquals("Western blot", again.getStringExtra("expName"));
	}

	@Test
	public void aResultWithQuotesIsInTheReport() throws Exception {
		experiment("e8", 2, "Western blot");
		new ExperimentDBHelper(app()).updateExperiment("e8",
				Collections.singletonMap("myExpResult", "band at \"3kb\""));
		ListView list = page(1);
		row(list, 0).findViewById(R.id.tv_done_report).performClick();
		awaitDialog(R.string.review_confirm);
		awaitDialog(R.string.report_confirm);
		Intent pdf = awaitStarted();
		String report = new String(Files.readAllBytes(new File(pdf.getData().getPath()).toPath()), "ISO-8859-1");
		assertTrue(report.contains(ucs2("Result: band at \"3kb\"")));
	}

	@Test
	public void aReportWhoseDownloadBrokeOffIsDownloadedWholeWhenOpenedAgain() throws Exception {
		experiment("e9", 2, "Western blot");
		// The report's file is served here; while broken, the connection drops halfway through.
		byte[] whole = new byte[20000];
		boolean[] broken = { true };
		// Port 0 lets the OS pick a free port, which is then put into the files URL.
		HttpServer files = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		files.createContext("/", exchange -> {
			// Response length 0 means chunked transfer, so the client gets no size that could
			// reveal the cut.
			exchange.sendResponseHeaders(200, 0);
			// While broken, only the first 10000 bytes are sent.
			exchange.getResponseBody().write(whole, 0, broken[0] ? whole.length / 2 : whole.length);
			if (broken[0]) {
				exchange.getResponseBody().flush();
				// Throwing after the flush ends the exchange without a proper end of body, so the
				// client sees the connection drop partway through.
				throw new IOException("connection dropped");
			}
			exchange.close();
		});
		files.start();
		// The static URL is saved so that the finally block can restore it and later tests use the
		// normal backend.
		Object filesUrl = ReflectionHelpers.getStaticField(BackendServer.class, "filesUrl");
		ReflectionHelpers.setStaticField(BackendServer.class, "filesUrl",
				"http://127.0.0.1:" + files.getAddress().getPort() + "/");
		try {
			View row = row(page(1), 0);
			row.findViewById(R.id.tv_done_report).performClick();
			awaitDialog(R.string.review_confirm);
			awaitDialog(R.string.report_confirm);
			// The download dialog, identified by its progress bar, has closed after the failure.
			waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.pb_download) != null
					&& !ShadowDialog.getLatestDialog().isShowing());
			broken[0] = false;

			row.findViewById(R.id.tv_done_see).performClick();
			awaitDialog(R.string.view_report_confirm);
			// The opened file must be the full 20000 bytes, so the half-written file from the
			// broken download was not served as cached.
			assertEquals(whole.length, new File(awaitStarted().getData().getPath()).length());
		} finally {
			ReflectionHelpers.setStaticField(BackendServer.class, "filesUrl", filesUrl);
			files.stop(0);
		}
	}

	@Test
	public void stepQuestionsFromARunningStepArePagedAskedDeletedAndAnswered() throws Exception {
		for (int i = 1; i <= 6; i++) {
			// Six questions by user 10002 for step s2 of instruction i-e6, which matches the
			// second step that experiment() creates for e6.
			post("qa/sendQuestion", "userID", "10002", "expInstructionID", "i-e6", "expStepID", "s2",
					"questionDetail", "问题" + i);
		}
		experiment("e6", 0, "RNA提取");
		ListView doing = page(0);
		doing.performItemClick(row(doing, 0), 0, 0);
		Activity run = follow();
		final ListView steps = (ListView) run.findViewById(R.id.step_list);
		waitFor(() -> steps.getAdapter().getCount() > 2);
		row(steps, 1).findViewById(R.id.iv_to_ask).performClick();
		final Activity qa = follow();
		final RefreshListView questions = (RefreshListView) qa.findViewById(R.id.lv_ask_answer);
		// Only the first page loads, with five questions (the same page size as the limit of 5
		// used with getQuestionList below).
		waitFor(() -> questions.getAdapter().getCount() == 5 + 2);
		// Scrolling to the end, moving the clock 100 ms forward, and then reporting the idle
		// scroll state is what loads the next page, bringing the count to 6.
		questions.scrollListBy(5000);
		advance(100);
		questions.onScrollStateChanged(questions, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> questions.getAdapter().getCount() == 6 + 2);

		qa.findViewById(R.id.ll_to_write_ask).performClick();
		Activity write = follow();
		// Submitting with an empty text only shows the input-content toast.
		write.findViewById(R.id.rl_ok).performClick();
		assertEquals(qa.getString(R.string.input_content), ShadowToast.getTextOfLatestToast());
		((EditText) write.findViewById(R.id.et_ask)).setText("退火温度多少？");
		write.findViewById(R.id.rl_ok).performClick();
		waitFor(() -> write.isFinishing());
		// The write screen's result is handed back to the questions screen, which reloads its
		// list.
		returnResult(write, qa);
		waitFor(() -> questions.getAdapter().getCount() == 7 + 2);
		// The newest question is shown first, at position 1.
		assertEquals("退火温度多少？", text(row(questions, 1), R.id.tv_ask));

		// The tester deletes its own question; the list reloads to one page of five, and the
		// newest remaining question is question 6.
		questions.getOnItemLongClickListener().onItemLongClick(questions, row(questions, 1), 1, 0);
		confirm();
		waitFor(() -> questions.getAdapter().getCount() == 5 + 2);
		assertEquals("问题6", text(row(questions, 1), R.id.tv_ask));

		questions.performItemClick(row(questions, 1), 1, 0);
		final Activity detail = follow();
		assertEquals("问题6", text(detail.findViewById(android.R.id.content), R.id.tv_ask));
		((EditText) detail.findViewById(R.id.et_to_answer)).setText("55度");
		detail.findViewById(R.id.tv_send).performClick();
		final ListView answers = (ListView) detail.findViewById(R.id.lv_answer_detail);
		// One answer plus the two extra entries.
		waitFor(() -> answers.getAdapter().getCount() == 1 + 2);
		assertEquals(detail.getString(R.string.answer_detail) + "（1）",
				text(detail.findViewById(android.R.id.content), R.id.tv_answer_count));
		detail.onBackPressed();
		// Back on the questions screen, the row shows the answer text and the see-answers label
		// with a count of 1.
		returnResult(detail, qa);
		idle();
		View first = row(questions, 1);
		assertEquals("55度", text(first, R.id.tv_answer_detail));
		assertEquals(qa.getString(R.string.see) + 1 + qa.getString(R.string.answers), text(first, R.id.tv_answer_count));

		// one's own answer deleted; opened again, the question has none
		questions.performItemClick(first, 1, 0);
		final Activity again = follow();
		final ListView mine = (ListView) again.findViewById(R.id.lv_answer_detail);
		waitFor(() -> mine.getAdapter().getCount() == 1 + 2);
		// The tester's own answer is deleted from the detail screen, and the success toast
		// confirms it.
		mine.getOnItemLongClickListener().onItemLongClick(mine, row(mine, 1), 1, 0);
		confirm();
		waitFor(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
		again.onBackPressed();
		returnResult(again, qa);
		idle();
		questions.performItemClick(row(questions, 1), 1, 0);
		final Activity last = follow();
		// Opened again, the question reports zero answers.
		waitFor(() -> (again.getString(R.string.answer_detail) + "（0）").equals(
				text(last.findViewById(android.R.id.content), R.id.tv_answer_count)));
	}

	@Test
	public void theRecordsScreenComesBackWhenAndroidRecreatesIt() {
		experiment("e7", 0, "DNA提取");
		ActivityController<ExperimentRecordActivity> records = Robolectric.buildActivity(
				ExperimentRecordActivity.class).setup();
		// recreate() destroys the activity and builds a new one the way a configuration change
		// does, and the doing page must reload.
		ExperimentRecordActivity again = records.recreate().get();
		View root = again.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_content + ":0").getView();
		final ListView list = (ListView) root.findViewById(R.id.listView);
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
		assertEquals("DNA提取", text(row(list, 0), R.id.tv_exp_name));
	}

	@Test
	public void aStepsLastQuestionDeletedStaysGoneWhenAnotherIsAsked() {
		// The question is posted as user 10001, so the tester may delete it.
		post("qa/sendQuestion", "userID", "10001", "expInstructionID", "i-q1", "expStepID", "s1",
				"questionDetail", "旧问题");
		final Activity qa = start(stepQuestions("i-q1", "s1"));
		final RefreshListView questions = (RefreshListView) qa.findViewById(R.id.lv_ask_answer);
		waitFor(() -> questions.getAdapter().getCount() == 1 + 2);
		questions.getOnItemLongClickListener().onItemLongClick(questions, row(questions, 1), 1, 0);
		confirm();
		// With its only question gone, the list is hidden.
		waitFor(() -> questions.getVisibility() == View.GONE);

		qa.findViewById(R.id.ll_to_write_ask).performClick();
		final Activity write = follow();
		((EditText) write.findViewById(R.id.et_ask)).setText("新问题");
		write.findViewById(R.id.rl_ok).performClick();
		waitFor(() -> write.isFinishing());
		returnResult(write, qa);
		waitFor(() -> questions.getVisibility() == View.VISIBLE);
		// Exactly one data row: the deleted question does not return when the list reloads.
		assertEquals(1 + 2, questions.getAdapter().getCount());
		assertEquals("新问题", text(row(questions, 1), R.id.tv_ask));
	}

	@Test
	public void theOnlyAnswerDeletedLeavesNoneOnTheDetailAndOnTheQuestion() throws Exception {
		// The question comes from user 10002 and the answer from user 10001, so the tester can
		// delete the answer.
		post("qa/sendQuestion", "userID", "10002", "expInstructionID", "i-q2", "expStepID", "s1",
				"questionDetail", "缓冲液怎么配？");
		// The question's ID is read from the first entry of the first backend page, which holds
		// the single question of this step.
		String questionID = dataArray(post("qa/getQuestionList", "expInstructionID", "i-q2", "expStepID", "s1",
				"limit", "5", "offset", "0")).getJSONObject(0).getString("myQuestionID");
		post("qa/sendAnswer", "userID", "10001", "expInstructionID", "i-q2", "expStepID", "s1",
				"myQuestionID", questionID, "answerDetail", "先称量");
		final Activity qa = start(stepQuestions("i-q2", "s1"));
		final RefreshListView questions = (RefreshListView) qa.findViewById(R.id.lv_ask_answer);
		waitFor(() -> questions.getAdapter().getCount() == 1 + 2);
		assertEquals("先称量", text(row(questions, 1), R.id.tv_answer_detail));

		questions.performItemClick(row(questions, 1), 1, 0);
		final Activity detail = follow();
		final ListView answers = (ListView) detail.findViewById(R.id.lv_answer_detail);
		waitFor(() -> answers.getAdapter().getCount() == 1 + 2);
		answers.getOnItemLongClickListener().onItemLongClick(answers, row(answers, 1), 1, 0);
		confirm();
		// No data rows remain, only the two extra entries.
		waitFor(() -> answers.getAdapter().getCount() == 0 + 2);
		assertEquals(detail.getString(R.string.answer_detail) + "（0）",
				text(detail.findViewById(android.R.id.content), R.id.tv_answer_count));
		detail.onBackPressed();
		returnResult(detail, qa);
		idle();
		View first = row(questions, 1);
		// The question row switches to its no-answer view and hides the answer count.
		assertEquals(View.VISIBLE, first.findViewById(R.id.ll_no_answer).getVisibility());
		assertEquals(View.GONE, first.findViewById(R.id.tv_answer_count).getVisibility());
	}

	// ---------------------------------------------------------------- helpers

	/** A stored experiment of tester: two steps, the second active; state 0 running, 2 done. */
	static void experiment(String myExpID, int state, String name) {
		// The instruction ID is always "i-" plus the experiment ID, and several tests assert it.
		Experiment e = new Experiment();
		e.setMyExpID(myExpID);
		e.setExpInstructionID("i-" + myExpID);
		e.setUserID("10001");
		// The creation time is now; done experiments also get finishTime set to now, below.
		e.setCreateTime(time(0));
		e.setExpState(state);
		e.setExperimentName(name);
		List<MyExpProcess> steps = new ArrayList<MyExpProcess>();
		for (int i = 1; i <= 2; i++) {
			MyExpProcess p = new MyExpProcess();
			p.setMyExpProcessID(myExpID + "-p" + i);
			p.setMyExpID(myExpID);
			p.setExpInstructionID("i-" + myExpID);
			p.setExpStepID("s" + i);
			p.setStepNum(i);
			p.setExpStepDesc(i == 1 ? "第一步" : "第二步");
			// Only step 2 is active, which the doing list's step label and step text show.
			p.setIsActiveStep(i == 2 ? 1 : 0);
			steps.add(p);
		}
		ExperimentDBHelper db = new ExperimentDBHelper(app());
		db.createNewExperiment(e, steps);
		if (state == 2) {
			db.updateExperiment(myExpID, Collections.singletonMap("finishTime", time(0)));
		}
	}

	static String time(long fromNowMillis) {
		// Local time to the second, shifted by the offset; for example time(600000) is ten minutes
		// from now.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNowMillis));
	}

	/** The timer file of a step (stepNum counted from 1), as the running screen writes it. */
	static File timerFile(String myExpID, int stepIndex) {
		// mkdirs makes sure the timer folder exists before the file is written; the name is
		// "<ID>-<index>.txt", for example "e1-1.txt".
		new File(TimerHelper.TIMER_SAVE_PATH).mkdirs();
		return new File(TimerHelper.TIMER_SAVE_PATH, myExpID + "-" + stepIndex + ".txt");
	}

	/** A line as the report's PDF holds it: UTF-16 code units in hex. */
	static String ucs2(String line) {
		StringBuilder hex = new StringBuilder();
		for (char c : line.toCharArray()) {
			// Each char becomes four uppercase hex digits, so 'R' (0x52) gives "0052" and "Re"
			// gives "00520065".
			hex.append(String.format("%04X", (int) c));
		}
		return hex.toString();
	}

	/** The questions screen of one step, with the extras the running step sends. */
	static Intent stepQuestions(String expInstructionID, String expStepID) {
		// These are the same extras that the step screen's ask button sends.
		Intent intent = new Intent(app(), AskAndAnswerActivity.class);
		intent.putExtra("expInstructionID", expInstructionID);
		intent.putExtra("expStepID", expStepID);
		return intent;
	}

	/** The list of the records tab's page (0 doing, 1 done), once it shows rows. */
	ListView page(int index) {
		// The records screen is hosted as the main screen's current tab, so it is reached by
		// clicking the tab and then reading that tab.
		main.findViewById(R.id.tab_experiment).performClick();
		ExperimentRecordActivity records = (ExperimentRecordActivity) currentTab(main);
		records.findViewById(index == 0 ? R.id.tv_doing : R.id.tv_done).performClick();
		// idle() lets the page switch finish before the fragment is looked up by its pager tag.
		idle();
		View root = records.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_content + ":" + index).getView();
		final ListView list = (ListView) root.findViewById(R.id.listView);
		// Returns only after the list is visible and has at least one row, so callers never get an
		// empty list.
		waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
		return list;
	}

	/** The row as the list shows it. */
	static View row(ListView list, int position) {
		// Children are indexed from the first visible position; for example position 3 with first
		// visible 2 is child 1.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// A position with no child on screen gets a fresh, unattached view from the adapter.
		return row != null ? row : list.getAdapter().getView(position, null, list);
	}

	/** The text of the confirm dialog that shows now, or null. */
	static String confirmShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Null when there is no dialog, when it is not showing, or when it has no content text
		// view.
		TextView content = dialog == null || !dialog.isShowing() ? null
				: (TextView) dialog.findViewById(R.id.tv_content);
		return content == null ? null : content.getText().toString();
	}

	/** Waits for the confirm dialog with this text and presses its OK. */
	static void awaitDialog(final int text) {
		// Compares against the resource text and then presses OK through confirm().
		waitFor(() -> app().getString(text).equals(confirmShown()));
		confirm();
	}
}
