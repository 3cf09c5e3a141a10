package net.zalvovan.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import net.zalvovan.Log;
import net.zalvovan.analytics.ReferralReceiver;

/**
 * Runs another game when it is installed, otherwise opens its store page.
 */
public class DialogUtility {
	private static final String TAG = DialogUtility.class.getName();

	/**
	 * @param gameInfoUrl game info server of the calling page (not needed to run or install)
	 * @param packageName package of the game to run or install
	 * @param afterAction run afterwards, may be null
	 */
	public static void showRunorInstallGame(Activity activity, String gameInfoUrl, String packageName, int adKey, Runnable afterAction) {
		Log.d(TAG, "showRunorInstallGame. gameInfoUrl : " + gameInfoUrl + ", packageName : " + packageName + ", adKey : " + adKey);
		showRunOrInstallGame(activity, packageName, adKey);
		if (afterAction != null) {
			afterAction.run();
		}
	}

	/**
	 * @param adKey ad key sent as install referrer, 0 for none
	 */
	public static void showRunOrInstallGame(Activity activity, String packageName, int adKey) {
		if (activity == null || TextUtils.isEmpty(packageName)) {
			Log.e(TAG, "showRunOrInstallGame. activity or packageName is null : " + packageName);
			return;
		}
		Intent intent = null;
		if (Utils.isInstalledPackage(activity, packageName)) {
			intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		}
		if (intent == null) {
			String marketUrl = "market://details?id=" + packageName;
			if (adKey != 0) {
				marketUrl = ReferralReceiver.makeReferralUrl(marketUrl, adKey);
			}
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
		}
		Log.d(TAG, "showRunOrInstallGame. start : " + intent);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "showRunOrInstallGame. " + e);
		}
	}
}
