package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 课程 (subject/getMySubject)
 */
public class Subject {

	private String subjectID;
	private String subjectName;

	public String getSubjectID() {
		return subjectID;
	}
	public String getSubjectName() {
		return subjectName;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<Subject> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<Subject>>(){}.getType());
	}
}
