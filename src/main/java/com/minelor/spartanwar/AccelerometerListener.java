package com.minelor.spartanwar;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.minelor.spartanwar.utils.gl.GL2JNIView;

/**
 * Hands each accelerometer reading to the engine on the GL view.
 */
class AccelerometerListener implements SensorEventListener {
	final GameActivity activity;

	AccelerometerListener(GameActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		final float x = event.values[0];
		final float y = event.values[1];
		final float z = event.values[2];
		final long timestamp = event.timestamp;
		GL2JNIView view = activity.glView;
		if (view != null) {
			view.queueEvent(new Runnable() {
				@Override
				public void run() {
					onSensorChangedJNI(x, y, z, timestamp);
				}
			});
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	private static native void onSensorChangedJNI(float x, float y, float z, long timestamp);
}
