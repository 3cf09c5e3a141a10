package com.minelor.spartanwar.utils.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's OpenGL ES 2 view. Its renderer drives the engine frame by frame. Events queued by
 * the shell run on the render thread.
 */
public class GL2JNIView extends GLSurfaceView {
	public GL2JNIView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		setRenderer(new Renderer() {
			@Override
			public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			}

			@Override
			public void onSurfaceChanged(GL10 gl, int width, int height) {
				GL2JNILib.init(width, height);
			}

			@Override
			public void onDrawFrame(GL10 gl) {
				GL2JNILib.step();
			}
		});
	}

	@Override
	public void onPause() {
		GL2JNILib.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		GL2JNILib.resume();
	}
}
