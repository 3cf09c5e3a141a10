package com.minelor.spartanwar.utils.gl;

import android.widget.RelativeLayout;

import com.minelor.spartanwar.GameActivity;

/**
 * Sets up the engine's GL view and holds the renderer's entry points into the engine.
 */
public class GL2JNILib {
	/**
	 * Creates the GL view, hands it to the activity as glView and puts it over the whole root
	 * layout.
	 */
	public static void createView() {
		GameActivity activity = GameActivity.instance;
		GL2JNIView view = new GL2JNIView(activity);
		activity.glView = view;
		activity.getRootLayout().addView(view, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The surface was created or resized.
	 */
	static native void init(int width, int height);

	/**
	 * Draws one frame.
	 */
	static native void step();

	static native void pause();

	static native void resume();
}
