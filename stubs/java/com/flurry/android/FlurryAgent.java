// Stand-in for the Flurry analytics SDK: it accepts the calls and logs them.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void setLogEnabled(boolean enabled) {
		Log.i(TAG, "setLogEnabled " + enabled);
	}

	public static void setReportLocation(boolean report) {
		Log.i(TAG, "setReportLocation " + report);
	}

	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init apiKey=" + apiKey);
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "onStartSession");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}
}
