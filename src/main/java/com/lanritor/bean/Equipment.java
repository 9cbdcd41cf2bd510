package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * A catalogue equipment item (create/getEquipments).
 */
public class Equipment {

	private String equipmentID;
	private String equipmentName;

	public String getEquipmentID() {
		return equipmentID;
	}

	public String getEquipmentName() {
		return equipmentName;
	}

	/** A JSON array of these; the keys are the field names. */
	public static List<Equipment> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<Equipment>>() {
		}.getType());
	}
}
