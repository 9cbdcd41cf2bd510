/*
 * Tests of a running experiment's steps: the timers and TimerService's notification, the memo and
 * reagent location, step photos, and the switch between list mode (StartExperimentActivity) and
 * page mode (StartExperimentActivityTwo). A running timer is kept as a '|' separated text file
 * under TIMER_SAVE_PATH, named by experiment ID and step index, and TimerService reads that file.
 * The tests read rows through shownRow, the list's laid-out children, so that state changed by
 * clicks stays visible, unlike the fresh views that ExpRun.row builds. switchMode,
 * continueFromRecords and write are helpers for leaving, reopening and typing into a screen.
 */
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
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.lanritor.R;
import com.lanritor.customview.WheelView;
import com.lanritor.experiment.StartExperimentActivity;
import com.lanritor.experiment.StartExperimentActivityTwo;
import com.lanritor.helper.PhotoHelper;
import com.lanritor.helper.TimerHelper;
import com.lanritor.login.EnterTabActivity;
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
import java.nio.file.Files;
import java.util.Arrays;

/** A running experiment's steps: timers and their notification, memo, photos, the two modes. */
@RunWith(RobolectricTestRunner.class)
public class ExpStepTest {

	@Test
	public void aTimedStepNotifiesAndTheNotificationOpensTheRunningScreen() {
		StartExperimentActivity one = quickStart(infoScreen());
		// A time of zero is rejected with a toast and leaves the step's timer unchanged.
		setTimer(one, 0, 0, 0, 0);
		assertEquals(one.getString(R.string.time_confirm), ShadowToast.getTextOfLatestToast());
		setTimer(one, 0, 0, 0, 1);
		assertEquals("00:01:00", text(shownRow(one, 0), R.id.tv_timer));

		shownRow(one, 0).findViewById(R.id.start_img_Btn).performClick();
		// The file name ends with "-0" because this is step index 0.
		File file = new File(TimerHelper.TIMER_SAVE_PATH, one.myExpID + "-0.txt");
		String[] fields = FileUtil.getArrayStr(file);
		// Only the first four fields are compared. Any later field is left unchecked.
		assertEquals(one.myExpID + "|" + INSTRUCTION + "|质粒DNA小量提取|1",
				String.join("|", fields[0], fields[1], fields[2], fields[3]));
		Intent service = shadowOf(app()).getNextStartedService();
		assertEquals(TimerService.class.getName(), service.getComponent().getClassName());

		// the minute has passed
		FileUtil.saveFile(String.join("|", fields[0], fields[1], fields[2], fields[3],
				StringUtil.getDateAddSecond(-1)), file.getPath());
		// The service is built and started directly with the rewritten file, so the test does not
		// wait out real time.
		Robolectric.buildService(TimerService.class, service).create().startCommand(0, 1);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The service may post the notification later, so the test polls for it.
		waitFor(() -> shadowOf(nm).getNotification(TimerService.notification_ID) != null);
		Notification n = shadowOf(nm).getNotification(TimerService.notification_ID);
		assertEquals(one.getString(R.string.step_complete_notification),
				n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The timer file is deleted once its notification has fired.
		waitFor(() -> !file.exists());

		// The notification's pending intent carries myExpID, and starting that intent reopens the
		// running screen with all three steps.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(one.myExpID, tap.getStringExtra("myExpID"));
		StartExperimentActivity again = (StartExperimentActivity) start(tap);
		waitFor(() -> stepCount(again) == 3);
	}

	@Test
	public void stoppingATimerKeepsItsRemainingMinutesOnItsOwnStep() {
		StartExperimentActivity one = quickStart(infoScreen());
		setTimer(one, 0, 0, 0, 3);
		shownRow(one, 0).findViewById(R.id.start_img_Btn).performClick();
		// Once the display has moved off 00:03:00, the countdown is known to be running.
		waitFor(() -> !"00:03:00".equals(text(shownRow(one, 0), R.id.tv_timer)));
		// a memo opened on step 2 meanwhile
		shownRow(one, 1).findViewById(R.id.tv_remark).performClick();
		// Stopping step 1 while step 2's memo input is open checks that the remaining time is
		// saved on step 1, not on the step being edited.
		shownRow(one, 0).findViewById(R.id.start_img_Btn).performClick();
		confirm();
		one.findViewById(R.id.back_layout).performClick();
		awaitFinished(one);
		// Step 1 keeps its remaining minutes, "2", out of the 3 set. Step 2 keeps its seeded "5".
		assertEquals("2", value("select expStepTime from myexpProcess where myExpID=? and stepNum=1", one.myExpID));
		assertEquals("5", value("select expStepTime from myexpProcess where myExpID=? and stepNum=2", one.myExpID));
		// Stopping the timer also removes its timer file.
		assertFalse(new File(TimerHelper.TIMER_SAVE_PATH, one.myExpID + "-0.txt").exists());
	}

	@Test
	public void memoLocationAndPhotosAreKeptWhenTheExperimentIsContinued() throws Exception {
		StartExperimentActivity one = quickStart(infoScreen());
		write(one, R.id.tv_remark, "memo 1");
		write(one, R.id.iv_reagent_location, "fridge 4");
		// The memo and the location are shown together in tv_remark, each under its label string
		// on a new line and indented with a tab.
		String remark = one.getString(R.string.remark_text) + "\n\tmemo 1\n"
				+ one.getString(R.string.reagent_save_location) + "\n\tfridge 4";
		assertEquals(remark, text(shownRow(one, 0), R.id.tv_remark));

		addPhoto(one, stepPhotos(one), R.id.btn_take_photo, null);
		File picked = new File(PhotoHelper.PIC_SAVE_PATH, "picked.jpg");
		Files.write(picked.toPath(), new byte[] { 1 });
		addPhoto(one, stepPhotos(one), R.id.btn_pick_photo, Uri.fromFile(picked));
		GridView grid = stepPhotos(one);
		// Two photos plus the add cell make 3 grid cells.
		assertEquals(3, grid.getAdapter().getCount());
		// A long press on the camera photo, then confirm, deletes it and leaves the picked photo
		// and the add cell.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		confirm();
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 0, 0);
		Intent viewer = nextStarted();
		// Tapping the remaining photo opens the viewer with that one path.
		assertEquals(Arrays.asList(picked.getPath()), viewer.getStringArrayListExtra("image_urls"));
		assertEquals(1, ((ViewPager) start(viewer).findViewById(R.id.vp_images)).getAdapter().getCount());

		one.findViewById(R.id.back_layout).performClick();
		awaitFinished(one);
		// Saved image paths each end with ";".
		assertEquals(picked.getPath() + ";",
				value("select imgUrl from myexpProcess where myExpID=? and stepNum=1", one.myExpID));
		StartExperimentActivity again = (StartExperimentActivity) continueFromRecords();
		waitFor(() -> stepCount(again) == 3);
		// The clock is advanced so the restored rows can lay out before they are read.
		advance(500);
		assertEquals(remark, text(shownRow(again, 0), R.id.tv_remark));
		// The 2 cells are the kept photo and the add cell.
		assertEquals(2, ((GridView) shownRow(again, 0).findViewById(R.id.step_photo)).getAdapter().getCount());
	}

