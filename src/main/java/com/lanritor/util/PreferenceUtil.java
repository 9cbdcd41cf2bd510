/*
 * Every read opens the named or default SharedPreferences afresh and returns the stored value or
 * the fixed default. Every write edits one key and commits it at once, so a later read, even from
 * another screen, sees it.
 */
package com.lanritor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * User values live in the SharedPreferences file named by the caller (e.g. "user"); the "Def"
 * methods use the app's default SharedPreferences. Missing strings read as "", ints as 0,
 * booleans as false.
 */
public class PreferenceUtil {

	/**
	 * MODE_PRIVATE limits the file to this app; the file is created on its first write if it does
	 * not exist yet.
	 */
	private static SharedPreferences userPrefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	private static SharedPreferences defPrefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	public static String getUserStr(Context context, String file, String key) {
		return userPrefs(context, file).getString(key, "");
	}

	public static void putUserStr(Context context, String file, String key, String value) {
		// commit() writes to disk before it returns, so these calls briefly block the calling
		// thread.
		userPrefs(context, file).edit().putString(key, value).commit();
	}

	public static int getUserInt(Context context, String file, String key) {
		return userPrefs(context, file).getInt(key, 0);
	}

	public static void putUserInt(Context context, String file, String key, int value) {
		userPrefs(context, file).edit().putInt(key, value).commit();
	}

	public static String getDefStr(Context context, String key) {
		return defPrefs(context).getString(key, "");
	}

	public static void putDefStr(Context context, String key, String value) {
		defPrefs(context).edit().putString(key, value).commit();
	}

	/**
	 * A key stored under another type makes the getter throw ClassCastException rather than return
	 * the default.
	 */
	public static boolean getDefBoolen(Context context, String key) {
		return defPrefs(context).getBoolean(key, false);
	}

	public static void putDefBoolen(Context context, String key, boolean value) {
		defPrefs(context).edit().putBoolean(key, value).commit();
	}
}
