/*
 * Exercises the personal-info screen reached by tapping the avatar on the mine tab. It covers the
 * displayed fields, the nickname, email and phone editors, the list pickers for education, major,
 * title, location and school, the avatar upload and log out. openProfile must run first in each
 * test, since it stores the mine tab and the profile's controller in the fields that
 * backOnProfile, edit and the avatar test reuse. Each editor is opened from the profile and
 * driven. The profile is then paused and resumed, and the test waits for the changed value to
 * show. Server state is read back through post() to confirm the uploads.
 */
package com.lanritor.mine;

import static com.lanritor.AppHost.*;
import static com.lanritor.mine.MineHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.lanritor.R;
import com.lanritor.helper.PhotoHelper;
import com.lanritor.login.LoginActivity;
import com.lanritor.util.PreferenceUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The profile reached from the mine tab's avatar: its fields, their edits, the avatar, log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Controller of the profile built from the mine tab's intent, kept so backOnProfile pauses and
	 * resumes that same instance.
	 */
	private ActivityController<PersonalInfoActivity> profile;
	/**
	 * The mine tab that opened the profile; the avatar test hands the profile's result back to it.
	 */
	private MineActivity mine;

	@After
	public void settleRequests() {
		settle();
	}

	/** The profile opened from the mine tab of the program started with that saved user. */
	private PersonalInfoActivity openProfile(String userID) throws Exception {
		final String name = nameOf(userID);
		mine = mineTab(userID, name);
		mine.findViewById(R.id.iv_user_icon).performClick();
		// The avatar tap must start PersonalInfoActivity, and that very intent is then built into
		// an activity by hand with its extras.
		Intent intent = nextStarted();
		assertEquals(PersonalInfoActivity.class.getName(), intent.getComponent().getClassName());
		profile = Robolectric.buildActivity(PersonalInfoActivity.class, intent).setup();
		final PersonalInfoActivity p = profile.get();
		// The profile counts as loaded once the nickname view shows the user's name.
		waitFor(() -> text(p, R.id.tv_nickname).equals(name));
		return p;
	}

	/** Back on the profile from an edit screen: it reloads. */
	private void backOnProfile(final int id, final String shown) {
		// The pause and resume make the profile reload. The wait ends when the view with that id
		// shows the expected text.
		profile.pause().resume();
		waitFor(() -> text(profile.get(), id).equals(shown));
	}

	private Activity edit(int row, Class<? extends Activity> screen) {
		return open(profile.get(), row, screen);
	}

	/** Types into the edit screen's field and taps OK; gives whether the screen closed. */
	private boolean typeAndSave(Activity edit, int field, String value) {
		((EditText) edit.findViewById(field)).setText(value);
		// The toast count is taken before OK, so the wait ends on the toast this save shows, error
		// or success. The return value then tells a refused value (screen still open) from an
		// accepted one.
		int toasts = ShadowToast.shownToastCount();
		edit.findViewById(R.id.tv_ok).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
		return edit.isFinishing();
	}

	/** Taps the list row that shows name; the screen saves it and closes. */
	private void pick(Activity list, int listId, String name) {
		ListView rows = (ListView) list.findViewById(listId);
		// Waits for server rows, lays the list out so the rows have views, then looks for the
		// child whose tv_name equals name. Both the position and the id passed are the child
		// index.
		waitFor(() -> rows.getCount() > 0);
		ListView lv = laidOut(list, listId);
		for (int i = 0; i < lv.getChildCount(); i++) {
			if (name.equals(text(lv.getChildAt(i), R.id.tv_name))) {
				lv.performItemClick(lv.getChildAt(i), i, i);
				waitFor(() -> list.isFinishing());
				return;
			}
		}
		// Reached only when no laid-out row shows the name.
		fail(name + " is not listed");
	}

	@Test
	public void profileShowsEveryField() throws Exception {
		// User 10001 holds the fixed profile values asserted below.
		PersonalInfoActivity p = openProfile("10001");
		assertEquals("tester@example.com", text(p, R.id.tv_email));
		assertEquals("13800000000", text(p, R.id.tv_phone));
		assertEquals("江苏省-南京市", text(p, R.id.tv_location));
		assertEquals("南京大学", text(p, R.id.tv_school));
		assertEquals("硕士", text(p, R.id.tv_education));
		assertEquals("生物学", text(p, R.id.tv_professional));
		assertEquals("学生", text(p, R.id.tv_titlename));
	}

	@Test
	public void nicknameEmailAndPhoneEdits() throws Exception {
		String userID = newUser("pf");
		String name = nameOf(userID);
		openProfile(userID);

		Activity nick = edit(R.id.rl_edit_nickname, EditNicknameActivity.class);
		// "tester" is already taken, so the save is refused with the registered-name toast and the
		// screen stays open. The user's own name plus "x" is accepted and also stored as username
		// in the user preferences.
		assertFalse(typeAndSave(nick, R.id.et_nickname, "tester"));
		assertEquals("该用户名已被注册", ShadowToast.getTextOfLatestToast());
		assertTrue(typeAndSave(nick, R.id.et_nickname, name + "x"));
		assertEquals(name + "x", PreferenceUtil.getUserStr(app(), "user", "username"));
		backOnProfile(R.id.tv_nickname, name + "x");

		Activity email = edit(R.id.rl_edit_email, EditEmailActivity.class);
		// The email editor opens with the current address, the user's name at example.com.
		assertEquals(name + "@example.com", text(email, R.id.et_email));
		// A value without an @ is refused with email_error.
		assertFalse(typeAndSave(email, R.id.et_email, "no-at-sign"));
		assertEquals(app().getString(R.string.email_error), ShadowToast.getTextOfLatestToast());
		assertTrue(typeAndSave(email, R.id.et_email, name + "@lab.example.org"));
		backOnProfile(R.id.tv_email, name + "@lab.example.org");

		Activity phone = edit(R.id.rl_edit_phone, EditPhoneActivity.class);
		// Five digits are refused with phone_error.
		assertFalse(typeAndSave(phone, R.id.et_phone, "12345"));
		assertEquals(app().getString(R.string.phone_error), ShadowToast.getTextOfLatestToast());
		// 139 followed by eight zero-padded digits taken from nanoTime gives an 11-digit number
		// that changes from run to run. For example, a remainder of 1234 gives 13900001234.
		String tel = String.format("139%08d", System.nanoTime() % 100000000L);
		assertTrue(typeAndSave(phone, R.id.et_phone, tel));
		backOnProfile(R.id.tv_phone, tel);
	}

	@Test
	public void picksSchoolOnlyAfterLocation() throws Exception {
		openProfile(newUser("pk"));

		// Education, major and title each save on a row tap and close their list screen.
		pick(edit(R.id.rl_edit_education, EditEducationActivity.class), R.id.lv_edit_education, "本科");
		backOnProfile(R.id.tv_education, "本科");
		pick(edit(R.id.rl_edit_professional, EditMajorActivity.class), R.id.lv_edit_major, "化学");
		backOnProfile(R.id.tv_professional, "化学");
		pick(edit(R.id.rl_edit_titlename, EditTitleActivity.class), R.id.lv_edit_title, "讲师");
		backOnProfile(R.id.tv_titlename, "讲师");

		// Before any location is chosen, the school row shows choose_location_first and starts
		// nothing.
		profile.get().findViewById(R.id.rl_edit_school).performClick();
		assertEquals(app().getString(R.string.choose_location_first), ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		// Province, then city: the city list's save closes both lists.
		Activity provinces = edit(R.id.rl_edit_location, EditLoactionOneActivity.class);
		ListView lv = laidOut(provinces, R.id.lv_edit_location_one);
		// Child and position 2 of the province list is the province later shown as 江苏省. The tap
		// starts the city list, which start() builds.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		Intent forCity = nextStarted();
		Activity cities = start(forCity);
		pick(cities, R.id.lv_edit_location_two, "苏州市");
		// The city list's result code is passed to the province list under its request code, and
		// the province list must then finish too.
		shadowOf(provinces).callOnActivityResult(EditLoactionOneActivity.EDITLOACTIONONE_REQUESTCODE,
				shadowOf(cities).getResultCode(), null);
		assertTrue(provinces.isFinishing());
		backOnProfile(R.id.tv_location, "江苏省-苏州市");

		// With a location set, the school list opens and offers 苏州大学.
		pick(edit(R.id.rl_edit_school, EditSchoolActivity.class), R.id.lv_edit_school, "苏州大学");
		backOnProfile(R.id.tv_school, "苏州大学");
	}

	@Test
	public void avatarFromGalleryOrCamera() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String userID = newUser("av");
		PersonalInfoActivity p = openProfile(userID);

		p.findViewById(R.id.rl_user_icon).performClick();
		assertEquals(Intent.ACTION_PICK, pickPhoto(R.id.btn_pick_photo).getAction());
		// A real PNG is written to the cache, so the picked URI points at a readable image file.
		File photo = new File(app().getCacheDir(), "photo.png");
		writePhoto(photo);
		shadowOf(p).callOnActivityResult(PhotoHelper.SCAN_GALLERY, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(photo)));
		// Each upload gives the icon address a counting suffix: _1.jpg after the first and _2.jpg
		// after the second.
		waitFor(() -> icon(userID).endsWith("_1.jpg"));

		p.findViewById(R.id.rl_user_icon).performClick();
		// The photo is written to the camera intent's EXTRA_OUTPUT path before the result arrives,
		// because the result carries no data.
		Uri out = pickPhoto(R.id.btn_take_photo).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		writePhoto(new File(out.getPath()));
		shadowOf(p).callOnActivityResult(PhotoHelper.CAPTURE_IMAGE_CODE, Activity.RESULT_OK, null);
		waitFor(() -> icon(userID).endsWith("_2.jpg"));
		// The address the server reports must answer with status 200 and a body longer than zero.
		HttpURLConnection c = (HttpURLConnection) new URL(icon(userID)).openConnection();
		assertEquals(200, c.getResponseCode());
		assertTrue(c.getContentLength() > 0);

		// Back on the mine tab, which reloads and keeps the new avatar's address.
		p.findViewById(R.id.back_layout).performClick();
		// The profile's result code is handed to the mine tab under request code 6. The tab must
		// then store the icon address under "head_icon_url" plus the user ID.
		shadowOf(mine).callOnActivityResult(6, shadowOf(p).getResultCode(), null);
		waitFor(() -> icon(userID).equals(PreferenceUtil.getDefStr(app(), "head_icon_url" + userID)));
	}

	/**
	 * Reads the user's current icon address from the data object of myInfo/icon.
	 */
	private static String icon(String userID) throws Exception {
		return post("myInfo/icon", "userID=" + userID).getJSONObject("data").getString("icon");
	}

	private static void writePhoto(File file) throws Exception {
		// mkdirs creates the target folder when it does not yet exist, so the stream can open.
		file.getParentFile().mkdirs();
		// A 40 × 30 bitmap filled with one opaque colour is written as PNG at quality 100, and the
		// stream is closed before the file is used.
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		OutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	@Test
	public void logOutFromProfile() throws Exception {
		PersonalInfoActivity p = openProfile("10001");
		// The quit button asks for confirmation. After it the login screen starts, the profile
		// finishes with RESULT_OK, and userID, username and pwd are all empty strings.
		p.findViewById(R.id.btn_quit).performClick();
		confirm();
		assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertTrue(p.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(p).getResultCode());
		assertEquals("", PreferenceUtil.getUserStr(app(), "user", "userID"));
		assertEquals("", PreferenceUtil.getUserStr(app(), "user", "username"));
		assertEquals("", PreferenceUtil.getUserStr(app(), "user", "pwd"));
	}
}
