/*
 * Drives the settings screen opened from the mine tab: log out, account bindings, feedback with
 * its paged history, and the about screen's update check and download. settings() opens the tab
 * for a user and then the settings screen from it, and every test starts there. Bindings and
 * feedback are cross-checked against the backend through post(). The update test raises the
 * backend's latest version inside try/finally, so the value returns to 1.0 even when an assertion
 * fails.
 */
package com.lanritor.mine;

import static com.lanritor.AppHost.*;
import static com.lanritor.mine.MineHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.lanritor.R;
import com.lanritor.bean.FeedbackInfo;
import com.lanritor.customview.RefreshListView;
import com.lanritor.downloadapp.DownAppActivity;
import com.lanritor.login.LoginActivity;
import com.lanritor.stub.BackendServer;
import com.lanritor.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Settings, reached from the mine tab: log out, account bindings, feedback, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void settleRequests() {
		settle();
	}

	/**
	 * Opens the tab for the user and their name, then taps rl_settting to reach SettingActivity.
	 */
	private static SettingActivity settings(String userID) throws Exception {
		return open(mineTab(userID, nameOf(userID)), R.id.rl_settting, SettingActivity.class);
	}

	@Test
	public void logOutFromSettingsAfterTheIm() throws Exception {
		SettingActivity s = settings("10001");
		// A stored avatar address for 10001 is planted so the logout can be seen clearing it.
		PreferenceUtil.putDefStr(app(), "head_icon_url10001", "http://example.org/a.jpg");
		s.findViewById(R.id.btn_exit).performClick();
		confirm();
		// The IM logout answers on the main looper; only then is the account cleared.
		assertEquals("10001", PreferenceUtil.getUserStr(app(), "user", "userID"));
		// Running the main looper delivers the logout answer. After it the login screen starts,
		// settings finishes with RESULT_OK, and userID, pwd and the planted address are empty.
		idle();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		assertEquals("", PreferenceUtil.getUserStr(app(), "user", "userID"));
		assertEquals("", PreferenceUtil.getUserStr(app(), "user", "pwd"));
		assertEquals("", PreferenceUtil.getDefStr(app(), "head_icon_url10001"));
	}

	@Test
	public void accountBindings() throws Exception {
		String userID = newUser("bd");
		// A QQ binding (nSource 3) is added on the server before the screen opens, so the screen
		// must show the nickname myqq.
		post("addThirdBinding", "userID=" + userID + "&nSource=3&openID=qq-" + userID + "&nickName=myqq");
		final AccountManageActivity a = open(settings(userID), R.id.rl_account_manage, AccountManageActivity.class);
		waitFor(() -> text(a, R.id.tv_qq_name).equals("myqq") && text(a, R.id.tv_phone).length() > 0);
		// For this new user the email row is not clickable and the phone shows not_bind.
		assertFalse(a.findViewById(R.id.rl_email).isClickable());
		assertEquals(app().getString(R.string.not_bind), text(a, R.id.tv_phone));

		// Tapping the bound QQ row and confirming removes the binding. The row then shows
		// not_bind, and the server lists no bindings.
		a.findViewById(R.id.rl_qq).performClick();
		confirm();
		waitFor(() -> text(a, R.id.tv_qq_name).equals(app().getString(R.string.not_bind)));
		assertEquals(app().getString(R.string.remove_bind_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, post("getThirdBindingInfo", "userID=" + userID).getJSONArray("data").length());

		// The sign-in stand-in signs nobody in: nothing is bound.
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.rl_wx).performClick();
		confirm();
		// After 1000 ms of clock no new toast has been shown, and the server still lists no
		// binding.
		advance(1000);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertEquals(0, post("getThirdBindingInfo", "userID=" + userID).getJSONArray("data").length());

		EditPhoneActivity bind = open(a, R.id.rl_phone, EditPhoneActivity.class);
		// Opened from account management, the phone editor is titled bind_phone.
		assertEquals(app().getString(R.string.bind_phone), text(bind, R.id.title));
		String tel = String.format("136%08d", System.nanoTime() % 100000000L);
		((EditText) bind.findViewById(R.id.et_phone)).setText(tel);
		bind.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> bind.isFinishing());
		// The editor's result is handed to account management under request code 1. The phone row
		// then shows the number and can no longer be tapped.
		shadowOf(a).callOnActivityResult(1, shadowOf(bind).getResultCode(), null);
		waitFor(() -> text(a, R.id.tv_phone).equals(tel));
		assertFalse(a.findViewById(R.id.rl_phone).isClickable());
	}

	@Test
	public void feedbackAndMyFeedbackPaged() throws Exception {
		FeedBackActivity f = open(settings("10001"), R.id.rl_feedback, FeedBackActivity.class);
		// An empty submit is refused with input_suggestion, and the screen stays open.
		f.findViewById(R.id.btn_submit).performClick();
		assertEquals(app().getString(R.string.input_suggestion), ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());
		((RadioGroup) f.findViewById(R.id.rg_type)).check(R.id.rb_error);
		((EditText) f.findViewById(R.id.et_feedback_content)).setText("计时器结束时没有提示音");
		// With rb_error checked, the saved feedback has type 1, as asserted on the newest entry.
		f.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> f.isFinishing());
		assertEquals(app().getString(R.string.submit_success), ShadowToast.getTextOfLatestToast());

		final MyFeedbackActivity mine = open(f, R.id.tv_my_feedback, MyFeedbackActivity.class);
		final RefreshListView lv = (RefreshListView) laidOut(mine, R.id.lv_my_feedback);
		// getCount is above the 10 data rows that rows() counts, so the wait ends once the first
		// page is in.
		waitFor(() -> lv.getCount() > 10);
		FeedbackInfo newest = (FeedbackInfo) lv.getItemAtPosition(1);
		assertEquals("计时器结束时没有提示音", newest.getFeedbackDetail());
		assertEquals(1, newest.getFeedbackType());
		int firstPage = rows(lv);
		assertEquals(10, firstPage);
		laidOut(mine, R.id.lv_my_feedback);
		// An idle scroll loads the following pages. In the end the row count must equal the total
		// the server reports for 10001.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(lv) > firstPage);
		assertEquals(post("feedback/getMyFeedbackList", "userID=10001").getInt("total"), rows(lv));
	}

	@Test
	public void aboutChecksForUpdatesAndDownloads() throws Exception {
		final AboutUsActivity about = open(settings("10001"), R.id.rl_about_us, AboutUsActivity.class);
		// The app reports 1.0, the same as the backend's latest version, so the check only shows
		// mine_is_latest_version and starts nothing.
		assertEquals("1.0", text(about, R.id.tv_version));
		about.findViewById(R.id.rl_check_update).performClick();
		waitFor(() -> app().getString(R.string.mine_is_latest_version).equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());

		// With the latest version raised to 1.1, the check starts DownAppActivity with the content
		// and the url extras.
		BackendServer.start().getState().setLatestVersion("1.1");
		try {
			about.findViewById(R.id.rl_check_update).performClick();
			Intent intent = awaitStarted();
			assertEquals(DownAppActivity.class.getName(), intent.getComponent().getClassName());
			final DownAppActivity down = (DownAppActivity) start(intent);
			assertEquals(intent.getStringExtra("content"), text(down, R.id.tv_content));
			waitFor(() -> text(down, R.id.tv_progress).equals(app().getString(R.string.mine_download_done)));
			// The file name is the URL's last path segment, stored in the app's external Downloads
			// folder. Its size must be 200 × 1024 = 204800 bytes.
			String url = intent.getStringExtra("url");
			File apk = new File(down.getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS),
					url.substring(url.lastIndexOf('/') + 1));
			assertEquals(200 * 1024, apk.length());
		} finally {
			BackendServer.start().getState().setLatestVersion("1.0");
		}
	}
}
