package net.zalvovan;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GooglePlusTest {
	@Test
	public void handsOutTheClientTheSignInConnected() throws Exception {
		ChannelPlay.start();
		assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(Channel.GooglePlus)));
		GoogleApiClient client = GooglePlus.getGoogleAPIClient();
		assertTrue(client.isConnected());
		assertEquals(Session.getInstance().getChannelID(Channel.GooglePlus), client.getAccountId());
		Object[] got = new Object[1];
		Session.getInstance().disconnectFromChannel(Channel.GooglePlus, result -> got[0] = result);
		assertEquals(0, ChannelPlay.code(got));
		assertFalse(GooglePlus.getGoogleAPIClient().isConnected());
	}
}
