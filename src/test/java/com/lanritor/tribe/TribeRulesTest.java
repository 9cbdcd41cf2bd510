/*
 * Robolectric tests that open a tribe's screens as a plain member, a manager or the host (TESTER)
 * and check that refused actions show a toast and leave the screen open. Each test makes its tribe
 * through the backend with the Tribes helpers, walks my tribes, then chat, then settings, then
 * clicks and reads the latest toast, dialog or started screen. up() runs before each test.
 */
package com.lanritor.tribe;

import static com.lanritor.AppHost.*;
import static com.lanritor.im.ImHost.*;
import static com.lanritor.tribe.Tribes.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.mobileim.BackendLink;
import com.lanritor.R;
import com.lanritor.bean.TribeMemberBean;
import com.lanritor.yunwang.ui.EidtTribeNameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Who may do what in a tribe, and what the screens do when a request is refused. */
@RunWith(RobolectricTestRunner.class)
public class TribeRulesTest {

	@Before
	public void setUp() {
		up();
	}

	@Test
	public void aNormalMemberOnlyViewsTheTribe() {
		String id = newTribe("培养箱组", ALICE);
		Activity settings = settings(tribeChat(myTribes(ALICE), id));
		// Only the two heads, tester and alice: a plain member gets no add or remove tiles.
		assertEquals(2, ((GridView) view(settings, R.id.gv_tribe_member)).getCount());
		settings.findViewById(R.id.rl_edit_tribename).performClick();
		assertEquals("只有群主和管理员才可以修改群名称！", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.ll_tribe_notice).performClick();
		assertEquals("只有群主和管理员才可以修改公告！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		Activity members = members(settings);
		members.findViewById(R.id.rl_add).performClick();
		assertEquals("只有群主或管理员才可以添加群员！", ShadowToast.getTextOfLatestToast());
		// Row 0 gets no menu and nothing starts for a plain member.
		longPress(members, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(nextStarted());
		tapItem(view(members, R.id.lv_tribe_menbers), 0);
		// Tapping a member opens that member's profile, where the more button is gone and only
		// sending a message is offered.
		Activity host = follow();
		assertEquals(View.GONE, host.findViewById(R.id.tv_more).getVisibility());
		assertEquals(app().getString(R.string.msg_send_msg), text(host, R.id.tv_add_friend));
	}

	@Test
	public void aManagerManagesNormalMembersOnly() {
		String bob = newUser("bob");
		String id = newTribe("酶标仪组", ALICE, bob);
		// Alice becomes manager through the backend before she opens the tribe, so the settings
		// screen starts with her role.
		BackendLink.post("im/setManager", "userID", TESTER, "tribe_id", id, "imMemberID", imId(ALICE));
		Activity settings = settings(tribeChat(myTribes(ALICE), id));
		// Three heads (tester, alice, bob) plus add and remove make 5, so tile 4 is remove.
		assertEquals(5, ((GridView) view(settings, R.id.gv_tribe_member)).getCount());
		tile(settings, 4).performClick();
		ListView removable = view(follow(), R.id.lv_tribe_menbers);
		// The removable list fills after a delay and holds only bob, the one plain member.
		waitFor(() -> removable.getCount() == 1);
		assertEquals(imId(bob), ((TribeMemberBean) removable.getItemAtPosition(0)).getUid());

		Activity members = members(settings);
		longPress(members, 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Row 0 gets no menu, while row 2 offers removal as its only item.
		longPress(members, 2);
		assertArrayEquals(new CharSequence[] { "移除群" }, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems());

		// the host takes the role back while the manager edits: the refused save keeps the screen
		settings.findViewById(R.id.rl_edit_tribename).performClick();
		Activity edit = follow();
		assertTrue(edit instanceof EidtTribeNameActivity);
		// The role is taken back after the edit screen opened, so the refusal comes from the
		// backend on save.
		BackendLink.post("im/unSetManager", "userID", TESTER, "tribe_id", id, "imMemberID", imId(ALICE));
		((EditText) view(edit, R.id.et_tribe_name)).setText("酶标仪");
		edit.findViewById(R.id.rl_save).performClick();
		// The backend's refusal comes back asynchronously, so the toast is waited for.
		waitFor(() -> "只有群主和管理员才可以修改群资料".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(edit.isFinishing());
	}

	@Test
	public void emptyNamesAndNoticesAreRefused() {
		// No members are given, so tester is the only one.
		String id = newTribe("天平组");
		Activity tribes = myTribes(TESTER);
		tribes.findViewById(R.id.rl_add).performClick();
		Activity create = follow();
		// Confirming an empty name is refused, and the name dialog's background stays shown.
		create.findViewById(R.id.tv_ok).performClick();
		create.findViewById(R.id.btn_confirm).performClick();
		assertEquals(app().getString(R.string.msg_input_tribename_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, create.findViewById(R.id.rl_dialog_bg).getVisibility());

		Activity settings = settings(tribeChat(tribes, id));
		settings.findViewById(R.id.rl_edit_tribename).performClick();
		Activity name = follow();
		((EditText) view(name, R.id.et_tribe_name)).setText(" ");
		name.findViewById(R.id.rl_save).performClick();
		assertEquals("群名称不能为空", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.ll_tribe_notice).performClick();
		Activity notice = follow();
		((EditText) view(notice, R.id.et_tribenotice)).setText("");
		notice.findViewById(R.id.rl_publish).performClick();
		assertEquals("群公告不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(name.isFinishing() || notice.isFinishing());
	}

	@Test
	public void friendsAlreadyInTheTribeAreRefused() {
		String id = newTribe("细胞计数组");
		// Alice is invited but has not joined, so she still appears among the friends to add.
		invite(id, ALICE);
		Activity settings = settings(tribeChat(myTribes(TESTER), id));
		// With tester as the only head, tile 1 is the add tile.
		tile(settings, 1).performClick();
		Activity add = follow();
		ListView friends = view(add, R.id.lv_contacts);
		tapFriend(friends, ALICE);
		// alice joins before the invitation is sent
		BackendLink.post("im/acceptInvite", "userID", ALICE, "tribe_id", id);
		add.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> "alice已在群中".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
	}
}
