/*
 * Describes a tribe: creator id, icon, member count, name, notice, id and type. Gson builds it
 * either as a list from a JSON array with parse, or as a single instance from a JSON object with
 * parseOne.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TribeInfoBean {

	private String createUserID;
	private String icon;
	private int memberCount;
	private String name;
	private String notice;
	/**
	 * The underscore names have to stay as they are: Gson matches them to the JSON keys character
	 * for character.
	 */
	private String tribe_id;
	private String tribe_type;

	public int getMemberCount() {
		return memberCount;
	}

	public void setMemberCount(int memberCount) {
		this.memberCount = memberCount;
	}

	public String getTribe_id() {
		return tribe_id;
	}

	public void setTribe_id(String tribe_id) {
		this.tribe_id = tribe_id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTribe_type() {
		return tribe_type;
	}

	public void setTribe_type(String tribe_type) {
		this.tribe_type = tribe_type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getCreateUserID() {
		return createUserID;
	}

	public void setCreateUserID(String createUserID) {
		this.createUserID = createUserID;
	}

	/**
	 * Expects a JSON array at the top level; passing a single object here makes Gson throw, and
	 * parseOne is for that case.
	 */
	public static List<TribeInfoBean> parse(String json) {
		Gson gson = new Gson();
		List<TribeInfoBean> tribeInfoBeans = gson.fromJson(json,
				new TypeToken<List<TribeInfoBean>>() {
				}.getType());
		return tribeInfoBeans;
	}
	
	/**
	 * Expects one JSON object. Passing an array throws, and null or empty content returns null.
	 */
	public static TribeInfoBean parseOne(String content) {
		Gson g = new Gson();
		TribeInfoBean tribeInfoBean = g.fromJson(content, TribeInfoBean.class);
		return tribeInfoBean;
	}
}
