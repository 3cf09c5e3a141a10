package net.zalvovan;

import android.app.Activity;

import com.minelor.spartanwar.Start;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's side of the channel tests: a signed-in guest, and waiting for a listener's answer. */
final class ChannelPlay {
	/**
	 * A new guest with no channel on a server that knows nobody (Robolectric keeps the SDK's singletons
	 * from test to test), signed in.
	 */
	static Activity start() throws Exception {
		return start(() -> { });
	}

	/** As start(), running the game's own step between createSession and the sign-in. */
	static Activity start(Runnable beforeSignIn) throws Exception {
		PlatformServer.start();
		PlatformServer.reset();
		Start.install();
		// The user grants what the game asks for at run time.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Start.RUNTIME_PERMISSIONS.toArray(new String[0]));
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertTrue(Session.createSession(activity));
		if (Session.getInstance().getGameToken() != null) {
			Session.getInstance().resetSession();
		}
		beforeSignIn.run();
		signIn();
		return activity;
	}

	static void signIn() {
		Object[] got = new Object[1];
		Session.getInstance().signIn((result, options) -> got[0] = result);
		assertTrue("success: " + await(got)[0], ((Result) got[0]).isSuccess());
	}

	/** Runs the main looper until the listener filled got[0]. */
	static Object[] await(Object[] got) {
		assertTrue("no answer", Start.until(() -> got[0] != null));
		return got;
	}

	static int code(Object[] got) {
		return ((Result) await(got)[0]).getCode();
	}
}
