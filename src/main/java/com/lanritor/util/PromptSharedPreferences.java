/*
 * Stores one string under "state" in the private "prompt" preferences and reports whether a
 * non-empty value is stored.
 */
package com.lanritor.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PromptSharedPreferences
{
	/**
	 * SharedPreferences其他数据存储对象
	 */
	private SharedPreferences sp;
	
	/**
	 * 保存记住密码或者提示信息
	 */
	public void saveSharedPreferences(Context context, String save)
	{
		sp = context.getSharedPreferences("prompt", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("state", save);
		// commit writes synchronously, and its result is not checked.
		editor.commit();
	}
	
	/**
	 * 检查是否存在记住密码、提示对话框和欢迎界面
	 */
	public boolean takeSharedPreferences(Context context)
	{
		sp = context.getSharedPreferences("prompt", Context.MODE_PRIVATE);
		String state = sp.getString("state", "");
		// Saving an empty string makes this return false, the same as never saving.
		if(!state.equals(""))
		{
			return true;
		}
		return false;
	}
}
