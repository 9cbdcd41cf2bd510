/*
 * Records one credit transaction row: the operation code and name, the credit and experience
 * change, the balances and a timestamp. parse decodes a JSON array of such rows through Gson. All
 * amounts are Strings, so a caller must parse them before doing arithmetic and must handle null
 * when a key is absent.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 本人的积分情况
 */
public class MyCredits {
	private String myCreditsID;//	流水号
	private String userID;//用户手机号
	private String creditsOptCode;//积分操作代码
	private String creditsOptName;//	积分操作名称
	private String creditsAmount;//	积分数
	private String creditsRest;//	积分余额
	private String experienceAmount;//	经验值
	private String experienceRest;//	经验值总数
	/**
	 * Unlike its neighbours this field has no label. It is filled from the JSON key
	 * creditsDateTime and kept as raw text, not as a date type.
	 */
	private String creditsDateTime;
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getCreditsOptName() {
		return creditsOptName;
	}
	public void setCreditsOptName(String creditsOptName) {
		this.creditsOptName = creditsOptName;
	}
	public String getCreditsAmount() {
		return creditsAmount;
	}
	public void setCreditsAmount(String creditsAmount) {
		this.creditsAmount = creditsAmount;
	}
	public String getCreditsRest() {
		return creditsRest;
	}
	public void setCreditsRest(String creditsRest) {
		this.creditsRest = creditsRest;
	}
	public String getExperienceAmount() {
		return experienceAmount;
	}
	public void setExperienceAmount(String experienceAmount) {
		this.experienceAmount = experienceAmount;
	}
	public String getCreditsOptCode() {
		return creditsOptCode;
	}
	public void setCreditsOptCode(String creditsOptCode) {
		this.creditsOptCode = creditsOptCode;
	}
	public String getMyCreditsID() {
		return myCreditsID;
	}
	public void setMyCreditsID(String myCreditsID) {
		this.myCreditsID = myCreditsID;
	}
	public String getExperienceRest() {
		return experienceRest;
	}
	public void setExperienceRest(String experienceRest) {
		this.experienceRest = experienceRest;
	}
	public String getCreditsDateTime() {
		return creditsDateTime;
	}
	public void setCreditsDateTime(String creditsDateTime) {
		this.creditsDateTime = creditsDateTime;
	}
	
	/**
	 * A JSON number sent for a String field is kept as text, so "creditsAmount": 10 becomes "10".
	 */
	public static List<MyCredits> parse(String json){
		Gson gson = new Gson();
		List<MyCredits> myCredits = gson.fromJson(json, new TypeToken<List<MyCredits>>(){}.getType());
		return myCredits;
	}
}
