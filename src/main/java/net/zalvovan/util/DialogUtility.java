package net.zalvovan.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.analytics.ReferralReceiver;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.uiview.UiViewNetwork;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs another game when it is installed, otherwise opens its store page.
 */
public class DialogUtility {
	private static final String TAG = DialogUtility.class.getName();

	/**
	 * Asks the game info server for the package of the game, then runs or installs it; when the
	 * answer names no package, packageName is used as given.
	 *
	 * @param gameInfoUrl game info server of the calling page
	 * @param packageName game code or package of the game to run or install
	 * @param afterAction run afterwards, may be null
	 */
	public static void showRunorInstallGame(final Activity activity, String gameInfoUrl, final String packageName, final int adKey, final Runnable afterAction) {
		Log.d(TAG, "showRunorInstallGame. gameInfoUrl : " + gameInfoUrl + ", packageName : " + packageName + ", adKey : " + adKey);
		UiViewNetwork.requestGameInfo(gameInfoUrl, packageName, new HttpAsyncTask.HttpAsyncTaskListener() {
			@Override
			public void onReceive(Result result, String response) {
				String named = null;
				if (result.isSuccess()) {
					try {
						named = new JSONObject(response).optString("packageName");
					} catch (JSONException e) {
						Log.e(TAG, "showRunorInstallGame. " + e);
					}
				}
				final String gamePackage = TextUtils.isEmpty(named) ? packageName : named;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showRunOrInstallGame(activity, gamePackage, adKey);
						if (afterAction != null) {
							afterAction.run();
						}
					}
				});
			}
		});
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
