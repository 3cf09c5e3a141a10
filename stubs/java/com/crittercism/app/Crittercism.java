// Stand-in for the Crittercism crash-reporting SDK: it accepts the calls and logs them.
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

public class Crittercism {
	private static final String TAG = "Crittercism";

	public static void initialize(Context context, String appId) {
		Log.i(TAG, "initialize appId=" + appId);
	}
}
