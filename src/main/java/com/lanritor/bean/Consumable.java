package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A catalogue consumable (create/getConsumables).
 */
public class Consumable {

	private String consumableID;
	private String consumableName;

	public String getConsumableID() {
		return consumableID;
	}

	public String getConsumableName() {
		return consumableName;
	}

	/** A JSON array of these; the keys are the field names. */
	public static List<Consumable> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<Consumable>>() {
		}.getType());
	}
}
