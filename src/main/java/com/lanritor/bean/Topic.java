/*
 * Holds a topic's icon, detail and id, read from a single JSON object with parseOne.
 */
package com.lanritor.bean;

import com.google.gson.Gson;

public class Topic {
	
	private String icon;
    private String topicDetail;
    private String topicID;
    
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getTopicDetail() {
		return topicDetail;
	}

	public void setTopicDetail(String topicDetail) {
		this.topicDetail = topicDetail;
	}

	public String getTopicID() {
		return topicID;
	}

	public void setTopicID(String topicID) {
		this.topicID = topicID;
	}
	
	/**
	 * Binds JSON keys to the fields of the same name; it returns null for null or empty input and
	 * throws on malformed JSON.
	 */
	public static Topic parseOne(String content) {
		Gson g = new Gson();
		Topic topic = g.fromJson(content, Topic.class);
		return topic;
	}
}
