package net.zalvovan;

import android.app.Activity;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.minelor.spartanwar.R;

import net.zalvovan.Session.ChannelConnectOption;
import net.zalvovan.Session.ChannelConnectOptionType;
import net.zalvovan.impl.SessionImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import standin.PlatformServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChannelConnectTest {
	static final Channel[] SDK_CHANNELS = {Channel.Facebook, Channel.GooglePlus, Channel.Kakao, Channel.Naver,
			Channel.QQ, Channel.WeChat, Channel.CO};

	static Object[] connect(Channel channel) {
		Object[] got = new Object[2];
		Session.getInstance().connectToChannel(channel, (result, options) -> {
			got[1] = options;
			got[0] = result;
		});
		return got;
	}

	static int select(List options, ChannelConnectOptionType type) {
		for (Object option : options) {
			if (((ChannelConnectOption) option).getType() == type) {
				Object[] got = new Object[1];
				Session.getInstance().selectChannelConnectOption((ChannelConnectOption) option, result -> got[0] = result);
				return ChannelPlay.code(got);
			}
		}
		throw new AssertionError(type + " not offered in " + options);
	}

	/** The last /channel/set request the server got. */
	static Map<String, String> lastChannelSet() {
		Map<String, Object> request = UiSession.request("/auth/channel/set");
		return request == null ? null : Sdk.params(request);
	}

	static int count(String path) {
		return Sdk.requests(path).size();
	}

	@Test
	public void connectsEachSdkChannel() throws Exception {
		ChannelPlay.start();
		for (Channel channel : SDK_CHANNELS) {
			assertEquals(channel.toString(), 0, ChannelPlay.code(connect(channel)));
			String channelID = Session.getInstance().getChannelID(channel);
			assertNotNull(channel.toString(), channelID);
			assertEquals(channel.getChannelCode(), lastChannelSet().get("channelCode"));
			assertEquals(Session.getInstance().getPlayerID(), lastChannelSet().get("targetPlayerId"));
		}
		// Connecting a linked channel again finds it linked and sets nothing.
		int sets = count("/auth/channel/set");
		assertEquals(0, ChannelPlay.code(connect(Channel.Kakao)));
		assertEquals(sets, count("/auth/channel/set"));
	}

	/**
	 * Connects EveryZalvovan: the user signs in on the login page, which ends at catchLogin, or with
	 * userNumber null goes back.
	 */
	static int connectEveryZalvovan(Activity game, String userNumber) throws Exception {
		Object[] got = connect(Channel.EveryZalvovan);
		IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		if (userNumber == null) {
			page.onBackPressed();
		} else {
			// The page's form goes to the server's catchLogin, whose reply sets the account cookies.
			String catchLogin = SessionImpl.getInstance().getUrl("loginUrl") + "/catchLogin?userNumber=" + userNumber;
			HttpURLConnection connection = (HttpURLConnection) new URL(catchLogin).openConnection();
			for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
				if (connection.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
					CookieManager.getInstance().setCookie(catchLogin, connection.getHeaderField(i));
				}
			}
			WebView webView = page.findViewById(R.id.nm_sign_activity_webview);
			shadowOf(webView).getWebViewClient().onPageStarted(webView, catchLogin, null);
		}
		assertTrue(page.isFinishing());
		Session.getInstance().onActivityResult(started.requestCode, shadowOf(page).getResultCode(), null);
		return ChannelPlay.code(got);
	}

	@Test
	public void connectsEveryZalvovanThroughTheLoginPage() throws Exception {
		Activity game = ChannelPlay.start();
		assertEquals(131073, connectEveryZalvovan(game, null));
		assertEquals(0, connectEveryZalvovan(game, "ZV0001"));
		assertEquals("ZV0001", Session.getInstance().getChannelID(Channel.EveryZalvovan));
		assertEquals("0", lastChannelSet().get("channelCode"));
		// Connecting again signs in with the stored token, and the server hears of the access once.
		int accesses = count("/profile/v2-2/access/spartanwar");
		assertEquals(0, ChannelPlay.code(connect(Channel.EveryZalvovan)));
		assertEquals(accesses + 1, count("/profile/v2-2/access/spartanwar"));
	}

	@Test
	public void offersCancelUpdateAndLoadWhenTheChannelUserBelongsToAnotherPlayer() throws Exception {
		ChannelPlay.start();
		assertEquals(0, ChannelPlay.code(connect(Channel.Facebook)));
		String facebookID = Session.getInstance().getChannelID(Channel.Facebook);
		Session.getInstance().resetSession();
		ChannelPlay.signIn();
		String guest = Session.getInstance().getPlayerID();
		Object[] got = connect(Channel.Facebook);
		assertEquals(327682, ChannelPlay.code(got));
		assertEquals(0, select((List) got[1], ChannelConnectOptionType.Cancel));
		assertNull(Session.getInstance().getChannelID(Channel.Facebook));
		got = connect(Channel.Facebook);
		assertEquals(327682, ChannelPlay.code(got));
		// Update takes the channel user over to this player.
		assertEquals(0, select((List) got[1], ChannelConnectOptionType.UpdateChannelConnection));
		assertEquals(guest, lastChannelSet().get("targetPlayerId"));
		Session.getInstance().resetSession();
		ChannelPlay.signIn();
		got = connect(Channel.Facebook);
		assertEquals(327682, ChannelPlay.code(got));
		// Load switches to the player that has the channel user.
		assertEquals(0, select((List) got[1], ChannelConnectOptionType.LoadChannelConnection));
		assertEquals(guest, Session.getInstance().getPlayerID());
		assertEquals(facebookID, Session.getInstance().getChannelID(Channel.Facebook));
	}

	@Test
	public void offersCreateWhenThePlayerHasAnotherChannelUser() throws Exception {
		ChannelPlay.start();
		com.facebook.Session.setTestAccount("100000000000001", "Test User", null, null);
		assertEquals(0, ChannelPlay.code(connect(Channel.Facebook)));
		String player = Session.getInstance().getPlayerID();
		Session.getInstance().disconnectFromChannel(Channel.Facebook, result -> { });
		com.facebook.Session.setTestAccount("100000000000002", "Other User", null, null);
		Object[] got = connect(Channel.Facebook);
		assertEquals(327683, ChannelPlay.code(got));
		assertEquals(0, select((List) got[1], ChannelConnectOptionType.CreateChannelConnection));
		assertNotEquals(player, Session.getInstance().getPlayerID());
		assertEquals("100000000000002", Session.getInstance().getChannelID(Channel.Facebook));
		com.facebook.Session.setTestAccount("100000000000001", "Test User", null, null);
	}

	@Test
	public void disconnectsEachChannel() throws Exception {
		assertEquals(0, connectEveryZalvovan(ChannelPlay.start(), "ZV0003"));
		List<Channel> channels = new ArrayList<>(List.of(SDK_CHANNELS));
		for (Channel channel : channels) {
			assertEquals(channel.toString(), 0, ChannelPlay.code(connect(channel)));
		}
		channels.add(Channel.EveryZalvovan);
		for (Channel channel : channels) {
			Object[] got = new Object[1];
			Session.getInstance().disconnectFromChannel(channel, result -> got[0] = result);
			assertEquals(channel.toString(), 0, ChannelPlay.code(got));
			assertNull(channel.toString(), Session.getInstance().getChannelID(channel));
		}
		// The Kakao SDK signed out too.
		assertFalse(Kakao.getKakao().hasTokens());
	}

	@Test
	public void loadsThePlayerOfAKakaoUserAtOnce() throws Exception {
		ChannelPlay.start();
		assertEquals(0, ChannelPlay.code(connect(Channel.Kakao)));
		String owner = Session.getInstance().getPlayerID();
		Session.getInstance().resetSession();
		ChannelPlay.signIn();
		// Kakao offers no choice: the player that has the Kakao user is loaded.
		assertEquals(0, ChannelPlay.code(connect(Channel.Kakao)));
		assertEquals(owner, Session.getInstance().getPlayerID());
	}

	@Test
	public void signsInTheConnectedChannelsAtGuestSignIn() throws Exception {
		// MSDK keeps one login, QQ or WeChat: WeChat stands for both here.
		List<Channel> channels = new ArrayList<>(List.of(Channel.Facebook, Channel.GooglePlus, Channel.Kakao, Channel.Naver,
				Channel.WeChat, Channel.CO));
		assertEquals(0, connectEveryZalvovan(ChannelPlay.start(), "ZV0002"));
		for (Channel channel : channels) {
			assertEquals(channel.toString(), 0, ChannelPlay.code(connect(channel)));
		}
		channels.add(Channel.EveryZalvovan);
		List<Channel> signedIn = new ArrayList<>();
		Session.getInstance().setChannelSignInListener((result, channel) -> {
			assertEquals(channel.toString(), 0, result.getCode());
			signedIn.add(channel);
		});
		ChannelPlay.signIn();
		assertTrue(signedIn.toString(), com.minelor.spartanwar.Start.until(() -> signedIn.size() == channels.size()));
		assertTrue(signedIn.containsAll(channels));
	}

	@Test
	public void connectReportsCancelAndErrors() throws Exception {
		ChannelPlay.start();
		assertEquals(196610, ChannelPlay.code(connect(null)));
		Session.getInstance().resetSession();
		assertEquals(196609, ChannelPlay.code(connect(Channel.QQ)));
		ChannelPlay.signIn();
		com.facebook.Session.setUserCancels(true);
		GoogleApiClient.failConnect = true;
		try {
			assertEquals(131073, ChannelPlay.code(connect(Channel.Facebook)));
			assertEquals(131073, ChannelPlay.code(connect(Channel.GooglePlus)));
		} finally {
			com.facebook.Session.setUserCancels(false);
			GoogleApiClient.failConnect = false;
		}
		// The server lost the game token: its error reaches the listener.
		PlatformServer.reset();
		assertEquals(65538, ChannelPlay.code(connect(Channel.QQ)));
	}
}
