package net.zalvovan;

import android.app.Activity;

import com.minelor.spartanwar.Start;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvovan.impl.SessionImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up of the UI tests: a game activity with a signed-in session, and a listener that records
 * the view events.
 */
public class UiSession {
	public static Activity signIn() throws Exception {
		Start.install();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Start.RUNTIME_PERMISSIONS.toArray(new String[0]));
		PlatformServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(Session.createSession(activity));
		// A new player for each test (the first test's player is new).
		if (SessionImpl.getInstance().getStatus() != SessionImpl.SessionStatus.NONE) {
			Session.getInstance().resetSession();
		}
		AtomicReference<Result> result = new AtomicReference<>();
		Session.getInstance().signIn((r, options) -> result.set(r));
		assertTrue(Start.until(() -> result.get() != null));
		assertNotNull(result.get().toString(), SessionImpl.getInstance().getGameToken());
		return activity;
	}

	/** The request to path that the server got last, or null. */
	public static Map<String, Object> request(String path) {
		Map<String, Object> found = null;
		for (Map<String, Object> request : PlatformServer.requests()) {
			if (path.equals(request.get("path"))) {
				found = request;
			}
		}
		return found;
	}

	public static Map<String, Object> awaitRequest(String path) {
		assertTrue(path, Start.until(() -> request(path) != null));
		return request(path);
	}

	/** Records the events of a view as "opened closed ...". */
	public static class Events implements UiView.ShowViewListener {
		private final StringBuffer events = new StringBuffer();

		public void onOpened() {
			events.append("opened ");
		}

		public void onClosed() {
			events.append("closed ");
		}

		public void onFailed() {
			events.append("failed ");
		}

		public void onRewarded() {
			events.append("rewarded ");
		}

		/** Waits until the events so far are the given ones. */
		public void await(String expected) {
			if (!Start.until(() -> toString().equals(expected))) {
				fail("events: " + this);
			}
		}

		@Override
		public String toString() {
			return events.toString().trim();
		}
	}
}
