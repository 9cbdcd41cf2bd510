/*
 * Describes one reagent as plain text fields, from catalogue and CAS numbers to supplier and
 * specification, and builds itself from a JSON object through parseOne. Every field is a String,
 * so values such as a CAS number arrive as text and are never validated here.
 */
package com.lanritor.bean;

import com.google.gson.Gson;

public class ExpReagentDetail {
	private String productNo; // 目录号
	private String chemicalName; // 化学名
	private String memo; // 备注
	private String casNo; // CAS No
	private String originPlace; // 产地
	private String levelOne; // 级别
	/**
	 * Has no label of its own, and is read from the JSON key levelTwo in the same way as levelOne.
	 */
	private String levelTwo;
	private String agents; // 经销商
	private String specification; // 规格
	private String reagentName; // 试剂名
	private String supplier; // 供货商
	public String getProductNo() {
		return productNo;
	}
	public void setProductNo(String productNo) {
		this.productNo = productNo;
	}
	public String getChemicalName() {
		return chemicalName;
	}
	public void setChemicalName(String chemicalName) {
		this.chemicalName = chemicalName;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getCasNo() {
		return casNo;
	}
	public void setCasNo(String casNo) {
		this.casNo = casNo;
	}
	public String getOriginPlace() {
		return originPlace;
	}
	public void setOriginPlace(String originPlace) {
		this.originPlace = originPlace;
	}
	public String getLevelOne() {
		return levelOne;
	}
	public void setLevelOne(String levelOne) {
		this.levelOne = levelOne;
	}
	public String getLevelTwo() {
		return levelTwo;
	}
	public void setLevelTwo(String levelTwo) {
		this.levelTwo = levelTwo;
	}
	public String getAgents() {
		return agents;
	}
	public void setAgents(String agents) {
		this.agents = agents;
	}
	public String getSpecification() {
		return specification;
	}
	public void setSpecification(String specification) {
		this.specification = specification;
	}
	public String getReagentName() {
		return reagentName;
	}
	public void setReagentName(String reagentName) {
		this.reagentName = reagentName;
	}
	public String getSupplier() {
		return supplier;
	}
	public void setSupplier(String supplier) {
		this.supplier = supplier;
	}
	
	/**
	 * Decodes one JSON object and ignores keys with no matching field. Gson converts a JSON number
	 * to text for these String fields, so "casNo": 64 reads back as "64".
	 */
	public static ExpReagentDetail parseOne(String content){
		Gson g = new Gson();
		ExpReagentDetail om = g.fromJson(content, ExpReagentDetail.class);
		return om ;
	}
}
