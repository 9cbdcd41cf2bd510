/*
 * Stores one reagent's usage in an experiment: its own id, the experiment, instruction and reagent
 * ids, sample and repeat counts, total and single amounts, name and two spec strings. Fields and
 * accessors are interleaved, with some fields declared after their getters. The class has neither
 * a parser nor Serializable.
 */
package com.lanritor.bean;

public class MyExpReagentUseAmount {
	/**
	 * My实验试剂使用量	SRNo	String
	 */
	private String myExpReagentUseAmountID;
	/**
	 * My实验	SRNo	String
	 */
	private String myExpID;
	/**
	 * 实验说明书	SRNo	String
	 */
	private String expInstructionID;
	/**
	 * 试剂	SRNo	String
	 */
	private String reagentID;
	/**
	 * 重复点数	Int	
	 */
	private int sampleCount;
	/**
	 * 重复次数	Int
	 */
	private int repeatCount;
	/**
	 * 试剂使用量	FLOAT	与单位绑定
	 */
	private float amount;
	
	/**
	 * 单次试剂使用量
	 */
	private float singleAmount;
	
	/**
	 * singleAmount sits beside amount, but no code here computes either one from the other or from
	 * sampleCount and repeatCount.
	 */
	public float getSingleAmount() {
		return singleAmount;
	}
	public void setSingleAmount(float singleAmount) {
		this.singleAmount = singleAmount;
	}
	/**
	 * 试剂名称
	 */
	private String reagentName;
	
	
	
	public String getReagentName() {
		return reagentName;
	}
	public void setReagentName(String reagentName) {
		this.reagentName = reagentName;
	}
	public String getMyExpReagentUseAmountID() {
		return myExpReagentUseAmountID;
	}
	public void setMyExpReagentUseAmountID(String myExpReagentUseAmountID) {
		this.myExpReagentUseAmountID = myExpReagentUseAmountID;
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
	public int getSampleCount() {
		return sampleCount;
	}
	public void setSampleCount(int sampleCount) {
		this.sampleCount = sampleCount;
	}
	public int getRepeatCount() {
		return repeatCount;
	}
	public void setRepeatCount(int repeatCount) {
		this.repeatCount = repeatCount;
	}
	public float getAmount() {
		return amount;
	}
	public void setAmount(float amount) {
		this.amount = amount;
	}
	public String getReagentSpec() {
		return reagentSpec;
	}
	public void setReagentSpec(String reagentSpec) {
		this.reagentSpec = reagentSpec;
	}
	/**
	 * Declared after its getter and setter; Java resolves fields anywhere in the class body, so
	 * the order does not matter.
	 */
	private String reagentSpec;
	public String getReagentSpecPre() {
		return reagentSpecPre;
	}
	public void setReagentSpecPre(String reagentSpecPre) {
		this.reagentSpecPre = reagentSpecPre;
	}
	/**
	 * A second spec string, read and written independently of reagentSpec; nothing here combines
	 * the two.
	 */
	private String reagentSpecPre;
}
