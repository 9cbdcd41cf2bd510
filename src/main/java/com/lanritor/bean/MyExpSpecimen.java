/*
 * Holds one sample used in an experiment, tied to it through myExpID. The sample has a name and a
 * quantity split into a float amount and a separate unit string. Being Serializable, all five
 * fields are written when an instance is serialized.
 */
package com.lanritor.bean;

import java.io.Serializable;

/**
 * 实验样品
 */
public class MyExpSpecimen implements Serializable{

	/**
	 * My实验样品SRNo
	 */
	private String myExpSpecimenID;
	/**
	 * My实验SRNo
	 */
	private String myExpID;
	/**
	 * 样品名称
	 */
	private String specimenName;
	/**
	 * 样品量
	 */
	private float specimenAmount;
	/**
	 * 样品单位
	 */
	private String specimenUnit;
	public String getMyExpSpecimenID() {
		return myExpSpecimenID;
	}
	public void setMyExpSpecimenID(String myExpSpecimenID) {
		this.myExpSpecimenID = myExpSpecimenID;
	}
	public String getMyExpID() {
		return myExpID;
	}
	public void setMyExpID(String myExpID) {
		this.myExpID = myExpID;
	}
	public String getSpecimenName() {
		return specimenName;
	}
	public void setSpecimenName(String specimenName) {
		this.specimenName = specimenName;
	}
	/**
	 * The float carries no unit itself, so read it together with getSpecimenUnit; nothing here
	 * converts between units.
	 */
	public float getSpecimenAmount() {
		return specimenAmount;
	}
	public void setSpecimenAmount(float specimenAmount) {
		this.specimenAmount = specimenAmount;
	}
	public String getSpecimenUnit() {
		return specimenUnit;
	}
	public void setSpecimenUnit(String specimenUnit) {
		this.specimenUnit = specimenUnit;
	}
	
}
