/*
 * Checks what the launcher does on each start against BackendServer: the first start filling the
 * local tables and then showing the guide, a start without network, the check of a saved user, and
 * optional and forced version updates. The backend state is taken when the test is built. The
 * version fields that tests raise are put back to 1.0 after each test, so the next one sees no
 * update. Tests launch through AppHost and wait on the main looper for the next started intent or
 * dialog.
 */
package com.lanritor;

import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import com.lanritor.login.EnterTabActivity;
import com.lanritor.login.LoginActivity;
import com.lanritor.sqllite.InitDBHelper;
import com.lanritor.stub.BackendServer;
import com.lanritor.stub.BackendState;
import com.lanritor.util.PreferenceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/**
	 * Taken when the test instance is built, before setUp runs up(). Tests change its versions and
	 * resetVersions puts them back.
	 */
	private final BackendState server = BackendServer.start().getState();

	@Before
	public void setUp() {
		up();
	}

	@After
	public void resetVersions() {
		server.setLatestVersion("1.0");
		server.setMinVersion("1.0");
	}

	@Test
	public void firstStartFillsTablesThenGuideThenLogin() {
		Activity splash = launch();
		assertTrue(splash instanceof SplashActivity);
		// The tables are filled off the main thread, so the test polls until supplier holds three
		// rows before it counts the others.
		waitFor(() -> count("supplier") == 3);
		assertEquals(3, count("consumableMap"));
		assertEquals(2, count("equipmentMap"));
		assertEquals(3, count("reagentMap"));
		// Four seconds of looper time let the splash's delayed start of the next screen run;
		// follow then creates that screen.
		advance(4000);
		Activity guide = follow();
		assertTrue(guide instanceof GuideActivity);
		assertTrue(PreferenceUtil.getDefBoolen(app(), "is_first_in"));
		guide.findViewById(R.id.btn_guide_start).performClick();
		assertTrue(follow() instanceof LoginActivity);
	}

	@Test
	public void withoutNetworkFirstStartEndsAndLaterStartGoesOn() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both the active network and the mobile network are cleared, and up() sends the
		// connectivity broadcast again, so the program sees no network.
		shadowOf(cm).setActiveNetworkInfo(null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		up();
		Activity splash = launch();
		waitFor(() -> splash.isFinishing());
		// With no network, a first start ends the splash without starting anything.
		assertNull(nextStarted());

		savedUser("10001", "tester", "123456");
		launch();
		assertEquals(EnterTabActivity.class.getName(), awaitStarted().getComponent().getClassName());
	}

	@Test
	public void laterStartChecksTheSavedUser() {
		savedUser("10001", "tester", "123456");
		launch();
		assertEquals(EnterTabActivity.class.getName(), awaitStarted().getComponent().getClassName());

		// A saved password that differs from the backend's fails the check: the launcher goes to
		// login and shows the pwd_overtime toast.
		savedUser("10001", "tester", "not-the-server-password");
		launch();
		assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertEquals(app().getString(R.string.pwd_overtime), ShadowToast.getTextOfLatestToast());

		// a WeChat user whose sign-in is no longer valid is sent to log in again
		savedUser("10001", "tester", "");
		PreferenceUtil.putUserInt(app(), "user", "nSource", 1);
		launch();
		assertEquals(LoginActivity.class.getName(), awaitStarted().getComponent().getClassName());
		// The saved user is cleared, so the user ID reads back as an empty string.
		assertEquals("", PreferenceUtil.getUserStr(app(), "user", "userID"));
	}

	@Test
	public void optionalUpdateCanBeTakenPutOffOrIgnored() {
		// Only the latest version is raised and the minimum stays 1.0, so the update is optional
		// and comes as a dialog.
		server.setLatestVersion("1.1");
		savedUser("10001", "tester", "123456");
		Activity splash = launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Intent browser = nextStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertTrue(splash.isFinishing());

		// cancelling the dialog goes on, this time only
		ShadowDialog.reset();
		launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(EnterTabActivity.class.getName(), awaitStarted().getComponent().getClassName());
		// Cancelling stores no ignored version, so the next start asks again.
		assertEquals("", PreferenceUtil.getDefStr(app(), "ignore_version_code"));

		ShadowDialog.reset();
		launch();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertEquals("1.1", PreferenceUtil.getDefStr(app(), "ignore_version_code"));
		assertEquals(EnterTabActivity.class.getName(), awaitStarted().getComponent().getClassName());

		// the ignored version asks no more
		ShadowDialog.reset();
		launch();
		assertEquals(EnterTabActivity.class.getName(), awaitStarted().getComponent().getClassName());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void forcedUpdateOpensTheDownloadAndEnds() {
		server.setLatestVersion("1.2");
		// A minimum above 1.0 forces the update. No dialog is waited for, and the browser intent
		// is the next start.
		server.setMinVersion("1.1");
		savedUser("10001", "tester", "123456");
		Activity splash = launch();
		Intent browser = awaitStarted();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertNotNull(browser.getData());
		assertTrue(splash.isFinishing());
	}

	private static int count(String table) {
		// The database is opened and closed on each call, so waitFor can poll it while the worker
		// writes.
		SQLiteDatabase db = app().openOrCreateDatabase(InitDBHelper.DB_NAME, 0, null);
		try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		} catch (RuntimeException e) {
			// A query on a table that does not exist yet throws; that counts as 0, so polling can
			// begin before the tables are created.
			return 0;
		} finally {
			db.close();
		}
	}
}
