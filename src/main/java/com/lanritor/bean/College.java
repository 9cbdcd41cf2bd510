package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 学校
 */
public class College {
	private String collegeID;
	private String collegeName;
	public String getCollegeID() {
		return collegeID;
	}
	public String getCollegeName() {
		return collegeName;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<College> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<College>>(){}.getType());
	}
}
