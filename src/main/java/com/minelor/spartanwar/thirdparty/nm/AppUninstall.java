package com.minelor.spartanwar.thirdparty.nm;

import android.content.Context;
import android.os.Environment;

/**
 * The engine watches the app's data directory and removes the game data on public storage once
 * the app is uninstalled.
 */
public class AppUninstall {
	public static void rmDirWhenUninstall(Context context) {
		rmDirWhenUninstallJNI(context.getApplicationInfo().dataDir,
				Environment.getExternalStorageDirectory().getPath() + "/tapenjoy/CX_GB");
	}

	private static native void rmDirWhenUninstallJNI(String watchDir, String removeDir);
}
