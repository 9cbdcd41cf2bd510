/*
 * Serializable record of one review and its score-option details, with plain getters and setters
 * and a static parse that turns a JSON array into a list. Because it implements Serializable,
 * instances can be written with Java serialization, provided every field stays a serializable
 * type.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class Review implements Serializable {

	private String expReviewID;
	private int agreeCount;
	private int disagreeCount;
	private int expScore;
	private String nickName;
	private String reviewDate;
	private String reviewInfo;

	public String getExpReviewID() {
		return expReviewID;
	}

	public void setExpReviewID(String expReviewID) {
		this.expReviewID = expReviewID;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getReviewInfo() {
		return reviewInfo;
	}

	public void setReviewInfo(String reviewInfo) {
		this.reviewInfo = reviewInfo;
	}

	public int getExpScore() {
		return expScore;
	}

	public void setExpScore(int expScore) {
		this.expScore = expScore;
	}

	public String getReviewDate() {
		return reviewDate;
	}

	public void setReviewDate(String reviewDate) {
		this.reviewDate = reviewDate;
	}

	public int getDisagreeCount() {
		return disagreeCount;
	}

	public void setDisagreeCount(int disagreeCount) {
		this.disagreeCount = disagreeCount;
	}

	public int getAgreeCount() {
		return agreeCount;
	}

	public void setAgreeCount(int agreeCount) {
		this.agreeCount = agreeCount;
	}

	/**
	 * These option fields are declared after the accessors; Gson binds by name, so their position
	 * in the class does not matter.
	 */
	private String expReviewOptName;
	private int reviewOptScore;

	public String getExpReviewOptName() {
		return expReviewOptName;
	}

	public void setExpReviewOptName(String expReviewOptName) {
		this.expReviewOptName = expReviewOptName;
	}

	public int getReviewOptScore() {
		return reviewOptScore;
	}

	public void setReviewOptScore(int reviewOptScore) {
		this.reviewOptScore = reviewOptScore;
	}

	private String expReviewOptID;

	public String getExpReviewOptID() {
		return expReviewOptID;
	}

	public void setExpReviewOptID(String expReviewOptID) {
		this.expReviewOptID = expReviewOptID;
	}

	/**
	 * The TypeToken keeps the element type Review past erasure. A null or empty string yields null
	 * rather than an empty list.
	 */
	public static List<Review> parse(String content) {
		Type lt = new TypeToken<List<Review>>() {
		}.getType();
		Gson g = new Gson();
		List<Review> items = g.fromJson(content, lt);
		return items;
	}
}
