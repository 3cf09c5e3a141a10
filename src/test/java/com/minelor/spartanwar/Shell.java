package com.minelor.spartanwar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the shell's tests share: the engine's output, the messages the main handler handles, and
 * the dialog on screen.
 */
public class Shell {
	private static final PrintStream OUT = System.out;
	/** The handler GameActivity's class made; a new process would make a new one. */
	private static final Handler HANDLER = GameActivity.mainHandler;

	/** From now on, what reaches the engine (its System.out lines) is kept here. */
	public static ByteArrayOutputStream engine() {
		ByteArrayOutputStream engine = new ByteArrayOutputStream();
		System.setOut(new PrintStream(engine, true));
		return engine;
	}

	/** Waits until the GL thread has run every event the shell queued on it so far. */
	public static void glIdle() {
		CountDownLatch done = new CountDownLatch(1);
		GameActivity.instance.glView.queueEvent(done::countDown);
		assertTrue(Start.until(() -> done.getCount() == 0));
	}

	/**
	 * From now on, each message the main handler handles is kept as {what, uptime, arg1}, with what
	 * -1 for a posted Runnable.
	 */
	public static List<long[]> messages() {
		final List<long[]> seen = new ArrayList<long[]>();
		GameActivity.mainHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void dispatchMessage(Message msg) {
				seen.add(new long[] { msg.getCallback() == null ? msg.what : -1, SystemClock.uptimeMillis(),
						msg.arg1 });
				super.dispatchMessage(msg);
			}

			@Override
			public void handleMessage(Message msg) {
				HANDLER.handleMessage(msg);
			}
		};
		return seen;
	}

	/** Puts back System.out and the main handler (onDestroy nulls it). */
	public static void restore() {
		System.setOut(OUT);
		GameActivity.mainHandler = HANDLER;
	}

	/** Waits until an AlertDialog with this message is on screen, and returns it. */
	public static AlertDialog shown(int message) {
		String text = RuntimeEnvironment.getApplication().getString(message);
		assertTrue(text, Start.until(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && text.equals(String.valueOf(shadowOf(dialog).getMessage()));
		}));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Clicks a button (DialogInterface.BUTTON_...) of an AlertDialog and lets its listener run. */
	public static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
