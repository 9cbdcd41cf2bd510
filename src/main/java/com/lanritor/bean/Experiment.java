/*
 * Mutable bean for one experiment run. It is filled either by Gson from a JSON array whose keys
 * match the field names, or field by field through the setters. Text fields start as null and int
 * fields start at 0, both in a new object and for keys missing from the JSON. Unlike the
 * instruction beans it does not implement Serializable, so it cannot be stored as a Serializable
 * extra.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * One experiment run (table experiment; lab/getDoing and lab/getComplete). expState 0 running,
 * 2 finished; times are StringUtil.getStringDay() texts.
 */
public class Experiment {

	private String myExpID;
	private String expInstructionID;
	private String userID;
	private String createTime;
	/**
	 * Year and month are separate ints next to the createTime text. Nothing here derives them from
	 * createTime, so setting createTime leaves them unchanged.
	 */
	private int createYear;
	private int createMonth;
	private String finishTime;
	private int expVersion;
	/**
	 * These flags are plain ints. A new object, or JSON without these keys, leaves all three at 0.
	 */
	private int isReviewed;
	private int isCreateReport;
	private int isUpload;
	/**
	 * A missing key or a new object gives 0 here, which is the same value the class note gives to
	 * a running experiment.
	 */
	private int expState;
	private String experimentName;
	private String projectName;
	private String researchName;
	private String taskName;
	private String myExpResult;
	private String myExpAnalysis;
	private String expMemo;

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

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getCreateYear() {
		return createYear;
	}

	public void setCreateYear(int createYear) {
		this.createYear = createYear;
	}

	public int getCreateMonth() {
		return createMonth;
	}

	public void setCreateMonth(int createMonth) {
		this.createMonth = createMonth;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public int getExpVersion() {
		return expVersion;
	}

	public void setExpVersion(int expVersion) {
		this.expVersion = expVersion;
	}

	public int getIsReviewed() {
		return isReviewed;
	}

	public void setIsReviewed(int isReviewed) {
		this.isReviewed = isReviewed;
	}

	public int getIsCreateReport() {
		return isCreateReport;
	}

	public void setIsCreateReport(int isCreateReport) {
		this.isCreateReport = isCreateReport;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}

	public int getExpState() {
		return expState;
	}

	public void setExpState(int expState) {
		this.expState = expState;
	}

	public String getExperimentName() {
		return experimentName;
	}

	public void setExperimentName(String experimentName) {
		this.experimentName = experimentName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getResearchName() {
		return researchName;
	}

	public void setResearchName(String researchName) {
		this.researchName = researchName;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public String getMyExpResult() {
		return myExpResult;
	}

	public void setMyExpResult(String myExpResult) {
		this.myExpResult = myExpResult;
	}

	public String getMyExpAnalysis() {
		return myExpAnalysis;
	}

	public void setMyExpAnalysis(String myExpAnalysis) {
		this.myExpAnalysis = myExpAnalysis;
	}

	/**
	 * There is no setter, so the memo gets its value only when parsed from JSON.
	 */
	public String getExpMemo() {
		return expMemo;
	}

	/** A JSON array of these; the keys are the field names. */
	public static List<Experiment> parse(String json) {
		// A non-numeric value for any int key makes Gson throw JsonSyntaxException. Quoted whole
		// numbers such as "2" are accepted, and null input returns null.
		return new Gson().fromJson(json, new TypeToken<List<Experiment>>() {
		}.getType());
	}
}
