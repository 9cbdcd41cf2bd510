package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 周边的人 from map/around; no caller reads a field of it.
 */
public class NearByUserInfo {

	/**
	 * Parses a JSON array of users.
	 */
	public static List<NearByUserInfo> parse(String content) {
		return new Gson().fromJson(content, new TypeToken<List<NearByUserInfo>>() {
		}.getType());
	}
}
