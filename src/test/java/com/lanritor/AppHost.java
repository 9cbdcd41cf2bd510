package com.lanritor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lanritor.login.EnterTabActivity;
import com.lanritor.stub.BackendServer;
import com.lanritor.util.PreferenceUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Does the host's part for tests: the backend stand-in, the connectivity broadcast that Android
 * sends on registration, the launcher start, following startActivity calls, and waiting for the
 * workers whose results come back through the main looper; and the small view, dialog and result
 * helpers that tests of several areas use.
 */
public final class AppHost {

	private AppHost() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the backend stand-in and delivers the sticky CONNECTIVITY_ACTION. */
	public static void up() {
		BackendServer.start();
		// ActivityThread needs a system context to launch embedded (tab) activities.
		ReflectionHelpers.setField(ActivityThread.currentActivityThread(), "mSystemContext",
				((ContextWrapper) app()).getBaseContext());
		app().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/** Starts the program as the launcher does: the manifest's MAIN/LAUNCHER activity. */
	public static Activity launch() {
		Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		return start(intent);
	}

	public static Activity start(Intent intent) {
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** What a first start and a password login leave behind, for the user of that ID. */
	public static void savedUser(String userID, String name, String pwd) {
		PreferenceUtil.putDefBoolen(app(), "is_first_in", true);
		PreferenceUtil.putUserStr(app(), "user", "userID", userID);
		PreferenceUtil.putUserStr(app(), "user", "username", name);
		PreferenceUtil.putUserStr(app(), "user", "pwd", pwd);
	}

	/**
	 * Starts the program as the seed user tester (10001, 123456), who logged in before: the
	 * launcher, its auto-login, then the main screen, which it returns.
	 */
	public static EnterTabActivity mainScreen() {
		savedUser("10001", "tester", "123456");
		launch();
		return (EnterTabActivity) start(awaitStarted());
	}

	/** The root activity of the main screen's current tab. */
	public static Activity currentTab(EnterTabActivity main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	/** The next activity that the program started, or null. */
	public static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Creates the activity that the program started last, as Android would. */
	public static Activity follow() {
		Intent intent = nextStarted();
		if (intent == null) {
			throw new AssertionError("no activity was started");
		}
		return start(intent);
	}

	/**
	 * Waits, letting the workers answer and the main looper's clock run on, until the program
	 * starts another activity; returns its intent.
	 */
	public static Intent awaitStarted() {
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				advance(500);
				started[0] = nextStarted();
				return started[0] != null;
			}
		});
		return started[0];
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets time pass on the main looper, running what was posted with a delay. */
	public static void advance(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Idles the main looper until the condition holds; workers answer through it. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Types the keyword into the screen's search field and searches, as the keyboard's search key does. */
	public static void search(Activity screen, String keyword) {
		EditText box = (EditText) screen.findViewById(R.id.et_search_word);
		box.setText(keyword);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
	}

	/** The data rows of a list, without its headers and footers (0 while it has no adapter). */
	public static int rows(ListView list) {
		ListAdapter adapter = list.getAdapter();
		return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Presses OK (R.id.btn_ok) in the confirm dialog shown last. */
	public static void confirm() {
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
	}

	/** Hands the result the finished child set back to its parent, as Android does. */
	public static void returnResult(Activity child, Activity parent) {
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}
}
