/*
 * Holds the credit and experience totals, the change amounts and the operation name returned after
 * a credits update. The whole record is read from one JSON object with parseOne.
 */
package com.lanritor.bean;

import com.google.gson.Gson;

public class UpdateCreditsResult {
	/**
	 * All values are Strings. Gson's String adapter also accepts a bare JSON number, so both "12"
	 * and 12 arrive as the text 12.
	 */
	private String totalCredits;
	private String totalExperience;
	private String credits;
	private String experience;
	private String creditsOptName;

	public String getTotalCredits() {
		return totalCredits;
	}

	public void setTotalCredits(String totalCredits) {
		this.totalCredits = totalCredits;
	}

	public String getCreditsOptName() {
		return creditsOptName;
	}

	public void setCreditsOptName(String creditsOptName) {
		this.creditsOptName = creditsOptName;
	}

	public String getTotalExperience() {
		return totalExperience;
	}

	public void setTotalExperience(String totalExperience) {
		this.totalExperience = totalExperience;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getExperience() {
		return experience;
	}

	public void setExperience(String experience) {
		this.experience = experience;
	}

	/**
	 * Null or empty content gives null, so callers have to check before using the getters.
	 */
	public static UpdateCreditsResult parseOne(String content) {
		Gson g = new Gson();
		UpdateCreditsResult updateCreditsResult = g.fromJson(content,
				UpdateCreditsResult.class);
		return updateCreditsResult;
	}

}
