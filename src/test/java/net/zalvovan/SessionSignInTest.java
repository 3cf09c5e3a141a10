package net.zalvovan;

import android.os.Looper;

import com.minelor.spartanwar.Start;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.impl.SessionDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionSignInTest {
	@Test
	public void signInInitialisesTheSessionAndSignsInTheGuest() throws Exception {
		Session session = Sdk.session();
		List<Result> results = new ArrayList<>();
		List<Boolean> onUiThread = new ArrayList<>();
		Session.SignInListener listener = (result, options) -> {
			results.add(result);
			onUiThread.add(Looper.myLooper() == Looper.getMainLooper());
		};
		session.signIn(listener);
		// A second call while the first runs.
		session.signIn(listener);
		assertTrue(Start.until(() -> results.size() == 2));
		assertEquals(196614, results.get(0).getCode());
		assertTrue(results.get(1).isSuccess());
		assertEquals(List.of(true, true), onUiThread);

		List<String> paths = new ArrayList<>();
		for (Map<String, Object> request : PlatformServer.requests()) {
			paths.add((String) request.get("path"));
		}
		assertTrue(paths.indexOf("/v2/commonCs/getKey") < paths.indexOf("/auth/signin"));
		assertEquals(1, Sdk.requests("/auth/signin").size());
		Map<String, String> signIn = Sdk.params(Sdk.requests("/auth/signin").get(0));
		assertEquals(session.getPlayerID(), signIn.get("playerId"));
		assertEquals("spartanwar", signIn.get("gameCode"));
		assertEquals(session.getPlayerID(), SessionDataManager.getPlayerID(RuntimeEnvironment.getApplication()));
		assertFalse(SessionDataManager.loadConstants(RuntimeEnvironment.getApplication(), "netmarbles", "real", "3.6").isEmpty());
		assertFalse(session.getGameToken().isEmpty());
		assertNotNull(session.getCipherData(CipherType.RC4_40));
		assertNotNull(session.getCipherData(CipherType.AES_128_CBC));
	}
}
