/*
 * Plain mutable record of one saved search. Every field is a String with a getter and a setter. It
 * has no Gson helper, so its values are set one by one through the setters, and this class does
 * not check, parse or compare them.
 */
package com.lanritor.bean;

/**
 * 历史搜索记录（本地historySearch表的一行）
 */
public class HistorySearchInfo {
	private String searchId;
	private String searchName;
	/** 该搜索选中的筛选分类，expCategoryID用逗号连接 */
	private String expCategoryIDs;
	private String searchTime;
	private String userID;
	public String getSearchId() {
		return searchId;
	}
	public void setSearchId(String searchId) {
		this.searchId = searchId;
	}
	public String getSearchName() {
		return searchName;
	}
	public void setSearchName(String searchName) {
		this.searchName = searchName;
	}
	public String getExpCategoryIDs() {
		return expCategoryIDs;
	}
	public void setExpCategoryIDs(String expCategoryIDs) {
		this.expCategoryIDs = expCategoryIDs;
	}
	public String getSearchTime() {
		return searchTime;
	}
	public void setSearchTime(String searchTime) {
		this.searchTime = searchTime;
	}
	public String getUserID() {
		return userID;
	}
	public void setUserID(String userID) {
		this.userID = userID;
	}
}
