package net.zalvovan;

import android.app.Activity;

import com.minelor.spartanwar.Start;

import static org.junit.Assert.assertTrue;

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
		return Sdk.guest(beforeSignIn);
	}

	static void signIn() {
		Result result = Sdk.signIn(Session.getInstance());
		assertTrue("success: " + result, result.isSuccess());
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
