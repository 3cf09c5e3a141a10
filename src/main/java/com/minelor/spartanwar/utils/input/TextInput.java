package com.minelor.spartanwar.utils.input;

/**
 * Soft keyboard and edit box for the game's scripts. The engine side is set up and released through JNI.
 */
public class TextInput {
	public static void init() {
		initJNI();
	}

	public static void purge() {
		releaseJNI();
	}

	private static native void initJNI();

	private static native void releaseJNI();
}
