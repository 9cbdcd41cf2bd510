/*
 * Receives broadcasts and does nothing with them; onReceive has no body, so each delivered intent
 * is dropped.
 */
package com.lanritor.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ClearNotificationBroadCast extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
