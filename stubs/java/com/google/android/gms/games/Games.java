// Stand-in for Google Play Games services' entry point (Games): achievements and leaderboards
// are kept in memory.
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
	public static final Achievements Achievements = new Achievements();
	public static final Leaderboards Leaderboards = new Leaderboards();

	private Games() {
	}
}
