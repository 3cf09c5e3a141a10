package com.minelor.spartanwar.utils.system;

/**
 * Device facts for the game's scripts. The engine side is set up and released through JNI.
 */
public class DeviceInfo {
	public static void init() {
		initJNI();
	}

	public static void purge() {
		releaseJNI();
	}

	private static native void initJNI();

	private static native void releaseJNI();
}
