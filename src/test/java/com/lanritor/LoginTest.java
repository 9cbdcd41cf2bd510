/*
 * Drives the login screen against BackendServer. Each test starts from a launch with is_first_in
 * set and no saved user, which leads through the launcher to LoginActivity; it then taps its
 * buttons and checks toasts, the next started activity and the saved user preferences.
 */
package com.lanritor;

import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.EditText;

import com.lanritor.login.EnterTabActivity;
import com.lanritor.login.LoginActivity;
import com.lanritor.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Activity login;

	/** A later start with no saved user leads to the login screen. */
	@Before
	public void startToLogin() {
		up();
		PreferenceUtil.putDefBoolen(app(), "is_first_in", true);
		launch();
		// awaitStarted advances the main looper in 500 ms steps until the launcher starts its next
		// screen, and start then creates that screen, so login holds a created LoginActivity.
		login = start(awaitStarted());
		assertTrue(login instanceof LoginActivity);
	}

	@Test
	public void logInWithNicknameAndPassword() {
		// An empty password is refused before any request: the hint toast is there at once and no
		// activity starts.
		type("tester", "");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals(app().getString(R.string.password_hint), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		type("tester", "wrong-password");
		login.findViewById(R.id.loginBtn).performClick();
		// The wrong password goes to the backend and the answer comes back through the main
		// looper, so the test waits for the second toast; the first was the password hint.
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		type("tester", "123456");
		login.findViewById(R.id.loginBtn).performClick();
		assertEquals(EnterTabActivity.class.getName(), awaitStarted().getComponent().getClassName());
		// The stored ID 10001 was never typed, so it comes from the login answer.
		assertEquals("10001", PreferenceUtil.getUserStr(app(), "user", "userID"));
		assertEquals("tester", PreferenceUtil.getUserStr(app(), "user", "username"));
		assertEquals("123456", PreferenceUtil.getUserStr(app(), "user", "pwd"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void socialButtonsSignNobodyIn() {
		for (int id : new int[] { R.id.iv_wx, R.id.iv_sina, R.id.iv_qq }) {
			login.findViewById(id).performClick();
			advance(1000);
		}
		assertNull(nextStarted());
		assertFalse(login.isFinishing());
		assertEquals("", PreferenceUtil.getUserStr(app(), "user", "userID"));
	}

	private void type(String name, String pwd) {
		((EditText) login.findViewById(R.id.username)).setText(name);
		((EditText) login.findViewById(R.id.password)).setText(pwd);
	}
}
