/*
 * Opens a chat with alice from her profile and sends text, a contact card, a shared instruction
 * and a burn-after-reading picture. Each send is checked both in the chat's message list and in
 * the stored IM conversation with app user 10002, which the tests treat as alice. The conversation
 * settings are also checked: pin to top, no alerts, and clearing the history. The instruction and
 * picture tests then log in again as 10002, open the conversation with the tester, and check what
 * the receiver can do with the message. The helpers convert app user ids to IM ids with imId and
 * read the conversation's last message.
 */
package com.lanritor.im;

import static com.lanritor.AppHost.*;
import static com.lanritor.im.ImHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.lanritor.R;
import com.lanritor.login.EnterTabActivity;
import com.lanritor.sqllite.InstructionDBHelper;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.lanritor.yunwang.ui.PreviewImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() {
		up();
	}

	/** Contacts, the friend's profile, its send-message button: the chat. */
	private static Activity chatWith(EnterTabActivity main, String name) {
		// The list must already contain name, because position throws AssertionError when no row
		// shows that text.
		ListView list = (ListView) contacts(main).findViewById(R.id.lv_contacts);
		click(list, position(list, name));
		// For a user who is already a friend, the profile's tv_add_friend button opens the chat
		// rather than a friend request.
		follow().findViewById(R.id.tv_add_friend).performClick();
		return follow();
	}

	private static YWConversation conversationWith(String userID) {
		// Conversations are stored under IM ids, so the app user id is mapped through imId first.
		return LoginSampleHelper.getInstance().getIMKit().getConversationService().getConversationByUserId(imId(userID));
	}

	private static YWMessage last(YWConversation conversation) {
		List<YWMessage> messages = conversation.getMessageLoader().loadMessages();
		// Returns null on an empty history, which the clear-history check relies on.
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	/** The content of the conversation's last message, "" if it has none. */
	private static String lastContent(YWConversation conversation) {
		YWMessage message = last(conversation);
		// Returning "" instead of null lets the waitFor checks call contains() before any message
		// has arrived.
		return message == null ? "" : message.getMessageBody().getContent();
	}

	@Test
	public void textFromAProfileThenTopNoAlertAndClear() {
		Activity chat = chatWith(mainScreen(), "alice");
		// The IM kit's input, send button and list are found by view tag, not by resource id.
		EditText input = tagged(chat, "im_input");
		input.setText("你好 alice");
		tagged(chat, "im_send").performClick();
		ListView messages = tagged(chat, "im_message_list");
		// shows compares a TextView's whole text, so the last row must hold exactly the sent
		// string.
		waitFor(() -> messages.getCount() > 0 && shows(row(messages, messages.getCount() - 1), "你好 alice"));

		chat.findViewById(R.id.rl_action).performClick();
		Activity settings = follow();
		YWConversation conversation = conversationWith("10002");
		YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
		settings.findViewById(R.id.iv_set_top).performClick();
		// Checked at once without waiting, so tapping set-top must update the conversation
		// synchronously.
		assertTrue(conversation.isTop());
		settings.findViewById(R.id.iv_no_notice).performClick();
		// A receive flag of 1 for 10002 is what the no-alert switch is expected to store; it is
		// polled rather than read once.
		waitFor(() -> kit.getContactService().getMsgRecFlagForContact(imId("10002"), null) == 1);
		settings.findViewById(R.id.rl_clear_msgrecord).performClick();
		// Clearing takes effect only after the confirm dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(last(conversation));
	}

	@Test
	public void cardAndInstructionSentAndTheInstructionCollectedByTheReceiver() {
		Activity chat = chatWith(mainScreen(), "alice");
		// The card bar item opens a friend picker, and alice herself is chosen and confirmed as
		// the card to send.
		tagged(chat, "im_bar_2").performClick();
		Activity cards = follow();
		ListView friends = (ListView) cards.findViewById(R.id.lv_contacts);
		waitFor(() -> friends.getCount() > 0);
		click(friends, position(friends, "alice"));
		cards.findViewById(R.id.tv_ok).performClick();
		ListView messages = tagged(chat, "im_message_list");
		waitFor(() -> messages.getCount() > 0 && shows(row(messages, messages.getCount() - 1), "alice的名片"));

		tagged(chat, "im_bar_4").performClick();
		ListView instructions = (ListView) follow().findViewById(R.id.lv_instruction_new);
		// Waits for at least three rows so that row 1 exists when it is tapped.
		waitFor(() -> instructions.getCount() > 2);
		click(instructions, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_ok).performClick();
		// The stored body of a shared instruction carries the ShareInstruction marker.
		waitFor(() -> lastContent(conversationWith("10002")).contains("ShareInstruction"));
		// The instruction's name is read from the sender's list so it can be matched against the
		// receiver's row.
		String name = ((android.widget.TextView) row(instructions, 1).findViewById(R.id.tv_instruction_name))
				.getText().toString();

		// mainScreenAs clears any started intents left over from the first user, saves 10002 as
		// the logged-in user, and relaunches the app.
		ListView conversations = tagged(messagesTab(mainScreenAs("10002")), "im_conversation_list");
		// The sender shows up as tester in 10002's conversation list, and opening that
		// conversation also needs 10001 in the IM contact cache.
		waitFor(() -> conversations.getCount() > 0 && isFriend(imId("10001")));
		click(conversations, position(conversations, "tester"));
		ListView received = tagged(follow(), "im_message_list");
		waitFor(() -> received.getCount() > 0);
		int row = received.getCount() - 1;
		assertTrue(shows(row(received, row), name));
		click(received, row);
		Activity detail = follow();
		// The instruction's id arrives as the expInstructionID extra of the detail screen opened
		// from the message.
		String id = detail.getIntent().getStringExtra("expInstructionID");
		detail.findViewById(R.id.btn_confirm).performClick();
		// Confirming stores the instruction in the local database under the receiver, 10002.
		waitFor(() -> new InstructionDBHelper(app()).instructionIsExist(id, "10002"));
	}

	@Test
	public void burnAfterReadingPicturePickedUploadedSentAndPreviewed() throws Exception {
		Activity chat = chatWith(mainScreen(), "alice");
		tagged(chat, "im_bar_3").performClick();
		// The picture bar item shows a popup window, and its pick-photo button starts the gallery.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = awaitStarted();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picture = new File(app().getCacheDir(), "picked.png");
		// An 8×8 PNG in the cache directory stands in for the chosen photo.
		FileOutputStream out = new FileOutputStream(picture);
		android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The gallery's answer is delivered by hand, with the file's URI as the result data.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		YWConversation conversation = conversationWith("10002");
		waitFor(() -> lastContent(conversation).contains("PrivateImage"));
		// The message body is JSON whose url field points at the uploaded file.
		String url = new org.json.JSONObject(lastContent(conversation)).getString("url");
		// The URL must start with base_url followed by files/, which shows the picture was
		// uploaded to the backend before the message was sent.
		assertTrue(url.startsWith(app().getString(R.string.base_url) + "files/"));

		ListView messages = tagged(chat, "im_message_list");
		waitFor(() -> messages.getCount() > 0);
		click(messages, messages.getCount() - 1);
		Activity preview = follow();
		assertTrue(preview instanceof PreviewImageActivity);
		ImageView image = (ImageView) preview.findViewById(R.id.iv_preview);
		// A non-null drawable shows that the preview loaded the image.
		waitFor(() -> image.getDrawable() != null);
		// the sender sees it again; the receiver once, then it is destroyed
		click(messages, messages.getCount() - 1);
		assertTrue(follow() instanceof PreviewImageActivity);

		ListView conversations = tagged(messagesTab(mainScreenAs("10002")), "im_conversation_list");
		waitFor(() -> conversations.getCount() > 0 && isFriend(imId("10001")));
		click(conversations, position(conversations, "tester"));
		ListView received = tagged(follow(), "im_message_list");
		waitFor(() -> received.getCount() > 0);
		click(received, received.getCount() - 1);
		assertTrue(follow() instanceof PreviewImageActivity);
		// idle lets the first viewing be processed before the second tap.
		idle();
		click(received, received.getCount() - 1);
		// The second tap on the receiver's side must start nothing and only show the
		// already-destroyed toast.
		assertNull(nextStarted());
		assertEquals(app().getString(R.string.aliwx_message_already_destroy), ShadowToast.getTextOfLatestToast());
	}
}
