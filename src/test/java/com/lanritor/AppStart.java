package com.lanritor;

import static com.lanritor.AppHost.*;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program as Android would, under Robolectric as its host, against the backend
 * stand-in, and prints each screen it reaches: the first start, the guide, the login screen, a
 * login as the seed user, the main screen. Not a test (surefire leaves it out); the README runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void run() {
		up();
		Activity screen = launch();
		System.out.println("[app] " + ExperimentApplication.getInstance().getClass().getName() + " started");
		show(screen);
		screen = start(awaitStarted());
		show(screen);
		screen.findViewById(R.id.btn_guide_start).performClick();
		screen = follow();
		show(screen);
		((EditText) screen.findViewById(R.id.username)).setText("tester");
		((EditText) screen.findViewById(R.id.password)).setText("123456");
		screen.findViewById(R.id.loginBtn).performClick();
		System.out.println("[app] logging in as tester");
		show(start(awaitStarted()));
	}

	private static void show(Activity screen) {
		System.out.println("[app] screen: " + screen.getClass().getName());
	}
}
