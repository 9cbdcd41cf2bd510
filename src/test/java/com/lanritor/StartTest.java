package com.lanritor;

import static com.lanritor.AppHost.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.EditText;

import com.lanritor.login.EnterTabActivity;
import com.lanritor.login.LoginActivity;
import com.lanritor.sqllite.InitDBHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		up();
	}

	@Test
	public void firstStartFillsTablesThenGuideThenLogin() {
		Activity splash = launch();
		assertTrue(splash instanceof SplashActivity);
		waitFor(() -> count("supplier") > 0);
		assertTrue(count("reagentMap") > 0);
		advance(4000);
		Activity guide = follow();
		assertTrue(guide instanceof GuideActivity);
		guide.findViewById(R.id.btn_guide_start).performClick();
		assertTrue(follow() instanceof LoginActivity);
	}

	private static int count(String table) {
		SQLiteDatabase db = app().openOrCreateDatabase(InitDBHelper.DB_NAME, 0, null);
		try (Cursor c = db.rawQuery("select count(*) from " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		} catch (RuntimeException e) {
			return 0;
		} finally {
			db.close();
		}
	}
}
