package net.zalvovan;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import net.zalvovan.util.crypto.CryptoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SessionDataTest {
	@Test
	public void signedInSessionHoldsThePlayerAndTheServersKeys() throws Exception {
		Session session = Sdk.session();
		assertTrue(Sdk.signIn(session).isSuccess());
		assertEquals("KR", session.getCountryCode());
		assertNull(session.getChannelID(Channel.EveryZalvovan));

		String text = "spartanwar: 100 gold";
		Cipher rc4 = session.getCipherData(CipherType.RC4_40);
		String sealed = rc4.encrypt(text);
		assertEquals(text, rc4.decrypt(sealed));
		javax.crypto.Cipher server = javax.crypto.Cipher.getInstance("ARCFOUR");
		server.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(rc4.getSecretKey().getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
		assertEquals(text, new String(server.doFinal(CryptoUtil.hex2Bytes(sealed)), StandardCharsets.UTF_8));

		Cipher aes = session.getCipherData(CipherType.AES_128_CBC);
		sealed = aes.encrypt(text);
		assertEquals(text, aes.decrypt(sealed));
		server = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
		server.init(javax.crypto.Cipher.DECRYPT_MODE, new SecretKeySpec(aes.getSecretKey().getBytes(StandardCharsets.UTF_8), "AES"),
				new IvParameterSpec(aes.getAESInitialVector().getBytes(StandardCharsets.UTF_8)));
		assertEquals(text, new String(server.doFinal(Base64.decode(sealed, Base64.DEFAULT)), StandardCharsets.UTF_8));
	}

	@Test
	public void regionIsTheUsersChoiceOnlyInManualMode() throws Exception {
		Session session = Sdk.session();
		String region = session.getRegion();
		session.setRegion("EU");
		assertEquals(region, session.getRegion());
		Configuration.setRegionMode("manually");
		try {
			session.setRegion("EU");
			assertEquals("EU", session.getRegion());
			assertTrue(Sdk.signIn(session).isSuccess());
			assertEquals("EU", Sdk.params(Sdk.requests("/auth/signin").get(0)).get("gameRegion"));
			// A new guest chooses again.
			session.resetSession();
			assertNull(session.getRegion());
		} finally {
			Configuration.setRegionMode("none");
		}
	}

	@Test
	public void resetSessionSignsInANewGuest() throws Exception {
		Session session = Sdk.session();
		assertTrue(Sdk.signIn(session).isSuccess());
		String playerID = session.getPlayerID();
		session.resetSession();
		assertNotEquals(playerID, session.getPlayerID());
		assertNull(session.getGameToken());
		assertNull(session.getCipherData(CipherType.RC4_40));
		// Without a token there is nothing to refresh.
		session.onPause();

		assertTrue(Sdk.signIn(session).isSuccess());
		List<Map<String, Object>> signIns = Sdk.requests("/auth/signin");
		assertEquals(2, signIns.size());
		assertEquals(session.getPlayerID(), Sdk.params(signIns.get(1)).get("playerId"));
		assertNotEquals(Sdk.params(signIns.get(0)).get("deviceKey"), Sdk.params(signIns.get(1)).get("deviceKey"));
		assertTrue(Sdk.requests("/auth/refresh").isEmpty());
	}
}
