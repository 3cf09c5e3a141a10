package net.zalvovan;

import android.app.Activity;

import com.minelor.spartanwar.Start;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import net.zalvovan.impl.SessionImpl;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The game's side of the SDK in tests: the app installed, the user's grants, the server, the session. */
public class Sdk {
	/** Installs the app with every permission granted and starts a fresh platform server and Activity. */
	public static Activity activity() throws Exception {
		Start.install();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Start.RUNTIME_PERMISSIONS.toArray(new String[0]));
		PlatformServer.start();
		PlatformServer.reset();
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** A created session on a fresh Activity. */
	public static Session session() throws Exception {
		assertTrue(Session.createSession(activity()));
		return Session.getInstance();
	}

	/**
	 * A new guest, signed in (the SDK's singletons outlive a test, so an earlier test's player is
	 * reset first), with the game's own step run between createSession and the sign-in.
	 */
	public static Activity guest(Runnable beforeSignIn) throws Exception {
		Activity activity = activity();
		assertTrue(Session.createSession(activity));
		if (SessionImpl.getInstance().getStatus() != SessionImpl.SessionStatus.NONE) {
			Session.getInstance().resetSession();
		}
		beforeSignIn.run();
		Result result = signIn(Session.getInstance());
		assertTrue("success: " + result, result.isSuccess());
		return activity;
	}

	/** Signs in and waits for the answer. */
	public static Result signIn(Session session) {
		AtomicReference<Result> result = new AtomicReference<>();
		session.signIn((r, options) -> result.set(r));
		assertTrue(Start.until(() -> result.get() != null));
		return result.get();
	}

	/** The requests the server got for the path. */
	public static List<Map<String, Object>> requests(String path) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> request : PlatformServer.requests()) {
			if (request.get("path").equals(path)) {
				found.add(request);
			}
		}
		return found;
	}

	@SuppressWarnings("unchecked")
	public static Map<String, String> params(Map<String, Object> request) {
		return (Map<String, String>) request.get("params");
	}
}
