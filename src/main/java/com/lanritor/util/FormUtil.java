/*
 * Checks the register and login form maps field by field in a fixed order. The first failing field
 * shows its toast and the method returns false; it returns true only when every check passes.
 */
package com.lanritor.util;

import android.content.Context;

import com.lanritor.R;

import java.util.Map;

public class FormUtil
{
	/**
	 * 验证注册表单参数是否合法
	 * @param context
	 * @param map
	 * @return
	 */
	public static boolean registerValid(Context context, Map<String, String> map)
	{
		// flag stays false unless the innermost branch is reached.
		boolean flag = false;
		// 验证用户昵称
		String username = map.get("username");
		if(!StringUtil.isNullOrEmpty(username))
		{
			// The length must be 6 to 20 inclusive: a 5-character name fails, while 6 and 20
			// characters pass.
			if(username.length() >= 6 && username.length() <= 20)
			{
				// 验证邮箱
				String email = map.get("email");
				if(!StringUtil.isNullOrEmpty(email))
				{
					if(StringUtil.isMailValid(email))
					{
						// 验证密码
						String password = map.get("password");
						if(!StringUtil.isNullOrEmpty(password))
						{
							// Same 6-to-20 inclusive range as the username.
							if(password.length() >= 6 && password.length() <= 20)
							{
								//验证确认密码
								String confirmPass = map.get("confirmPass");
								if(!StringUtil.isNullOrEmpty(confirmPass))
								{
									// The confirmation must match the password exactly, case
									// included.
									if(!confirmPass.equals(password))
									{
										ToastUtil.show(context, context.getString(
												R.string.confirm_password_error));
									}
									else
									{
										// 验证手机号
										String phone = map.get("phone");
										// The phone number is optional: a missing or empty value
										// passes, and only a non-empty invalid number fails.
										if(!StringUtil.isNullOrEmpty(phone) && !StringUtil.isPhoneValid(phone))
										{
											ToastUtil.show(context, context.getString(R.string.phone_error));
										}
										else
										{
											flag = true;
										}
									}
								}
								else
								{
									ToastUtil.show(context, context.getString(R.string.confirm_password_hint));
								}
							}
							else
							{
								ToastUtil.show(context, context.getString(
										R.string.password_error));
							}
						}
						else
						{
							ToastUtil.show(context, context.getString(R.string.password_hint));
						}
					}
					else
					{
						ToastUtil.show(context, context.getString(R.string.email_error));
					}
				}
				else
				{
					ToastUtil.show(context, context.getString(R.string.email_hint));
				}
			}
			else
			{
				ToastUtil.show(context, context.getString(R.string.username_error));
			}
		}
		else
		{
			ToastUtil.show(context, context.getString(R.string.input_username_hint));
		}
		return flag;
	}
	
	/**
	 * 验证登录表单参数是否合法
	 * @param context
	 * @param map
	 * @return
	 */
	public static boolean loginValid(Context context, Map<String, String> map)
	{
		// Login checks only that the fields are non-empty; the register length rules are not
		// applied.
		boolean flag = false;
		// 验证用户昵称
		String username = map.get("username");
		if(!StringUtil.isNullOrEmpty(username))
		{
			// 验证密码
			String password = map.get("password");
			if(!StringUtil.isNullOrEmpty(password))
			{
				flag = true;
			}
			else
			{
				ToastUtil.show(context, context.getString(R.string.password_hint));
			}
		}
		else
		{
			ToastUtil.show(context, context.getString(R.string.input_username_hint));
		}
		return flag;
	}
}
