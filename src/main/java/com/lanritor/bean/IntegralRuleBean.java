/*
 * Holds the two credit rule strings creditsRuleQ and creditsRuleA, which parse decodes from a JSON
 * array. Neither field is read or changed elsewhere in this class.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class IntegralRuleBean {

	private String creditsRuleQ;

	private String creditsRuleA;

	public String getCreditsRuleQ() {
		return creditsRuleQ;
	}

	public void setCreditsRuleQ(String creditsRuleQ) {
		this.creditsRuleQ = creditsRuleQ;
	}

	public String getCreditsRuleA() {
		return creditsRuleA;
	}

	public void setCreditsRuleA(String creditsRuleA) {
		this.creditsRuleA = creditsRuleA;
	}
	
	/**
	 * An empty JSON array gives an empty list, while a null argument gives null.
	 */
	public static List<IntegralRuleBean> parse(String json){
		Gson gson = new Gson();
		List<IntegralRuleBean> integralRuleBeans =
				gson.fromJson(json, new TypeToken<List<IntegralRuleBean>>(){}.getType());
		return integralRuleBeans;
	}

}
