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

	public String getExpInstructionID() {
		return expInstructionID;
	}

	public String getExperimentName() {
		return experimentName;
	}

	public String getEventName() {
		return eventName;
	}

	public String getEventDesc() {
		return eventDesc;
	}

	public int getEventType() {
		return eventType;
	}

	public String getPlanStartDate() {
		return planStartDate;
	}

	public String getPlanEndDate() {
		return planEndDate;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getRelateID() {
		return relateID;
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
