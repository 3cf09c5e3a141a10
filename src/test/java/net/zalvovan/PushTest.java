package net.zalvovan;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.minelor.spartanwar.R;
import com.minelor.spartanwar.Start;
import com.zalvovan.cxgb.GCMCustomIntentService;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.push.impl.PushDataManager;
import net.zalvovan.push.impl.PushImpl;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private static final String GAME = "com.minelor.spartanwar.GameActivity";
	private Application app;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;

	@Before
	public void createSession() throws Exception {
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf(app.getSystemService(AlarmManager.class));
		notifications = shadowOf(app.getSystemService(NotificationManager.class));
		assertTrue(Session.createSession(Sdk.activity()));
	}

	/**
	 * Signs in (the first sign-in initialises the SDK and with it push), runs the GCM service that
	 * the registration started, and waits until the push server has this device's registration.
	 */
	public static void signIn() throws Exception {
		Result result = Sdk.signIn(Session.getInstance());
		assertTrue(result.toString(), result.isSuccess());
		PushDataManager saved = new PushDataManager(RuntimeEnvironment.getApplication());
		// Push initialises with the session, which may finish after the sign-in answer, so the
		// registration's service is run when it has started.
		assertTrue(Start.until(() -> {
			runServicesUnchecked();
			String regId = PushImpl.getInstance().getRegistrationId();
			return regId != null && regId.equals(lastDevice().optString("pushRegistrationID"))
					&& regId.equals(saved.loadRegistrationId());
		}));
	}

	private static void runServicesUnchecked() {
		try {
			runServices();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the services started so far, as the device would (an IntentService handles its intent). */
	@SuppressWarnings("unchecked")
	public static void runServices() throws Exception {
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<?> type = Class.forName(intent.getComponent().getClassName());
			if (IntentService.class.isAssignableFrom(type)) {
				Robolectric.buildIntentService((Class<IntentService>) type, intent).create().handleIntent();
			} else {
				Robolectric.buildService((Class<Service>) type, intent).create().startCommand(0, 1);
			}
		}
	}

	/** GCM delivers a message (key, value, ...) to the app's receiver; the service it starts runs. */
	public static void receive(String... data) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.addCategory(app.getPackageName());
		for (int i = 0; i < data.length; i += 2) {
			intent.putExtra(data[i], data[i + 1]);
		}
		app.sendBroadcast(intent);
		Start.until(() -> shadowOf(app).peekNextStartedService() != null);
		runServices();
	}

	static List<Map<String, Object>> requests(String method, String path) {
		List<Map<String, Object>> found = Sdk.requests(path);
		found.removeIf(r -> !r.get("method").equals(method));
		return found;
	}

	static JSONObject lastDevice() {
		List<Map<String, Object>> posts = requests("POST", "/push/v3/devices");
		try {
			return posts.isEmpty() ? new JSONObject()
					: new JSONObject((String) posts.get(posts.size() - 1).get("body")).getJSONObject("pushInformation");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Result setUse(boolean use) {
		Result[] result = new Result[1];
		Push.setUsePushNotification(use, r -> result[0] = r);
		assertTrue(Start.until(() -> result[0] != null));
		return result[0];
	}

	static Result send(int notificationID, List<String> playerIDs) {
		Result[] result = new Result[1];
		Push.sendPushNotification("Help me", notificationID, playerIDs, r -> result[0] = r);
		assertTrue(Start.until(() -> result[0] != null));
		return result[0];
	}

	static Object[] getUse() {
		Object[] got = new Object[2];
		Push.getUsePushNotification((r, use) -> {
			got[0] = r;
			got[1] = use;
		});
		assertTrue(Start.until(() -> got[0] != null));
		return got;
	}

	private String text(Notification notification, String key) {
		return String.valueOf(notification.extras.getCharSequence(key));
	}

	/** The executed-push logs that GCMPopupService keeps for the next log upload. */
	private String savedLogs() {
		return app.getSharedPreferences("GAME_LOG_DATA", 0).getString("GAME_LOG_DATA_KEY", "");
	}

	@Test
	public void initRegistersWithGcmAndSignInRegistersTheDevice() throws Exception {
		signIn();
		String regId = PushImpl.getInstance().getRegistrationId();
		assertEquals(regId, GCMCustomIntentService.getRegistrationId());
		JSONObject device = lastDevice();
		assertEquals(Session.getInstance().getPlayerID(), device.getString("userKey"));
		assertEquals("spartanwar", device.getString("serviceCode"));
		assertEquals(0, device.getInt("pushAllowFlag"));
	}

	@Test
	public void setUsePushNotificationTurnsPushOffOnTheServerOnce() throws Exception {
		signIn();
		assertTrue(setUse(false).isSuccess());
		assertEquals(1, lastDevice().getInt("pushAllowFlag"));
		int posts = requests("POST", "/push/v3/devices").size();
		assertTrue(setUse(false).isSuccess());
		assertEquals(posts, requests("POST", "/push/v3/devices").size());
		// Pushes are no longer shown.
		receive("alert", "Hello");
		assertEquals(0, notifications.size());
	}

	@Test
	public void getUsePushNotificationReadsTheServer() throws Exception {
		signIn();
		assertEquals(true, getUse()[1]);
		setUse(false);
		Object[] got = getUse();
		assertTrue(got[0].toString(), ((Result) got[0]).isSuccess());
		assertEquals(false, got[1]);
		Map<String, Object> read = requests("GET", "/push/v3/devices").get(0);
		assertEquals(lastDevice().getString("deviceKey"), ((Map<?, ?>) read.get("params")).get("deviceKey"));
	}

	@Test
	public void perNotificationSwitchIsKeptLocallyAndHoldsBackThatId() throws Exception {
		Result[] set = new Result[1];
		Push.setUsePushNotification(false, 3, r -> set[0] = r);
		List<?>[] list = new List<?>[1];
		Push.getUsePushNotificationList((r, l) -> list[0] = l);
		assertTrue(Start.until(() -> set[0] != null && list[0] != null));
		assertTrue(set[0].isSuccess());
		assertEquals("[UsePush{notificationID=3, isUse=false}]", list[0].toString());
		assertEquals(-1, Push.setLocalNotification(60, "Later", 3, null, null));
		receive("alert", "Hello", "notificationID", "3");
		assertEquals(0, notifications.size());
		receive("alert", "Hello", "notificationID", "4");
		assertNotNull(notifications.getNotification(4));
	}

	@Test
	public void sendPushNotificationPostsTheInGameMessage() throws Exception {
		signIn();
		assertTrue(send(7, Arrays.asList("P1", "P2")).isSuccess());
		List<String> sent = PlatformServer.pushMessages();
		JSONObject message = new JSONObject(sent.get(sent.size() - 1));
		assertEquals(Session.getInstance().getPlayerID(), message.getString("userKey"));
		assertEquals("Help me", message.getJSONObject("payload").getString("alert"));
		assertEquals(7, message.getJSONObject("payload").getInt("notificationID"));
		assertEquals("[\"P1\",\"P2\"]", message.getJSONArray("targetUserList").toString());
	}

	@Test
	public void localNotificationIsScheduledShownAndCancelled() throws Exception {
		Map<String, Object> extras = new HashMap<>();
		extras.put("stage", "5");
		assertTrue(Push.setLocalNotification(60, "Come back", 2, null, extras) > 0);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(System.currentTimeMillis() + 60000, alarm.triggerAtTime, 2000);
		alarms.fireAlarm(alarm);
		runServices();
		Notification shown = notifications.getNotification(2);
		assertEquals("Come back", text(shown, Notification.EXTRA_TEXT));
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(GAME, open.getComponent().getClassName());
		assertEquals("5", open.getStringExtra("stage"));

		assertTrue(Push.cancleLocalNotification(Push.setLocalNotification(60, "Come back", 2, null, null)));
		assertNull(alarms.peekNextScheduledAlarm());
		Push.deleteAllNotification();
		assertEquals(0, notifications.size());
	}

	@Test
	public void receivedPushIsNotifiedAndItsTapOpensTheGame() throws Exception {
		receive("pushId", "123", "title", "Spartan%20War", "alert", "Troops%20ready", "segmentInfo",
				"{\"csId\":7,\"hId\":8,\"sId\":9}");
		// A server push (numeric pushId) takes the notice notification id 0.
		Notification shown = notifications.getNotification(0);
		assertEquals("Spartan War", text(shown, Notification.EXTRA_TITLE));
		assertEquals("Troops ready", text(shown, Notification.EXTRA_BIG_TEXT));
		shown.contentIntent.send();
		runServices();
		assertEquals(GAME, shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, notifications.size());
		// The tap's "push executed" log (detail 4) names the push and its segment.
		JSONArray saved = new JSONArray(savedLogs());
		JSONObject executed = saved.getJSONObject(saved.length() - 1);
		JSONObject des = executed.getJSONObject("I_LogDes");
		assertEquals("4 123 7 8 9", executed.getInt("I_LogDetailId") + " " + des.getLong("SenderId") + " "
				+ des.getLong("CrossSegmentId") + " " + des.getLong("HistoryId") + " " + des.getLong("SegmentId"));
	}

	@Test
	public void lockScreenPushShowsPictureAndPopupWhoseRunOpensTheUrl() throws Exception {
		shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
		receive("pushId", "124", "alert", "Sale", "popupType", "popup", "url", PlatformServer.BASE + "/event",
				"segmentInfo", "{\"csId\":7,\"hId\":8,\"sId\":9}", "pushImageFilePath", PlatformServer.BASE + "/img/sale.png");
		assertTrue(Start.until(() -> notifications.getNotification(0) != null));
		assertNotNull(notifications.getNotification(0).extras.get(Notification.EXTRA_PICTURE));
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews();
		View popup = views.get(views.size() - 1);
		assertEquals("Sale", ((TextView) popup.findViewById(R.id.nm_push_message)).getText().toString());
		popup.findViewById(R.id.nm_push_run).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(PlatformServer.BASE + "/event", open.getDataString());
		assertTrue(savedLogs(), savedLogs().contains("\"CrossSegmentId\":7"));
	}

	@Test
	public void reservedPushSetsItsAlarmThatShowsItLaterOrCancelsIt() throws Exception {
		String[] push = {"pushId", "55", "alert", "Event%20starts", "reserveType", "C", "reservedDate", "2030-01-01T09:00:00+0000"};
		receive(push);
		assertEquals(0, notifications.size());
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		assertEquals(1893488400000L, alarm.triggerAtTime);
		push[5] = "D";
		receive(push);
		assertNull(alarms.peekNextScheduledAlarm());

		push[5] = "C";
		receive(push);
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Start.until(() -> shadowOf(app).peekNextStartedService() != null);
		runServices();
		assertEquals("Event starts", text(notifications.getNotification(20140626), Notification.EXTRA_TEXT));
	}

	@Test
	public void quietHoursHoldBackPushes() throws Exception {
		int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		try {
			// A window around now (wrapping past midnight at the day's ends) holds the push back.
			PushImpl.getInstance().setIgnoreTime(hour == 0 || hour == 23 ? 23 : hour, hour == 0 || hour == 23 ? 1 : hour + 1);
			receive("alert", "Hello", "notificationID", "11");
			assertEquals(0, notifications.size());
			// A daytime window that is not now lets it through.
			PushImpl.getInstance().setIgnoreTime(hour >= 22 ? 1 : hour + 1, hour >= 22 ? 2 : hour + 2);
			receive("alert", "Hello", "notificationID", "11");
			assertNotNull(notifications.getNotification(11));
		} finally {
			PushImpl.getInstance().setIgnoreTime(0, 0);
		}
	}

	@Test
	public void callsAreRefusedWithoutPermissionTokenOrUsePush() throws Exception {
		shadowOf(app).denyPermissions("com.google.android.c2dm.permission.RECEIVE");
		Result[] init = new Result[1];
		PushImpl.getInstance().initialize(app, r -> init[0] = r);
		assertEquals(196612, init[0].getCode());
		assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

		Session.getInstance().resetSession();
		assertEquals(196609, setUse(true).getCode());
		assertEquals(196609, send(7, Arrays.asList("P1")).getCode());

		Configuration.setUsePush(false);
		try {
			assertEquals(196611, ((Result) getUse()[0]).getCode());
		} finally {
			Configuration.setUsePush(true);
		}
	}

	@Test
	public void notificationIdsBelowOneAreRejectedAndTheReservedIdIsSkipped() throws Exception {
		assertEquals(-1, Push.setLocalNotification(60, "Later", 0, null, null));
		assertFalse(Push.cancelLocalNotification(0));
		Result[] set = new Result[1];
		Push.setUsePushNotification(true, 0, r -> set[0] = r);
		assertTrue(Start.until(() -> set[0] != null));
		assertEquals(196610, set[0].getCode());
		assertEquals(196610, send(0, Arrays.asList("P1")).getCode());

		// Local ids never take GCMIntentService.NOTIFICATION_ID.
		new PushDataManager(app).saveCurrentLocalNotificationID(20140625);
		assertEquals(20140627, Push.setLocalNotification(60, "Later", 1, null, null));
	}
}
