package net.zalvovan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;
import android.view.ViewGroup;

import net.zalvovan.Kakao.KakaoProfile;
import net.zalvovan.impl.ThirdPartyPostStoryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KakaoTest {
	static JSONObject user(long id, String nickname) throws Exception {
		return new JSONObject().put("user_id", id).put("nickname", nickname);
	}

	/**
	 * A friend plays on another device; this player connects Kakao as 1000001, whose app friends are the
	 * friend and one who does not play yet, and who has one more friend without the app. Returns the
	 * friend's player ID and the game's activity.
	 */
	static Object[] connectWithFriend() throws Exception {
		Activity game = ChannelPlay.start();
		com.kakao.api.Kakao.setTestAccount(user(2000002, "Friend"), null, null);
		assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(Channel.Kakao)));
		String friendPlayer = Session.getInstance().getPlayerID();
		Session.getInstance().resetSession();
		ChannelPlay.signIn();
		com.kakao.api.Kakao.setTestAccount(user(1000001, "Me"), new JSONArray().put(user(2000002, "Friend"))
				.put(user(2000003, "Newcomer")), new JSONArray().put(user(3000001, "No App")));
		assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(Channel.Kakao)));
		return new Object[] {friendPlayer, game};
	}

	static Object[] friends() {
		Object[] got = new Object[3];
		Kakao.requestFriends((result, appBuddies, buddies) -> {
			got[1] = appBuddies;
			got[2] = buddies;
			got[0] = result;
		});
		return ChannelPlay.await(got);
	}

	static Object[] postStory(Activity game, String button) {
		Object[] got = new Object[1];
		Kakao.postStory(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), "My castle", "castle=1", result -> got[0] = result);
		com.minelor.spartanwar.Start.until(() -> shadowOf(game).peekNextStartedActivity() != null);
		Intent story = shadowOf(game).getNextStartedActivity();
		assertEquals(ThirdPartyPostStoryActivity.class.getName(), story.getComponent().getClassName());
		ThirdPartyPostStoryActivity screen = Robolectric.buildActivity(ThirdPartyPostStoryActivity.class, story).setup().get();
		ViewGroup content = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof Button && ((Button) content.getChildAt(i)).getText().toString().equals(button)) {
				content.getChildAt(i).performClick();
			}
		}
		assertTrue(screen.isFinishing());
		return got;
	}

	@Test
	public void requestsMyProfileWithThePlayerID() throws Exception {
		connectWithFriend();
		Object[] got = new Object[2];
		Kakao.requestMyProfile((result, profile) -> {
			got[1] = profile;
			got[0] = result;
		});
		assertEquals(0, ChannelPlay.code(got));
		KakaoProfile me = (KakaoProfile) got[1];
		assertEquals("1000001 Me " + Session.getInstance().getPlayerID(), me.getKakaoID() + " " + me.getNickname() + " " + me.getPlayerID());
	}

	@Test
	public void requestsTheFriendsSplitByPlaying() throws Exception {
		String friendPlayer = (String) connectWithFriend()[0];
		Object[] got = friends();
		assertEquals(0, ((Result) got[0]).getCode());
		List<KakaoProfile> playing = (List<KakaoProfile>) got[1], others = (List<KakaoProfile>) got[2];
		assertEquals(1, playing.size());
		assertEquals("2000002 " + friendPlayer, playing.get(0).getKakaoID() + " " + playing.get(0).getPlayerID());
		assertEquals(2, others.size());
		assertEquals("3000001 2000003", others.get(0).getKakaoID() + " " + others.get(1).getKakaoID());
	}

	@Test
	public void sendsAMessageToAFriend() throws Exception {
		connectWithFriend();
		KakaoProfile friend = ((List<KakaoProfile>) friends()[1]).get(0);
		Object[] got = new Object[1];
		Kakao.sendMessage(friend, "template1", "castle=1", Map.of("gift", "sword"), result -> got[0] = result);
		assertEquals(0, ChannelPlay.code(got));
		Object[] noReceiver = new Object[1];
		Kakao.sendMessage(null, "template1", "castle=1", null, result -> noReceiver[0] = result);
		assertEquals(196610, ChannelPlay.code(noReceiver));
	}

	@Test
	public void postsAStoryOnTheStoryScreen() throws Exception {
		Activity game = (Activity) connectWithFriend()[1];
		assertEquals(0, ChannelPlay.code(postStory(game, game.getString(android.R.string.ok))));
		assertEquals(131073, ChannelPlay.code(postStory(game, game.getString(android.R.string.cancel))));
	}

	@Test
	public void unregistersTheKakaoUser() throws Exception {
		connectWithFriend();
		assertTrue(Kakao.getKakao().hasTokens());
		Object[] got = new Object[1];
		Kakao.unregister(result -> got[0] = result);
		assertEquals(0, ChannelPlay.code(got));
		assertNull(Session.getInstance().getChannelID(Channel.Kakao));
		assertFalse(Kakao.getKakao().hasTokens());
		// Without the user the SDK refuses the profile.
		Object[] profile = new Object[1];
		Kakao.requestMyProfile((result, me) -> profile[0] = result);
		assertEquals(65538, ChannelPlay.code(profile));
	}
}
