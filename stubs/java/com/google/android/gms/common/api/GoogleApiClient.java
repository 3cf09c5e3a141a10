// Stand-in for Google Play services' GoogleApiClient: connect() signs in a local test user.
package com.google.android.gms.common.api;

import android.util.Log;

public class GoogleApiClient {
	private static final String TAG = "GoogleApiClient";

	/**
	 * A test sets this to make connect() fail, as when the user cancels the sign-in.
	 */
	public static boolean failConnect = false;

	private boolean connected = false;

	/**
	 * The local test user's account id and token, handed out while connected; a test or the start may set them.
	 */
	public static String accountId = "local-test-user";
	public static String accessToken = "local-test-token";

	public String getAccountId() {
		return connected ? accountId : null;
	}

	public String getAccessToken() {
		return connected ? accessToken : null;
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		connected = !failConnect;
		Log.i(TAG, connected ? "connected: local test user signed in" : "connect failed");
	}

	public void disconnect() {
		connected = false;
		Log.i(TAG, "disconnected");
	}
}
