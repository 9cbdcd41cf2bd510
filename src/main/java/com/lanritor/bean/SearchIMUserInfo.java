package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * A user as the IM/friend paths return one (im/getMyFriendsList, im/searchUser, ...): app
 * userID, IM account imUserID, nickName and icon URL. Serializable: it travels in intents.
 */
public class SearchIMUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userID;
	private String imUserID;
	private String nickName;
	private String icon;

	public String getUserID() {
		return userID;
	}

	public String getImUserID() {
		return imUserID;
	}

	public String getNickName() {
		return nickName;
	}

	public String getIcon() {
		return icon;
	}

	/** A JSON array of these; the keys are the field names. */
	public static List<SearchIMUserInfo> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<SearchIMUserInfo>>() {
		}.getType());
	}

	/** One JSON object; the keys are the field names. */
	public static SearchIMUserInfo parseOne(String json) {
		return new Gson().fromJson(json, SearchIMUserInfo.class);
	}
}
