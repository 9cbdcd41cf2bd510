/*
 * Lists feedback entries decoded from a JSON array by parse. Each entry has an id, an int type,
 * its text and a creation time kept as an unparsed String.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class FeedbackInfo {
	private String feedbackID;
	/**
	 * Defaults to 0 when the JSON omits it, and no range is checked here, so any int sent is kept.
	 */
	private int feedbackType;
	private String feedbackDetail;
	private String createTime;
	public String getFeedbackID() {
		return feedbackID;
	}
	public void setFeedbackID(String feedbackID) {
		this.feedbackID = feedbackID;
	}
	public int getFeedbackType() {
		return feedbackType;
	}
	public void setFeedbackType(int feedbackType) {
		this.feedbackType = feedbackType;
	}
	public String getFeedbackDetail() {
		return feedbackDetail;
	}
	public void setFeedbackDetail(String feedbackDetail) {
		this.feedbackDetail = feedbackDetail;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	
	public static List<FeedbackInfo> parse(String json){
		Gson gson = new Gson();
		List<FeedbackInfo> feedbackInfos = gson.fromJson(json, new TypeToken<List<FeedbackInfo>>(){}.getType());
		return feedbackInfos;
	}
}
