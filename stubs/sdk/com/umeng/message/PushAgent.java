// Stand-in for Umeng push (com.umeng.message.PushAgent), written from its callers in this project:
// it keeps the local notifications it is given, by id, and drops one on delete. Nothing is
// scheduled or delivered.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.local.UmengLocalNotification;

import java.util.LinkedHashMap;
import java.util.Map;

public class PushAgent {

	private static PushAgent instance;

	private final Map<String, UmengLocalNotification> localNotifications = new LinkedHashMap<String, UmengLocalNotification>();

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public synchronized void addLocalNotification(UmengLocalNotification notification) {
		localNotifications.put(notification.getId(), notification);
	}

	/** An id that is null or unknown removes nothing. */
	public synchronized void deleteLocalNotification(String id) {
		if (id != null) {
			localNotifications.remove(id);
		}
	}
}
