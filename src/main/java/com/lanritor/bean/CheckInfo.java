/*
 * Carries the version check result decoded by parseOne, which hands the JSON straight to a fresh
 * Gson. Fields absent from the JSON stay null, or 0 for verControl.
 */
package com.lanritor.bean;

import com.google.gson.Gson;

/**
 * 版本信息
 */
public class CheckInfo {
	private String lastVersion;
	private int verControl;
	private String verMsg;
	private String pwd;
	private String userID;
	private String downloadURL;
	public String getLastVersion() {
		return lastVersion;
	}
	public void setLastVersion(String lastVersion) {
		this.lastVersion = lastVersion;
	}
	public int getVerControl() {
		return verControl;
	}
	public void setVerControl(int verControl) {
		this.verControl = verControl;
	}
	public String getDownloadURL() {
		return downloadURL;
	}
	public void setDownloadURL(String downloadURL) {
		this.downloadURL = downloadURL;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
	public String getVerMsg() {
		return verMsg;
	}
	public void setVerMsg(String verMsg) {
		this.verMsg = verMsg;
	}
	/**
	 * Returns null for a null argument and throws Gson's JsonSyntaxException on malformed JSON.
	 * JSON keys must match the field names exactly, for example lastVersion.
	 */
	public static CheckInfo parseOne(String json){
		Gson gson = new Gson();
		return gson.fromJson(json, CheckInfo.class);
	}
}
