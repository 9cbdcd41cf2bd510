package com.lanritor.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * The app's versionName from the package manager, or "" if it cannot be read.
 */
public class VersionUtil {

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
