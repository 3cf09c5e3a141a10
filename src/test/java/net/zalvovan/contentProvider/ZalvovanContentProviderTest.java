package net.zalvovan.contentProvider;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;

import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.Sdk;
import net.zalvovan.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZalvovanContentProviderTest {
	private Activity activity;

	/** What the diagnostics tool gets for the path, decoded. */
	private String insert(String path) {
		Uri answer = activity.getContentResolver().insert(Uri.parse("content://com.minelor.spartanwar.zalvovan" + path), null);
		return answer.toString().startsWith("Success") || answer.toString().startsWith("Fail") ? answer.toString()
				: new String(Base64.decode(answer.toString(), Base64.DEFAULT));
	}

	@Test
	public void diagnosticsReadAndChangeTheConfigurationAndTheTraceLog() throws Exception {
		activity = Sdk.activity();
		Robolectric.setupContentProvider(ZalvovanContentProvider.class, "com.minelor.spartanwar.zalvovan");
		String version = insert("/sdkVersion/get");
		assertTrue(version.contains("netmarbles:3.6.0\ngameCode:spartanwar"));
		assertTrue(version.contains("packageName:com.minelor.spartanwar"));
		assertTrue(insert("/configuration/get").contains("gameCode=spartanwar\nzone=real\n"));

		assertTrue(insert("/configuration/set?zone=beta").startsWith("Fail"));
		assertEquals("Success", insert("/configuration/set?zone=beta&useLog=true&useTraceLog=true"));
		assertTrue(insert("/configuration/get").endsWith("at custom configuration\n\nzone=beta\nuseLog=true\nuseTraceLog=true"));
		// The game's next start takes the change, and the SDK's log goes to the trace log too.
		try {
			assertTrue(Session.createSession(activity));
			assertEquals("beta", Configuration.getZone());
			assertTrue(insert("/traceLog/get").contains("createSession : true [Session.createSession() : "));
		} finally {
			Log.useTraceLog = false;
			Configuration.setZone("real");
		}
		assertEquals("Success", insert("/traceLog/reset"));
		assertFalse(insert("/traceLog/get").contains("createSession"));
		assertEquals("Success", insert("/configuration/reset"));
		assertFalse(insert("/configuration/get").contains("custom"));
	}
}
