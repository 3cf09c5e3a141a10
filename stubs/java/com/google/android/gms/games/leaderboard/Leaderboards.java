// Stand-in for Google Play Games services' Leaderboards API: the best score of each leaderboard
// is kept in memory.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Leaderboards {
	private final Map<String, Long> bestScores = new HashMap<String, Long>();

	public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		Long best = bestScores.get(leaderboardId);
		if (best == null || score > best) {
			bestScores.put(leaderboardId, score);
		}
	}

	/**
	 * Best score submitted so far, or -1 when none was.
	 */
	public long getBestScore(String leaderboardId) {
		Long best = bestScores.get(leaderboardId);
		return best == null ? -1 : best;
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}
}
