/*
 * Read-only forum module record. parse turns a JSON array, whose keys match the field names, into
 * a list using Gson.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 论坛板块
 */
public class BBSModule {

	private String moduleID;
	private String moduleName;
	private String moduleImgPath;

	public String getModuleID() {
		return moduleID;
	}

	public String getModuleName() {
		return moduleName;
	}

	public String getModuleImgPath() {
		return moduleImgPath;
	}

	/**
	 * Parses a JSON array of modules.
	 */
	public static List<BBSModule> parse(String content) {
		// The anonymous TypeToken keeps the element type, so Gson builds BBSModule objects instead
		// of maps.
		return new Gson().fromJson(content, new TypeToken<List<BBSModule>>() {
		}.getType());
	}
}
