/*
 * Copies registration and login form values into RequestParams under the parameter names the
 * server expects.
 */
package com.lanritor.util;

import com.loopj.android.http.RequestParams;

import java.util.Map;

public class RequestParamsUtil
{
	/**
	 * 注册数据封装
	 * @param map
	 * @return
	 */
	public static RequestParams registerParams(Map<String, String> map)
	{
		RequestParams params = new RequestParams();
		// The form keys are renamed here: username becomes nickName, email becomes eMail, password
		// becomes pwd and phone becomes telNo. The location and profile IDs keep their own keys.
		params.put("nickName", map.get("username"));
		params.put("eMail", map.get("email"));
		params.put("pwd", map.get("password"));
		params.put("provinceID", map.get("provinceID"));
		params.put("cityID", map.get("cityID"));
		params.put("collegeID", map.get("collegeID"));
		params.put("labName", map.get("labName"));
		params.put("majorID", map.get("majorID"));
		params.put("educationID", map.get("educationID"));
		params.put("titleID", map.get("titleID"));
		params.put("telNo", map.get("phone"));
		return params;
	}
	
	/**
	 * 登录数据封装
	 * @param map
	 * @return
	 */
	public static RequestParams loginParams(Map<String, String> map)
	{
		RequestParams params = new RequestParams();
		// Login uses the same nickName and pwd names as registration.
		params.put("nickName", map.get("username"));
		params.put("pwd", map.get("password"));
		return params;
	}
}
