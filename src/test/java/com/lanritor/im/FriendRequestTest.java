/*
 * Covers friend requests from both ends. A user searches for another by nickname, sends a request
 * with a message and is then shown as having sent it. The other user accepts the request from the
 * new-friends entry, after which the IM cache and the backend must both list the pair as friends.
 * A second test checks that a new search resets the sent state for the people it finds. A third
 * checks that long-pressing new-friends ignores every open request, both on screen and on the
 * server. Every test opens the search from the contacts of a fresh user, set up by friendSearchOf.
 */
package com.lanritor.im;

import static com.alibaba.mobileim.BackendLink.post;
import static com.lanritor.AppHost.*;
import static com.lanritor.im.ImHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.lanritor.R;
import com.lanritor.bean.SearchIMUserInfo;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendRequestTest {

	@Before
	public void setUp() {
		up();
	}

	@Test
	public void requestByNameAcceptedInNewFriendsMakesBothFriends() {
		String me = newUser("asker");
		String other = newUser("seeker");
		Activity search = friendSearchOf(me);
		EditText word = (EditText) search.findViewById(R.id.et_search_word);
		word.setText(nameOf(other));
		// Firing the search editor action starts the search, as the keyboard's search key would.
		word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		ListView found = (ListView) search.findViewById(R.id.lv_search_toaddfriend);
		// Waits until the list holds more than its header and footer rows; position 1 holds the
		// first result.
		waitFor(() -> found.getCount() > found.getHeaderViewsCount() + found.getFooterViewsCount());
		row(found, 1).findViewById(R.id.tv_to_send).performClick();
		Activity request = follow();
		EditText message = (EditText) request.findViewById(R.id.et_request_msg);
		message.setText("");
		request.findViewById(R.id.rl_send).performClick();
		// An empty message is refused with a toast and nothing is sent.
		assertEquals("请输入验证信息", ShadowToast.getTextOfLatestToast());
		message.setText("我是asker");
		request.findViewById(R.id.rl_send).performClick();
		waitFor(request::isFinishing);
		returnResult(request, search);
		// Once the request screen's result is back, the search screen shows its sent notice.
		assertEquals(View.VISIBLE, search.findViewById(R.id.rl_toast).getVisibility());

		Activity tab = messagesTab(mainScreenAs(other));
		ListView conversations = tagged(tab, "im_conversation_list");
		waitFor(() -> conversations.getCount() > 0);
		// The new-friends entry is found in the conversation list by its title.
		click(conversations, position(conversations, "新的朋友"));
		Activity newFriends = follow();
		ListView requests = (ListView) newFriends.findViewById(R.id.lv_requests);
		waitFor(() -> requests.getCount() > 0);
		// The request is found by the asker's nickname, and its row must show the message that was
		// sent.
		int asking = position(requests, nameOf(me));
		assertEquals("我是asker", ((android.widget.TextView) row(requests, asking).findViewById(R.id.tv_remark))
				.getText().toString());
		click(requests, asking);
		Activity asker = follow();
		asker.findViewById(R.id.tv_confirm).performClick();
		returnResult(asker, newFriends);
		// Acceptance is complete for `other` only when the asker's IM id is in `other`'s IM
		// contact cache.
		waitFor(() -> isFriend(imId(me)));
		// The quotes make the id match only a whole JSON string element, so an id like 123 does
		// not match inside 1234.
		assertTrue(friends(me).contains("\"" + other + "\""));
		assertTrue(friends(other).contains("\"" + me + "\""));
	}

	@Test
	public void aNewSearchOffersARequestToThePeopleItFinds() {
		String me = newUser("asker");
		String first = newUser("seeker");
		String second = newUser("finder");
		Activity search = friendSearchOf(me);
		ListView found = (ListView) search.findViewById(R.id.lv_search_toaddfriend);
		search(search, nameOf(first));
		waitFor(() -> rows(found) > 0);
		row(found, 1).findViewById(R.id.tv_to_send).performClick();
		Activity request = follow();
		((EditText) request.findViewById(R.id.et_request_msg)).setText("我是asker");
		request.findViewById(R.id.rl_send).performClick();
		waitFor(request::isFinishing);
		returnResult(request, search);
		// After a send, the result row shows the sent marker.
		assertEquals(View.VISIBLE, row(found, 1).findViewById(R.id.tv_had_send).getVisibility());

		search(search, nameOf(second));
		// Old results stay in the list until the new search answers, so the wait continues until
		// row 1 holds second's IM id.
		waitFor(() -> rows(found) > 0
				&& ((SearchIMUserInfo) found.getItemAtPosition(1)).getImUserID().equals(imId(second)));
		View row = row(found, 1);
		// A person just found has had no request sent, so the send button is shown and the sent
		// marker is hidden.
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_to_send).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.tv_had_send).getVisibility());
	}

	@Test
	public void longPressOnNewFriendsIgnoresAllRequests() {
		String asked = newUser("asked");
		post("im/sendFriendRequest", "userID", newUser("asker"), "friendID", asked, "remark", "hi");
		Activity tab = messagesTab(mainScreenAs(asked));
		ListView conversations = tagged(tab, "im_conversation_list");
		waitFor(() -> conversations.getCount() > 0);
		longClick(conversations, position(conversations, "新的朋友"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// Ignoring every open request removes the new-friends entry, leaving the conversation list
		// empty.
		waitFor(() -> conversations.getCount() == 0);
		assertEquals(0, post("im/getUnresponseInviteList", "userID", asked).optJSONArray("data").length());
	}

	private static String friends(String userID) {
		// The friend list is returned as JSON text so callers can check it with contains.
		JSONArray data = post("im/getMyFriendsList", "userID", userID).optJSONArray("data");
		return data.toString();
	}

	/** The friend search, opened from the contacts of a user who has one friend. */
	private Activity friendSearchOf(String me) {
		// contacts() waits for a non-empty contact list, so the user is given one friend first.
		befriend(me, newUser("mate"));
		Activity contacts = contacts(mainScreenAs(me));
		contacts.findViewById(R.id.rl_add).performClick();
		follow().findViewById(R.id.tv_to_search).performClick();
		return follow();
	}
}
