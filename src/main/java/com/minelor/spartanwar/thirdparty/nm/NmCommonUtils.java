package com.minelor.spartanwar.thirdparty.nm;

import android.app.Activity;

import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.system.DebugUtil;

import net.zalvovan.Session;

/**
 * Publisher helper: starts the platform SDK and reports push results to the game's scripts.
 */
public class NmCommonUtils {
	private static final String TAG = "NmCommonUtils";

	public static void init(Activity activity) {
		boolean created = Session.createSession(activity);
		DebugUtil.LogDebug(TAG, "createSession: " + created);
	}

	public static void pushAllowCallBack(final int statusCode) {
		CommonUtils.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				pushAllowCallBackJNI(statusCode);
			}
		});
	}

	private static native void pushAllowCallBackJNI(int statusCode);
}
