/*
 * Serializable bean for one reagent row of an instruction. It has fifteen String fields, each with
 * a getter and a setter, filled by Gson from JSON keys with the same names. parse reads a JSON
 * array into a list, and parseOne reads a single object, each with a new Gson instance.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 说明书试剂
 */
public class ExpReagent implements Serializable {
	/**
	 * A fixed id keeps serialized copies readable across compatible field changes. A derived id
	 * would change with most edits.
	 */
	private static final long serialVersionUID = 1L;
	private String expReagentID;
	private String expInstructionID;
	private String reagentID;
	private String reagentName;
	private String reagentCommonName;
	private String createMethod;
	/**
	 * The spec and the amounts are held as text. Gson turns a JSON number into its text here, for
	 * example 0.5 becomes "0.5", and this class never does arithmetic on them.
	 */
	private String reagentSpec;
	private String useAmount;
	private String supplierID;
	private String supplierName;
	/**
	 * Each sort level keeps its name and its ID in separate fields. Setting one does not change
	 * the other, so the caller has to keep the pair consistent.
	 */
	private String levelOneSortName;
	private String levelTwoSortName;
	private String levelOneSortID;
	private String levelTwoSortID;
	/**
	 * A plain text field like useAmount. Nothing in this class derives it from useAmount or checks
	 * it against useAmount.
	 */
	private String totalAmount;
	public String getExpReagentID() {
		return expReagentID;
	}
	public void setExpReagentID(String expReagentID) {
		this.expReagentID = expReagentID;
	}
	public String getExpInstructionID() {
		return expInstructionID;
	}
	public void setExpInstructionID(String expInstructionID) {
		this.expInstructionID = expInstructionID;
	}
	public String getReagentID() {
		return reagentID;
	}
	public void setReagentID(String reagentID) {
		this.reagentID = reagentID;
	}
	public String getReagentName() {
		return reagentName;
	}
	public void setReagentName(String reagentName) {
		this.reagentName = reagentName;
	}
	public String getReagentCommonName() {
		return reagentCommonName;
	}
	public void setReagentCommonName(String reagentCommonName) {
		this.reagentCommonName = reagentCommonName;
	}
	public String getCreateMethod() {
		return createMethod;
	}
	public void setCreateMethod(String createMethod) {
		this.createMethod = createMethod;
	}
	public String getReagentSpec() {
		return reagentSpec;
	}
	public void setReagentSpec(String reagentSpec) {
		this.reagentSpec = reagentSpec;
	}
	public String getUseAmount() {
		return useAmount;
	}
	public void setUseAmount(String useAmount) {
		this.useAmount = useAmount;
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
	public String getLevelOneSortName() {
		return levelOneSortName;
	}
	public void setLevelOneSortName(String levelOneSortName) {
		this.levelOneSortName = levelOneSortName;
	}
	public String getLevelTwoSortName() {
		return levelTwoSortName;
	}
	public void setLevelTwoSortName(String levelTwoSortName) {
		this.levelTwoSortName = levelTwoSortName;
	}
	public String getLevelOneSortID() {
		return levelOneSortID;
	}
	public void setLevelOneSortID(String levelOneSortID) {
		this.levelOneSortID = levelOneSortID;
	}
	public String getLevelTwoSortID() {
		return levelTwoSortID;
	}
	public void setLevelTwoSortID(String levelTwoSortID) {
		this.levelTwoSortID = levelTwoSortID;
	}
	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<ExpReagent> parse(String json) {
		// The input must be a JSON array. A single object makes Gson throw JsonSyntaxException,
		// and null input returns null.
		return new Gson().fromJson(json, new TypeToken<List<ExpReagent>>(){}.getType());
	}
	public static ExpReagent parseOne(String json) {
		// For one JSON object. Unknown keys are ignored, and any field whose key is absent stays
		// null.
		return new Gson().fromJson(json, ExpReagent.class);
	}
}
