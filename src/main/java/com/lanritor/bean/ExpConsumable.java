/*
 * Serializable bean for one consumable row of an instruction, filled by Gson from JSON keys with
 * the same names as the fields. Every field has a getter and a setter except consumableUnit, which
 * has only a getter. parse reads a JSON array into a list, and parseOne reads a single object.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 说明书耗材
 */
public class ExpConsumable implements Serializable {
	/**
	 * A fixed id lets a serialized copy still be read after compatible field changes. Without it,
	 * Java derives an id from the class shape, and most edits would change that id.
	 */
	private static final long serialVersionUID = 1L;
	private String expConsumableID;
	private String expInstructionID;
	private String consumableID;
	private String consumableType;
	/**
	 * Count, amount and type are kept as text. Gson also reads a JSON number into a String field
	 * as its text, so 5 arrives as "5" and 2.5 as "2.5".
	 */
	private String consumableCount;
	private String consumableFactory;
	private String consumableName;
	private String supplierID;
	private String supplierName;
	private String consumableUnit;
	private String totalConsume;
	public String getExpConsumableID() {
		return expConsumableID;
	}
	public void setExpConsumableID(String expConsumableID) {
		this.expConsumableID = expConsumableID;
	}
	public String getExpInstructionID() {
		return expInstructionID;
	}
	public void setExpInstructionID(String expInstructionID) {
		this.expInstructionID = expInstructionID;
	}
	public String getConsumableID() {
		return consumableID;
	}
	public void setConsumableID(String consumableID) {
		this.consumableID = consumableID;
	}
	public String getConsumableType() {
		return consumableType;
	}
	public void setConsumableType(String consumableType) {
		this.consumableType = consumableType;
	}
	public String getConsumableCount() {
		return consumableCount;
	}
	public void setConsumableCount(String consumableCount) {
		this.consumableCount = consumableCount;
	}
	public String getConsumableFactory() {
		return consumableFactory;
	}
	public void setConsumableFactory(String consumableFactory) {
		this.consumableFactory = consumableFactory;
	}
	public String getConsumableName() {
		return consumableName;
	}
	public void setConsumableName(String consumableName) {
		this.consumableName = consumableName;
	}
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
	 * There is no setter, so this class gives no way to change the parsed value afterwards.
	 */
	public String getConsumableUnit() {
		return consumableUnit;
	}
	public String getTotalConsume() {
		return totalConsume;
	}
	public void setTotalConsume(String totalConsume) {
		this.totalConsume = totalConsume;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<ExpConsumable> parse(String json) {
		// The input must be an array. A single JSON object makes Gson throw JsonSyntaxException,
		// and null input returns null.
		return new Gson().fromJson(json, new TypeToken<List<ExpConsumable>>(){}.getType());
	}
	public static ExpConsumable parseOne(String json) {
		// Single-object form of parse. Unknown keys are ignored, and missing keys leave their
		// fields null.
		return new Gson().fromJson(json, ExpConsumable.class);
	}
}
