package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * A forum topic (bbs/topics, bbs/searchTopics, bbs/getMyTopicList); createDateTime is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class BBSTopics implements Serializable {

	private static final long serialVersionUID = 1L;

	private String topicID;
	private String topicName;
	private String topicCreator;
	private String topicCreatorID;
	private String createDateTime;
	private int reviewCount;
	private String icon;
	private String moduleName;

	public String getTopicID() {
		return topicID;
	}

	public void setTopicID(String topicID) {
		this.topicID = topicID;
	}

	public String getTopicName() {
		return topicName;
	}

	public void setTopicName(String topicName) {
		this.topicName = topicName;
	}

	public String getTopicCreator() {
		return topicCreator;
	}

	public void setTopicCreator(String topicCreator) {
		this.topicCreator = topicCreator;
	}

	public String getTopicCreatorID() {
		return topicCreatorID;
	}

	public void setTopicCreatorID(String topicCreatorID) {
		this.topicCreatorID = topicCreatorID;
	}

	public String getCreateDateTime() {
		return createDateTime;
	}

	public void setCreateDateTime(String createDateTime) {
		this.createDateTime = createDateTime;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getModuleName() {
		return moduleName;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/** A JSON array of these; the keys are the field names. */
	public static List<BBSTopics> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<BBSTopics>>() {
		}.getType());
	}
}
