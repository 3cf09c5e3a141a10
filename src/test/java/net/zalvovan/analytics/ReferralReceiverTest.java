package net.zalvovan.analytics;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.minelor.spartanwar.Start;

import java.util.Map;

import net.zalvovan.Sdk;
import net.zalvovan.Session;
import net.zalvovan.impl.SessionDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReferralReceiverTest {
	private Activity activity;

	/** Google Play tells the app who referred its install. */
	private void install(String referrer) {
		activity.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void installReferrerIsSentAsAppLaunchOnceTheSessionIsInitialised() throws Exception {
		activity = Sdk.activity();
		assertTrue(Session.createSession(activity));
		// Not a referral of this platform.
		install("utm_source%3Dother%26adKey%3D5");
		assertNull(SessionDataManager.getAdKey(activity));
		install("utm_source%3Dnetmarbles%26adKey%3D77");
		assertEquals("77", SessionDataManager.getAdKey(activity));
		assertTrue(Sdk.requests("/attribution/ver1/launch").isEmpty());

		// Initialising the session sends it; the server's answer clears it.
		assertTrue(Sdk.signIn(Session.getInstance()).isSuccess());
		assertTrue(Start.until(() -> SessionDataManager.getAdKey(activity) == null));
		Map<String, String> launch = Sdk.params(Sdk.requests("/attribution/ver1/launch").get(0));
		assertEquals("77", launch.get("adKey"));
		assertEquals("spartanwar", launch.get("targetGameCode"));

		install("utm_source%3Dnetmarbles%26adKey%3D78");
		assertTrue(Start.until(() -> Sdk.requests("/attribution/ver1/launch").size() == 2));
		assertEquals("78", Sdk.params(Sdk.requests("/attribution/ver1/launch").get(1)).get("adKey"));
	}
}
