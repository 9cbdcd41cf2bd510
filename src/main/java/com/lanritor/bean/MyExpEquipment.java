/*
 * Holds one equipment row of a run as mutable state: the row key, the run and instruction it
 * belongs to, the catalogue equipment and its supplier, and a display name, all set and read
 * through plain accessors with no checks.
 */
package com.lanritor.bean;

/**
 * An equipment item of one experiment run (table myexpEquipment).
 */
public class MyExpEquipment {

	/**
	 * The row's own key; myExpID links the row to its run.
	 */
	private String myExpEquipmentID;
	private String myExpID;
	private String expInstructionID;
	private String equipmentID;
	/**
	 * Only the supplier's id is held here, not its name.
	 */
	private String supplierID;
	private String equipmentName;

	public String getMyExpEquipmentID() {
		return myExpEquipmentID;
	}

	public void setMyExpEquipmentID(String myExpEquipmentID) {
		this.myExpEquipmentID = myExpEquipmentID;
	}

	public String getMyExpID() {
		return myExpID;
	}

	public void setMyExpID(String myExpID) {
		this.myExpID = myExpID;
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

	public String getSupplierID() {
		return supplierID;
	}

	public void setSupplierID(String supplierID) {
		this.supplierID = supplierID;
	}

	public String getEquipmentName() {
		return equipmentName;
	}

	public void setEquipmentName(String equipmentName) {
		this.equipmentName = equipmentName;
	}
}
