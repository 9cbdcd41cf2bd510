package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Equipment-to-supplier link from sync/pullCommon.
 */
public class EquipmentMap {
	private String equipmentID;
	private String supplierID;
	public String getEquipmentID() {
		return equipmentID;
	}
	public String getSupplierID() {
		return supplierID;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<EquipmentMap> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<EquipmentMap>>(){}.getType());
	}
}
