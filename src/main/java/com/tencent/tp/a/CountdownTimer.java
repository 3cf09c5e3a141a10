/*
 * Schedules a TickTask built around a TickHandler on a java.util.Timer, either once after duration
 * milliseconds or repeatedly every duration milliseconds, with step passed to the handler as its
 * tick value.
 */
package com.tencent.tp.a;

import java.util.Timer;

public class CountdownTimer {
	private TickTask tickTask;
	private Timer timer;

	public CountdownTimer(int step, int duration, boolean once,
			TickListener listener) {
		TickHandler handler = new TickHandler(step, listener);

		timer = new Timer();
		this.tickTask = new TickTask(handler);
		if (once) {
			timer.schedule(this.tickTask, duration);
		} else {
			timer.schedule(this.tickTask, duration, duration);
		}
	}

	/**
	 * Repeated calls are harmless because the timer reference is cleared after the first cancel.
	 */
	public void cancel() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void release() {
	}

}
