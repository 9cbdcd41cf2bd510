package com.lanritor.mine;

import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanritor.R;
import com.lanritor.login.EnterTabActivity;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** What the mine tab's tests share: the way in from the program's start, and small view helpers. */
final class MineHost {

	private MineHost() {
	}

	/** The program started with that user saved, on the mine tab, once its requests answered. */
	static MineActivity mineTab(String userID, String name) {
		up();
		savedUser(userID, name, "123456");
		launch();
		EnterTabActivity main = (EnterTabActivity) start(awaitStarted());
		main.findViewById(R.id.tab_mine).performClick();
		final MineActivity mine = (MineActivity) currentTab(main);
		waitFor(() -> text(mine, R.id.tv_nickname).equals(name));
		return mine;
	}

	static MineActivity mineTab() {
		return mineTab("10001", "tester");
	}

	/** Taps the view and creates the screen that the tap started, which must be of that class. */
	static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		from.findViewById(id).performClick();
		Activity next = follow();
		assertEquals(screen, next.getClass());
		return screen.cast(next);
	}

	/**
	 * Waits until the program's requests have answered: each shows its progress dialog until its
	 * answer, and a chain shows the next one before it dismisses the last. A test ends with this, so
	 * no answer comes back into the next test.
	 */
	static void settle() {
		waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing()) {
					return false;
				}
			}
			return true;
		});
	}

	/** Taps a button of the photo popup (camera or gallery); returns the intent it starts. */
	static Intent pickPhoto(int button) {
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(button).performClick();
		assertFalse(popup.isShowing());
		return nextStarted();
	}

	/** The list laid out tall enough to hold all its rows. */
	static ListView laidOut(Activity a, int id) {
		ListView lv = (ListView) a.findViewById(id);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 8000);
		return lv;
	}

	/** Someone who registered with no more than a name, an address and a password; gives the userID. */
	static String newUser(String prefix) throws Exception {
		up();
		String name = prefix + System.nanoTime() % 1000000000;
		post("register", "nickName=" + name + "&eMail=" + name + "%40example.com&pwd=123456");
		return post("login", "nickName=" + name + "&pwd=123456").getJSONObject("data").getString("userID");
	}

	/** The nickname of a user, as the backend has it. */
	static String nameOf(String userID) throws Exception {
		up();
		return post("myInfo/icon", "userID=" + userID).getJSONObject("data").getString("nickName");
	}

	/** What the backend answers to a form posted to path, as another client would post it. */
	static JSONObject post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.base_url) + path)
				.openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		JSONObject reply = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
		in.close();
		return reply;
	}
}