	@Test
	public void aPickedImageThatNoProviderResolvesAddsNoPhoto() throws Exception {
		StartExperimentActivity one = quickStart(infoScreen());
		// No provider resolves this content Uri, so the grid keeps only its add cell.
		addPhoto(one, stepPhotos(one), R.id.btn_pick_photo, Uri.parse("content://no.such.provider/images/1"));
		assertEquals(1, stepPhotos(one).getAdapter().getCount());
	}

	@Test
	public void theCurrentStepAndItsTimerCarryOverBetweenListAndPageMode() {
		StartExperimentActivity one = quickStart(infoScreen());
		// Starts step 2's timer with its seeded time.
		shownRow(one, 1).findViewById(R.id.start_img_Btn).performClick();
		switchMode(one);
		StartExperimentActivityTwo two = (StartExperimentActivityTwo) start(nextStarted());
		ViewPager pager = (ViewPager) two.findViewById(R.id.vp_newsmenu);
		waitFor(() -> pager.getAdapter().getCount() == 3);
		// Page mode opens on the step whose timer is running, index 1.
		assertEquals(1, pager.getCurrentItem());
		// The running page is found as the pager child with view ID 1, and its button shows the
		// stop image.
		assertEquals(R.drawable.timer_to_stop, icon(pager.findViewById(1)));

		switchMode(two);
		StartExperimentActivity back = (StartExperimentActivity) start(nextStarted());
		waitFor(() -> stepCount(back) == 3);
		advance(500);
		assertEquals(R.drawable.timer_to_stop, icon(shownRow(back, 1)));
		// Step 2 has been stored as the active step.
		assertEquals("1", value("select isActiveStep from myexpProcess where myExpID=? and stepNum=2", one.myExpID));

		// stopped in list mode, a timer starts again in page mode
		shownRow(back, 1).findViewById(R.id.start_img_Btn).performClick();
		// Accepts the stop dialog before switching to page mode again.
		confirm();
		switchMode(back);
		ViewPager again = (ViewPager) start(nextStarted()).findViewById(R.id.vp_newsmenu);
		waitFor(() -> again.getAdapter().getCount() == 3);
		// The timer stopped in list mode starts again from the page view.
		again.findViewById(1).findViewById(R.id.start_img_Btn).performClick();
		assertEquals(R.drawable.timer_to_stop, icon(again.findViewById(1)));
	}

