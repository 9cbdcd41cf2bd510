package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A second-level reagent sort (create/levelTwo).
 */
public class LevelTwo {

	private String levelTwoSortID;
	private String levelTwoSortName;

	public String getLevelTwoSortID() {
		return levelTwoSortID;
	}

	public String getLevelTwoSortName() {
		return levelTwoSortName;
	}

	/** A JSON array of these; the keys are the field names. */
	public static List<LevelTwo> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<LevelTwo>>() {
		}.getType());
	}
}
