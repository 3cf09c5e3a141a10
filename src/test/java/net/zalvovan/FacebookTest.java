package net.zalvovan;

import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.widget.WebDialog;

import net.zalvovan.Facebook.FacebookProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	static final String ME = "100000000000001", FRIEND = "200000000000001";

	/**
	 * A friend plays on another device; this player connects Facebook as ME, whose friends are the friend and
	 * one who does not play, and who has a request from the friend. Returns the friend's player ID.
	 */
	static String connectWithFriend() throws Exception {
		ChannelPlay.start();
		com.facebook.Session.setTestAccount(FRIEND, "Friend One", null, null);
		assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(Channel.Facebook)));
		String friendPlayer = Session.getInstance().getPlayerID();
		Session.getInstance().resetSession();
		ChannelPlay.signIn();
		JSONArray friends = new JSONArray().put(new JSONObject().put("id", FRIEND).put("name", "Friend One"))
				.put(new JSONObject().put("id", "300000000000001").put("name", "Not Playing"));
		JSONArray requests = new JSONArray().put(new JSONObject().put("id", "7001")
				.put("from", new JSONObject().put("id", FRIEND).put("name", "Friend One")));
		com.facebook.Session.setTestAccount(ME, "Me Myself", friends, requests);
		assertEquals(0, ChannelPlay.code(ChannelConnectTest.connect(Channel.Facebook)));
		return friendPlayer;
	}

	static Object[] inviters() {
		Object[] got = new Object[2];
		Facebook.requestInviters((result, list) -> {
			got[1] = list;
			got[0] = result;
		});
		return ChannelPlay.await(got);
	}

	@Test
	public void requestsMyProfileWithThePlayerID() throws Exception {
		connectWithFriend();
		Object[] got = new Object[2];
		Facebook.requestMyProfile((result, profile) -> {
			got[1] = profile;
			got[0] = result;
		});
		assertEquals(0, ChannelPlay.code(got));
		FacebookProfile me = (FacebookProfile) got[1];
		assertEquals(ME, me.getFacebookID());
		assertEquals("Me Myself", me.getName());
		assertEquals(Session.getInstance().getPlayerID(), me.getPlayerID());
	}

	@Test
	public void requestsTheFriendsWhoPlay() throws Exception {
		String friendPlayer = connectWithFriend();
		Object[] got = new Object[2];
		Facebook.requestFriends((result, list) -> {
			got[1] = list;
			got[0] = result;
		});
		assertEquals(0, ChannelPlay.code(got));
		FacebookProfile friend = (FacebookProfile) ((List) got[1]).get(0);
		assertEquals(1, ((List) got[1]).size());
		assertEquals(friendPlayer + " " + FRIEND + " Friend One", friend.getPlayerID() + " " + friend.getFacebookID() + " " + friend.getName());
	}

	@Test
	public void invitesFriendsInTheRequestsDialog() throws Exception {
		connectWithFriend();
		Object[] got = new Object[2];
		Facebook.inviteFriends("Come and play", "Invite", (result, ids) -> {
			got[1] = ids;
			got[0] = result;
		});
		assertEquals(0, ChannelPlay.code(got));
		// The user invited both friends.
		assertEquals(List.of(FRIEND, "300000000000001"), got[1]);
		WebDialog.setUserCancels(true);
		try {
			Object[] canceled = new Object[1];
			Facebook.inviteFriends("Come and play", null, (result, ids) -> canceled[0] = result);
			assertEquals(131073, ChannelPlay.code(canceled));
		} finally {
			WebDialog.setUserCancels(false);
		}
	}

	@Test
	public void requestsAndDeletesTheInviters() throws Exception {
		String friendPlayer = connectWithFriend();
		Object[] got = inviters();
		assertEquals(0, ((Result) got[0]).getCode());
		FacebookProfile inviter = (FacebookProfile) ((List) got[1]).get(0);
		assertEquals(friendPlayer + " " + FRIEND + " Friend One", inviter.getPlayerID() + " " + inviter.getFacebookID() + " " + inviter.getName());
		Object[] deleted = new Object[1];
		Facebook.deleteInviters(new ArrayList<>(List.of(inviter.getPlayerID())), result -> deleted[0] = result);
		assertEquals(0, ChannelPlay.code(deleted));
		assertEquals(Collections.emptyList(), inviters()[1]);
	}

	@Test
	public void postsAPhotoAfterAskingForPublishPermission() throws Exception {
		connectWithFriend();
		Object[] got = new Object[1];
		Facebook.postPhoto("My castle", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), result -> got[0] = result);
		assertEquals(0, ChannelPlay.code(got));
		assertTrue(com.facebook.Session.getActiveSession().getPermissions().contains("publish_actions"));
		Object[] noImage = new Object[1];
		Facebook.postPhoto("My castle", null, result -> noImage[0] = result);
		assertEquals(Result.FACEBOOK_ERROR_IMAGE_NULL, ChannelPlay.code(noImage));
	}

	@Test
	public void postsAStatusUpdateInTheFeedDialog() throws Exception {
		connectWithFriend();
		Object[] got = new Object[1];
		Facebook.postStatusUpdate("Spartan War", null, "http://127.0.0.1/game", "Caption", "ChannelPlay with me", (Map<String, String>) null, result -> got[0] = result);
		assertEquals(0, ChannelPlay.code(got));
	}

	@Test
	public void postsAStatusUpdateDirectlyOnceThePermissionIsGranted() throws Exception {
		connectWithFriend();
		// The user refuses publish_actions: the post ends as canceled, once.
		com.facebook.Session.setDeclinedPermissions("publish_actions");
		List<Result> refused = new ArrayList<>();
		try {
			Facebook.postStatusUpdate("Hello", "Spartan War", null, "http://127.0.0.1/game", null, (String) null, refused::add);
			assertTrue(com.minelor.spartanwar.Start.until(() -> !refused.isEmpty()));
		} finally {
			com.facebook.Session.setDeclinedPermissions();
		}
		Object[] got = new Object[1];
		Facebook.postStatusUpdate("Hello", "Spartan War", null, "http://127.0.0.1/game", null, (String) null, result -> got[0] = result);
		assertEquals(0, ChannelPlay.code(got));
		// The first post's permission callback removed itself: the grant did not post it again.
		assertEquals(1, refused.size());
		assertEquals(131073, refused.get(0).getCode());
	}

	@Test
	public void asksForTheAddedPermissionsAtConnect() throws Exception {
		Facebook.addPermissions(new ArrayList<>(List.of("user_birthday")));
		try {
			connectWithFriend();
			assertTrue(com.facebook.Session.getActiveSession().getPermissions().containsAll(List.of("user_birthday", "user_friends", "email")));
		} finally {
			Facebook.addPermissions(null);
		}
	}

	@Test
	public void reportsNoSessionAndAnExpiredToken() throws Exception {
		ChannelPlay.start();
		Object[] got = new Object[1];
		Facebook.requestMyProfile((result, profile) -> got[0] = result);
		assertEquals(Result.FACEBOOK_ERROR_SESSION_NULL, ChannelPlay.code(got));
		Object[] friends = new Object[1];
		Facebook.requestFriends((result, list) -> friends[0] = result);
		assertEquals(196609, ChannelPlay.code(friends));
		assertEquals(Result.FACEBOOK_ERROR_SESSION_NULL, ((Result) inviters()[0]).getCode());
		String friendPlayer = connectWithFriend();
		// The token expires once the inviter's app requests are listed: the delete fails, and so does the result.
		Object[] deleted = new Object[1];
		Facebook.deleteInviters(new ArrayList<>(List.of(friendPlayer)), result -> deleted[0] = result);
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end
				&& ShadowLog.getLogs().stream().noneMatch(log -> log.msg.startsWith("facebook /me/apprequests callback")); Thread.sleep(5)) {
			if (!main.isIdle()) {
				main.runOneTask();
			}
		}
		com.facebook.Session.expireAccessToken();
		assertEquals(65538, ChannelPlay.code(deleted));
		Object[] expired = new Object[1];
		Facebook.requestMyProfile((result, profile) -> expired[0] = result);
		assertEquals(65538, ChannelPlay.code(expired));
	}
}
