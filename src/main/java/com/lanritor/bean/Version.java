package com.lanritor.bean;

import com.google.gson.Gson;

/**
 * 版本信息 from common/checkVersion: the newest version, what changed in it and where to get it.
 */
public class Version {
	private String lastVersion;
	private String verMsg;
	private String downloadURL;

	public String getLastVersion() {
		return lastVersion;
	}

	public String getVerMsg() {
		return verMsg;
	}

	public String getDownloadURL() {
		return downloadURL;
	}

	public static Version parseOne(String json) {
		return new Gson().fromJson(json, Version.class);
	}
}
