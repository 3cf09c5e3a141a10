package com.minelor.spartanwar.utils.video;

/**
 * Video playback (cutscenes) of the game's scripts, played by the engine.
 */
public class VideoEngine {
	public static void init() {
		initJNI();
	}

	public static void pause() {
		pauseJNI();
	}

	public static void resume() {
		resumeJNI();
	}

	public static void purge() {
		releaseJNI();
	}

	private static native void initJNI();

	private static native void pauseJNI();

	private static native void resumeJNI();

	private static native void releaseJNI();
}
