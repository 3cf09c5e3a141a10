package com.minelor.spartanwar.google.gpgs;

import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.games.Games;
import com.minelor.spartanwar.GameActivity;
import com.minelor.spartanwar.Shell;
import com.minelor.spartanwar.Start;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play Games as the game's scripts use it; every step is reported to the scripts. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceUtilsTest {
	private GameActivity activity;
	private ByteArrayOutputStream engine;

	@Before
	public void launch() throws Exception {
		activity = Start.launch(false).get();
		engine = Shell.engine();
	}

	@After
	public void signOut() {
		GameServiceUtils.signOut();
		idle();
		Shell.restore();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
		Shell.glIdle();
	}

	private void signIn() {
		GameServiceUtils.signIn();
		idle();
	}

	private boolean reported(String func, String param) {
		return engine.toString().contains("lua: " + func + "(" + param + ")");
	}

	@Test
	public void signInAndOut() {
		assertFalse(GameServiceUtils.isSignedIn());
		signIn();
		assertTrue(reported("gpgs_on_msg_callback", "java google play games sign in begin"));
		assertTrue(GameServiceUtils.isSignedIn());
		Shell.glIdle();
		assertTrue(reported("gpgs_on_msg_callback", "java google play games isGameServiceSignedIn: true"));
		GameServiceUtils.signOut();
		idle();
		assertTrue(reported("gpgs_sign_out", ""));
		assertFalse(GameServiceUtils.isSignedIn());
	}

	@Test
	public void achievementStepsAndScoresReachPlayGamesOnlyWhenSignedInAndValid() {
		GameServiceUtils.incrementAchievement("ach_first_win", 2);
		GameServiceUtils.submitScore("lb_power", "1200");
		idle();
		assertEquals(0, Games.Achievements.getSteps("ach_first_win"));
		assertEquals(-1, Games.Leaderboards.getBestScore("lb_power"));
		assertTrue(reported("gpgs_on_msg_callback", "java incrAchievements mGoogleApiClient is disconnect"));
		assertTrue(reported("gpgs_on_msg_callback", "java submit score mGoogleApiClient is disconnect"));

		signIn();
		GameServiceUtils.incrementAchievement("ach_first_win", 2);
		GameServiceUtils.incrementAchievement("ach_first_win", 0);
		GameServiceUtils.submitScore("lb_power", "1200");
		GameServiceUtils.submitScore("lb_power", "a lot");
		idle();
		assertEquals(2, Games.Achievements.getSteps("ach_first_win"));
		assertEquals(1200, Games.Leaderboards.getBestScore("lb_power"));
	}

	@Test
	public void screensOpenWithRequest4000AndResult10001SignsOut() {
		GameServiceUtils.showAchievements();
		idle();
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
		assertTrue(reported("gpgs_on_msg_callback", "java showAchievements mGoogleApiClient is disconnect"));

		signIn();
		GameServiceUtils.showAchievements();
		idle();
		ShadowActivity.IntentForResult achievements = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", achievements.intent.getAction());
		assertEquals(4000, achievements.requestCode);
		GameServiceUtils.showLeaderboards();
		idle();
		ShadowActivity.IntentForResult leaderboards = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.google.android.gms.games.VIEW_LEADERBOARDS", leaderboards.intent.getAction());
		assertEquals(4000, leaderboards.requestCode);

		// The player signed out inside the Play Games screen.
		shadowOf(activity).receiveResult(leaderboards.intent, 10001, new Intent());
		Shell.glIdle();
		assertTrue(reported("gpgs_sign_out", ""));
		assertFalse(GameServiceUtils.isSignedIn());
	}
}
