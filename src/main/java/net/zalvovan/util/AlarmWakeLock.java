package net.zalvovan.util;

import android.content.Context;
import android.os.PowerManager;

import net.zalvovan.Log;

/**
 * One wake lock that turns the screen on for a push popup; the popup service releases it.
 */
public class AlarmWakeLock {
	private static final String TAG = AlarmWakeLock.class.getName();
	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	public static synchronized void wakeLock(Context context) {
		releaseWakeLock();
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
				| PowerManager.ON_AFTER_RELEASE, "ZalvovanS:AlarmWakeLock");
		wakeLock.acquire();
		Log.v(TAG, "wakeLock acquired");
	}

	public static synchronized void releaseWakeLock() {
		if (wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
				Log.v(TAG, "wakeLock released");
			}
			wakeLock = null;
		}
	}
}
