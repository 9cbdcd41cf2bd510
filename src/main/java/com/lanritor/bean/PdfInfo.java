/*
 * Describes a PDF record tied to an experiment by id and name, with a file name, time, research
 * group name, path and an isPDF flag. parse decodes a JSON array and parseOne a single object,
 * each through a fresh Gson.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class PdfInfo {
	private String pdfName;
	private String pdfFileName;
	private String myExpID;
	private String myExpName;
	private String pdfTime;
	/**
	 * 课题组名
	 */
	private String researchName;
	private String pdfPath;
	/**
	 * Gson matches this field by the key isPDF, while the accessors are isPDF() and setPDF(). The
	 * value is false unless the JSON or a caller sets it.
	 */
	private boolean isPDF;
	public boolean isPDF() {
		return isPDF;
	}
	public void setPDF(boolean isPDF) {
		this.isPDF = isPDF;
	}
	public String getPdfPath() {
		return pdfPath;
	}
	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}
	public String getResearchName() {
		return researchName;
	}
	public void setResearchName(String researchName) {
		this.researchName = researchName;
	}
	public String getMyExpName() {
		return myExpName;
	}
	public void setMyExpName(String myExpName) {
		this.myExpName = myExpName;
	}
	public String getPdfTime() {
		return pdfTime;
	}
	public void setPdfTime(String pdfTime) {
		this.pdfTime = pdfTime;
	}
	public String getMyExpID() {
		return myExpID;
	}
	public void setMyExpID(String myExpID) {
		this.myExpID = myExpID;
	}
	public String getPdfFileName() {
		return pdfFileName;
	}
	public void setPdfFileName(String pdfFileName) {
		this.pdfFileName = pdfFileName;
	}
	
	public String getPdfName() {
		return pdfName;
	}
	public void setPdfName(String pdfName) {
		this.pdfName = pdfName;
	}

	public static List<PdfInfo> parse(String content) {
		Gson gson = new Gson();
		List<PdfInfo> pdfInfos = gson.fromJson(content, new TypeToken<List<PdfInfo>>() {
		}.getType());
		return pdfInfos;
	}
	
	/**
	 * Returns null for a null argument. Given a JSON array, Gson throws instead of returning the
	 * first element.
	 */
	public static PdfInfo parseOne(String content) {
		Gson gson = new Gson();
		PdfInfo pdfInfo = gson.fromJson(content, PdfInfo.class);
		return pdfInfo;
	}
}
