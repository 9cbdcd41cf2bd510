/*
 * Holds one due step timer as five mutable fields filled through setters; stepNum is kept as an
 * int, while time is kept as the text it was given.
 */
package com.lanritor.bean;

/**
 * 一个到时的步骤计时：TimerService 从计时文件读出的五项
 * (myExpID|expInstructionID|name|stepNum|time)。
 */
public class TimerBean {

	/**
	 * Together with expInstructionID, this names which run and instruction the timer belongs to.
	 */
	private String myExpID;
	private String expInstructionID;
	/**
	 * 实验名称
	 */
	private String name;
	/**
	 * 步骤号，从 1 开始
	 */
	private int stepNum;
	/**
	 * 结束时间
	 */
	private String time;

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
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getStepNum() {
		return stepNum;
	}
	/**
	 * Nothing here checks that the value is at least 1; any int is stored as given.
	 */
	public void setStepNum(int stepNum) {
		this.stepNum = stepNum;
	}
	public void setTime(String time) {
		this.time = time;
	}
}
