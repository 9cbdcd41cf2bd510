/*
 * Read-only first-level category record. parse reads a JSON array, whose keys match the field
 * names, into a list.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 说明书一级分类
 */
public class Category {
	private String expCategoryID;
	private String expCategoryName;
	private String iconFilePath;
	public String getExpCategoryID() {
		return expCategoryID;
	}
	public String getExpCategoryName() {
		return expCategoryName;
	}
	public String getIconFilePath() {
		return iconFilePath;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<Category> parse(String json) {
		// Gson skips unknown keys, and a missing key leaves its field null.
		return new Gson().fromJson(json, new TypeToken<List<Category>>(){}.getType());
	}
}
