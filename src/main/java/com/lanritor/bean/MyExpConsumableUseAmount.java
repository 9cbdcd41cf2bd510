/*
 * Stores how much of one consumable an experiment used. It holds its own id, the experiment,
 * instruction and consumable ids, plus counts, amounts, spec and name. It has no JSON or
 * Serializable support of its own and exposes its data only through the getters and setters.
 */
package com.lanritor.bean;

/**
 * 我的实验耗材使用量
 */
public class MyExpConsumableUseAmount {
	/*
	 * My实验耗材使用量SRNo	String	流水号
	 */
	private String myExpConsumableUseAmountID;
	/*
	 * My实验SRNo	String	流水号
	 */
	private String myExpID;
	/**
	 * 实验说明书SRNo	String	流水号
	 */
	private String expInstructionID;
	/**
	 * 耗材种类SRNo	String	流水号
	 */
	private String consumableID;
	/**
	 * 重复点数	Int	
	 */
	private int sampleCount;
	/**
	 * 重复次数	Int	
	 */
	private int repeatCount;
	/**
	 * 使用量	Float	
	 */
	private float amount;
	/**
	 * 耗材规格
	 */
	private String consumableSpec;
	/**
	 * 单次使用用量
	 */
	private float singleAmount;
	
	/**
	 * 耗材名字
	 */
	private String consumableName;
	public String getConsumableName() {
		return consumableName;
	}
	public void setConsumableName(String consumableName) {
		this.consumableName = consumableName;
	}
	public String getMyExpConsumableUseAmountID() {
		return myExpConsumableUseAmountID;
	}
	public void setMyExpConsumableUseAmountID(String myExpConsumableUseAmountID) {
		this.myExpConsumableUseAmountID = myExpConsumableUseAmountID;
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
	/**
	 * Both counts are plain ints with no lower bound enforced, and both start at 0 on a new
	 * instance.
	 */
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
	/**
	 * amount and singleAmount are separate fields. Nothing in this class derives one from the
	 * other or from the counts, so changing one leaves the others unchanged.
	 */
	public float getAmount() {
		return amount;
	}
	public void setAmount(float amount) {
		this.amount = amount;
	}
	public String getConsumableSpec() {
		return consumableSpec;
	}
	public void setConsumableSpec(String consumableSpec) {
		this.consumableSpec = consumableSpec;
	}
	public float getSingleAmount() {
		return singleAmount;
	}
	public void setSingleAmount(float singleAmount) {
		this.singleAmount = singleAmount;
	}
	
}
