package net.zalvovan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.minelor.spartanwar.Start;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvovan.impl.SessionImpl;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionLifecycleTest {
	@Test
	public void onPauseRefreshesTheGameToken() throws Exception {
		Session session = Sdk.session();
		assertTrue(Sdk.signIn(session).isSuccess());
		session.onPause();
		assertTrue(Start.until(() -> Sdk.requests("/auth/refresh").size() == 1));
		assertEquals(session.getGameToken(), Sdk.params(Sdk.requests("/auth/refresh").get(0)).get("gameToken"));
		assertEquals(session.getPlayerID(), Sdk.params(Sdk.requests("/auth/refresh").get(0)).get("playerId"));
	}

	@Test
	public void onStopAndOnResumeLogTheGameGoingToTheBackgroundAndBack() throws Exception {
		Session session = Sdk.session();
		assertTrue(Sdk.signIn(session).isSuccess());
		// Stopped while the game stays on top: still in the foreground.
		top("com.minelor.spartanwar");
		session.onStop();
		session.onResume();
		// Stopped under another app's activity: in the background.
		top("com.android.launcher");
		session.onStop();
		assertTrue(Start.until(() -> appStatusLogs().equals(List.of(1))));
		session.onResume();
		assertTrue(Start.until(() -> appStatusLogs().equals(List.of(1, 2))));
	}

	@Test
	public void onActivityResultReachesTheChannelThatStartedTheRequest() throws Exception {
		Session session = Sdk.session();
		assertTrue(Sdk.signIn(session).isSuccess());
		AtomicReference<Result> result = new AtomicReference<>();
		session.connectToChannel(Channel.EveryZalvovan, (r, options) -> result.set(r));
		Activity activity = SessionImpl.getInstance().getActivity();
		int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
		// A result of another request does not reach the login.
		session.onActivityResult(20140407, 131073, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(result.get());
		// The user backs out of the login page.
		session.onActivityResult(requestCode, 131073, null);
		assertTrue(Start.until(() -> result.get() != null));
		assertEquals(131073, result.get().getCode());
	}

	@Test
	public void onActivityResultReachesTheViewThatStartedTheRequestAndOnDestroyClosesIt() throws Exception {
		Session session = Sdk.session();
		Activity activity = SessionImpl.getInstance().getActivity();
		assertTrue(Sdk.signIn(session).isSuccess());
		// The device has a store app.
		ResolveInfo store = new ResolveInfo();
		store.activityInfo = new ActivityInfo();
		store.activityInfo.packageName = "com.android.vending";
		store.activityInfo.name = "com.android.vending.Store";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.minelor.spartanwar")), store);
		List<String> events = new ArrayList<>();
		UiView.showGameReviewView(new UiView.ShowViewListener() {
			public void onOpened() { events.add("opened"); }
			public void onClosed() { events.add("closed"); }
			public void onFailed() { events.add("failed"); }
			public void onRewarded() { events.add("rewarded"); }
		});
		assertTrue(Start.until(() -> events.contains("opened")));
		// The user goes to the store to rate the game, and comes back.
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(activity.getResources().getIdentifier("dialog_market", "id", activity.getPackageName())).performClick();
		int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
		session.onActivityResult(requestCode, Activity.RESULT_CANCELED, null);
		assertTrue(Start.until(() -> events.contains("rewarded")));
		Dialog reward = ShadowDialog.getLatestDialog();
		assertTrue(reward.isShowing());
		session.onDestroy();
		assertFalse(reward.isShowing());
	}

	private static void top(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(List.of(task));
	}

	private static List<Integer> appStatusLogs() {
		List<Integer> details = new ArrayList<>();
		try {
			for (String record : PlatformServer.logRecords()) {
				JSONObject json = new JSONObject(record);
				if (json.getInt("I_LogId") == 4) {
					details.add(json.getInt("I_LogDetailId"));
				}
			}
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
		return details;
	}
}
