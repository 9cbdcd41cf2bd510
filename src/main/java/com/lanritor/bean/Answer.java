/*
 * Holds one answer record that Gson fills by matching JSON keys to the private field names, so
 * renaming a field changes which key it reads. parseOne decodes a single object and parse decodes
 * an array. Each call builds its own Gson, so no state is shared between calls.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 回答
 */
public class Answer {
	private String answerID;
	private String myAnswerID;
	private String answerDate;
	private String answerDetail;
	private String answer;
	private String answerIcon;
	/**
	 * Gson leaves this at 0 when the key is absent, so a missing flag and an explicit 0 look the
	 * same.
	 */
	private int isRecommend;
	public String getAnswerID() {
		return answerID;
	}

	public void setAnswerID(String answerID) {
		this.answerID = answerID;
	}

	public String getMyAnswerID() {
		return myAnswerID;
	}

	public void setMyAnswerID(String myAnswerID) {
		this.myAnswerID = myAnswerID;
	}

	public String getAnswerDate() {
		return answerDate;
	}

	public void setAnswerDate(String answerDate) {
		this.answerDate = answerDate;
	}

	public String getAnswerDetail() {
		return answerDetail;
	}

	public void setAnswerDetail(String answerDetail) {
		this.answerDetail = answerDetail;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnswerIcon() {
		return answerIcon;
	}

	public void setAnswerIcon(String answerIcon) {
		this.answerIcon = answerIcon;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}
	public static Answer parseOne(String json){
		Gson gson = new Gson();
		return gson.fromJson(json, Answer.class);
	}
	/**
	 * The TypeToken keeps the element type List<Answer> past erasure. For example,
	 * [{"answerID":"a1"}] yields one Answer with answerID "a1" and isRecommend 0.
	 */
	public static List<Answer> parse(String json){
		Gson gson = new Gson();
		List<Answer> answers = gson.fromJson(json, new TypeToken<List<Answer>>(){}.getType());
		return answers;
	}
}
