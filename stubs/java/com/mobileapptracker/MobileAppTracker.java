// Stand-in for the MobileAppTracker (MAT) attribution SDK: it accepts the calls and logs them.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
	private static final String TAG = "MobileAppTracker";

	private MobileAppTracker() {
	}

	public static MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
		Log.i(TAG, "init advertiserId=" + advertiserId);
		return new MobileAppTracker();
	}

	public void measureEvent(String eventName) {
		Log.i(TAG, "measureEvent " + eventName);
	}

	public void measureSession() {
		Log.i(TAG, "measureSession");
	}

	public void setAndroidId(String androidId) {
		Log.i(TAG, "setAndroidId " + androidId);
	}

	public void setDeviceId(String deviceId) {
		Log.i(TAG, "setDeviceId " + deviceId);
	}

	public void setMacAddress(String macAddress) {
		Log.i(TAG, "setMacAddress " + macAddress);
	}

	public void setReferralSources(Activity activity) {
		Log.i(TAG, "setReferralSources " + activity.getClass().getName());
	}
}
