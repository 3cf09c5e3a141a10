package com.minelor.spartanwar.thirdparty.growmobile;

import android.content.Context;

import com.minelor.spartanwar.utils.system.DebugUtil;

/**
 * Wrapper for the GrowMobile marketing SDK, which is not part of this build: it keeps the
 * settings and logs the calls.
 */
public class GrowMobileUtils {
	private static final String TAG = "GrowMobileUtils";
	private static boolean enabled = false;
	private static boolean initialized = false;

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static void init(Context context, String key, String mmpSecret) {
		if (enabled) {
			initialized = true;
			DebugUtil.LogDebug(TAG, "init key: " + key);
		}
	}

	public static void onStart() {
		if (enabled && initialized) {
			DebugUtil.LogDebug(TAG, "onStart");
		}
	}
}
