package com.minelor.spartanwar.utils.system;

import android.util.Log;

/**
 * Log wrapper of the shell. Debug and verbose output is written only while DEBUG is on; info,
 * warnings, errors and exceptions are always written.
 */
public class DebugUtil {
	private static final boolean DEBUG = true;

	public static void LogVerbose(String tag, String msg) {
		if (DEBUG) {
			Log.v(tag, msg);
		}
	}

	public static void LogDebug(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void LogInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void LogWarn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void LogErr(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void LogException(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}
}
