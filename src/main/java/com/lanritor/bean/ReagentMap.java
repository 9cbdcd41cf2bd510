package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Reagent-to-supplier link from sync/pullCommon.
 */
public class ReagentMap {
	private String reagentID;
	private String supplierID;
	public String getReagentID() {
		return reagentID;
	}
	public String getSupplierID() {
		return supplierID;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<ReagentMap> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<ReagentMap>>(){}.getType());
	}
}
