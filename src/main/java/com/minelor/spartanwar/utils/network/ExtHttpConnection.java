package com.minelor.spartanwar.utils.network;

/**
 * HTTP requests made for the game's scripts, answered through the engine. The engine side is set up and released through JNI.
 */
public class ExtHttpConnection {
	public static void init() {
		initJNI();
	}

	public static void purge() {
		releaseJNI();
	}

	private static native void initJNI();

	private static native void releaseJNI();
}
