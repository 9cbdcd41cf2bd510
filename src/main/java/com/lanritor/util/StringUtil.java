package com.lanritor.util;

import java.util.regex.Pattern;

/**
 * String checks used by the forms and the net layer.
 */
public class StringUtil {

	private static final Pattern MAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 中国大陆手机号: 11 digits starting with 1.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isMailValid(String mail) {
		return mail != null && MAIL.matcher(mail).matches();
	}

	public static boolean isPhoneValid(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}
}
