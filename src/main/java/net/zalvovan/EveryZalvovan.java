/*
 * Public API for requesting the signed-in user's profile and friend lists. Each request logs the
 * call, then takes the Activity from the SessionImpl singleton. With no Activity it reports a
 * fixed "Activity is null" error at once on the caller's thread. Otherwise it delegates to the
 * EveryZalvovanImpl singleton through a wrapper listener. That wrapper logs the result and posts
 * the caller's listener to the Activity's UI thread. EveryZalvovanProfile carries the profile
 * fields, filled from server JSON or through setters.
 */
package net.zalvovan;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import net.zalvovan.impl.EveryZalvovanImpl;
import net.zalvovan.impl.SessionImpl;

/**
 * This class executes callback in the UI thread.
 */
public abstract class EveryZalvovan {

	/**
	 * To get a listener for EveryZalvovan profile
	 *
	 */
	public interface RequestMyProfileListener {
		/**
		 * It gives results of the characteristic for EveryZalvovan.
		 * @param result It gives result of request.
		 * @param everyZalvovanProfile profile information
		 */
		public abstract void onReceived(Result result, EveryZalvovanProfile everyZalvovanProfile);
	}

	/**
	 * To get a listener for EveryZalvovan friends list
	 *
	 */
	public interface RequestFriendsListener {
		/**
		 * It gives results of the list or error for friends.
		 * @param result It gives result of request.
		 * @param friendListInGame Friends list in application.
		 * @param friendListOutGame Friends list.
		 */
		public void onReceived(Result result, List friendListInGame, List friendListOutGame);
	}
	
	private static final String TAG = "EveryZalvovan";

	/**
	 * The JSON constructor leaves playerID unset, so it has to be filled in with setPlayerID.
	 */
	public static class EveryZalvovanProfile {
		private String playerID;
		private String everyZalvovanID;
		private String nickname;
		private String profileImageURL;
		private String profileThumbnailImageURL;
		private String statusMessage;
		
		public EveryZalvovanProfile() {
		}
		
		/**
		 * optString returns an empty string for a missing key, so absent fields become "" rather
		 * than null. Example: JSON without "nickname" yields a nickname of "". The whole JSON
		 * object is also logged at verbose level.
		 */
		public EveryZalvovanProfile(JSONObject json) {
			Log.v(TAG, "json = " + json.toString());
			everyZalvovanID = json.optString("cn");	
			nickname = json.optString("nickname");
			statusMessage = json.optString("introduceText");	
			profileImageURL = json.optString("profileImage");
			profileThumbnailImageURL = json.optString("profileThumbnailImage");
		}
		
		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}
		
		public String getPlayerID() {
			return this.playerID;
		}

		public void setEveryZalvovanID(String everyZalvovanID) {
			this.everyZalvovanID = everyZalvovanID;
		}
		
		public String getEveryZalvovanID() {
			return this.everyZalvovanID;
		}
		
		public void setNickname(String nickname) {
			this.nickname = nickname;
		}
		
		public String getNickname() {
			return this.nickname;
		}
		
		public void setProfileImageURL(String profileImageURL) {
			this.profileImageURL = profileImageURL;
		}
		
		public String getProfileImageURL() {
			return this.profileImageURL;
		}

		public void setProfileThumbnailImageURL(String profileThumbnailImageURL) {
			this.profileThumbnailImageURL = profileThumbnailImageURL;
		}
		
		public String getProfileThumbnailImageURL() {
			return this.profileThumbnailImageURL;
		}
		
		public void setStatusMessage(String statusMessage) {
			this.statusMessage = statusMessage;
		}
		
		public String getStatusMessage() {
			return this.statusMessage;
		}
		
