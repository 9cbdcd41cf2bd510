/*
 * Describes one entry in a list of reviews on a topic: who posted it, when, its text and an
 * optional parent review id. The entries come only from parse, which reads a JSON array.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TopicReviews {

	private String icon;
	/**
	 * Kept as a String exactly as received; nothing here checks that it matches any reviewID.
	 */
	private String parentReviewID;
	/**
	 * Stored as the raw string from the JSON; no date parsing happens in this class.
	 */
	private String reviewDateTime;
	private String reviewDetail;
	private String reviewID;
	private String reviewer;
	private String reviewerID;

	public String getReviewerID() {
		return reviewerID;
	}

	public void setReviewerID(String reviewerID) {
		this.reviewerID = reviewerID;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getParentReviewID() {
		return parentReviewID;
	}

	public void setParentReviewID(String parentReviewID) {
		this.parentReviewID = parentReviewID;
	}

	public String getReviewDateTime() {
		return reviewDateTime;
	}

	public void setReviewDateTime(String reviewDateTime) {
		this.reviewDateTime = reviewDateTime;
	}

	public String getReviewDetail() {
		return reviewDetail;
	}

	public void setReviewDetail(String reviewDetail) {
		this.reviewDetail = reviewDetail;
	}

	public String getReviewID() {
		return reviewID;
	}

	public void setReviewID(String reviewID) {
		this.reviewID = reviewID;
	}

	public String getReviewer() {
		return reviewer;
	}

	public void setReviewer(String reviewer) {
		this.reviewer = reviewer;
	}

	/**
	 * The TypeToken is held in a local variable, and getType() supplies List<TopicReviews> so each
	 * element is built as a TopicReviews. Null or empty content returns null, not an empty list.
	 */
	public static List<TopicReviews> parse(String content) {
		Gson gson = new Gson();
		TypeToken<List<TopicReviews>> token = new TypeToken<List<TopicReviews>>() {
		};
		List<TopicReviews> topicReviews = gson.fromJson(content, token.getType());
		return topicReviews;
	}
}
