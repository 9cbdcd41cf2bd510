/*
 * Holds one run's attachment record as plain state set and read through paired getters and
 * setters, with no parsing or checks of its own.
 */
package com.lanritor.bean;

/**
 * The conclusion photos of one experiment run (table myExpAttch): names and file paths, each
 * ";"-joined.
 */
public class MyExpAttach {

	private String myExpID;
	private String expInstructionID;
	/**
	 * The spelling attchment is kept in both the field and its accessors, so the names stay in
	 * step with each other.
	 */
	private String attchmentName;
	private String attchmentLocation;
	/**
	 * An int flag rather than a boolean; nothing here limits it, so any value set is kept, and it
	 * reads 0 until set.
	 */
	private int isUpload;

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

	public String getAttchmentName() {
		return attchmentName;
	}

	public void setAttchmentName(String attchmentName) {
		this.attchmentName = attchmentName;
	}

	public String getAttchmentLocation() {
		return attchmentLocation;
	}

	public void setAttchmentLocation(String attchmentLocation) {
		this.attchmentLocation = attchmentLocation;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}
}
