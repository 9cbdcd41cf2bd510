/*
 * Robolectric tests for the tribe (group chat) screens: opening the list of my tribes and a
 * tribe's chat, creating a tribe, the settings page, adding and removing members, setting
 * managers, editing the name and notice, the QR code, accepting invitations, and leaving or
 * dismissing a tribe. Tribes and users are created with helpers from AppHost, ImHost and Tribes,
 * and each test then works through the screens in the order a user would. The outcome is checked
 * on screen and also on the backend, by posting to BackendLink and reading the returned JSON.
 * Screens opened through an activity result hand their result back with returnResult before the
 * caller's views are checked.
 */
package com.lanritor.tribe;

import static com.lanritor.AppHost.*;
import static com.lanritor.im.ImHost.*;
import static com.lanritor.tribe.Tribes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.BackendLink;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.gingko.model.tribe.YWTribe;
import com.alibaba.mobileim.kit.chat.ChattingActivity;
import com.lanritor.R;
import com.lanritor.bean.SearchIMUserInfo;
import com.lanritor.bean.TribeMemberBean;
import com.lanritor.yunwang.helper.BitmapUtils;
import com.lanritor.yunwang.helper.LoginSampleHelper;
import com.lanritor.yunwang.ui.MyTribeNewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Runs on the JVM with shadowed Android classes, so dialogs, popups and toasts are read back
 * through Robolectric shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class TribeJobsTest {

	@Before
	public void setUp() {
		// up() runs before each test; every test then creates its own tribes and users.
		up();
	}

	@Test
	public void myTribesOpenTheTribeChat() {
		String id = newTribe("细胞培养组", ALICE);
		Activity tribes = myTribes(TESTER);
		assertTrue(tribes instanceof MyTribeNewActivity);
		Activity chat = tribeChat(tribes, id);
		assertTrue(chat instanceof ChattingActivity);
		// A message the tester sends must reach Alice's copy of the chat as its only message, with
		// the tester's IM ID as author.
		send(chat, "明天组会");
		Activity aliceChat = tribeChat(myTribes(ALICE), id);
		ListView messages = tagged(aliceChat, "im_message_list");
		assertEquals(1, messages.getCount());
		assertEquals("明天组会", ((YWMessage) messages.getItemAtPosition(0)).getMessageBody().getContent());
		assertEquals(imId(TESTER), ((YWMessage) messages.getItemAtPosition(0)).getAuthorUserId());
	}

	@Test
	public void createATribeWithFriends() {
		Activity tribes = myTribes(TESTER);
		tribes.findViewById(R.id.rl_add).performClick();
		Activity create = follow();
		ListView friends = view(create, R.id.lv_contacts);
		tapFriend(friends, ALICE);
		// The friend is picked first; pressing OK then moves on to naming the tribe.
		create.findViewById(R.id.tv_ok).performClick();
		EditText name = view(create, R.id.et_tribe_name);
		// The name field is given focus in the shadow before its text is set.
		shadowOf(create).setCurrentFocus(name);
		name.setText("蛋白纯化组");
		create.findViewById(R.id.btn_confirm).performClick();
		waitFor(() -> create.isFinishing());
		assertEquals("群成员邀请成功！", ShadowToast.getTextOfLatestToast());
		JSONArray invited = BackendLink.dataArray(BackendLink.post("im/getUnresponseTribeInviteList", "userID", ALICE));
		// The newest entry in Alice's unanswered invitations is taken to be the tribe just
		// created.
		JSONObject tribe = invited.optJSONObject(invited.length() - 1);
		assertEquals("蛋白纯化组", tribe.optString("name"));
		// The tribe has one member while Alice's invitation is still unanswered.
		assertEquals(1, tribe.optInt("memberCount"));
		// Resuming the tribes list lets it reload, so the new tribe can be found in it.
		resume(tribes);
		assertTrue(tribeChat(tribes, tribe.optString("tribe_id")) instanceof ChattingActivity);
	}

	@Test
	public void tribeSettingsShowTheTribeAndSetItsChat() {
		String id = newTribe("显微镜预约", ALICE);
		Activity chat = tribeChat(myTribes(TESTER), id);
		send(chat, "你好");
		Activity settings = settings(chat);
		assertEquals("显微镜预约", text(settings, R.id.tv_tribe_name));
		assertEquals("公告", text(settings, R.id.tv_tribe_notice));
		assertEquals("共2人", text(settings, R.id.tv_tribe_member_count));
		// two heads, then add and remove for the host
		assertEquals(4, ((GridView) view(settings, R.id.gv_tribe_member)).getCount());
		File head = BitmapUtils.getFile(settings, id);
		waitFor(() -> head.exists());
		// The tribe's head image is written to a file 120 pixels wide.
		assertEquals(120, BitmapFactory.decodeFile(head.getPath()).getWidth());

		YWIMKit kit = LoginSampleHelper.getInstance().getIMKit();
		settings.findViewById(R.id.iv_no_notice).performClick();
		idle();
		// The no-notice switch sets the tribe's message type to receive without alert.
		assertEquals(YWTribe.MSG_REC_NOT_ALERT, kit.getTribeService().getTribe(Long.parseLong(id)).getMsgRecType());
		settings.findViewById(R.id.iv_set_top).performClick();
		YWConversation conversation = kit.getConversationService().getTribeConversation(Long.parseLong(id));
		assertTrue(conversation.isTop());
		settings.findViewById(R.id.rl_clear_msgrecord).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, conversation.getMessageLoader().loadMessages().size());
	}

	@Test
	public void addMembersFromTheGridAndTheMemberList() {
		String lone = newTribe("质谱组");
		String full = newTribe("测序组", ALICE);
		Activity tribes = myTribes(TESTER);
		Activity settings = settings(tribeChat(tribes, lone));
		// A tribe with one head has the add tile at index 1.
		tile(settings, 1).performClick();
		Activity add = follow();
		ListView friends = view(add, R.id.lv_contacts);
		tapFriend(friends, ALICE);
		// The picked-count label reads one person.
		assertEquals("共1人", text(add, R.id.tv_checked_count));
		add.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> add.isFinishing());
		assertEquals("群成员邀请成功！", ShadowToast.getTextOfLatestToast());
		JSONArray invited = BackendLink.dataArray(BackendLink.post("im/getUnresponseTribeInviteList", "userID", ALICE));
		assertEquals(lone, invited.optJSONObject(invited.length() - 1).optString("tribe_id"));

		settings = settings(tribeChat(tribes, full));
		settings.findViewById(R.id.ll_tribe_member).performClick();
		follow().findViewById(R.id.rl_add).performClick();
		Activity addMore = follow();
		ListView friends2 = view(addMore, R.id.lv_contacts);
		tapFriend(friends2, ALICE);
		// Alice is already in the tribe, so picking her shows a toast and the picked strip stays
		// hidden.
		assertEquals("该好友已在群中！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, addMore.findViewById(R.id.rl_selected).getVisibility());
	}

	@Test
	public void aPickedFriendStaysPickedWhenItsRowScrollsAway() {
		String host = newUser("host");
		for (int i = 0; i < 12; i++) {
			String friend = newUser("pal");
			// Each of the 12 friendships is made by a request and an accepted response.
			BackendLink.post("im/sendFriendRequest", "userID", host, "friendID", friend, "remark", "hi");
			BackendLink.post("im/responseInvite", "userID", friend, "friendID", host, "result", "1");
		}
		// This tribe is created on the backend with only the host as member.
		String id = BackendLink.dataObject(BackendLink.post("im/createTribe", "createUserID", host,
				"tribe_type", "0", "notice", "公告", "name", "组织切片组")).optString("tribe_id");
		Activity settings = settings(tribeChat(myTribes(host), id));
		tile(settings, 1).performClick();
		Activity add = follow();
		ListView friends = view(add, R.id.lv_contacts);
		waitFor(() -> friends.getCount() == 12);
		SearchIMUserInfo first = (SearchIMUserInfo) friends.getItemAtPosition(0);
		tapItem(friends, 0);
		idle();
		// the list scrolls to its end: the first rows' views now show the last friends
		for (int i = 0; i < 20; i++) {
			friends.scrollListBy(60);
			idle();
		}
		assertTrue(friends.getFirstVisiblePosition() > 0);
		add.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> add.isFinishing());
		JSONArray invited = BackendLink.dataArray(BackendLink.post("im/getUnresponseTribeInviteList",
				"userID", first.getUserID()));
		// The first friend gets exactly one invitation, for this tribe.
		assertEquals(1, invited.length());
		assertEquals(id, invited.optJSONObject(0).optString("tribe_id"));
	}

	@Test
	public void removeMembersFromTheGrid() {
		String id = newTribe("色谱组", ALICE);
		Activity settings = settings(tribeChat(myTribes(TESTER), id));
		// With two heads, the grid holds head, head, add, remove, so the remove tile is at index
		// 3.
		tile(settings, 3).performClick();
		Activity remove = follow();
		ListView members = view(remove, R.id.lv_tribe_menbers);
		// The removal list shows one member, and removing that member leaves one head plus the add
		// and remove tiles, three in all.
		waitFor(() -> members.getCount() == 1);
		tapItem(members, 0);
		remove.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> remove.isFinishing());
		returnResult(remove, settings);
		waitFor(() -> text(settings, R.id.tv_tribe_member_count).equals("共1人"));
		assertEquals(3, ((GridView) view(settings, R.id.gv_tribe_member)).getCount());
	}

	@Test
	public void setAndUnsetAManagerFromTheListAndTheMemberPage() {
		String id = newTribe("电镜组", ALICE);
		settings(tribeChat(myTribes(TESTER), id)).findViewById(R.id.ll_tribe_member).performClick();
		Activity members = follow();
		ListView list = view(members, R.id.lv_tribe_menbers);
		// The long-click is sent with a null view for position 1 and opens a menu whose first item
		// sets the member as manager.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		assertEquals("设为管理员", ShadowAlertDialog.getLatestAlertDialog().getListView().getItemAtPosition(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The member's role turns to "manager" once the list reloads.
		waitFor(() -> "manager".equals(((TribeMemberBean) list.getItemAtPosition(1)).getRole()));

		tapItem(list, 1);
		Activity member = follow();
		member.findViewById(R.id.tv_more).performClick();
		// The member page's "more" button opens a popup whose option now reads cancel-manager.
		TextView unset = shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_set_manager);
		assertEquals("取消管理员", unset.getText().toString());
		unset.performClick();
		waitFor(() -> member.isFinishing());
		returnResult(member, members);
		// After the member page returns its result, the role is back to "normal".
		waitFor(() -> "normal".equals(((TribeMemberBean) list.getItemAtPosition(1)).getRole()));
	}

	@Test
	public void editTheNameAndTheNotice() {
		String id = newTribe("流式组", ALICE);
		Activity tribes = myTribes(TESTER);
		Activity settings = settings(tribeChat(tribes, id));
		settings.findViewById(R.id.rl_edit_tribename).performClick();
		Activity edit = follow();
		EditText name = view(edit, R.id.et_tribe_name);
		// The edit field starts with the current name.
		assertEquals("流式组", name.getText().toString());
		name.setText("流式细胞组");
		edit.findViewById(R.id.rl_save).performClick();
		waitFor(() -> edit.isFinishing());
		returnResult(edit, settings);
		waitFor(() -> text(settings, R.id.tv_tribe_name).equals("流式细胞组"));

		settings.findViewById(R.id.ll_tribe_notice).performClick();
		Activity notice = follow();
		((EditText) view(notice, R.id.et_tribenotice)).setText("周五上机");
		notice.findViewById(R.id.rl_publish).performClick();
		waitFor(() -> notice.isFinishing());
		returnResult(notice, settings);
		waitFor(() -> text(settings, R.id.tv_tribe_notice).equals("周五上机"));
		// The settings header shows the new name as well as the new notice.
		assertEquals("流式细胞组", text(settings, R.id.tv_name));
		// the tribe's chat, opened again, has the new name
		assertEquals("流式细胞组", text(tribeChat(tribes, id), R.id.tv_title));
	}

	@Test
	public void tribeQrCode() {
		String id = newTribe("冷冻电镜组");
		Activity settings = settings(tribeChat(myTribes(TESTER), id));
		settings.findViewById(R.id.rl_tribe_qrcode).performClick();
		Activity qr = follow();
		assertEquals("冷冻电镜组", text(qr, R.id.tv_nickname));
		// The QR code image is drawn after the screen opens, so the test waits for its drawable.
		waitFor(() -> ((ImageView) view(qr, R.id.iv_qrcode)).getDrawable() != null);
	}

	@Test
	public void acceptAnInvitationFromTheTribeSystemMessages() {
		String id = newTribe("膜片钳组");
		invite(id, ALICE);
		ListView conversations = tagged(messagesTab(mainScreenAs(ALICE)), "im_conversation_list");
		// Tribe invitations arrive in the system conversation with the ID "sysTribe".
		tapItem(conversations, position(conversations, c -> ((YWConversation) c).getConversationId().equals("sysTribe")));
		Activity messages = follow();
		ListView invitations = view(messages, R.id.lv_invitations);
		int at = position(invitations, i -> ((JSONObject) i).optString("tribe_id").equals(id));
		int open = invitations.getCount();
		// A fresh row view is built for the invitation's position, since that row may not be on
		// screen.
		invitations.getAdapter().getView(at, null, invitations).findViewById(R.id.tv_accept).performClick();
		// Accepting removes the invitation, so the list count drops by one.
		waitFor(() -> invitations.getCount() == open - 1);
		assertEquals("已加入该群", ShadowToast.getTextOfLatestToast());
		assertTrue(tribeChat(myTribes(ALICE), id) instanceof ChattingActivity);
	}

	@Test
	public void quitAsAMemberAndDismissAsTheHost() {
		String id = newTribe("离心机组", ALICE);
		Activity tribes = myTribes(ALICE);
		// A plain member leaving gets the quit toast, and the tribe drops out of that member's
		// list.
		leave(settings(tribeChat(tribes, id)));
		assertEquals("退出群成功！", ShadowToast.getTextOfLatestToast());
		resume(tribes);
		waitFor(() -> !tribeIds(tribes).contains(id));

		Activity hostTribes = myTribes(TESTER);
		// The same leave action by the host dismisses the whole tribe.
		leave(settings(tribeChat(hostTribes, id)));
		assertEquals("解散群成功！", ShadowToast.getTextOfLatestToast());
		resume(hostTribes);
		waitFor(() -> !tribeIds(hostTribes).contains(id));
	}
}
