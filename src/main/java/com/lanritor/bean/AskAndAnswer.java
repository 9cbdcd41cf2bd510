/*
 * Maps a question, its answer count, the asker's details and one nested answer from JSON through
 * Gson. parserJSON reads a single object and parse reads an array, and all fields are public and
 * read directly.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class AskAndAnswer {
	public String myQuestionID;
	public String expInstructionID;
	public String expStepID;
	public String askDate;
	public String questionDetail;
	public int answerCount;
	public String asker;
	public String askerIcon;
	/**
	 * Filled from the nested JSON object under the key myAnswer, and stays null when that key is
	 * absent.
	 */
	public MyAnswer myAnswer;
	public class MyAnswer{
		public String myAnswerID;
		public String answerDate;
		public String answerDetail;
		public String answer;
		public String answerIcon;
		public int isRecommend;
	}
	
	public static AskAndAnswer parserJSON(String json){
		Gson gson = new Gson();
		return gson.fromJson(json, AskAndAnswer.class);
	}
	
	public static List<AskAndAnswer> parse(String json){
		Gson gson = new Gson();
		List<AskAndAnswer> askAndAnswers = gson.fromJson(json, new TypeToken<List<AskAndAnswer>>(){}.getType());
		return askAndAnswers;
	}
}