		public String toString() {
			// Fields that are still null print as "null", as in the empty profile sent on the
			// error path.
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("EveryZalvovanProfile{");
			strBuf.append("playerID=").append(playerID).append(",");
			strBuf.append("everyZalvovanID=").append(everyZalvovanID).append(",");
			strBuf.append("nickname=").append(nickname).append(",");
			strBuf.append("profileImageURL=").append(profileImageURL).append(",");
			strBuf.append("profileThumbnailImageURL=").append(profileThumbnailImageURL).append(",");
			strBuf.append("statusMessage=").append(statusMessage).append("}");
			return strBuf.toString();
		}
	}
	
	/**
	 * To get profile information after a user login.
	 *
	 * @param listener (optional) A listener for getting profile information.
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener) {

		String logMessage = "Parameters\nlistener : " + listener;

		Log.APICalled("void EveryZalvovan.requestMyProfile()", logMessage);
		Log.d(TAG, logMessage);
		
		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		// Without an Activity there is no UI thread to post to, so the error callback runs
		// directly on the calling thread.
		if (activity == null) {
			String errorMessage = "Session.createSession(Activity activity) not called";
			Log.e(TAG, errorMessage);

			// The same error code and message as requestFriends uses for a missing session. The
			// profile sent with it has every field null.
			final Result result = new Result(196610, "Activity is null");
			final EveryZalvovanProfile everyZalvovanProfile = new EveryZalvovanProfile();
			logMessage = result + "\nprofile : " + everyZalvovanProfile;

			Log.d(TAG, "requestMyProfile_callback " + logMessage);
			Log.APICallback("void EveryZalvovan.requestMyProfile()", logMessage);

			if (listener != null) {
				listener.onReceived(result, everyZalvovanProfile);
			}
		} else {
			// The application context goes to the implementation; the Activity is used only to
			// deliver the callback.
			EveryZalvovanImpl.getInstance().requestMyProfile(activity.getApplicationContext(), new RequestMyProfileListener() {
				public void onReceived(final Result result, final EveryZalvovanProfile everyZalvovanProfile) {
					String logMessage = result + "\nprofile : " + everyZalvovanProfile;
					Log.d(TAG, "requestMyProfile_callback " + logMessage);
					Log.APICallback("void EveryZalvovan.requestMyProfile()", logMessage);
					
					// The Activity captured at call time is used for the post, even if the
					// session's Activity changes before the result arrives.
					if (listener != null) {
						// Delivery is posted to the UI thread whatever thread EveryZalvovanImpl
						// calls back on. runOnUiThread runs it immediately when the callback is
						// already on the UI thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listener.onReceived(result, everyZalvovanProfile);
							}
						});
					}
				}
			});
		}	
	}

	/**
	 * To get application buddy list.
	 *
	 * @param listener (optional) A listener for Buddy list result.
	 */
	public static void requestFriends(final RequestFriendsListener listener) {

		String logMessage = "Parameters\nlistener : " + listener;

		Log.APICalled("void EveryZalvovan.requestFriends()", logMessage);
		Log.d(TAG, logMessage);
		
		// Reads the Activity set on SessionImpl, the same source requestMyProfile uses.
		SessionImpl session = SessionImpl.getInstance();
		final Activity activity = session.getActivity();
		if (activity == null) {
			String errorMessage = "Session.createSession(Activity activity) not called";
			Log.e(TAG, errorMessage);

			final Result result = new Result(196610, "Activity is null");
			// These lists exist only for the log message; the listener receives two separate new
			// empty lists.
			final List appBuddyList = new ArrayList();
			final List buddyList = new ArrayList();
			logMessage = result + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;

			Log.d(TAG, "requestFriends_callback " + logMessage);
			Log.APICallback("void EveryZalvovan.requestFriends()", logMessage);

			if (listener != null) {
				listener.onReceived(result, new ArrayList(), new ArrayList());
			}
		} else {
			// Passes the application context, and wraps the caller's listener so that logging
			// always happens even when listener is null.
			EveryZalvovanImpl.getInstance().requestFriends(activity.getApplicationContext(), new RequestFriendsListener() {
				public void onReceived(final Result result, final List appBuddyList, final List buddyList) {
					String logMessage = result + "\nappBuddyList : " + appBuddyList + "\nbuddyList : " + buddyList;
					Log.d(TAG, "requestFriends_callback " + logMessage);
					Log.APICallback("void EveryZalvovan.requestFriends()", logMessage);
					
					if (listener != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								// The lists are passed on exactly as received. Their raw List type
								// leaves the element type unchecked.
								listener.onReceived(result, appBuddyList, buddyList);
							}
						});
					}
				}
			});
		}		
	}
}
