package com.elbelor.sdk.util;

import android.util.Log;

/**
 * The SDK's log: each level goes to android.util.Log; cp is the campaign trace, at debug level.
 */
public class VPLog {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void cp(String tag, String msg) {
		Log.d(tag, msg);
	}
}
