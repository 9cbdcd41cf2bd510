package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 专业
 */
public class Major {
	private String majorID;
	private String majorName;
	public String getMajorID() {
		return majorID;
	}
	public String getMajorName() {
		return majorName;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<Major> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<Major>>(){}.getType());
	}
}
