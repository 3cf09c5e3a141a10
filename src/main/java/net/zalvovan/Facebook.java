package net.zalvovan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.zalvovan.impl.FacebookImpl;
import net.zalvovan.impl.SessionImpl;

/**
 * This class is a Facebook service class.
 */
public class Facebook {

	/** This is debug tag */
	private final static String TAG = "Facebook";
	/**
	 * This holds the caller's list itself, not a copy, so later changes to that list show here. It
	 * stays null until addPermissions is called.
	 */
	public static List facebookPermissions = null;
	
	/**
	 * Request FacebookProfile of me.
	 * 
	 * @param listener
	 * 		(optional) If you want the result of request, call this method with listener 
	 */
	public static void requestMyProfile(final RequestMyProfileListener listener) {
		String parameters = "Parameters" + "\nlistener : " + listener;
		Log.APICalled("void Facebook.requestMyProfile()", parameters);
		Log.d(TAG, parameters);
		
		final Activity activity = SessionImpl.getInstance().getActivity();
		
		String callbackString = "";
		// With no Activity there is no UI thread to post to, so the listener runs at once on the
		// caller's thread, before this method returns. The result is a fixed error Result and an
		// empty profile.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			Result result = new Result(196610, "Activity is null");
			FacebookProfile profile = new FacebookProfile();
			
			callbackString = result + "\nprofile : " + profile;
					
			Log.d(TAG, "requestMyProfile_callback " + callbackString);
			Log.APICallback("void Facebook.requestMyProfile()", callbackString);
			
			// The listener is optional, and the error is logged either way. A fresh empty profile
			// is passed here, not the instance that was logged.
			if(listener != null)
				listener.onReceived(result, new FacebookProfile());
			
		} else {
			FacebookImpl.getInstance().requestMyProfile(new RequestMyProfileListener() {
				@Override
				public void onReceived(final Result result, final FacebookProfile profile) {
					String callbackString = result + "\nprofile : " + profile;
					Log.d(TAG, "requestMyProfile_callback " + callbackString);
					Log.APICallback("void Facebook.requestMyProfile()", callbackString);
					
					if(listener != null) {
						// The result from FacebookImpl is passed to the caller on the UI thread of
						// the session Activity, so listeners may touch views. The Activity is
						// taken once, at call time, and is not looked up again when the callback
						// arrives.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listener.onReceived(result, profile);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Request FacebookProfile of my friends.
	 * 
	 * @param listener
	 * 	(optional) If you want the result of request, call this method with listener
	 */
	public static void requestFriends(final RequestFriendsListener listener) {
		String parameters = "Parameters" + "\nlistener : " + listener;
		Log.APICalled("void Facebook.requestFriends()", parameters);
		Log.d(TAG, parameters);
		
		final Activity activity = SessionImpl.getInstance().getActivity();
		
		String callbackString = "";
		// Same failure path as requestMyProfile: the listener runs synchronously with error 196610
		// and no call reaches FacebookImpl.
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			Result result = new Result(196610, "Activity is null");
			List facebookProfileList = new ArrayList();
			
			callbackString = result + "\nfacebookProfileList : " + facebookProfileList;
			Log.d(TAG, "requestFriends_callback " + callbackString);
			Log.APICallback("void Facebook.requestFriends()", callbackString);
			
			// On failure an empty, mutable list is passed instead of null, so callers can iterate
			// it without a null check.
			if(listener != null)
				listener.onReceived(result, new ArrayList());
			
		} else {
			FacebookImpl.getInstance().requestFBFriends(new RequestFriendsListener() {
				@Override
				public void onReceived(final Result result, final List facebookProfileList) {
					String callbackString = result + "\nfacebookProfileList : " + facebookProfileList;
					Log.d(TAG, "requestFriends_callback " + callbackString);
					Log.APICallback("void Facebook.requestFriends()", callbackString);
					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listener.onReceived(result, facebookProfileList);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Invite friends.
	 * 
	 * @param message
	 * 	Message of invitation
	 * 
	 * @param title
	 * 	Title of invitation
	 * 
	 * @param listener
	 * 	(optional) If you want the result of invite, call this method with listener
	 */
	public static void inviteFriends(String message, String title, final InviteFriendsListener listener) {
		String parameters = "Parameters" + "\nmessage : " + message + "\ntitle : " + title + "\nlistener : " + listener;
		Log.APICalled("void Facebook.inviteFriends()", parameters);
		Log.d(TAG, parameters);
		
		final Activity activity = SessionImpl.getInstance().getActivity();
		
		String callbackString = "";
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			Result result = new Result(196610, "Activity is null");
			List facebookIDList = new ArrayList();
			
			callbackString = result + "\nfacebookIDList : " + facebookIDList;
			Log.d(TAG, "inviteFriends_callback " + callbackString);
			Log.APICallback("void Facebook.inviteFriends()", callbackString);
			
			// An empty ID list is passed on failure. The title and message are logged but never
			// used.
			if(listener != null)
				listener.onInvite(result, new ArrayList());
			
		} else {
			FacebookImpl.getInstance().inviteFriends(message, title, new InviteFriendsListener() {
				@Override
				public void onInvite(final Result result, final List facebookIDList) {
					String callbackString = result + "\nfacebookIDList : " + facebookIDList;
					Log.d(TAG, "inviteFriends_callback " + callbackString);
					Log.APICallback("void Facebook.inviteFriends()", callbackString);
					
					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listener.onInvite(result, facebookIDList);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Request FacebookProfile of users who have invited me.
	 * 
	 * @param listener
	 * 	(optional) If you want the result of request, call this method with listener.
	 */
	public static void requestInviters(final RequestInvitersListener listener) {
		String parameters = "Parameters" + "\nlistener : " + listener;
		Log.APICalled("void Facebook.requestInviters()", parameters);
		Log.d(TAG, parameters);
		
		final Activity activity = SessionImpl.getInstance().getActivity();
		
		String callbackString = "";
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			
			Result result = new Result(196610, "Activity is null");
			List inviterFacebookProfileList = new ArrayList();
			
			callbackString = result + "\ninviterFacebookProfileList : " + inviterFacebookProfileList;
			Log.d(TAG, "requestInviters_callback " + callbackString);
			Log.APICallback("void Facebook.requestInviters()", callbackString);
			
			// An empty list is returned when no Activity exists; there are no inviters to report.
			if(listener != null)
				listener.onReceived(result, new ArrayList());
				
		} else {
			FacebookImpl.getInstance().requestInviters(new RequestInvitersListener() {
				@Override
				public void onReceived(final Result result, final List inviterFacebookProfileList) {
					String callbackString = result + "\ninviterFacebookProfileList : " + inviterFacebookProfileList;
					Log.d(TAG, "requestInviters_callback " + callbackString);
					Log.APICallback("void Facebook.requestInviters()", callbackString);
					
					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listener.onReceived(result, inviterFacebookProfileList);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Delete invitation requests.
	 * 
	 * @param playerIDList
	 * 	Player IDs of inviters
	 * 
	 * @param listener
	 * 	(optional) If you want the result of delete, call this method with listener 
	 */
	public static void deleteInviters(List playerIDList, final DeleteInvitersListener listener) {
		String parameters = "Parameters" + "\nplayerIDList : " + playerIDList + "\nlistener : " + listener;
		Log.APICalled("void Facebook.deleteInviters()", parameters);
		Log.d(TAG, parameters);
		final Activity activity = SessionImpl.getInstance().getActivity();
		
		String callbackString = "";
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");
			
			Result result = new Result(196610, "Activity is null");
			
			callbackString = result.toString();
			Log.d(TAG, "deleteInvitersListener_callback " + callbackString);
			Log.APICallback("void Facebook.deleteInviters()", callbackString);
			
			// Only the error Result is passed, and the playerIDList is not forwarded anywhere on
			// this path.
			if(listener != null)
				listener.onDelete(result);
				
		} else {
			FacebookImpl.getInstance().deleteInviters(playerIDList, new DeleteInvitersListener() {
				@Override
				public void onDelete(final Result result) {
					String callbackString = result.toString();
					Log.d(TAG, "deleteInvitersListener_callback " + callbackString);
					Log.APICallback("void Facebook.deleteInviters()", callbackString);
					
					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listener.onDelete(result);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Post a photo using facebook.
	 * 
	 * @param message 
	 * 	Message of post
	 * @param image 
	 * 	Image of post
	 * @param listener 
	 * 	(optional) If you want the result of post, call this method with listener 
	 */
	public static void postPhoto(String message, Bitmap image, final PostPhotoListener listener) {
		String parameters = "Parameters" + "\nmessage : " + message + "\nimage : " + image + "\nlistener : " + listener;
		Log.APICalled("void Facebook.postPhoto()", parameters);
		Log.d(TAG, parameters);
		final Activity activity = SessionImpl.getInstance().getActivity();
		
		String callbackString = "";
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			Result result = new Result(196610, "Activity is null");
			
			callbackString = result.toString();
			Log.d(TAG, "postPhoto_callback " + callbackString);
			Log.APICallback("void Facebook.postPhoto()", callbackString);
			
			// The image is not touched when no Activity exists; only the error Result goes to the
			// listener.
			if(listener != null)
				listener.onPost(result);
				
		} else {
			FacebookImpl.getInstance().postPhoto(message, image, new PostPhotoListener() {
				@Override
				public void onPost(final Result result) {
					String callbackString = result.toString();
					Log.d(TAG, "postPhoto_callback " + callbackString);
					Log.APICallback("void Facebook.postPhoto()", callbackString);
					
					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listener.onPost(result);
							}
						});
					}
				}
			});
		}
	}

	/**
	 * Post a status update using facebook.
	 * 
	 * @param name
	 * 	Name of post
	 * 
	 * @param picture
	 * 	Picture of post
	 * 
	 * @param link
	 * 	Link of post
	 * 
	 * @param caption
	 * 	Caption of post
	 * 
	 * @param description
	 * 	Description of post
	 * 
	 * @param extras
	 * 	Extra values of post
	 * 
	 * @param listener
	 * 	(optional) If you want the result of status update, call this method with listener 
	 */
	public static void postStatusUpdate(String name, String picture, String link, String caption, String description, Map extras, final PostStatusUpdateListener listener) {
		String parameters = "Parameters" + "\nname : " + name + "\npicture : " + picture + "\nlink : " + link +
				"\ncaption : " + caption + "\ndescription : " + description +  
				"\nextras : " + extras +
				"\nlistener : " + listener;
		Log.APICalled("void Facebook.postStatusUpdate()", parameters);
		Log.d(TAG, parameters);
		final Activity activity = SessionImpl.getInstance().getActivity();
		
		String callbackString = "";
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			Result result = new Result(196610, "Activity is null");
			
			callbackString = result.toString();
			Log.d(TAG, "postStatusUpdate_callback " + callbackString);
			Log.APICallback("void Facebook.postStatusUpdate()", callbackString);
			
			// When no Activity exists the listener gets the error Result synchronously and no post
			// is attempted.
			if(listener != null)
				listener.onPost(result);
				
		} else {
			
			// This overload takes an extras map and has no message; the other overload takes a
			// message and no extras. Both log under the same API name.
			FacebookImpl.getInstance().postStatusUpdate(name, picture, link, caption, description, extras, new PostStatusUpdateListener() {
				@Override
				public void onPost(final Result result) {
					String callbackString = result.toString();
					Log.d(TAG, "postStatusUpdate_callback " + callbackString);
					Log.APICallback("void Facebook.postStatusUpdate()", callbackString);
					
					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listener.onPost(result);
							}
						});
					}
				}
			});
		}
	}
	

	/**
	 * Post a status update using facebook.
	 * 
	 * @param message
	 *  Message of post
	 * 
	 * @param name
	 * 	Name of post
	 * 
	 * @param picture
	 * 	Picture of post
	 * 
	 * @param link
	 * 	Link of post
	 * 
	 * @param caption
	 * 	Caption of post
	 * 
	 * @param description
	 * 	Description of post
	 * 
	 * @param listener
	 * 	(optional) If you want the result of status update, call this method with listener 
	 */
	public static void postStatusUpdate(String message, String name, String picture, String link, String caption, String description, final PostStatusUpdateListener listener) {
		String parameters = "Parameters" + "\nmessage : " + message +
		"\nname : " + name + "\npicture : " + picture + "\nlink : " + link +
				"\ncaption : " + caption + "\ndescription : " + description + "\nlistener : " + listener;
		Log.APICalled("void Facebook.postStatusUpdate()", parameters);
		Log.d(TAG, parameters);
		final Activity activity = SessionImpl.getInstance().getActivity();
		
		String callbackString = "";
		if (activity == null) {
			Log.e(TAG, "Session.createSession(Activity activity) not called");

			Result result = new Result(196610, "Activity is null");
			
			callbackString = result.toString();
			Log.d(TAG, "postStatusUpdate_callback " + callbackString);
			Log.APICallback("void Facebook.postStatusUpdate()", callbackString);
			
			// Same as the other overload: the listener gets a synchronous error and the post is
			// skipped.
			if(listener != null)
				listener.onPost(result);
		} else {
			FacebookImpl.getInstance().postStatusUpdate(message, name, picture, link, caption, description, new PostStatusUpdateListener() {
				@Override
				public void onPost(final Result result) {
					String callbackString = result.toString();
					Log.d(TAG, "postStatusUpdate_callback " + callbackString);
					Log.APICallback("void Facebook.postStatusUpdate()", callbackString);
					
					if(listener != null) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								listener.onPost(result);
							}
						});
					}
				}
			});
		}
	}
	
	/**
	 * This replaces any earlier list rather than adding to it; passing null clears it.
	 */
	public static void addPermissions(List permmisions) {
		facebookPermissions = permmisions;
	}

	/**
	 * This class is callback interface for processing facebook delete.
	 */
	public interface DeleteInvitersListener {
		/**
		 * Received result of delete.
		 * @param result Result of delete.
		 */
		public void onDelete(Result result);
	}

	/**
	 * This class is about profile which is read from facebook.
	 */
	public static class FacebookProfile {
		
		/** This is picture's url of user. you need facebook userID to get profile picture */
		private final String facebookPictureUrl = "http://graph.facebook.com/%s/picture?type=%s";
		
		private final String LARGE = "large";
		private final String SMALL = "small";
		
		/** zalvovan player ID */
		private String playerID = null;
		/** ID of the facebook user */
		private String facebookID = null;
		/** name of user */
		private String name = null;
		
		/**  profile image full URL of user */
		private String profileImageURL = null;
		/**  profile thumbnail image full URL of user */
		private String profileThumbnailImageURL = null;

		/**
		 * Any argument may be null; the URL getters then format the text "null" into the picture
		 * URL.
		 */
		public FacebookProfile(String playerID, String facebookID, String name) {
			this.playerID = playerID;
			this.facebookID = facebookID;
			this.name = name;
		}
		
		/**
		 * Fields start as empty strings rather than null, so the placeholder profile sent when no
		 * Activity exists prints as blank values, not "null". Its URLs are still built from the
		 * empty ID.
		 */
		public FacebookProfile() {
			this.playerID = new String();
			this.facebookID = new String();
			this.name = new String();
		}
		
		/**
		 * set net marble playerID
		 * 
		 * @param playerID net marble playerID is set
		 */
		public void setPlayerID(String playerID) {
			this.playerID = playerID;
		}
		
		/**
		 * get net marble playerID
		 * 
		 * @return returns net marble playerID
		 */
		public String getPlayerID() {
			return this.playerID;
		}
		
		/**
		 * set facebookID
		 * 
		 * @param facebookID facebookID is set
		 */
		public void setFacebookID(String facebookID) {
			this.facebookID = facebookID;
		}
		
		/**
		 * get facebookID
		 * 
		 * @return returns facebookID
		 */
		public String getFacebookID() {
			return this.facebookID;
		}
		
		/**
		 * set name
		 * 
		 * @param name the name of user in facebook
		 */
		public void setName(String name) {
			this.name = name;
		}
		
		/**
		 * get name
		 * 
		 * @return returns name
		 */
		public String getName() {
			return this.name;
		}
		
		/**
		 * get the profile image URL of user
		 * 
		 * @return returns the profile image URL of user
		 */
		public String getProfileImageURL() {
			// The URL is built once on first call and cached, so a later setFacebookID does not
			// change it. Example: facebookID "123" gives ".../123/picture?type=large" and keeps it
			// after the ID changes.
			if (profileImageURL == null)
				profileImageURL = String.format(facebookPictureUrl, facebookID, LARGE);
			
			return this.profileImageURL;	
		}

		/**
		 * get the profile thumbnail image URL of user
		 * 
		 * @return returns the profile thumbnail image URL of user
		 */
		public String getProfileThumbnailImageURL() {
			// Cached like the large URL: built from facebookID at the first call only, not
			// refreshed when the ID is set later.
			if (profileThumbnailImageURL == null)
				profileThumbnailImageURL = String.format(facebookPictureUrl, facebookID, SMALL);
			
			return this.profileThumbnailImageURL;
		}
		
		/**
		 * get the profile image URL of user
		 * 
		 * @return returns the profile image URL of user, or null if facebookID is empty
		 */
		public String getProfileImageURL(boolean isSmall) {
			// Both IDs count as empty here, so an empty or null facebookID yields null instead of
			// a URL with a blank path segment. The no-arg getters below do not check this and will
			// format "null" or "" into the URL.
			if (TextUtils.isEmpty(facebookID))
				return null;

			return isSmall ? String.format(facebookPictureUrl, facebookID, SMALL) : 
				String.format(facebookPictureUrl, facebookID, LARGE);
		}
		
		
		@Override
		public String toString() {
			// Both image URLs are included, which means building this string sets the two cached
			// URLs.
			StringBuffer sb = new StringBuffer();
			sb.append("FacebookProfile{playerID=").append(playerID)
			.append(",facebookID=").append(facebookID)
			.append(",name=").append(name)
			.append(",profileImageURL=").append(this.getProfileImageURL())
			.append(",profileThumbnailImageURL=").append(this.getProfileThumbnailImageURL())
			.append("}");
			
			return sb.toString();
		}
	}

	/**
	 * This class is callback interface for processing facebook invite.
	 */
	public interface InviteFriendsListener {
		/**
		 * Received FacebookID list.
		 * @param result Result of invite.
		 * @param facebookIDList List of FacebookID.
		 */
		public void onInvite(Result result, List facebookIDList);
	}

	/**
	 * This class is callback interface for processing facebook posting.
	 */
	public interface PostPhotoListener {
		/**
		 * Received result of posting.
		 * @param result Result of posting.
		 */
		public void onPost(Result result);
	}

	/**
	 * This class is callback interface for processing facebook posting.
	 */
	public interface PostStatusUpdateListener {
		/**
		 * Received result of posting.
		 * @param result Result of request.
		 */
		public void onPost(Result result);
	}

	/**
	 * This class is callback interface for processing facebook get friends.
	 */
	public interface RequestFriendsListener {
		/**
		 * Received results of FacebookProfile list.
		 * @param result Result of request.
		 * @param facebookProfileList list of FacebookProfile.
		 */
		public void onReceived(Result result, List facebookProfileList);
	}

	/**
	 * This class is callback interface for processing facebook get inviters.
	 */
	public interface RequestInvitersListener {
		/**
		 * Received results of FacebookProfile list.
		 * @param result Result of request.
		 * @param inviterFacebookProfileList list of FacebookProfile.
		 */
		public void onReceived(Result result, List inviterFacebookProfileList);
	}

	/**
	 * This class is callback interface for processing facebook get profile.
	 */
	public interface RequestMyProfileListener {
		/**
		 * Received result of profile request.
		 * @param result Result of request.
		 * @param facebookProfile FacebookProfile.
		 */
		public void onReceived(Result result, FacebookProfile facebookProfile);
	}
}
