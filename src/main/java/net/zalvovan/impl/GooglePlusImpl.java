package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.api.GoogleApiClient;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.util.Utils;

/**
 * Google Plus sign-in through one GoogleApiClient, which GooglePlus.getGoogleAPIClient() also
 * hands to the game's Google Play games calls.
 */
public class GooglePlusImpl {
	static final String TAG = GooglePlusImpl.class.getName();

	/** Same request code as SessionImpl.REQUEST_CODE_RESOLVE_ERR, which routes the result here. */
	static final int REQUEST_CODE_RESOLVE_ERR = 20140709;

	private GoogleApiClient googleApiClient;

	public interface SignInCallback {
		public void onSignIn(Result result, String channelId, String channelToken);
	}

	public interface SignOutListener {
		public void onSignOut(Result result);
	}

	static class GooglePlusImplHolder {
		static final GooglePlusImpl instance = new GooglePlusImpl();

		private GooglePlusImplHolder() {
		}
	}

	public static GooglePlusImpl getInstance() {
		return GooglePlusImplHolder.instance;
	}

	public synchronized GoogleApiClient getGoogleApiClient() {
		if (googleApiClient == null) {
			googleApiClient = new GoogleApiClient();
		}
		return googleApiClient;
	}

	/**
	 * Connects the client and reports the signed-in account id and token. With auto set no
	 * sign-in UI is shown, so a client that does not connect is reported as not signed in;
	 * otherwise it counts as the user cancelling the sign-in.
	 */
	public void signIn(Activity activity, boolean auto, SignInCallback callback) {
		if (!Utils.checkSDK(Channel.GooglePlus)) {
			Log.e(TAG, "GooglePlus SDK not found");
			callback.onSignIn(new Result(196611, "GooglePlus SDK not found"), null, null);
			return;
		}

		GoogleApiClient client = getGoogleApiClient();
		if (!client.isConnected()) {
			client.connect();
		}

		if (client.isConnected()) {
			Log.d(TAG, "GooglePlus signIn success. auto : " + auto);
			callback.onSignIn(new Result(0, "Success"), client.getAccountId(), client.getAccessToken());
		} else if (auto) {
			callback.onSignIn(new Result(196609, "GooglePlus is not signed in"), null, null);
		} else {
			callback.onSignIn(new Result(131073, "GooglePlus sign in canceled"), null, null);
		}
	}

	public void signOut(SignOutListener listener) {
		if (!Utils.checkSDK(Channel.GooglePlus)) {
			Log.e(TAG, "GooglePlus SDK not found");
			listener.onSignOut(new Result(196611, "GooglePlus SDK not found"));
			return;
		}

		GoogleApiClient client = getGoogleApiClient();
		if (client.isConnected()) {
			client.disconnect();
		}
		listener.onSignOut(new Result(0, "Success"));
	}

	/**
	 * The user finished a sign-in resolution: connect the client again.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult requestCode " + requestCode + ", resultCode " + resultCode);

		if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == Activity.RESULT_OK) {
			GoogleApiClient client = getGoogleApiClient();
			if (!client.isConnected()) {
				client.connect();
			}
		}
	}

	/**
	 * Blocking: call it off the UI thread. Returns null when the id cannot be read.
	 */
	public String getAdvertisingId(Context context) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
		} catch (Exception e) {
			Log.w(TAG, "getAdvertisingId failed : " + e);
			return null;
		}
	}
}
