// Stands in for Tencent's TP anti-cheat SDK com.tencent.tp.Logger: writes to the Android log (tag "TP").
package com.tencent.tp;

import android.util.Log;

public class Logger {
	public static void log(String message) {
		Log.d("TP", message);
	}
}
