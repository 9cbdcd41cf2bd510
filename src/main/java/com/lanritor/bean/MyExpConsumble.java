/*
 * Holds one consumable row of a run as mutable state; myExpID ties it to the run and
 * expInstructionID to its instruction, and everything is set and read through plain accessors with
 * no checks.
 */
package com.lanritor.bean;

/**
 * A consumable of one experiment run (table myexpConsumble).
 */
public class MyExpConsumble {

	/**
	 * The row's own key, separate from myExpID; nothing here keeps it unique.
	 */
	private String myExpConsumableID;
	private String myExpID;
	private String expInstructionID;
	private String consumableID;
	/**
	 * Only the supplier's id is held here, not its name.
	 */
	private String supplierID;
	private String consumableName;
	/**
	 * Kept as text, unlike totalConsumable, which is a float; this class converts neither one into
	 * the other.
	 */
	private String consumableCount;
	/**
	 * Reads 0.0 until setTotalConsumable is called, since a float field starts at zero.
	 */
	private float totalConsumable;
	private int repeatTime;
	/**
	 * Free text, stored as given; no format is checked.
	 */
	private String consumableSpec;

	public String getMyExpConsumableID() {
		return myExpConsumableID;
	}

	public void setMyExpConsumableID(String myExpConsumableID) {
		this.myExpConsumableID = myExpConsumableID;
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

	public String getConsumableID() {
		return consumableID;
	}

	public void setConsumableID(String consumableID) {
		this.consumableID = consumableID;
	}

	public String getSupplierID() {
		return supplierID;
	}

	public void setSupplierID(String supplierID) {
		this.supplierID = supplierID;
	}

	public String getConsumableName() {
		return consumableName;
	}

	public void setConsumableName(String consumableName) {
		this.consumableName = consumableName;
	}

	public String getConsumableCount() {
		return consumableCount;
	}

	public void setConsumableCount(String consumableCount) {
		this.consumableCount = consumableCount;
	}

	public float getTotalConsumable() {
		return totalConsumable;
	}

	public void setTotalConsumable(float totalConsumable) {
		this.totalConsumable = totalConsumable;
	}

	public void setRepeatTime(int repeatTime) {
		this.repeatTime = repeatTime;
	}

	public String getConsumableSpec() {
		return consumableSpec;
	}

	public void setConsumableSpec(String consumableSpec) {
		this.consumableSpec = consumableSpec;
	}
}
