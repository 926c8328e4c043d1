/*
 * Reports whether the current process, or an IPC caller into it, has been granted the named
 * permission.
 */
package com.elbelor.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class SdkUtils {
	public static boolean CheckPermissionGranted(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}
