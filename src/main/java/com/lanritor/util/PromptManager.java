package com.lanritor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanritor.R;

import java.util.List;

/**
 * Prompts shared by the screens, the context their dialogs show in, and a check whether a
 * service runs.
 */
public class PromptManager {

	/**
	 * Asks whether to leave the app; yes finishes the activity (a tab root embedded in the main
	 * screen thereby finishes the main screen too).
	 */
	public static void showExitSystem(final Activity activity) {
		new AlertDialog.Builder(dialogContext(activity))
				.setTitle(R.string.prompt)
				.setMessage(R.string.exit_system_confirm)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	/**
	 * The context to show a dialog in: an embedded tab has no window of its own to show a dialog
	 * in, so its host's; any other context as it is.
	 */
	public static Context dialogContext(Context context) {
		if (context instanceof Activity && ((Activity) context).getParent() != null) {
			return ((Activity) context).getParent();
		}
		return context;
	}

	/** Whether a service with this class name is running. */
	@SuppressWarnings("deprecation")
	public static boolean isServiceWork(Context context, String serviceName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(200);
		if (services == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo info : services) {
			if (info.service.getClassName().equals(serviceName)) {
				return true;
			}
		}
		return false;
	}
}
