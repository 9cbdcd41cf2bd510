package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A catalogue reagent of a sort (create/getReagents).
 */
public class Reagent {

	private String reagentID;
	private String reagentName;

	public String getReagentID() {
		return reagentID;
	}

	public String getReagentName() {
		return reagentName;
	}

	/** A JSON array of these; the keys are the field names. */
	public static List<Reagent> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<Reagent>>() {
		}.getType());
	}
}
