package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Consumable-to-supplier link from sync/pullCommon.
 */
public class ConsumableMap {
	private String consumableID;
	private String supplierID;
	public String getConsumableID() {
		return consumableID;
	}
	public String getSupplierID() {
		return supplierID;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<ConsumableMap> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<ConsumableMap>>(){}.getType());
	}
}
