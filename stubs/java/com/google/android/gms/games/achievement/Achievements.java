// Stand-in for Google Play Games services' Achievements API: steps are counted in memory.
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class Achievements {
	private final Map<String, Integer> steps = new HashMap<String, Integer>();

	public void increment(GoogleApiClient client, String id, int numSteps) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		Integer current = steps.get(id);
		steps.put(id, (current == null ? 0 : current) + numSteps);
	}

	/**
	 * Steps recorded so far for an achievement.
	 */
	public int getSteps(String id) {
		Integer current = steps.get(id);
		return current == null ? 0 : current;
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		if (!client.isConnected()) {
			throw new IllegalStateException("GoogleApiClient is not connected yet.");
		}
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}
}
