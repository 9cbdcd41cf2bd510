/*
 * Drives the add-friend screen's phone-contacts list against a fake contacts provider, and checks
 * the answer for each kind of number: an unregistered number gets a toast, the user's own number
 * gets a toast, a current friend's number gets a toast, and a registered stranger opens the
 * friend-request screen. The Phones provider is filled through its static rows before it is
 * registered and the list is opened. The same test then checks that the scan entry and the scan
 * entry on the my-QR-code screen both start the scanner.
 */
package com.lanritor.im;

import static com.lanritor.AppHost.*;
import static com.lanritor.im.ImHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.lanritor.R;
import com.lanritor.yunwang.ui.SendFriendRequstMsgActivity;
import com.zxingtest.zxing.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddByPhoneTest {

	/** The phone's contacts: name and number. */
	public static class Phones extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric creates the provider, and every query
		 * reads it. Each inner array must have exactly as many values as the query's projection
		 * has columns, or MatrixCursor.addRow throws; here each row is a name and a number.
		 */
		static String[][] rows;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The cursor takes whatever columns the caller asked for, and selection, args and
			// order are ignored, so every query returns all rows in array order.
			MatrixCursor cursor = new MatrixCursor(projection);
			for (String[] row : rows) {
				cursor.addRow(row);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * The list only queries, so the remaining operations return null or zero and change
		 * nothing.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		up();
	}

	@Test
	public void registeredNumberLeadsToTheRequestOthersAreToldAndScanOpensTheScanner() {
		String user = newUser("phone");
		String name = nameOf(user);
		// The rows are the new user's nickname and registered number, an unknown number written
		// with dashes, the number the app must treat as the user's own, and alice's number, where
		// alice is already a friend.
		Phones.rows = new String[][] {{name, phone(name)}, {"陌生人", "137-0000-0000"}, {"我", "13800000000"},
				{"alice", "13800000002"}};
		// Registering under the contacts authority routes the screen's ContactsContract query to
		// Phones instead of a real contacts store.
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		contacts(mainScreen()).findViewById(R.id.rl_add).performClick();
		Activity add = follow();
		add.findViewById(R.id.rl_phone_contact).performClick();
		ListView phones = (ListView) follow().findViewById(R.id.lv_phone_contacts);
		// Four rows means every provider row is listed and none is dropped.
		waitFor(() -> phones.getCount() == 4);

		// The row is looked up without dashes, so the list must show 137-0000-0000 with its dashes
		// removed.
		click(phones, position(phones, "13700000000"));
		waitFor(() -> "该手机号尚未注册！".equals(ShadowToast.getTextOfLatestToast()));
		click(phones, position(phones, "13800000000"));
		waitFor(() -> "这是您自己!".equals(ShadowToast.getTextOfLatestToast()));
		// The already-a-friend answer comes from the IM contact cache, so the test waits for
		// 10002's IM id to be in it before tapping alice's number.
		waitFor(() -> isFriend(imId("10002")));
		click(phones, position(phones, "13800000002"));
		waitFor(() -> "该用户已经是你的好友".equals(ShadowToast.getTextOfLatestToast()));
		click(phones, position(phones, name));
		Intent request = awaitStarted();
		assertEquals(SendFriendRequstMsgActivity.class.getName(), request.getComponent().getClassName());
		// The request screen gets the IM id of the stranger, imId(user), and not the app user id.
		assertEquals(imId(user), request.getStringExtra("imUserID"));

		// Both scan entries must start the scanner: the one on the add screen and the one on the
		// user's own QR-code screen.
		add.findViewById(R.id.rl_scan_addfriend).performClick();
		assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
		add.findViewById(R.id.ll_myqrcode).performClick();
		follow().findViewById(R.id.rl_scan).performClick();
		assertEquals(CaptureActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
