package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 一个评价项某一分数的说明 (lab/reviewOptional, expReviewDetailOfOpts)
 */
public class ExpReviewDetailOfOpt {

	private int optScore;
	private String optDetail;

	public int getOptScore() {
		return optScore;
	}
	public String getOptDetail() {
		return optDetail;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<ExpReviewDetailOfOpt> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<ExpReviewDetailOfOpt>>(){}.getType());
	}
}
