package com.lanritor.tribe;

import static com.lanritor.AppHost.*;
import static com.lanritor.im.ImHost.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.BackendLink;
import com.alibaba.mobileim.fundamental.widget.refreshlist.YWPullToRefreshListView;
import com.lanritor.R;
import com.lanritor.bean.SearchIMUserInfo;
import com.lanritor.bean.TribeInfoBean;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The tribe tests' way through the program: who logs in, the screens from the messages tab on. */
final class Tribes {

	static final String TESTER = "10001";
	static final String ALICE = "10002";

	private Tribes() {
	}

	/** Messages tab, contacts, my tribes. */
	static Activity myTribes(String userID) {
		messagesTab(mainScreenAs(userID)).findViewById(R.id.rl_contacts).performClick();
		follow().findViewById(R.id.rl_my_tribe).performClick();
		return follow();
	}

	/** A tribe hosted by tester, made through the backend, that the given users joined. */
	static String newTribe(String name, String... members) {
		String id = BackendLink.dataObject(BackendLink.post("im/createTribe", "createUserID", TESTER,
				"tribe_type", "0", "notice", "公告", "name", name)).optString("tribe_id");
		for (String m : members) {
			invite(id, m);
			BackendLink.post("im/acceptInvite", "userID", m, "tribe_id", id);
		}
		return id;
	}

	/** tester invites the user into the tribe. */
	static void invite(String id, String userID) {
		String json = "{\"userList\":[{\"userID\":\"" + imId(userID) + "\"}]}";
		BackendLink.post("im/invite", "userID", TESTER, "tribe_id", id, "memberJson", json);
	}

	/** The ids of the tribes that my tribes lists. */
	static List<String> tribeIds(Activity myTribes) {
		ListView list = ((YWPullToRefreshListView) myTribes.findViewById(R.id.message_list)).getRefreshableView();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			ids.add(((TribeInfoBean) list.getItemAtPosition(i)).getTribe_id());
		}
		return ids;
	}

	/** From my tribes, the chat of the tribe, once the list shows it and the IM side read it. */
	static Activity tribeChat(Activity myTribes, String id) {
		waitFor(() -> tribeIds(myTribes).contains(id));
		ListView list = ((YWPullToRefreshListView) myTribes.findViewById(R.id.message_list)).getRefreshableView();
		tapItem(list, tribeIds(myTribes).indexOf(id));
		Activity chat = follow();
		// the title's member count comes when the IM side has read the tribe
		waitFor(() -> chat.findViewById(R.id.tv_count) != null
				&& chat.findViewById(R.id.tv_count).getVisibility() == View.VISIBLE);
		return chat;
	}

	/** Leaves the tribe from its settings: quit, or dismiss for the host; confirmed. */
	static void leave(Activity settings) {
		settings.findViewById(R.id.tv_deleteorexit_tribe).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
		waitFor(() -> settings.isFinishing());
	}

	/** The tribe's settings, from its chat's title. */
	static Activity settings(Activity chat) {
		chat.findViewById(R.id.rl_action).performClick();
		final Activity settings = follow();
		waitFor(() -> ((TextView) settings.findViewById(R.id.tv_tribe_member_count)).length() > 0);
		return settings;
	}

	/** The settings' member grid tile at the position: heads, then add and remove for a host. */
	static View tile(Activity settings, int position) {
		GridView grid = settings.findViewById(R.id.gv_tribe_member);
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.iv_head);
	}

	/** The members list, from the settings. */
	static Activity members(Activity settings) {
		settings.findViewById(R.id.ll_tribe_member).performClick();
		return follow();
	}

	/** Long-presses a row of the members list. */
	static void longPress(Activity members, int position) {
		ListView list = members.findViewById(R.id.lv_tribe_menbers);
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
	}

	/** Types into the chat's input and sends. */
	static void send(Activity chat, String text) {
		((EditText) tagged(chat, "im_input")).setText(text);
		tagged(chat, "im_send").performClick();
		idle();
	}

	/** The activity comes to the front again, as after the screen above it finished. */
	static void resume(Activity a) {
		new Instrumentation().callActivityOnResume(a);
	}

	/** Waits until an item of the list matches; its position. */
	static int position(final AdapterView<?> list, Predicate<Object> match) {
		final int[] at = { -1 };
		waitFor(() -> {
			for (int i = 0; i < list.getCount() && at[0] < 0; i++) {
				at[0] = match.test(list.getItemAtPosition(i)) ? i : -1;
			}
			return at[0] >= 0;
		});
		return at[0];
	}

	/** Taps the user's row in a list of friends. */
	static void tapFriend(ListView friends, String userID) {
		tapItem(friends, position(friends, f -> ((SearchIMUserInfo) f).getImUserID().equals(imId(userID))));
	}

	/** Taps a row of the list. */
	static void tapItem(AdapterView<?> list, int position) {
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
	}

	static <T extends View> T view(Activity a, int id) {
		return a.findViewById(id);
	}
}
