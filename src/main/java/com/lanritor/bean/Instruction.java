/*
 * Serializable bean for an experiment instruction, filled by Gson from JSON keys with the same
 * names as the fields, or through the setters. parse reads a JSON array into a list, and parseOne
 * reads one object. Only nDaysAgo and isRecommend have a getter and no setter, so their values
 * come from parsing. Every other field has both.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.List;

/**
 * 实验说明书
 */
public class Instruction implements Serializable {
	/**
	 * A fixed id lets serialized copies still be read after compatible field changes. Without it,
	 * most edits to the class would change the derived id.
	 */
	private static final long serialVersionUID = 1L;
	private String expInstructionID;
	private String experimentName;
	private String experimentDesc;
	private String experimentTheory;
	private String provideUser;
	private String supplierID;
	private String supplierName;
	private String productNum;
	/**
	 * These use the same key names as Category and ChildCategory. This class only holds the text
	 * and does not look anything up.
	 */
	private String expCategoryID;
	private String expSubCategoryID;
	/**
	 * Dates and times are kept as the text that was received or set. This class never parses or
	 * compares them.
	 */
	private String createDate;
	private String filterStr;
	private String expCategoryName;
	private String expSubCategoryName;
	private String uploadTime;
	private String editTime;
	private String owner;
	private String downloadTime;
	private String expSource;
	private String nDaysAgo;
	/**
	 * Int fields are 0 in a new object and when their key is missing. Gson also accepts a quoted
	 * whole number here, so "1" becomes 1.
	 */
	private int expVersion;
	private int allowDownload;
	private int reviewCount;
	private int downloadCount;
	private int normal;
	private int isRecommend;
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
	public String getExperimentDesc() {
		return experimentDesc;
	}
	public void setExperimentDesc(String experimentDesc) {
		this.experimentDesc = experimentDesc;
	}
	public String getExperimentTheory() {
		return experimentTheory;
	}
	public void setExperimentTheory(String experimentTheory) {
		this.experimentTheory = experimentTheory;
	}
	public String getProvideUser() {
		return provideUser;
	}
	public void setProvideUser(String provideUser) {
		this.provideUser = provideUser;
	}
	public String getSupplierID() {
		return supplierID;
	}
	public void setSupplierID(String supplierID) {
		this.supplierID = supplierID;
	}
	public String getSupplierName() {
		return supplierName;
	}
	public void setSupplierName(String supplierName) {
		this.supplierName = supplierName;
	}
	public String getProductNum() {
		return productNum;
	}
	public void setProductNum(String productNum) {
		this.productNum = productNum;
	}
	public String getExpCategoryID() {
		return expCategoryID;
	}
	public void setExpCategoryID(String expCategoryID) {
		this.expCategoryID = expCategoryID;
	}
	public String getExpSubCategoryID() {
		return expSubCategoryID;
	}
	public void setExpSubCategoryID(String expSubCategoryID) {
		this.expSubCategoryID = expSubCategoryID;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getFilterStr() {
		return filterStr;
	}
	public void setFilterStr(String filterStr) {
		this.filterStr = filterStr;
	}
	public String getExpCategoryName() {
		return expCategoryName;
	}
	public void setExpCategoryName(String expCategoryName) {
		this.expCategoryName = expCategoryName;
	}
	public String getExpSubCategoryName() {
		return expSubCategoryName;
	}
	public void setExpSubCategoryName(String expSubCategoryName) {
		this.expSubCategoryName = expSubCategoryName;
	}
	public String getUploadTime() {
		return uploadTime;
	}
	public void setUploadTime(String uploadTime) {
		this.uploadTime = uploadTime;
	}
	public String getEditTime() {
		return editTime;
	}
	public void setEditTime(String editTime) {
		this.editTime = editTime;
	}
	public String getOwner() {
		return owner;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public String getDownloadTime() {
		return downloadTime;
	}
	public void setDownloadTime(String downloadTime) {
		this.downloadTime = downloadTime;
	}
	public String getExpSource() {
		return expSource;
	}
	public void setExpSource(String expSource) {
		this.expSource = expSource;
	}
	/**
	 * There is no setter, so this text is whatever the parsed JSON supplied, or null if the key
	 * was absent.
	 */
	public String getnDaysAgo() {
		return nDaysAgo;
	}
	public int getExpVersion() {
		return expVersion;
	}
	public void setExpVersion(int expVersion) {
		this.expVersion = expVersion;
	}
	public int getAllowDownload() {
		return allowDownload;
	}
	public void setAllowDownload(int allowDownload) {
		this.allowDownload = allowDownload;
	}
	public int getReviewCount() {
		return reviewCount;
	}
	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}
	public int getDownloadCount() {
		return downloadCount;
	}
	public void setDownloadCount(int downloadCount) {
		this.downloadCount = downloadCount;
	}
	public int getNormal() {
		return normal;
	}
	public void setNormal(int normal) {
		this.normal = normal;
	}
	/**
	 * There is no setter, so this stays at the parsed value, or at 0 if the key is missing or the
	 * object was built through the setters.
	 */
	public int getIsRecommend() {
		return isRecommend;
	}
	/**
	 * Expects a JSON array; keys are the field names.
	 */
	public static List<Instruction> parse(String json) {
		// The input must be an array. A single object makes Gson throw JsonSyntaxException, and
		// null input returns null.
		return new Gson().fromJson(json, new TypeToken<List<Instruction>>(){}.getType());
	}
	public static Instruction parseOne(String json) {
		// Parses a single object. Unknown keys are skipped, and absent keys leave the defaults:
		// null for text, 0 for ints.
		return new Gson().fromJson(json, Instruction.class);
	}
}
