package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A forum topic (bbs/topics, bbs/searchTopics, bbs/getMyTopicList); createDateTime is
 * "yyyy-MM-dd HH:mm:ss".
 */
public class BBSTopics {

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

	public String getTopicName() {
		return topicName;
	}

	public String getTopicCreator() {
		return topicCreator;
	}

	public String getTopicCreatorID() {
		return topicCreatorID;
	}

	public String getCreateDateTime() {
		return createDateTime;
	}

	public int getReviewCount() {
		return reviewCount;
	}

	public String getIcon() {
		return icon;
	}

	public String getModuleName() {
		return moduleName;
	}

	/** A JSON array of these; the keys are the field names. */
	public static List<BBSTopics> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<BBSTopics>>() {
		}.getType());
	}
}
