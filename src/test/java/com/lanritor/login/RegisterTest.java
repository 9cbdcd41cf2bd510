/*
 * Covers registration from the login screen: step one checks name, mail and passwords; step two
 * fills location, school, education, profession, title, laboratory and phone, mostly through
 * picker dialogs; a successful finish logs in and lands on the main screen. A name already taken
 * is refused by the server after step one's request, while malformed input is refused on the
 * screen without any request. Closing runs back down the chain: the second screen sets RESULT_OK,
 * which, passed to step one, finishes it, and step one's result finishes the login screen.
 */
package com.lanritor.login;

import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lanritor.R;
import com.lanritor.util.PreferenceUtil;
import com.lanritor.wheel.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@Before
	public void setUp() {
		up();
	}

	@Test
	public void registerInTwoStepsThenLoggedInOnMainScreen() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.register).performClick();
		Activity one = follow();
		assertTrue(one instanceof RegisterOneActivity);

		// Unique per run, so the second attempt is never refused as taken.
		String name = "reg" + System.nanoTime() % 100000000;
		// A taken name is refused by verifyUser with the server's message.
		fill(one, "tester", name + "@example.com", "abc123", "abc123");
		one.findViewById(R.id.btn_register_next).performClick();
		waitFor(() -> "该用户名已被注册".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());

		fill(one, name, name + "@example.com", "abc123", "abc123");
		one.findViewById(R.id.btn_register_next).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Activity two = follow();
		assertTrue(two instanceof RegisterTwoActivity);

		// The first province's schools, then the second province of city.json, 上海市, whose only
		// city is 上海市: the school list follows the city.
		two.findViewById(R.id.location).performClick();
		// OK with the wheels untouched keeps the first province and its first city.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_address_ok).performClick();
		pickFirst(two, R.id.school);
		assertEquals("北京大学", text(two, R.id.school));
		two.findViewById(R.id.location).performClick();
		Dialog address = ShadowDialog.getLatestDialog();
		tapSecondRow((WheelView) address.findViewById(R.id.wheel_province));
		address.findViewById(R.id.select_address_ok).performClick();
		assertEquals("上海市-上海市", text(two, R.id.location));

		// Schools come from the server for the picked city (310100).
		pickFirst(two, R.id.school);
		assertEquals("复旦大学", text(two, R.id.school));
		// Each picker is confirmed on its first row; the expected texts are those lists' first
		// entries.
		pickFirst(two, R.id.education);
		pickFirst(two, R.id.professional);
		pickFirst(two, R.id.job_title);
		assertEquals("硕士", text(two, R.id.education));
		assertEquals("生物学", text(two, R.id.professional));
		assertEquals("教授", text(two, R.id.job_title));

		((EditText) two.findViewById(R.id.laboratory)).setText("细胞实验室");
		((EditText) two.findViewById(R.id.phone)).setText(String.format("137%08d", System.nanoTime() % 100000000L));
		two.findViewById(R.id.btn_register).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(EnterTabActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// The login is saved in the user preferences: name, password and the userID given by the
		// server.
		assertEquals(name, PreferenceUtil.getUserStr(app(), "user", "username"));
		assertEquals("abc123", PreferenceUtil.getUserStr(app(), "user", "pwd"));
		assertFalse(PreferenceUtil.getUserStr(app(), "user", "userID").isEmpty());

		// The register screens close, and the login screen under them as well.
		assertTrue(two.isFinishing());
		// The finished second screen's RESULT_OK is what step one receives, and step one's own
		// result is then passed to the login screen.
		assertEquals(Activity.RESULT_OK, shadowOf(two).getResultCode());
		shadowOf(one).receiveResult(new Intent(one, RegisterTwoActivity.class),
				shadowOf(two).getResultCode(), null);
		assertTrue(one.isFinishing());
		shadowOf(login).receiveResult(new Intent(login, RegisterOneActivity.class),
				shadowOf(one).getResultCode(), null);
		assertTrue(login.isFinishing());
	}

	@Test
	public void stepOneRefusesBadInputBeforeAnyRequest() {
		// Step one is built on its own, without the login screen beneath, since only the checks
		// made before a request are tested.
		Activity one = Robolectric.buildActivity(RegisterOneActivity.class).setup().get();
		// Each case breaks one rule and keeps the others valid, so the toast names that rule: an
		// empty name, a 21-character name, a mail with no domain ending, a five-character
		// password, and a confirmation that differs in its last character.
		String[][] cases = {
				// name, mail, password, confirmation, toast
				{"", "a@example.com", "abc123", "abc123", "请填写所有必填项"},
				{"abcdefghijklmnopqrstu", "a@example.com", "abc123", "abc123", "用户名不能超过20个字符"},
				{"abc", "a@example", "abc123", "abc123", "邮箱格式不正确"},
				{"abc", "a@example.com", "abc12", "abc12", "密码长度应为6-20位"},
				{"abc", "a@example.com", "abc123", "abc124", "两次输入的密码不一致"},
		};
		for (String[] c : cases) {
			fill(one, c[0], c[1], c[2], c[3]);
			one.findViewById(R.id.btn_register_next).performClick();
			// The name and mail in the message tell which case failed.
			assertEquals(c[0] + "/" + c[1], c[4], ShadowToast.getTextOfLatestToast());
			// No request: the progress dialog of a request never showed.
			assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		}
	}

	/**
	 * Sets all four step-one fields at once, so no case keeps a value left by the one before.
	 */
	private static void fill(Activity one, String name, String mail, String pwd, String confirm) {
		((EditText) one.findViewById(R.id.username)).setText(name);
		((EditText) one.findViewById(R.id.email)).setText(mail);
		((EditText) one.findViewById(R.id.password)).setText(pwd);
		((EditText) one.findViewById(R.id.confirmPass)).setText(confirm);
	}

	/** Opens the single-data picker behind that field, waits for its rows and presses OK. */
	private static void pickFirst(Activity two, int field) {
		two.findViewById(field).performClick();
		Dialog picker = null;
		// The pickers opened in turn all remain in getShownDialogs, so the loop keeps the last
		// dialog that has the wheel, the one just opened.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.wheel_single_data) != null) {
				picker = d;
			}
		}
		final WheelView wheel = (WheelView) picker.findViewById(R.id.wheel_single_data);
		// Some rows, such as the schools, come from the server, so the wheel's adapter is waited
		// on before OK.
		waitFor(() -> wheel.getAdapter() != null && wheel.getAdapter().getCount() > 0);
		picker.findViewById(R.id.select_single_data_ok).performClick();
	}

	/** A tap on the row below the middle one, as a user picks it; the wheel then settles. */
	private static void tapSecondRow(WheelView wheel) {
		idle();
		// Half the height is the middle row; adding one row's height aims at the row below it.
		float y = wheel.getHeight() / 2f + wheel.getChildAt(0).getHeight();
		long now = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the same point make a tap, not a drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
		// Advancing the clock lets the wheel finish moving to the tapped row before OK is pressed.
		advance(1000);
	}
}
