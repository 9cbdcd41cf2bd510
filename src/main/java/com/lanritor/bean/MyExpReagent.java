/*
 * Holds one reagent row of a run as mutable state: keys for the row, run, instruction, reagent and
 * supplier, plus names and amounts, read and written through plain accessors.
 */
package com.lanritor.bean;

/**
 * A reagent of one experiment run (table myexpReagent); amount is the total to use.
 */
public class MyExpReagent {

	/**
	 * The row's own key; myExpID links the row to its run, and nothing here keeps it unique.
	 */
	private String myExpReagentID;
	private String myExpID;
	private String expInstructionID;
	private String reagentID;
	private String supplierID;
	private String supplierName;
	/**
	 * These three ints read 0 until the field is given a value, as Java int fields start at zero.
	 */
	private int userAccount;
	private int useAmount;
	private int repeatTimes;
	/**
	 * A float, unlike the int counts above; it reads 0.0 until setAmount is called.
	 */
	private float amount;
	private String reagentName;
	/**
	 * Free text, stored as given; no format is checked.
	 */
	private String reagentSpec;

	public String getMyExpReagentID() {
		return myExpReagentID;
	}

	public void setMyExpReagentID(String myExpReagentID) {
		this.myExpReagentID = myExpReagentID;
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

	public String getReagentID() {
		return reagentID;
	}

	public void setReagentID(String reagentID) {
		this.reagentID = reagentID;
	}

	public String getSupplierID() {
		return supplierID;
	}

	public void setSupplierID(String supplierID) {
		this.supplierID = supplierID;
	}

	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}

	public int getUserAccount() {
		return userAccount;
	}

	public int getUseAmount() {
		return useAmount;
	}

	public int getRepeatTimes() {
		return repeatTimes;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public String getReagentName() {
		return reagentName;
	}

	public void setReagentName(String reagentName) {
		this.reagentName = reagentName;
	}

	public String getReagentSpec() {
		return reagentSpec;
	}

	public void setReagentSpec(String reagentSpec) {
		this.reagentSpec = reagentSpec;
	}
}
