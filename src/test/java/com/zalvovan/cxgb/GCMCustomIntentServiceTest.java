package com.zalvovan.cxgb;

import android.app.AlarmManager;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.R;
import com.minelor.spartanwar.Shell;
import com.minelor.spartanwar.Start;
import com.minelor.spartanwar.google.gcm.GcmServerUtils;
import com.minelor.spartanwar.utils.notification.NotificationUtils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Map;

import net.zalvovan.PushTest;
import net.zalvovan.Session;
import net.zalvovan.UiSession;
import net.zalvovan.push.impl.PushImpl;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's own push service and push server (GcmServerUtils: the run maps its hosts to 127.0.0.1). */
@RunWith(RobolectricTestRunner.class)
public class GCMCustomIntentServiceTest {
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";

	/** GCM hands the intent to the app's receiver; the service it starts runs. */
	private static void gcm(Intent intent) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
		Start.until(() -> shadowOf(app).peekNextStartedService() != null);
		PushTest.runServices();
	}

	private static JSONObject lastAllow(String host) throws Exception {
		Map<String, Object> post = UiSession.request("/v1/push/allow");
		assertEquals(host, ((Map<?, ?>) post.get("headers")).get("Host"));
		return new JSONObject((String) post.get("body"));
	}

	/** registerDevice blocks and backs off between tries, so it runs on its own thread, stopped when it sleeps. */
	private static boolean register(String regId, JSONObject json) throws Exception {
		boolean[] registered = new boolean[1];
		Thread thread = new Thread(() -> registered[0] = GcmServerUtils.registerDevice(RuntimeEnvironment.getApplication(), regId, json));
		thread.start();
		Start.until(() -> !thread.isAlive() || ShadowLog.getLogsForTag("GCMUtils").stream().anyMatch(l -> l.msg.startsWith("Sleeping")));
		thread.interrupt();
		thread.join();
		return registered[0];
	}

	@Test
	public void gamePushServiceRegistersOnItsServerAndSchedulesLocalPushWhilePaused() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream engine = new ByteArrayOutputStream();
		System.setOut(new PrintStream(engine, true));
		try {
			ActivityController<GameActivity> game = Start.launch(false);
			Application app = RuntimeEnvironment.getApplication();
			// The game's scripts sign in; push registers with GCM and this service keeps the id.
			PushTest.signIn();
			String regId = GCMCustomIntentService.getRegistrationId();
			assertEquals(PushImpl.getInstance().getRegistrationId(), regId);

			assertTrue(register(regId, null));
			JSONObject allow = lastAllow("dev-push.example");
			assertEquals(regId, allow.getString("registrationId"));
			assertEquals(Session.getInstance().getPlayerID(), allow.getString("userKey"));
			assertTrue(GCMRegistrar.isRegisteredOnServer(app));
			assertTrue(Start.until(() -> engine.toString().contains("lua: onPushAllow(200)")));

			GcmServerUtils.setServerEnvironment("real");
			gcm(new Intent(REGISTRATION).putExtra("unregistered", regId));
			allow = lastAllow("push.example");
			assertEquals(regId, allow.getString("registrationId"));
			assertFalse(allow.has("userKey"));
			assertFalse(GCMRegistrar.isRegisteredOnServer(app));

			ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
			NotificationUtils.addLocalPush(600, "Your troops miss you", 3);
			game.pause().stop();
			Intent local = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
			assertEquals("Your troops miss you", local.getStringExtra("message"));
			game.restart().start().resume();
			assertNull(alarms.peekNextScheduledAlarm());
		} finally {
			System.setOut(out);
		}
	}

	@Test
	public void gcmErrorsAreShownAndARefusedServerRegistrationRetriesUntilStopped() throws Exception {
		Start.launch(false);
		gcm(new Intent(REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		Shell.shown(R.string.download_failed);
		gcm(new Intent(REGISTRATION).putExtra("error", "AUTHENTICATION_FAILED"));
		// Cancel sets the exit flag.
		Shell.click(Shell.shown(R.string.verify_failed), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(GCMCustomIntentService.isExiting);
		GCMCustomIntentService.isExiting = false;
		gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages")
				.putExtra("total_deleted", "3"));
		assertTrue(ShadowLog.getLogsForTag("GCMCustomIntentService").stream().anyMatch(l -> l.msg.endsWith("deleted count: 3")));

		// The server refuses a registration without an id: it is retried after a back-off, until stopped.
		GcmServerUtils.setServerEnvironment("dev");
		assertFalse(register("refused", new JSONObject()));
		assertEquals("{}", lastAllow("dev-push.example").toString());
		assertFalse(GCMRegistrar.isRegisteredOnServer(RuntimeEnvironment.getApplication()));
	}
}