	static GridView stepPhotos(Activity one) {
		return (GridView) shownRow(one, 0).findViewById(R.id.step_photo);
	}

	/** The image of a step's timer button. */
	static int icon(View step) {
		ImageView button = (ImageView) step.findViewById(R.id.start_img_Btn);
		// getCreatedFromResId returns the resource the drawable was loaded from, which identifies
		// the icon.
		return shadowOf(button.getDrawable()).getCreatedFromResId();
	}

	/** The mode tab tapped twice (it slides out, then switches), and the old screen's save. */
	static void switchMode(Activity screen) {
		screen.findViewById(R.id.rl_full_screen).performClick();
		screen.findViewById(R.id.rl_full_screen).performClick();
		// The old screen saves and then finishes. The next screen is started before it has
		// finished.
		awaitFinished(screen);
	}

	/**
	 * The main screen that the running screen opened on leaving, on its records tab, and the
	 * first running experiment there tapped: the screen that continues it.
	 */
	static Activity continueFromRecords() {
		// currentTab gives the activity hosting the records tab of the main screen that the
		// running screen started.
		Activity records = currentTab((EnterTabActivity) start(awaitStarted()));
		records.findViewById(R.id.tv_doing).performClick();
		// Runs pending tasks so the pager's fragment is attached before its view is looked up.
		idle();
		// "android:switcher:<pager id>:0" is the tag FragmentPagerAdapter gives the fragment at
		// position 0.
		ListView doing = (ListView) ((FragmentActivity) records).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.vp_content + ":0").getView()
				.findViewById(R.id.listView);
		waitFor(() -> doing.getVisibility() == View.VISIBLE && doing.getAdapter().getCount() > 0);
		doing.performItemClick(null, 0, 0);
		return follow();
	}

	/** Text for step 1's memo or reagent location, typed in the input bar and sent. */
	static void write(Activity one, int opener, String text) {
		shownRow(one, 0).findViewById(opener).performClick();
		((EditText) one.findViewById(R.id.et_to_answer)).setText(text);
		one.findViewById(R.id.tv_send).performClick();
	}


	/** The step's time set with the wheels to days, hours and minutes. */
	static void setTimer(Activity one, int step, int days, int hours, int minutes) {
		shownRow(one, step).findViewById(R.id.tv_timer).performClick();
		// The timer dialog is the latest alert dialog shown.
		AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) wheels.findViewById(R.id.day)).setCurrentItem(days);
		((WheelView) wheels.findViewById(R.id.hour)).setCurrentItem(hours);
		((WheelView) wheels.findViewById(R.id.minute)).setCurrentItem(minutes);
		wheels.findViewById(R.id.tv_ok).performClick();
	}

	/** A step's row as the list shows it. */
	static View shownRow(Activity one, int step) {
		ListView list = (ListView) one.findViewById(R.id.step_list);
		// getChildAt counts from the first visible row and returns null for a step that is not
		// laid out.
		return list.getChildAt(step - list.getFirstVisiblePosition());
	}
}
