package com.lanritor.util;

import java.util.UUID;

/**
 * New record IDs.
 */
public class UUIDUtil {

	/** A random UUID as 32 hex digits without dashes. */
	public static String getUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
