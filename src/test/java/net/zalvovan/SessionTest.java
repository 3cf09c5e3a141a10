package net.zalvovan;

import android.app.Activity;

import com.minelor.spartanwar.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {
	@Test
	public void createSessionReadsAndChecksTheConfiguration() throws Exception {
		Start.install();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Before createSession the game has no session to call.
		assertNull(Session.getInstance());
		// The bundled QQ and CO SDKs need READ_PHONE_STATE, which the user has not granted yet.
		assertFalse(Session.createSession(activity));
		assertNull(Session.getInstance());

		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Start.RUNTIME_PERMISSIONS.toArray(new String[0]));
		assertTrue(Session.createSession(activity));
		Session session = Session.getInstance();
		assertEquals("spartanwar", Configuration.getGameCode());
		assertTrue(ShadowLog.getLogsForTag("ZalvovanS").stream().anyMatch(
				log -> log.msg.contains("GameCode : spartanwar") && log.msg.contains("Zone : real")));

		Configuration.setZone("moon");
		assertFalse(Session.createSession(activity));
		Configuration.setZone("real");
		Configuration.setGameCode(null);
		assertFalse(Session.createSession(activity));
		Configuration.setGameCode("spartanwar");
		assertTrue(Session.createSession(activity));
		assertSame(session, Session.getInstance());
	}
}
