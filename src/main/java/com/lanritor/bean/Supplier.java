/*
 * Holds a supplier's id and name; unlike most beans here, both fields can also be set, and parse
 * turns a JSON array into a list through Gson.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 供应商
 */
public class Supplier {
	private String supplierID;
	private String supplierName;
	public String getSupplierID() {
		return supplierID;
	}
	public void setSupplierID(String supplierID) {
		this.supplierID = supplierID;
	}
	public String getSupplierName() {
		return supplierName;
	}
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<Supplier> parse(String json) {
		// Keys are matched to supplierID and supplierName by name; a missing key leaves that field
		// null.
		return new Gson().fromJson(json, new TypeToken<List<Supplier>>(){}.getType());
	}
}
