/*
 * Read-only second-level category record: an ID and a name. parse reads a JSON array into a list.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 说明书二级分类
 */
public class ChildCategory {
	private String expSubCategoryID;
	private String expSubCategoryName;
	public String getExpSubCategoryID() {
		return expSubCategoryID;
	}
	public String getExpSubCategoryName() {
		return expSubCategoryName;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<ChildCategory> parse(String json) {
		// The TypeToken carries the element type, so each array entry becomes a ChildCategory
		// object.
		return new Gson().fromJson(json, new TypeToken<List<ChildCategory>>(){}.getType());
	}
}
