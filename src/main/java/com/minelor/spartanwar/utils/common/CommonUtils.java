package com.minelor.spartanwar.utils.common;

import android.os.Process;
import android.text.TextUtils;

import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.utils.gl.GL2JNIView;
import com.minelor.spartanwar.utils.system.DebugUtil;

import java.util.Locale;

import net.zalvovan.util.Utils;

/**
 * Bridge between the activity and the game's Lua side. Events for the scripts are queued on the
 * GL view, where the engine runs.
 */
public class CommonUtils {
	private static final String TAG = "CommonUtils";

	public static void init() {
		initJNI();
	}

	public static void purge() {
		releaseJNI();
	}

	public static void onBackKeyPressed() {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onBackKeyPressedJNI();
			}
		});
	}

	public static void onLuaPause() {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onLuaPauseJNI();
			}
		});
	}

	public static void onLuaResume() {
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				onLuaResumeJNI();
			}
		});
	}

	public static String getDeviceLanguage() {
		return LocaleUitls.getIOSLanguageCodeFromJava(Locale.getDefault().getLanguage());
	}

	/**
	 * Called after onDestroy, so nothing of the game outlives its activity.
	 */
	public static void killSelf() {
		Process.killProcess(Process.myPid());
	}

	public static void runOnUiThread(Runnable runnable) {
		GameActivity.instance.runOnUiThread(runnable);
	}

	/**
	 * The view is taken now, because releaseResources clears glView right after the last purge.
	 * Before the game has started there is no GL view and the event is dropped.
	 */
	public static void runOnGLThread(Runnable runnable) {
		GameActivity activity = GameActivity.instance;
		GL2JNIView view = activity == null ? null : activity.glView;
		if (view == null) {
			DebugUtil.LogWarn(TAG, "runOnGLThread: no GL view, event dropped");
			return;
		}
		view.queueEvent(runnable);
	}

	/**
	 * Returns the string resource with this name, or "" when there is none.
	 */
	public static String getXMLStringByName(String name) {
		if (TextUtils.isEmpty(name)) {
			return "";
		}
		int id = Utils.getStringId(GameActivity.instance, name);
		return id == 0 ? "" : GameActivity.instance.getString(id);
	}

	private static native void initJNI();

	private static native void releaseJNI();

	private static native void onBackKeyPressedJNI();

	private static native void onLuaPauseJNI();

	private static native void onLuaResumeJNI();
}
