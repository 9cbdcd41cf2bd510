/*
 * Opens the profile screen directly by app user id and checks both cases. For a stranger, the
 * button reads add friend, the nickname loads, and sending a request finishes the profile and
 * leaves an open invite from 10001 on the server. For friend 10002, the same button reads send
 * message and opens the chat.
 */
package com.lanritor.im;

import static com.alibaba.mobileim.BackendLink.post;
import static com.lanritor.AppHost.*;
import static com.lanritor.im.ImHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.lanritor.R;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.yunwang.ui.ScanP2PInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	@Before
	public void setUp() {
		up();
	}

	/** The profile the forum's and the answers' avatars open, by app user id. */
	@Test
	public void profileByAppUserIdAddsAStrangerAndMessagesAFriend() {
		String stranger = newUser("stranger");
		EnterTabActivity main = mainScreen();
		// The friendUserID extra holds an app user id, not an IM id.
		Activity profile = start(new Intent(main, ScanP2PInfoActivity.class).putExtra("friendUserID", stranger));
		TextView button = (TextView) profile.findViewById(R.id.tv_add_friend);
		assertEquals(app().getString(R.string.msg_add_friends), button.getText().toString());
		TextView name = (TextView) profile.findViewById(R.id.tv_name);
		waitFor(() -> nameOf(stranger).equals(name.getText().toString()));
		button.performClick();
		Activity request = follow();
		// Sent without editing the message, so the message field must already be filled, since an
		// empty one is refused.
		request.findViewById(R.id.rl_send).performClick();
		waitFor(request::isFinishing);
		returnResult(request, profile);
		assertEquals("好友请求已发送", ShadowToast.getTextOfLatestToast());
		// The profile closes itself once the request screen's result is back.
		assertTrue(profile.isFinishing());
		assertTrue(post("im/getUnresponseInviteList", "userID", stranger).toString().contains("\"10001\""));

		// The button switches to send message only once 10002 is in the IM contact cache.
		waitFor(() -> isFriend(imId("10002")));
		Activity friend = start(new Intent(main, ScanP2PInfoActivity.class).putExtra("friendUserID", "10002"));
		TextView send = (TextView) friend.findViewById(R.id.tv_add_friend);
		assertEquals(app().getString(R.string.msg_send_msg), send.getText().toString());
		send.performClick();
		assertEquals(ChattingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
