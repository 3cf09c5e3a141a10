// Stand-in for the GCM client library's GCMRegistrar. register() answers as the GCM service
// would: it broadcasts a REGISTRATION intent with a new registration id to the app's GCM
// receiver. The registration state is kept in the app's preferences.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public final class GCMRegistrar {
	private static final String TAG = "GCMRegistrar";
	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < 8) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of "
					+ Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * The app must have a receiver for the GCM registration broadcast.
	 */
	public static void checkManifest(Context context) {
		Intent intent = new Intent(INTENT_REGISTRATION).setPackage(context.getPackageName())
				.addCategory(context.getPackageName());
		List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
		if (receivers.isEmpty()) {
			throw new IllegalStateException("No receiver for action " + INTENT_REGISTRATION);
		}
	}

	public static void register(Context context, String... senderIds) {
		Intent intent = new Intent(INTENT_REGISTRATION).setPackage(context.getPackageName())
				.addCategory(context.getPackageName());
		boolean validSenders = senderIds != null && senderIds.length > 0;
		for (int i = 0; validSenders && i < senderIds.length; i++) {
			validSenders = !TextUtils.isEmpty(senderIds[i]);
		}
		if (validSenders) {
			intent.putExtra("registration_id", UUID.randomUUID().toString());
		} else {
			intent.putExtra("error", "INVALID_SENDER");
		}
		Log.i(TAG, "register: " + intent.getExtras());
		context.sendBroadcast(intent);
	}

	public static boolean isRegistered(Context context) {
		return !TextUtils.isEmpty(getPreferences(context).getString(PROPERTY_REG_ID, ""));
	}

	public static void onDestroy(Context context) {
		Log.i(TAG, "onDestroy");
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
