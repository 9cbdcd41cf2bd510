// Stand-in for Umeng push's local notification (com.umeng.message.local.UmengLocalNotification),
// written from its callers in this project: the time, title and content of one reminder, and the
// id it is kept under.
package com.umeng.message.local;

import java.util.UUID;

public class UmengLocalNotification {

	private final String id = UUID.randomUUID().toString();
	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setMinute(int minute) {
		this.minute = minute;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
