package net.zalvovan;

import net.zalvovan.impl.ConfigurationImpl;
import net.zalvovan.impl.LogImpl;
import net.zalvovan.impl.SessionImpl;

/**
 * SDK log. Prints through android.util.Log when useLog is configured, and appends to the trace
 * log file when useTraceLog is set. The caller's class/method/line is taken inside each public
 * method, so LogImpl.getCallingClassInfo() reads the frame of the code that called Log.
 */
public class Log {
	private static final String API_TAG = "ZalvovanS";

	public static boolean useTraceLog = false;

	public static void d(String tag, String msg) {
		write(android.util.Log.DEBUG, tag, msg, useTraceLog ? LogImpl.getInstance().getCallingClassInfo() : null);
	}

	public static void v(String tag, String msg) {
		write(android.util.Log.VERBOSE, tag, msg, useTraceLog ? LogImpl.getInstance().getCallingClassInfo() : null);
	}

	public static void i(String tag, String msg) {
		write(android.util.Log.INFO, tag, msg, useTraceLog ? LogImpl.getInstance().getCallingClassInfo() : null);
	}

	public static void w(String tag, String msg) {
		write(android.util.Log.WARN, tag, msg, useTraceLog ? LogImpl.getInstance().getCallingClassInfo() : null);
	}

	public static void e(String tag, String msg) {
		write(android.util.Log.ERROR, tag, msg, useTraceLog ? LogImpl.getInstance().getCallingClassInfo() : null);
	}

	public static void APICalled(String api, String msg) {
		write(android.util.Log.INFO, API_TAG, "[API Called] " + api + "\n" + msg, useTraceLog ? LogImpl.getInstance().getCallingClassInfo() : null);
	}

	public static void APICallback(String api, String msg) {
		write(android.util.Log.INFO, API_TAG, "[API Callback] " + api + "\n" + msg, useTraceLog ? LogImpl.getInstance().getCallingClassInfo() : null);
	}

	public static void APIReturn(String api, String msg) {
		write(android.util.Log.INFO, API_TAG, "[API Return] " + api + "\n" + msg, useTraceLog ? LogImpl.getInstance().getCallingClassInfo() : null);
	}

	private static void write(int priority, String tag, String msg, String callingClassInfo) {
		// ConfigurationImpl reads nmconfiguration.xml once, when first made, so it is not made from
		// here before a context exists. It also logs while its holder is still initialising;
		// getInstance() is null then.
		ConfigurationImpl configuration = Configuration.getContext() != null ? ConfigurationImpl.getInstance() : null;
		if (configuration != null && configuration.getUseLog()) {
			android.util.Log.println(priority, tag, String.valueOf(msg));
		}
		if (callingClassInfo != null && SessionImpl.getInstance() != null) {
			LogImpl.getInstance().addTraceLog(tag + " : " + msg + callingClassInfo);
		}
	}
}
