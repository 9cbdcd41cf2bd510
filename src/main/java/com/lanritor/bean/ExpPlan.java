package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * A plan (lab/getMyExpPlan): dates "yyyy-MM-dd", times "HH:mm", eventType 0, 1 or 2 (priority).
 * Serializable: it travels as the extra "expPlan".
 */
public class ExpPlan implements Serializable {

	private static final long serialVersionUID = 1L;

	private String myExpPlanID;
	private String expInstructionID;
	private String experimentName;
	private String eventName;
	private String eventDesc;
	private int eventType;
	private String planStartDate;
	private String planEndDate;
	private String startTime;
	private String endTime;
	private String relateID;

	public String getMyExpPlanID() {
		return myExpPlanID;
	}

	public void setMyExpPlanID(String myExpPlanID) {
		this.myExpPlanID = myExpPlanID;
	}

	public String getExpInstructionID() {
		return expInstructionID;
	}

	public void setExpInstructionID(String expInstructionID) {
		this.expInstructionID = expInstructionID;
	}

	public String getExperimentName() {
		return experimentName;
	}

	public void setExperimentName(String experimentName) {
		this.experimentName = experimentName;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public void setEventDesc(String eventDesc) {
		this.eventDesc = eventDesc;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getPlanStartDate() {
		return planStartDate;
	}

	public void setPlanStartDate(String planStartDate) {
		this.planStartDate = planStartDate;
	}

	public String getPlanEndDate() {
		return planEndDate;
	}

	public void setPlanEndDate(String planEndDate) {
		this.planEndDate = planEndDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getRelateID() {
		return relateID;
	}

	public void setRelateID(String relateID) {
		this.relateID = relateID;
	}

	/** A JSON array of these; the keys are the field names. */
	public static List<ExpPlan> parse(String json) {
		return new Gson().fromJson(json, new TypeToken<List<ExpPlan>>() {
		}.getType());
	}

	/** One JSON object; the keys are the field names. */
	public static ExpPlan parseOne(String json) {
		return new Gson().fromJson(json, ExpPlan.class);
	}
}
