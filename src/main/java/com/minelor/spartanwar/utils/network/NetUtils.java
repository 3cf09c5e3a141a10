package com.minelor.spartanwar.utils.network;

/**
 * Network state for the game's scripts. The engine side is set up and released through JNI.
 */
public class NetUtils {
	public static void init() {
		initJNI();
	}

	public static void purge() {
		releaseJNI();
	}

	private static native void initJNI();

	private static native void releaseJNI();
}
