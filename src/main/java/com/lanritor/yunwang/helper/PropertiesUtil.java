/*
 * Loads the whole raw resource into a Properties object on every call and looks up one key; an
 * IOException while reading gives null, the same as a missing key.
 */
package com.lanritor.yunwang.helper;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 raw 资源中 "键=值" 格式的配置
 */
public class PropertiesUtil {

	/** 键对应的值，没有该键或读取失败时返回 null */
	public static String readData(Context context, String key, int rawResId) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getResources().openRawResource(rawResId);
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return properties.getProperty(key);
	}
}
