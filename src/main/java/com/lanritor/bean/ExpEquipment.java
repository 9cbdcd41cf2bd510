/*
 * Serializable bean for one equipment row of an instruction. Each String field has a getter and a
 * setter and is filled by Gson from the key with the same name. parse reads a JSON array into a
 * list, and parseOne reads one object. Each call builds a new Gson instance, so the calls share no
 * state.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 说明书设备
 */
public class ExpEquipment implements Serializable {
	/**
	 * A fixed serialVersionUID lets earlier serialized copies still be read after compatible field
	 * changes. A derived id would change with most edits to the class.
	 */
	private static final long serialVersionUID = 1L;
	private String expEquipmentID;
	private String expInstructionID;
	private String equipmentID;
	private String equipmentName;
	private String equipmentFactory;
	private String supplierID;
	private String supplierName;
	public String getExpEquipmentID() {
		return expEquipmentID;
	}
	public void setExpEquipmentID(String expEquipmentID) {
		this.expEquipmentID = expEquipmentID;
	}
	public String getExpInstructionID() {
		return expInstructionID;
	}
	public void setExpInstructionID(String expInstructionID) {
		this.expInstructionID = expInstructionID;
	}
	public String getEquipmentID() {
		return equipmentID;
	}
	public void setEquipmentID(String equipmentID) {
		this.equipmentID = equipmentID;
	}
	public String getEquipmentName() {
		return equipmentName;
	}
	public void setEquipmentName(String equipmentName) {
		this.equipmentName = equipmentName;
	}
	public String getEquipmentFactory() {
		return equipmentFactory;
	}
	public void setEquipmentFactory(String equipmentFactory) {
		this.equipmentFactory = equipmentFactory;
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
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<ExpEquipment> parse(String json) {
		// Missing keys leave their fields null and unknown keys are skipped, so an object carrying
		// extra data still parses.
		return new Gson().fromJson(json, new TypeToken<List<ExpEquipment>>(){}.getType());
	}
	/**
	 * Expects one JSON object; an array here makes Gson throw.
	 */
	public static ExpEquipment parseOne(String json) {
		return new Gson().fromJson(json, ExpEquipment.class);
	}
}
