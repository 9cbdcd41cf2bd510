/*
 * Checks the contacts screen against the backend, which the tests call directly through post. The
 * checks cover a friend listed under the letter index A, the unread badge equal to the open friend
 * requests, the badge hidden once the last request is accepted, and setting a remark and then
 * deleting a friend. A deleted friend must disappear from the list, from the friend's server list
 * and from the IM contact cache. Users made with newUser keep the tests independent of data the
 * shared accounts already have.
 */
package com.lanritor.im;

import static com.alibaba.mobileim.BackendLink.post;
import static com.lanritor.AppHost.*;
import static com.lanritor.im.ImHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.contact.IYWContactService;
import com.lanritor.R;
import com.lanritor.yunwang.helper.LoginSampleHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	@Before
	public void setUp() {
		up();
	}

	@Test
	public void friendsUnderTheirLetterAndTheOpenRequestsOnTheBadge() {
		String asker = newUser("asker");
		post("im/sendFriendRequest", "userID", asker, "friendID", "10001", "remark", "hello");
		// The expected count is read back from the backend after the new request is sent, so the
		// check holds however many open requests 10001 already had.
		int open = post("im/getUnresponseInviteList", "userID", "10001").optJSONArray("data").length();

		Activity contacts = contacts(mainScreen());
		ListView list = (ListView) contacts.findViewById(R.id.lv_contacts);
		View alice = row(list, position(list, "alice"));
		assertEquals("A", ((TextView) alice.findViewById(R.id.tv_index)).getText().toString());
		TextView unread = (TextView) contacts.findViewById(R.id.unread);
		waitFor(() -> unread.getVisibility() == View.VISIBLE);
		assertEquals(String.valueOf(open), unread.getText().toString());
	}

	@Test
	public void theBadgeGoesWhenTheLastRequestIsAnswered() {
		String me = newUser("asked");
		// contacts() waits for a non-empty list, so the new user is given one friend before the
		// screen opens.
		befriend(me, newUser("mate"));
		post("im/sendFriendRequest", "userID", newUser("asker"), "friendID", me, "remark", "hello");
		Activity contacts = contacts(mainScreenAs(me));
		TextView unread = (TextView) contacts.findViewById(R.id.unread);
		waitFor(() -> unread.getVisibility() == View.VISIBLE);
		// The fresh user has exactly one open request, so the badge must read 1.
		assertEquals("1", unread.getText().toString());

		contacts.findViewById(R.id.rl_new_frend).performClick();
		Activity newFriends = follow();
		ListView requests = (ListView) newFriends.findViewById(R.id.lv_requests);
		waitFor(() -> requests.getCount() == 1);
		click(requests, 0);
		Activity asker = follow();
		asker.findViewById(R.id.tv_confirm).performClick();
		// The asker screen's result is passed back by hand so the new-friends list reloads.
		returnResult(asker, newFriends);
		waitFor(() -> requests.getCount() == 0);
		newFriends.findViewById(R.id.back_layout).performClick();
		// Leaving new-friends returns a result to the contacts screen, which is where the badge
		// gets refreshed.
		returnResult(newFriends, contacts);
		waitFor(() -> unread.getVisibility() == View.GONE);
	}

	@Test
	public void remarkInImThenDeleteInImAndOnTheServer() {
		String friend = newUser("friend");
		befriend("10001", friend);
		String name = nameOf(friend);
		Activity contacts = contacts(mainScreen());
		ListView list = (ListView) contacts.findViewById(R.id.lv_contacts);
		IYWContactService service = LoginSampleHelper.getInstance().getIMKit().getContactService();

		longClick(list, position(list, name));
		Dialog menu = ShadowDialog.getLatestDialog();
		menu.findViewById(R.id.tv_set_remark).performClick();
		// The remark editor is part of the contacts screen itself, not of the dialog.
		EditText remark = (EditText) contacts.findViewById(R.id.et_user_remark);
		remark.setText("");
		contacts.findViewById(R.id.btn_confirm).performClick();
		// An empty remark is rejected, so the remark panel stays visible.
		assertEquals(View.VISIBLE, contacts.findViewById(R.id.rl_dialog_bg).getVisibility());
		remark.setText("lab mate");
		contacts.findViewById(R.id.btn_confirm).performClick();
		// The remark clears the contact cache and syncs it again: the profile is gone for a while.
		waitFor(() -> {
			IYWContact shown = service.getContactProfileInfo(imId(friend), null);
			return shown != null && "lab mate".equals(shown.getShowName());
		});

		longClick(list, position(list, name));
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_delete_friend).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_confirm).performClick();
		// Requiring a non-empty list keeps the wait from passing while the list is still being
		// reloaded, because an empty list trivially shows no row with the name.
		waitFor(() -> list.getCount() > 0 && !showsAnyRow(list, name));
		// Deleting must also end the friendship on the server, leaving the friend's list empty.
		assertEquals(0, post("im/getMyFriendsList", "userID", friend).optJSONArray("data").length());
		for (com.alibaba.mobileim.contact.IYWDBContact c : service.getContactsFromCache()) {
			assertNotEquals(imId(friend), c.getUserId());
		}
	}

	/**
	 * Unlike position, this returns false instead of throwing when no row matches.
	 */
	private static boolean showsAnyRow(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (shows(row(list, i), text)) {
				return true;
			}
		}
		return false;
	}
}
