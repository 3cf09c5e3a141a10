package com.minelor.spartanwar;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Process;

import com.minelor.spartanwar.utils.notification.NotificationUtils;
import com.zalvovan.cxgb.GCMCustomIntentService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The running game's jobs: dialogs, wake lock, exit, back key, accelerometer, pause, channel. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
	@After
	public void restore() {
		Shell.restore();
		GCMCustomIntentService.isExiting = false;
		Locale.setDefault(Locale.US);
	}

	private static int count(ByteArrayOutputStream engine, String line) {
		return engine.toString().split(java.util.regex.Pattern.quote(line), -1).length - 1;
	}

	@Test
	public void dialogsTheEngineAsksForShowTheirMessageAndDoTheirButtonsWork() throws Exception {
		GameActivity activity = Start.launch(false).get();
		activity.showDialog(2);
		Shell.shown(R.string.storage_out_of_mem);
		activity.showDialog(3);
		Shell.shown(R.string.storage_not_enough_mem);
		activity.showDialog(10);
		ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(spinner.isShowing());
		spinner.onBackPressed();
		assertTrue(spinner.isShowing());
		activity.showDialog(7);
		Dialog request = Shell.shown(R.string.storage_request);
		Shell.click(request, DialogInterface.BUTTON_POSITIVE);
		assertFalse(request.isShowing());

		// No network: the second button only closes, OK ends the game.
		activity.showDialog(1);
		Dialog noNetwork = Shell.shown(R.string.nonet);
		Shell.click(noNetwork, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(noNetwork.isShowing());
		assertFalse(activity.isFinishing());
		activity.showDialog(1);
		Shell.click(Shell.shown(R.string.nonet), DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wakeLockFollowsMessages1004And1005AndComesBackAfterAPause() throws Exception {
		ActivityController<GameActivity> controller = Start.launch(false);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		GameActivity.mainHandler.sendEmptyMessage(1004);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(lock.isHeld());
		controller.pause();
		assertFalse(lock.isHeld());
		controller.resume();
		assertTrue(lock.isHeld());
		GameActivity.mainHandler.sendEmptyMessage(1005);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(lock.isHeld());
		controller.pause().resume();
		assertFalse(lock.isHeld());
	}

	@Test
	public void exitAsksToConfirmAndOkSetsTheExitFlag() throws Exception {
		GameActivity activity = Start.launch(false).get();
		activity.exitApp();
		Shell.click(Shell.shown(R.string.exit_game_confirm), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(GCMCustomIntentService.isExiting);
		activity.exitApp();
		Shell.click(Shell.shown(R.string.exit_game_confirm), DialogInterface.BUTTON_POSITIVE);
		assertTrue(GCMCustomIntentService.isExiting);
	}

	@Test
	public void exitOnAKoreanDeviceShowsTheSdksExitView() throws Exception {
		GameActivity activity = Start.launch(false).get();
		Locale.setDefault(Locale.KOREA);
		activity.exitApp();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog exit = ShadowDialog.getLatestDialog();
		assertEquals("ExitDialog", exit.getClass().getSimpleName());
		assertTrue(exit.isShowing());
	}

	@Test
	public void backKeyGoesToTheScripts() throws Exception {
		GameActivity activity = Start.launch(false).get();
		ByteArrayOutputStream engine = Shell.engine();
		activity.onBackPressed();
		Shell.glIdle();
		assertEquals(1, count(engine, "lua: onBackKeyPressed()"));
		assertFalse(activity.isFinishing());
	}

	@Test
	public void accelerometerReachesTheEngineWhileEnabledAndOutlivesAPause() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		ActivityController<GameActivity> controller = Start.launch(false);
		GameActivity activity = controller.get();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		activity.enableAccelerometer(true, 60);
		assertEquals(1, shadowOf(sensors).getListeners().size());
		ByteArrayOutputStream engine = Shell.engine();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 1, 2, 9.5f }).setTimestamp(7).build());
		Shell.glIdle();
		assertEquals(1, count(engine, "lua: onAccelerometer(1.000, 2.000, 9.500, 7)"));

		controller.pause().stop();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		controller.restart().resume();
		assertEquals(1, shadowOf(sensors).getListeners().size());
		activity.enableAccelerometer(false, 0);
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
	}

	@Test
	public void stopOrScreenOffPausesTheGameOnceResumeGoesOnAndDestroyReleasesAll() throws Exception {
		ActivityController<GameActivity> controller = Start.launch(false);
		GameActivity activity = controller.get();
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The scripts leave a local push for while the game is away.
		NotificationUtils.addLocalPush(3600, "Your troops are ready", 7);
		ByteArrayOutputStream engine = Shell.engine();
		controller.pause().stop();
		assertEquals(1, count(engine, "lua: onPause()"));
		assertEquals(1, count(engine, "gl: pause"));
		assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

		controller.restart().resume();
		Shell.glIdle();
		assertEquals(1, count(engine, "lua: onResume()"));
		assertEquals(1, count(engine, "gl: resume"));
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

		// Screen off pauses the game too; the stop that follows does not pause it again.
		activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		Shell.glIdle();
		assertEquals(2, count(engine, "lua: onPause()"));
		controller.pause().stop().destroy();
		assertEquals(2, count(engine, "lua: onPause()"));
		Start.until(() -> count(engine, " released (") == 9);
		assertEquals(9, count(engine, " released ("));
		assertNull(GameActivity.instance);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void channelIsTheActivitysMetaDataInSixDigits() throws Exception {
		Start.launch(false);
		assertEquals("000001", GameActivity.getChannel());
	}
}
