/*
 * Read-only record of one bound third-party account. parse reads a JSON array into a list with
 * Gson, filling each field from the key with the same name.
 */
package com.lanritor.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 第三方账号绑定信息 from getThirdBindingInfo: nSource "1" WeChat, "2" Sina Weibo, "3" QQ.
 */
public class BindingInfo {
	private String bindingID;
	private String nSource;
	private String nickName;

	public String getBindingID() {
		return bindingID;
	}

	public String getnSource() {
		return nSource;
	}

	public String getNickName() {
		return nickName;
	}

	public static List<BindingInfo> parse(String json) {
		Gson gson = new Gson();
		// A null input makes Gson return null rather than an empty list.
		return gson.fromJson(json, new TypeToken<List<BindingInfo>>() {
		}.getType());
	}
}
