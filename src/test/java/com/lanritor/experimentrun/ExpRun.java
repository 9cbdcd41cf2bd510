package com.lanritor.experimentrun;

import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanritor.R;
import com.lanritor.experiment.ExperimentInfoActivity;
import com.lanritor.experiment.StartExperimentActivity;
import com.lanritor.customview.DragLayout;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.sqllite.ExperimentDBHelper;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The experiment-run tests' way through the program, and what they read back. */
final class ExpRun {

	/** The seed's instruction of three steps, two reagents, two consumables, one centrifuge. */
	static final String INSTRUCTION = "I001";

	private ExpRun() {
	}

	private static EnterTabActivity main;

	/**
	 * From the program's start: the main screen's instructions tab, a sub-category's list, the
	 * download of its first row and the experiment info screen that the row then opens.
	 */
	static ExperimentInfoActivity infoScreen() {
		up();
		// the phone's storage, where photos and timer files go
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		main = mainScreen();
		return openInstruction();
	}

	/** The instruction's list row again (downloaded or not), and its "start experiment". */
	static ExperimentInfoActivity openInstruction() {
		ListView categories = (ListView) currentTab(main).findViewById(R.id.right_listView);
		waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0);
		categories.performItemClick(null, 0, 0);
		waitFor(() -> EnterTabActivity.mDragLayout.mStatus == DragLayout.Status.Open);
		EnterTabActivity.leftGridView.performItemClick(null, 0, 0);
		ListView rows = (ListView) start(nextStarted()).findViewById(R.id.listView);
		waitFor(() -> rows.getAdapter().getCount() > 2);
		View row = rows.getAdapter().getView(1, null, rows);
		if (row.findViewById(R.id.tv_downloading).getVisibility() == View.VISIBLE) {
			row.findViewById(R.id.tv_downloading).performClick();
			waitFor(() -> rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_is_download)
					.getVisibility() == View.VISIBLE);
			row = rows.getAdapter().getView(1, null, rows);
		}
		row.findViewById(R.id.tv_is_download).performClick();
		ExperimentInfoActivity info = (ExperimentInfoActivity) follow();
		advance(500);
		return info;
	}

	/** The topic typed into the focused field, then "start" and the popup's choice. */
	static Activity chooseStart(ExperimentInfoActivity info, String topic, int choice) {
		EditText et = (EditText) info.findViewById(R.id.et_topic_name);
		et.setText(topic);
		shadowOf(info).setCurrentFocus(et);
		info.findViewById(R.id.btn_confirm).performClick();
		popup().getContentView().findViewById(choice).performClick();
		return follow();
	}

	/** A quick start of the downloaded instruction: the running screen with its steps shown. */
	static StartExperimentActivity quickStart(ExperimentInfoActivity info) {
		StartExperimentActivity one = (StartExperimentActivity) chooseStart(info, "topic A",
				R.id.tv_quick_exp);
		waitFor(() -> stepCount(one) == 3);
		return one;
	}

	static int stepCount(Activity one) {
		ListView list = (ListView) one.findViewById(R.id.step_list);
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The row view of a step (0-based) of the list mode, laid out as the list shows it. */
	static View row(Activity one, int step) {
		ListView list = (ListView) one.findViewById(R.id.step_list);
		return list.getAdapter().getView(step, null, list);
	}

	static PopupWindow popup() {
		return shadowOf(app()).getLatestPopupWindow();
	}

	/** Waits until the screen has finished, as after its saving worker. */
	static void awaitFinished(Activity screen) {
		waitFor(() -> screen.isFinishing());
	}

	/** The first column of each row the query gives, in order. */
	static List<String> column(String sql, String... args) {
		ExperimentDBHelper helper = new ExperimentDBHelper(app());
		SQLiteDatabase db = helper.getReadableDatabase();
		List<String> values = new ArrayList<String>();
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			values.add(c.getString(0));
		}
		c.close();
		helper.close();
		return values;
	}

	static String value(String sql, String... args) {
		List<String> values = column(sql, args);
		assertEquals(1, values.size());
		return values.get(0);
	}

	static void menu(Activity one, int item) {
		one.findViewById(R.id.rl_open_close_menu).performClick();
		popup().getContentView().findViewById(item).performClick();
	}

	/** A photo grid's add cell, the camera or gallery choice, and what that app gives back. */
	static void addPhoto(Activity one, GridView grid, int choice, Uri picked) throws Exception {
		grid.performItemClick(null, grid.getAdapter().getCount() - 1, 0);
		popup().getContentView().findViewById(choice).performClick();
		// the camera or gallery, the screen started last
		ShadowActivity.IntentForResult asked = shadowOf(one).getNextStartedActivityForResult();
		assertEquals(picked == null ? 1 : 2, asked.requestCode);
		nextStarted();
		Intent result = new Intent().setData(picked);
		if (picked == null) {
			Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			Files.write(new File(out.getPath()).toPath(), new byte[] { 1 });
		}
		shadowOf(one).receiveResult(asked.intent, Activity.RESULT_OK, result);
	}
}
