package com.lanritor.im;

import static com.lanritor.AppHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.mobileim.contact.IYWDBContact;
import com.lanritor.R;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.util.MD5Encoder;
import com.lanritor.yunwang.helper.LoginSampleHelper;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** The messages tab's test helpers: users made through the backend, the tab, rows, results. */
final class ImHost {

	private static int next = (int) (System.currentTimeMillis() % 100000);

	private ImHost() {
	}

	/** What a backend path answers (arranging what other users did). */
	static JSONObject post(String path, String... pairs) {
		try {
			StringBuilder form = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2) {
				form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.base_url) + path).openConnection();
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = c.getInputStream();
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** A new registered user named prefix + a number, with phone 139 + 8 digits; its userID. */
	static String newUser(String prefix) {
		next++;
		String name = prefix + next;
		post("register", "nickName", name, "pwd", "123456", "eMail", name + "@example.com",
				"telNo", phone(name), "provinceID", "110000", "cityID", "110100", "collegeID", "1101001");
		return post("login", "nickName", name, "pwd", "123456").optJSONObject("data").optString("userID");
	}

	static String phone(String name) {
		return "139" + String.format("%08d", Math.abs(name.hashCode()) % 100000000);
	}

	static String nameOf(String userID) {
		return post("im/getUserDetail", "imUserID", imId(userID)).optJSONObject("data").optString("nickName");
	}

	static void befriend(String a, String b) {
		post("im/sendFriendRequest", "userID", a, "friendID", b, "remark", "hi");
		post("im/responseInvite", "userID", b, "friendID", a, "result", "1");
	}

	static String imId(String userID) {
		try {
			return MD5Encoder.encode(userID);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The program started by a user who logged in before: the main screen. */
	static EnterTabActivity mainScreenAs(String userID) {
		while (nextStarted() != null) {
			// what the previous user's screens started
		}
		savedUser(userID, nameOf(userID), "123456");
		launch();
		return (EnterTabActivity) start(awaitStarted());
	}

	/** Whether the IM contact cache (synced after the IM login) has that user. */
	static boolean isFriend(String imUserID) {
		for (IYWDBContact c : LoginSampleHelper.getInstance().getIMKit().getContactService().getContactsFromCache()) {
			if (c.getUserId().equals(imUserID)) {
				return true;
			}
		}
		return false;
	}

	static Activity messagesTab(EnterTabActivity main) {
		main.findViewById(R.id.tab_message).performClick();
		return currentTab(main);
	}

	/** Main screen, messages tab, its contacts control: the contacts with their list loaded. */
	static Activity contacts(EnterTabActivity main) {
		messagesTab(main).findViewById(R.id.rl_contacts).performClick();
		Activity contacts = follow();
		ListView list = (ListView) contacts.findViewById(R.id.lv_contacts);
		waitFor(() -> list.getCount() > 0);
		return contacts;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T tagged(Activity activity, String tag) {
		return (T) activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	/** The row view of a list position, made as the list would. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** The first position (header rows included) whose row shows text. */
	static int position(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (shows(row(list, i), text)) {
				return i;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	static boolean shows(View view, String text) {
		if (view instanceof android.widget.TextView) {
			return text.contentEquals(((android.widget.TextView) view).getText());
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	static void click(ListView list, int position) {
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	static void longClick(ListView list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
	}

	/** Hands the result the finished child set back to its parent, as Android does. */
	static void returnResult(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}
}
