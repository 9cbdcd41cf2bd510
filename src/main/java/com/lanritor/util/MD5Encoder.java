package com.lanritor.util;

import java.security.MessageDigest;

/**
 * MD5 of the UTF-8 bytes of a string, as 32 lowercase hex digits.
 */
public class MD5Encoder {

	public static String encode(String string) throws Exception {
		byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			int i = b & 0xff;
			if (i < 0x10) {
				hex.append('0');
			}
			hex.append(Integer.toHexString(i));
		}
		return hex.toString();
	}
}
