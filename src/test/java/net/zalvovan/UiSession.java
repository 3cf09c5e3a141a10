package net.zalvovan;

import android.app.Activity;

import com.minelor.spartanwar.Start;

import java.util.List;
import java.util.Map;

import net.zalvovan.impl.SessionImpl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Set-up of the UI tests: a game activity with a signed-in session, and a listener that records
 * the view events.
 */
public class UiSession {
	/** A new player for each test, signed in. */
	public static Activity signIn() throws Exception {
		Activity activity = Sdk.guest(() -> { });
		assertNotNull(SessionImpl.getInstance().getGameToken());
		return activity;
	}

	/** The request to path that the server got last, or null. */
	public static Map<String, Object> request(String path) {
		List<Map<String, Object>> found = Sdk.requests(path);
		return found.isEmpty() ? null : found.get(found.size() - 1);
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
