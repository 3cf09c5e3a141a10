package com.minelor.spartanwar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the shell's tests share: the engine's output, the messages the main handler handles, and
 * the dialogs GameActivity is asked to show.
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

	/**
	 * Checks that showDialog(id) was the activity's last request and shows the dialog a device would
	 * show for it: Robolectric's showDialog asks only onCreateDialog(int), a device asks
	 * onCreateDialog(int, Bundle), the one GameActivity overrides.
	 */
	public static Dialog dialog(GameActivity activity, int id) {
		assertEquals(Integer.valueOf(id), shadowOf(activity).getLastShownDialogId());
		Dialog dialog = activity.onCreateDialog(id, null);
		dialog.show();
		return dialog;
	}

	/** Clicks a button (DialogInterface.BUTTON_...) of an AlertDialog and lets its listener run. */
	public static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
