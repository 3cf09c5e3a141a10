package net.zalvovan;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {
	@Test
	public void settingsMadeBeforeSignInPointTheSessionAtTheirServer() throws Exception {
		Session session = Sdk.session();
		// Nothing answers there: the session cannot initialise.
		Configuration.setGMC2Url("https://127.0.0.1:1/v2/commonCs/getKey");
		assertEquals(65538, Sdk.signIn(session).getCode());
		assertTrue(PlatformServer.requests().isEmpty());

		// A plain http URL is asked over https.
		Configuration.setGMC2Url("http://127.0.0.1:18443/beta/v2/commonCs/getKey");
		Configuration.setZone("beta");
		assertTrue(Sdk.signIn(session).isSuccess());
		List<Map<String, Object>> gmc2 = Sdk.requests("/beta/v2/commonCs/getKey");
		assertEquals(1, gmc2.size());
		assertEquals("beta", Sdk.params(gmc2.get(0)).get("zone"));
		assertEquals(1, Sdk.requests("/auth/signin").size());
	}

	@Test
	public void useLogOffSilencesTheSdkLog() throws Exception {
		Sdk.session();
		assertFalse(ShadowLog.getLogsForTag("Session").isEmpty());
		Configuration.setUseLog(false);
		ShadowLog.clear();
		try {
			assertTrue(Session.createSession(Sdk.activity()));
			assertTrue(ShadowLog.getLogsForTag("Session").isEmpty());
		} finally {
			Configuration.setUseLog(true);
		}
	}
}
