/*
 * Represents one step of an experiment run: its ids, step number, description, duration, timer
 * flag, memo, expanded state, photo, tip text and active flag. parse turns a JSON array into a
 * list of steps through Gson, and toString prints most fields on one line. The class is
 * Serializable, so all of its String and int fields are written when an instance is serialized.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class MyExpProcess implements Serializable {

	/*
	 * My实验步骤SRNo	String	流号
	 */
	private String myExpProcessID;
	/*
	 * My实验SRNo	String
	 */
	private String myExpID;
	/*
	 * 实验说明书SRNo
	 */
	private String expInstructionID;
	/*
	 * 实验步骤SRNo	String	
	 */
	private String expStepID;
	/*
	 * NO-步骤号	Int	1～
	 */
	private int stepNum;
	/*
	 * NO-步骤描述	String	
	 */
	private String expStepDesc;
	/**
	 * NO-时长
	 */
	private int expStepTime;

	/**
	 * NO-使用定时器标志	Int	
	 * 0:使用
	 * 1:不使用
	 */
	private int isUseTimer;
	/*
	 * 说明版编辑标签	String	
	 */
	private String processMemo;
	/**
	 * 步骤展开／收缩
	 */
	private int isActiveStep;
	
	/**
	 * 步骤的照片
	 */
	private String imgUrl;
	/**
	 * 步骤的提示
	 */
	private String reagentLocation;
	/**
	 * Sits next to imgUrl but is filled independently, and no code here links the two values.
	 */
	private String imgID;
	/**
	 * 实验步骤是否可用
	 */
	private int isActive;
	/**
	 * These accessors come before the field they serve, which is declared just below. Gson still
	 * reads it from the key expStepText regardless of declaration order.
	 */
	public String getExpStepText() {
		return expStepText;
	}
	public void setExpStepText(String expStepText) {
		this.expStepText = expStepText;
	}
	/**
	 * 实验步骤描述
	 */
	private String expStepText;
	public String getMyExpProcessID() {
		return myExpProcessID;
	}
	public void setMyExpProcessID(String myExpProcessID) {
		this.myExpProcessID = myExpProcessID;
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
	public String getExpStepID() {
		return expStepID;
	}
	public void setExpStepID(String expStepID) {
		this.expStepID = expStepID;
	}
	public int getStepNum() {
		return stepNum;
	}
	public void setStepNum(int stepNum) {
		this.stepNum = stepNum;
	}
	public String getExpStepDesc() {
		return expStepDesc;
	}
	public void setExpStepDesc(String expStepDesc) {
		this.expStepDesc = expStepDesc;
	}
	public int getExpStepTime() {
		return expStepTime;
	}
	public void setExpStepTime(int expStepTime) {
		this.expStepTime = expStepTime;
	}
	public int getIsUseTimer() {
		return isUseTimer;
	}
	public void setIsUseTimer(int isUseTimer) {
		this.isUseTimer = isUseTimer;
	}
	public String getProcessMemo() {
		return processMemo;
	}
	public void setProcessMemo(String processMemo) {
		this.processMemo = processMemo;
	}
	public int getIsActiveStep() {
		return isActiveStep;
	}
	public void setIsActiveStep(int isActiveStep) {
		this.isActiveStep = isActiveStep;
	}
	public String getImgUrl() {
		return imgUrl;
	}
	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	public String getReagentLocation() {
		return reagentLocation;
	}
	public void setReagentLocation(String reagentLocation) {
		this.reagentLocation = reagentLocation;
	}
	public String getImgID() {
		return imgID;
	}
	public void setImgID(String imgID) {
		this.imgID = imgID;
	}
	public int getIsActive() {
		return isActive;
	}
	public void setIsActive(int isActive) {
		this.isActive = isActive;
	}
	
	/**
	 * Declared after most accessors. Like every field here it is serialized and decoded by name,
	 * so its position in the class has no effect.
	 */
	private String expStepTips;
	
	public String getExpStepTips() {
		return expStepTips;
	}
	public void setExpStepTips(String expStepTips) {
		this.expStepTips = expStepTips;
	}
	/**
	 * The TypeToken is built first because Gson needs the full List<MyExpProcess> type to create
	 * step objects rather than maps. For example, [{"stepNum":1,"expStepTime":30}] yields one step
	 * with stepNum 1, expStepTime 30 and isUseTimer 0.
	 */
	public static List<MyExpProcess> parse(String content){
		Type lt = new TypeToken<List<MyExpProcess>>() {
		}.getType();
		Gson g = new Gson();
		List<MyExpProcess> om = g.fromJson(content, lt);

		return om;
	}
	/**
	 * Lists fields in declaration order except expStepText, which does not appear. A new field has
	 * to be added to this string by hand.
	 */
	@Override
	public String toString() {
		return "MyExpProcess [myExpProcessID=" + myExpProcessID + ", myExpID=" + myExpID + ", expInstructionID="
				+ expInstructionID + ", expStepID=" + expStepID + ", stepNum=" + stepNum + ", expStepDesc="
				+ expStepDesc + ", expStepTime=" + expStepTime + ", isUseTimer=" + isUseTimer + ", processMemo="
				+ processMemo + ", isActiveStep=" + isActiveStep + ", imgUrl=" + imgUrl + ", reagentLocation="
				+ reagentLocation + ", imgID=" + imgID + ", isActive=" + isActive + ", expStepTips=" + expStepTips + "]";
	}
	
	
	
	
}
