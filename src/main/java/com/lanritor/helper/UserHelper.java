/*
 * Shared string keys. ChooseInstructionActivity passes USER and USERID to
 * PreferenceUtil.getUserStr to fill its userID.
 */
package com.lanritor.helper;

public class UserHelper {
		
	public static final String USER = "user";
	public static final String USERNAME = "username";
	public static final String USERID = "userID";
	public static final String PWD = "pwd";
	public static final String EMAIL = "email";
	public static final String SOURCE = "nSource";
	
}
