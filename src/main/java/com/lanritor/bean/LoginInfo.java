package com.lanritor.bean;

import com.google.gson.Gson;


/**
 * Answer of login / register: the user's id and the password the server keeps.
 */
public class LoginInfo {
	private String userID;
	private String pwd;
	public String getUserID() {
		return userID;
	}
	public String getPwd() {
		return pwd;
	}
	public static LoginInfo parseOne(String json) {
		return new Gson().fromJson(json, LoginInfo.class);
	}
}
