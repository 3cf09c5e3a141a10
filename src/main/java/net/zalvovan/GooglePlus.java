package net.zalvovan;

import com.google.android.gms.common.api.GoogleApiClient;

import net.zalvovan.impl.GooglePlusImpl;

/**
 * This class is a Google Plus service class.
 */
public class GooglePlus {

	/**
	 * Returns the client that the Google Plus sign-in uses, so the game's Google Play games calls
	 * share its connection.
	 */
	public static GoogleApiClient getGoogleAPIClient() {
		return GooglePlusImpl.getInstance().getGoogleApiClient();
	}
}
