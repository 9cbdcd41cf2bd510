/*
 * Pairs a level-one category id with its display name. parse turns a JSON array of such pairs into
 * a List in the array's order.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class LevelOneSort {
	private String levelOneSortID;
	private String levelOneSortName;
	public String getLevelOneSortID() {
		return levelOneSortID;
	}
	public void setLevelOneSortID(String levelOneSortID) {
		this.levelOneSortID = levelOneSortID;
	}
	public String getLevelOneSortName() {
		return levelOneSortName;
	}
	public void setLevelOneSortName(String levelOneSortName) {
		this.levelOneSortName = levelOneSortName;
	}
	
	/**
	 * Elements decode by field name, so a JSON key spelled differently from levelOneSortID leaves
	 * that field null.
	 */
	public static List<LevelOneSort> parse(String json){
		Gson gson = new Gson();
		List<LevelOneSort> levelOneSorts = gson.fromJson(json, new TypeToken<List<LevelOneSort>>(){}.getType());
		return levelOneSorts;
	}
}
