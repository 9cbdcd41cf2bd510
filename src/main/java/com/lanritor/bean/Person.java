package com.lanritor.bean;

import com.google.gson.Gson;

/**
 * The user's avatar, nickname, credits and experience (myInfo/icon).
 */
public class Person {

	private String icon;
	private String nickName;
	private String credits;
	private String experience;

	public String getIcon() {
		return icon;
	}

	public String getNickName() {
		return nickName;
	}

	public String getCredits() {
		return credits;
	}

	public String getExperience() {
		return experience;
	}

	/** One JSON object; the keys are the field names. */
	public static Person parseOne(String json) {
		return new Gson().fromJson(json, Person.class);
	}
}
