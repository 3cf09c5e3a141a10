package net.zalvovan;

import android.app.Activity;

import net.zalvovan.EveryZalvovan.EveryZalvovanProfile;
import net.zalvovan.impl.SessionImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.List;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EveryZalvovanTest {
	static Object[] friends() {
		Object[] got = new Object[3];
		EveryZalvovan.requestFriends((result, inGame, outGame) -> {
			got[1] = inGame;
			got[2] = outGame;
			got[0] = result;
		});
		return ChannelPlay.await(got);
	}

	@Test
	public void requestsMyProfileWithThePlayerID() throws Exception {
		assertEquals(0, ChannelConnectTest.connectEveryZalvovan(ChannelPlay.start(), "ZVME"));
		Object[] got = new Object[2];
		EveryZalvovan.requestMyProfile((result, profile) -> {
			got[1] = profile;
			got[0] = result;
		});
		assertEquals(0, ChannelPlay.code(got));
		EveryZalvovanProfile me = (EveryZalvovanProfile) got[1];
		assertEquals("ZVME userZVME " + Session.getInstance().getPlayerID(), me.getEveryZalvovanID() + " " + me.getNickname() + " " + me.getPlayerID());
	}

	@Test
	public void requestsTheBuddiesSplitByPlaying() throws Exception {
		Activity game = ChannelPlay.start();
		assertEquals(0, ChannelConnectTest.connectEveryZalvovan(game, "ZVFRIEND"));
		String friendPlayer = Session.getInstance().getPlayerID();
		Session.getInstance().resetSession();
		ChannelPlay.signIn();
		assertEquals(0, ChannelConnectTest.connectEveryZalvovan(game, "ZVME"));
		// A buddy who signed in on the web but never played.
		new URL(SessionImpl.getInstance().getUrl("loginUrl") + "/catchLogin?userNumber=ZVWEB").openStream().close();
		Object[] got = friends();
		assertEquals(0, ((Result) got[0]).getCode());
		EveryZalvovanProfile friend = ((List<EveryZalvovanProfile>) got[1]).get(0);
		assertEquals("ZVFRIEND " + friendPlayer, friend.getEveryZalvovanID() + " " + friend.getPlayerID());
		assertEquals("ZVWEB", ((List<EveryZalvovanProfile>) got[2]).get(0).getEveryZalvovanID());
		assertEquals(1 + 1, ((List) got[1]).size() + ((List) got[2]).size());
	}

	@Test
	public void reportsNoLoginAndARefusedToken() throws Exception {
		ChannelPlay.start();
		assertEquals(196609, ((Result) friends()[0]).getCode());
		assertEquals(0, ChannelConnectTest.connectEveryZalvovan(ChannelPlay.start(), "ZVME"));
		// The account server no longer knows the token.
		PlatformServer.reset();
		Result refused = (Result) friends()[0];
		assertEquals(refused.toString(), false, refused.isSuccess());
	}
}
