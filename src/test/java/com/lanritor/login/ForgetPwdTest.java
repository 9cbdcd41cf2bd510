/*
 * Runs both password-recovery paths from the login screen's popup against the backend: a phone
 * code leading to a reset and then a login with the new password, and recovery by mail for an
 * unknown and then a known address. The phone test first registers a fresh account over HTTP, so
 * changing its password leaves the other tests' user untouched, and reads the SMS code that
 * BackendServer recorded for that number. The reset and phone screens' results are handed back by
 * hand with receiveResult, to check that each screen closes on them.
 */
package com.lanritor.login;

import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lanritor.R;
import com.lanritor.stub.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwdTest {

	@Before
	public void setUp() {
		up();
	}

	@Test
	public void phoneCodeThenResetThenNewPasswordLogsIn() throws Exception {
		// nanoTime modulo 10^8 gives up to eight digits, for example fp12345678, so each run gets
		// a new name; %08d pads the number to eight digits, making an eleven-digit phone number
		// starting with 136.
		String name = "fp" + System.nanoTime() % 100000000;
		String telNo = "136" + String.format("%08d", System.nanoTime() % 100000000L);
		register(name, telNo);

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity phone = fromPopup(login, R.id.rl_phone_validate);
		assertTrue(phone instanceof ForgetPwdPhoneActivity);
		type(phone, R.id.phone, telNo);
		phone.findViewById(R.id.btn_get_code).performClick();
		waitFor(() -> "验证码已发送，请查收短信".equals(ShadowToast.getTextOfLatestToast()));
		String code = BackendServer.start().getState().getLastSmsCode(telNo);

		// A wrong code is refused by the server and leads nowhere.
		type(phone, R.id.verify_code, code.equals("000000") ? "111111" : "000000");
		phone.findViewById(R.id.btn_next).performClick();
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(nextStarted());

		type(phone, R.id.verify_code, code);
		phone.findViewById(R.id.btn_next).performClick();
		// The intent is only peeked, so follow() can still create the reset screen from it after
		// its extras are checked.
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		Intent toReset = shadowOf(app()).peekNextStartedActivity();
		assertEquals(telNo, toReset.getStringExtra("telNo"));
		assertEquals(code, toReset.getStringExtra("verityCode"));
		Activity reset = follow();
		assertTrue(reset instanceof ResetPwdActivity);
		type(reset, R.id.newpwd, "newpw789");
		type(reset, R.id.newpwd_confirm, "newpw789");
		reset.findViewById(R.id.btn_resetPwd).performClick();
		waitFor(() -> reset.isFinishing());
		assertEquals("密码重置成功，请重新登录", ShadowToast.getTextOfLatestToast());
		// The reset screen's result code is passed back to the phone screen, which finishes on it.
		shadowOf(phone).receiveResult(toReset, shadowOf(reset).getResultCode(), null);
		assertTrue(phone.isFinishing());

		// The new password must work at the login screen, where the test began.
		type(login, R.id.username, name);
		type(login, R.id.password, "newpw789");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
		assertEquals(EnterTabActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void mailAnsweredForKnownAddressRefusedForUnknown() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Activity mail = fromPopup(login, R.id.rl_email_validate);
		assertTrue(mail instanceof ForgetPwdEmailActivity);

		type(mail, R.id.email, "nobody" + System.nanoTime() + "@example.com");
		mail.findViewById(R.id.btn_find_pwd).performClick();
		waitFor(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(mail.isFinishing());

		type(mail, R.id.email, "tester@example.com");
		mail.findViewById(R.id.btn_find_pwd).performClick();
		waitFor(() -> mail.isFinishing());
		assertEquals("重设密码的邮件已发送，请查收", ShadowToast.getTextOfLatestToast());
	}

	/** forget_pass opens the popup; the chosen row starts its screen, which is then created. */
	private static Activity fromPopup(Activity login, int row) {
		login.findViewById(R.id.forget_pass).performClick();
		View content = shadowOf(app()).getLatestPopupWindow().getContentView();
		content.findViewById(row).performClick();
		// Choosing a row must dismiss the popup before its screen starts.
		assertFalse(shadowOf(app()).getLatestPopupWindow().isShowing());
		return follow();
	}

	/** A fresh account made over HTTP, as another client would, so its password may change. */
	private static void register(String name, String telNo) throws Exception {
		// The mail is the name at example.com, with the @ written as %40 in the form body; old123
		// is never used after the reset.
		String body = "nickName=" + name + "&eMail=" + name + "%40example.com&pwd=old123&telNo=" + telNo;
		HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.base_url) + "register")
				.openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream()) {
			// Registration counts as done only when the JSON reply carries code "1".
			assertTrue(new String(in.readAllBytes(), "UTF-8").contains("\"code\":\"1\""));
		}
	}
}
