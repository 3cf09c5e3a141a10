package net.zalvovan;

import com.nhn.android.naverlogin.OAuthLogin;

import net.zalvovan.Naver.NaverProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NaverTest {
	static Object[] myProfile() {
		Object[] got = new Object[2];
		Naver.requestMyProfile((result, profile) -> {
			got[1] = profile;
			got[0] = result;
		});
		return ChannelPlay.await(got);
	}

	@Test
	public void requestsMyProfileWithThePlayerID() throws Exception {
		ChannelPlay.start();
		OAuthLogin.setTestAccount("87654321", "fedcba9876543210", "naver@example.com", "Naver Me", "", "F");
		assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(Channel.Naver)));
		Object[] got = myProfile();
		assertEquals(0, ((Result) got[0]).getCode());
		NaverProfile me = (NaverProfile) got[1];
		assertEquals("87654321 naver@example.com Naver Me " + Session.getInstance().getPlayerID(),
				me.getNaverID() + " " + me.getEmail() + " " + me.getNickname() + " " + me.getPlayerID());
	}

	@Test
	public void refreshesAnExpiredTokenAndAsksAgain() throws Exception {
		ChannelPlay.start();
		assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(Channel.Naver)));
		String token = OAuthLogin.getInstance().getAccessToken(null);
		OAuthLogin.expireAccessToken();
		assertEquals(0, ChannelPlay.code(myProfile()));
		assertEquals(false, token.equals(OAuthLogin.getInstance().getAccessToken(null)));
		// Signed out, there is no token to ask with.
		Object[] got = new Object[1];
		Session.getInstance().disconnectFromChannel(Channel.Naver, result -> got[0] = result);
		assertEquals(0, ChannelPlay.code(got));
		assertEquals(196609, ChannelPlay.code(myProfile()));
	}
}
