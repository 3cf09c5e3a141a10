package net.zalvovan;

import com.tencent.msdk.api.LocationRet;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Vector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The first test here starts the SDK in this JVM (setWGSetPermission works only before that). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MSDKTest {
	static PersonInfo person(String openId, String nickName) {
		PersonInfo person = new PersonInfo();
		person.openId = openId;
		person.nickName = nickName;
		return person;
	}

	/**
	 * A friend plays on another device; this player connects the platform as ME, whose game friends are
	 * the friend and one who does not play. Returns the friend's player ID.
	 */
	static String connectWithFriend(EPlatform platform, Channel channel) throws Exception {
		ChannelPlay.start();
		WGPlatform.setTestAccount(platform, person("FRIEND" + channel, "Friend"), null);
		assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(channel)));
		String friendPlayer = Session.getInstance().getPlayerID();
		Session.getInstance().resetSession();
		ChannelPlay.signIn();
		WGPlatform.setTestAccount(platform, person("ME" + channel, "Me"),
				new Vector<>(List.of(person("FRIEND" + channel, "Friend"), person("OTHER" + channel, "Other"))));
		assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(channel)));
		return friendPlayer;
	}

	@Test
	public void appliesThePermissionSetBeforeTheSdkStarts() throws Exception {
		ChannelPlay.start(() -> MSDK.setWGSetPermission(0x22));
		assertEquals(0x22, WGPlatform.getPermission());
	}

	@Test
	public void requestsMyQQAndWeChatProfiles() throws Exception {
		ChannelPlay.start();
		WGPlatform.setTestAccount(EPlatform.ePlatform_QQ, person("MEQQ", "QQ Me"), null);
		assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(Channel.QQ)));
		Object[] qq = new Object[2];
		QQ.requestMyProfile((result, profile) -> {
			qq[1] = profile;
			qq[0] = result;
		});
		assertEquals(0, ChannelPlay.code(qq));
		QQ.QQProfile me = (QQ.QQProfile) qq[1];
		assertEquals("MEQQ QQ Me " + Session.getInstance().getPlayerID(), me.getQQID() + " " + me.getNickname() + " " + me.getPlayerID());
		// WeChat is not the platform signed in now.
		Object[] notSignedIn = new Object[1];
		WeChat.requestMyProfile((result, profile) -> notSignedIn[0] = result);
		assertEquals(-1, ChannelPlay.code(notSignedIn));
		WGPlatform.setTestAccount(EPlatform.ePlatform_Weixin, person("MEWX", "WX Me"), null);
		assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(Channel.WeChat)));
		Object[] weChat = new Object[2];
		WeChat.requestMyProfile((result, profile) -> {
			weChat[1] = profile;
			weChat[0] = result;
		});
		assertEquals(0, ChannelPlay.code(weChat));
		assertEquals("MEWX WX Me", ((WeChat.WeChatProfile) weChat[1]).getWeChatID() + " " + ((WeChat.WeChatProfile) weChat[1]).getNickname());
	}

	@Test
	public void requestsTheQQFriendsSplitByPlaying() throws Exception {
		String friendPlayer = connectWithFriend(EPlatform.ePlatform_QQ, Channel.QQ);
		Object[] got = new Object[3];
		QQ.requestFriends((result, playing, others) -> {
			got[1] = playing;
			got[2] = others;
			got[0] = result;
		});
		assertEquals(0, ChannelPlay.code(got));
		QQ.QQProfile friend = ((List<QQ.QQProfile>) got[1]).get(0);
		assertEquals("FRIENDQQ " + friendPlayer, friend.getQQID() + " " + friend.getPlayerID());
		assertEquals("OTHERQQ", ((List<QQ.QQProfile>) got[2]).get(0).getQQID());
	}

	@Test
	public void requestsTheWeChatFriendsSplitByPlaying() throws Exception {
		String friendPlayer = connectWithFriend(EPlatform.ePlatform_Weixin, Channel.WeChat);
		Object[] got = new Object[3];
		WeChat.requestFriends((result, playing, others) -> {
			got[1] = playing;
			got[2] = others;
			got[0] = result;
		});
		assertEquals(0, ChannelPlay.code(got));
		WeChat.WeChatProfile friend = ((List<WeChat.WeChatProfile>) got[1]).get(0);
		assertEquals("FRIENDWeChat " + friendPlayer, friend.getWeChatID() + " " + friend.getPlayerID());
		assertEquals("OTHERWeChat", ((List<WeChat.WeChatProfile>) got[2]).get(0).getWeChatID());
	}

	@Test
	public void handsTheLoginToTheGameObserverWithItsPayToken() throws Exception {
		ChannelPlay.start();
		LoginRet[] login = new LoginRet[1];
		MSDK.setWGPlatformObserver(new WGPlatformObserver() {
			public String OnCrashExtMessageNotify() {
				return null;
			}

			public void OnFeedbackNotify(int flag, String desc) {
			}

			public void OnLocationGotNotify(LocationRet ret) {
			}

			public void OnLocationNotify(RelationRet ret) {
			}

			public void OnLoginNotify(LoginRet ret) {
				login[0] = ret;
			}

			public void OnRelationNotify(RelationRet ret) {
			}

			public void OnShareNotify(ShareRet ret) {
			}

			public void OnWakeupNotify(WakeupRet ret) {
			}
		});
		try {
			assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(Channel.QQ)));
		} finally {
			MSDK.setWGPlatformObserver(null);
		}
		String payToken = null;
		for (TokenRet token : login[0].token) {
			payToken = token.type == 2 ? token.value : payToken;
		}
		assertEquals(payToken, MSDK.getPayToken());
		String pfKey = MSDK.getPfKey();
		assertTrue(pfKey, pfKey.contains(Session.getInstance().getChannelID(Channel.QQ)));
		assertTrue(MSDK.getPf(pfKey).contains("spartanwar-qq-app"));
	}
}
