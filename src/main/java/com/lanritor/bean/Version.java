package com.lanritor.bean;

import com.google.gson.Gson;

/**
 * 版本信息 from common/checkVersion. No caller reads a field of it, so it declares none.
 */
public class Version {
	public static Version parseOne(String json) {
		return new Gson().fromJson(json, Version.class);
	}
}
