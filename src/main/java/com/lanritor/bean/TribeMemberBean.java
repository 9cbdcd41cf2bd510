package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * A tribe member as im/getMembers returns one: IM account uid, app userID, nickname, icon and
 * role ("host", "manager" or "normal"). Serializable: a list of them travels in an intent.
 */
public class TribeMemberBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String uid;
	private String userID;
	private String nickname;
	private String icon;
	private String role;

	public String getUid() {
		return uid;
	}

	public String getUserID() {
		return userID;
	}

	public String getNickname() {
		return nickname;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getRole() {
		return role;
	}

	/** A JSON array of these; the keys are the field names. */
	public static List<TribeMemberBean> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<TribeMemberBean>>() {
		}.getType());
	}
}
