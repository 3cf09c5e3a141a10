package com.minelor.spartanwar;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start under Robolectric, the device stand-in: starts the platform server
 * stand-in, launches GameActivity as a user would and prints what the screen shows; the engine
 * stand-in prints what reaches the engine. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	private static String lastScreen = "";
	private static int dialogsShown = 0;

	/**
	 * Grants what installing the app grants (the manifest's permissions), without the three that
	 * GameActivity asks the user for at run time.
	 */
	public static void install() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions) {
			if (!RUNTIME_PERMISSIONS.contains(permission)) {
				shadowOf(app).grantPermissions(permission);
			}
		}
	}

	public static final List<String> RUNTIME_PERMISSIONS = Arrays.asList(
			Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.GET_ACCOUNTS);

	/**
	 * Launches the game: permissions granted, create, start and resume, the game data unzipped
	 * with the loading dialog, the splash, and the game start 1.5 s later.
	 */
	public static ActivityController<GameActivity> launch(boolean print) throws Exception {
		PlatformServer.start();
		install();
		// The user grants what the game asks for.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				RUNTIME_PERMISSIONS.toArray(new String[0]));
		ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class)
				.create();
		if (print) {
			show(controller.get());
		}
		controller.start().resume().visible();
		// The game data is unzipped on its own thread; its messages reach the main looper.
		GameActivity activity = controller.get();
		until(() -> {
			if (print) {
				show(activity);
			}
			return activity.glView != null;
		});
		return controller;
	}

	/**
	 * Runs the main looper, as the device would, until the condition holds (at most 20 s): work on
	 * other threads (unzip, HTTP) hands its results to the main looper.
	 */
	public static boolean until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	/** Prints each dialog shown since the last call, and the root layout's views when they changed. */
	static void show(GameActivity activity) {
		for (; dialogsShown < ShadowDialog.getShownDialogs().size(); dialogsShown++) {
			Dialog dialog = ShadowDialog.getShownDialogs().get(dialogsShown);
			StringBuilder text = new StringBuilder("screen: dialog");
			if (dialog instanceof ProgressDialog) {
				text.append(" \"").append(shadowOf(dialog).getTitle()).append("\" ")
						.append(((TextView) dialog.findViewById(android.R.id.message)).getText());
			}
			System.out.println(text.append(dialog.isShowing() ? "" : " (closed)"));
		}
		StringBuilder screen = new StringBuilder();
		if (activity.getRootLayout() != null) {
			print(activity.getRootLayout(), screen);
		}
		if (!screen.toString().equals(lastScreen)) {
			lastScreen = screen.toString();
			System.out.println("screen: " + lastScreen);
		}
	}

	private static void print(View view, StringBuilder screen) {
		screen.append(view.getClass().getSimpleName());
		if (view.getBackground() != null) {
			screen.append(" with ").append(view.getBackground().getClass().getSimpleName());
		}
		if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0) {
			screen.append(" [");
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), screen.append(i > 0 ? ", " : ""));
			}
			screen.append("]");
		}
	}

	@Test
	public void run() throws Exception {
		ActivityController<GameActivity> controller = launch(true);
		show(controller.get());
		System.out.println("user: leaves the game");
		controller.pause().stop();
		show(controller.get());
	}
}
