package com.minelor.spartanwar.utils.notification;

import com.minelor.spartanwar.utils.system.DebugUtil;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.Push;

/**
 * Local notifications that the game's scripts want while the game is in the background. They are
 * scheduled with the SDK's local push when the game pauses and cancelled when it resumes.
 */
public class NotificationUtils {
	private static final String TAG = "NotificationUtils";

	private static class LocalPush {
		final int delaySec;
		final String message;
		final int notificationId;

		LocalPush(int delaySec, String message, int notificationId) {
			this.delaySec = delaySec;
			this.message = message;
			this.notificationId = notificationId;
		}
	}

	private static final List<LocalPush> localPushes = new ArrayList<LocalPush>();
	private static final List<Integer> scheduledIds = new ArrayList<Integer>();

	public static void init() {
		initJNI();
	}

	public static void purge() {
		localPushes.clear();
		releaseJNI();
	}

	/**
	 * Called by the game's scripts: message is shown delaySec seconds after the game pauses.
	 */
	public static void addLocalPush(int delaySec, String message, int notificationId) {
		localPushes.add(new LocalPush(delaySec, message, notificationId));
	}

	public static void startLocalPushService() {
		for (LocalPush push : localPushes) {
			int id = Push.setLocalNotification(push.delaySec, push.message, push.notificationId,
					null, null);
			DebugUtil.LogDebug(TAG, "local push " + push.notificationId + " scheduled as " + id);
			if (id > 0) {
				scheduledIds.add(id);
			}
		}
	}

	public static void stopLocalPushService() {
		for (int id : scheduledIds) {
			Push.cancelLocalNotification(id);
		}
		scheduledIds.clear();
	}

	private static native void initJNI();

	private static native void releaseJNI();
}
