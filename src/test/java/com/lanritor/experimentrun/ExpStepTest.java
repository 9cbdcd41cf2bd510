package com.lanritor.experimentrun;

import static com.lanritor.AppHost.*;
import static com.lanritor.experimentrun.ExpRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lanritor.R;
import com.lanritor.customview.WheelView;
import com.lanritor.experiment.StartExperimentActivity;
import com.lanritor.helper.TimerHelper;
import com.lanritor.service.TimerService;
import com.lanritor.util.FileUtil;
import com.lanritor.util.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Timing a step, its notification, and stopping it. */
@RunWith(RobolectricTestRunner.class)
public class ExpStepTest {

	@Test
	public void aTimedStepNotifiesAndTheNotificationOpensTheRunningScreen() {
		StartExperimentActivity one = quickStart(infoScreen());
		setTimer(one, 0, 0, 0, 0);
		assertEquals(one.getString(R.string.time_confirm), ShadowToast.getTextOfLatestToast());
		setTimer(one, 0, 0, 0, 1);
		assertEquals("00:01:00", text(shownRow(one, 0), R.id.tv_timer));

		shownRow(one, 0).findViewById(R.id.start_img_Btn).performClick();
		File file = new File(TimerHelper.TIMER_SAVE_PATH, one.myExpID + "-0.txt");
		String[] fields = FileUtil.getArrayStr(file);
		assertEquals(one.myExpID + "|" + INSTRUCTION + "|质粒DNA小量提取|1",
				String.join("|", fields[0], fields[1], fields[2], fields[3]));
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(TimerService.class.getName(), service.getComponent().getClassName());

		// the minute has passed
		FileUtil.saveFile(String.join("|", fields[0], fields[1], fields[2], fields[3],
				StringUtil.getDateAddSecond(-1)), file.getPath());
		Robolectric.buildService(TimerService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getNotification(TimerService.notification_ID) != null);
		Notification n = shadowOf(nm).getNotification(TimerService.notification_ID);
		assertEquals(one.getString(R.string.step_complete_notification),
				n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		waitFor(() -> !file.exists());

		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(one.myExpID, tap.getStringExtra("myExpID"));
		StartExperimentActivity again = (StartExperimentActivity) start(tap);
		waitFor(() -> stepCount(again) == 3);
	}

	@Test
	public void stoppingATimerKeepsItsRemainingMinutesOnItsOwnStep() throws Exception {
		StartExperimentActivity one = quickStart(infoScreen());
		setTimer(one, 0, 0, 0, 3);
		shownRow(one, 0).findViewById(R.id.start_img_Btn).performClick();
		Thread.sleep(1500);
		advance(100);
		// a memo opened on step 2 meanwhile
		shownRow(one, 1).findViewById(R.id.tv_remark).performClick();
		shownRow(one, 0).findViewById(R.id.start_img_Btn).performClick();
		confirm();
		one.findViewById(R.id.back_layout).performClick();
		awaitFinished(one);
		assertEquals("2", value("select expStepTime from myexpProcess where myExpID=? and stepNum=1", one.myExpID));
		assertEquals("5", value("select expStepTime from myexpProcess where myExpID=? and stepNum=2", one.myExpID));
		assertFalse(new File(TimerHelper.TIMER_SAVE_PATH, one.myExpID + "-0.txt").exists());
	}

	/** The step's time set with the wheels to days, hours and minutes. */
	static void setTimer(Activity one, int step, int days, int hours, int minutes) {
		shownRow(one, step).findViewById(R.id.tv_timer).performClick();
		AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(days);
		((WheelView) wheels.findViewById(R.id.hour)).setCurrentItem(hours);
		((WheelView) wheels.findViewById(R.id.minute)).setCurrentItem(minutes);
		wheels.findViewById(R.id.tv_ok).performClick();
	}

	/** A step's row as the list shows it. */
	static View shownRow(Activity one, int step) {
		android.widget.ListView list = (android.widget.ListView) one.findViewById(R.id.step_list);
		return list.getChildAt(step - list.getFirstVisiblePosition());
	}
}
