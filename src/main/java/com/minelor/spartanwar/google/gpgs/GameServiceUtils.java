/*
 * Exposes GameActivity's game service features (sign-in, achievements, leaderboards) through
 * static methods. Sign-in and display actions run on the UI thread through
 * CommonUtils.runOnUiThread. Achievement and score updates are posted to GameActivity.mainHandler
 * as messages 3000, 3001 and 3002, with ids and scores in a Bundle under the KEY_ constants.
 * Native callbacks run on the GL thread through glView.queueEvent, and purge releases the native
 * side there.
 */
package com.minelor.spartanwar.google.gpgs;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.common.CommonUtils;
import com.minelor.spartanwar.utils.system.DebugUtil;

public class GameServiceUtils {

	private static final String TAG = "GameServiceUtils";
	private static final boolean DEBUG = true;
	public static final String KEY_ACHIEVEMENT_ID = "KEY_ACHIEVEMENT_ID";
	public static final String KEY_LEADERBOARD_ID = "KEY_LEADERBOARD_ID";
	public static final String KEY_SCORE = "KEY_SCORE";

	public static boolean isSignedIn() {
		return GameActivity.instance.isGameServiceSignedIn();
	}

	public static void signIn() {
		CommonUtils.runOnUiThread (new Runnable() {
			@Override
			public void run() {
			GameActivity.instance.signInGameService();
		} });
	}

	public static void signOut() {
		CommonUtils.runOnUiThread (new Runnable() {
			@Override
			public void run() {
			GameActivity.instance.signOutGameService();
		} });
	}

	public static void saveData(String saveName, String saveData) {
		CommonUtils.runOnUiThread (new Runnable() {
			@Override
			public void run() {
		} });
	}

	public static void unlockAchievement(String achievementKey) {
		if (DEBUG) DebugUtil.LogDebug(TAG, "unlockAchievement: " + achievementKey);
		// The key is resolved to a string resource value, and nothing is sent when that lookup is
		// empty.
		String achievementId = CommonUtils.getXMLStringByName(achievementKey);
		if (!TextUtils.isEmpty(achievementId)) {
			Message msg = Message.obtain(GameActivity.mainHandler, 3000);
			Bundle bData = new Bundle();
			bData.putString(KEY_ACHIEVEMENT_ID, achievementId);
			msg.setData(bData);
			msg.sendToTarget();
		}
	}

	public static void incrementAchievement(String achievementKey, int step) {
		if (DEBUG) DebugUtil.LogDebug(TAG, String.format("incrementAchievement: %s, add steps: %d", achievementKey, step));
		// Unlike unlockAchievement, the key is sent as given without a resource lookup; the step
		// count travels in arg1 and must be positive.
		if (!TextUtils.isEmpty(achievementKey) && step > 0) {
			Message msg = Message.obtain(GameActivity.mainHandler, 3001);
			msg.arg1 = step;
			Bundle bData = new Bundle();
			bData.putString(KEY_ACHIEVEMENT_ID, achievementKey);
			msg.setData(bData);
			msg.sendToTarget();
		}
	}

	public static void submitScore(String leaderboardKey, String score) {
		if (DEBUG) DebugUtil.LogDebug(TAG, String.format("submitScore, leaderboard: %s, score: %s", leaderboardKey, score));
		// A null or unparsable score throws inside the try and leaves 0, which the check below
		// drops; "1500" is sent as 1500, while "abc" or "-5" sends nothing.
		long scoreVal = 0;
		try {
			scoreVal = Long.parseLong(score);
		} catch (Exception e) {
			DebugUtil.LogException(TAG, e);
		}
		if (!TextUtils.isEmpty(leaderboardKey) && scoreVal > 0) {
			Message msg = Message.obtain(GameActivity.mainHandler, 3002);
			Bundle bData = new Bundle();
			bData.putString(KEY_LEADERBOARD_ID, leaderboardKey);
			bData.putLong(KEY_SCORE, scoreVal);
			msg.setData(bData);
			msg.sendToTarget();
		}
	}

	public static void showAchievements() {
		CommonUtils.runOnUiThread (new Runnable() {
			@Override
			public void run() {
			GameActivity.instance.showAchievements();
		} });
	}

	public static void showLeaderboards() {
		CommonUtils.runOnUiThread (new Runnable() {
			@Override
			public void run() {
			GameActivity.instance.showLeaderboards();
		} });
	}

	public static void init() {
		initJNI();
	}

	public static void onSignInSucceeded() {
	}

	public static void onSignInFailed() {
	}

	public static void purge() {
		// Native resources are released on the GL thread.
		CommonUtils.runOnGLThread (new Runnable() {
			@Override
			public void run() {
			releaseJNI();
		} });
	}

	private static native void initJNI();

	static native void releaseJNI();

	private static native void callLuaOnGPSignInSucceeded();

	private static native void callLuaOnGPSignInFailed();

	public static void gpgsCallbackFun2Lua(final String luaFunc, final String paramStr) {
		// Delivers the named function and parameter string to the native GPGSCallBackFunction on
		// the GL view's render thread.
		GameActivity.instance.glView.queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
					GPGSCallBackFunction(luaFunc, paramStr);
				} finally {
				}
			}
		});
	}

	public static native void GPGSCallBackFunction(String funcName, String param);
}
