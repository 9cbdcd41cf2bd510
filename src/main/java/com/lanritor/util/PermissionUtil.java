package com.lanritor.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil
{
	/**
	 * 判断某个权限是否开通
	 * @param context
	 * @param permissionStr
	 * @return
	 */
	public static boolean isHasPermission(Context context, String permissionStr)
	{
		// Permission is checked for the fixed package name "com.lanritor", not the package of
		// the context.
		boolean perm = (context.getPackageManager().checkPermission(permissionStr, 
				"com.lanritor") == PackageManager.PERMISSION_GRANTED);
		if(!perm)
		{
			return false;
		}
		return true;
	}
}
