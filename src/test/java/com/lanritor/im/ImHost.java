package com.lanritor.im;

import static com.alibaba.mobileim.BackendLink.post;
import static com.lanritor.AppHost.*;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.alibaba.mobileim.contact.IYWDBContact;
import com.lanritor.R;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.util.MD5Encoder;
import com.lanritor.yunwang.helper.LoginSampleHelper;

/**
 * The messages tab's test helpers (the tribe tests use them too): users made through the backend,
 * the tab, rows.
 */
public final class ImHost {

	private static int next = (int) (System.currentTimeMillis() % 100000);

	private ImHost() {
	}

	/** A new registered user named prefix + a number, with phone 139 + 8 digits; its userID. */
	public static String newUser(String prefix) {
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

	public static String imId(String userID) {
		try {
			return MD5Encoder.encode(userID);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The program started by a user who logged in before: the main screen. */
	public static EnterTabActivity mainScreenAs(String userID) {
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

	public static Activity messagesTab(EnterTabActivity main) {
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
	public static <T extends View> T tagged(Activity activity, String tag) {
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
}
