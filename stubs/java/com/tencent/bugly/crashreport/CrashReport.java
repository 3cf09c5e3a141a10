// Stand-in for the Tencent Bugly crash-reporting SDK: it accepts the calls and logs them.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
	private static final String TAG = "CrashReport";

	public static class UserStrategy {
		private String appVersion;
		private String appChannel;

		public UserStrategy(Context context) {
		}

		public UserStrategy setAppVersion(String appVersion) {
			this.appVersion = appVersion;
			return this;
		}

		public UserStrategy setAppChannel(String appChannel) {
			this.appChannel = appChannel;
			return this;
		}
	}

	public static void initCrashReport(Context context, String appId, boolean isDebug,
			UserStrategy strategy) {
		Log.i(TAG, "initCrashReport appId=" + appId + " debug=" + isDebug + " version="
				+ strategy.appVersion + " channel=" + strategy.appChannel);
	}
}
