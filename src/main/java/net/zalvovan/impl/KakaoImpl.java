/*
 * Wraps the Kakao SDK in one process-wide instance. It reads client credentials from the app
 * manifest, mirrors the SDK's token pair into shared preferences, and runs sign-in, profile,
 * friend, message, story, unregister and sign-out requests on the UI thread of the session
 * activity. initialize must succeed first, because it builds the Kakao object, the login handler
 * and the preference store that later calls read. Sign-in goes through login or stored tokens,
 * then a local-user profile request whose Kakao ID reaches the stored SignInCallback. Friend lists
 * come from Kakao, and app friends are then matched against server player IDs through
 * SessionNetwork.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.kakao.api.Kakao;
import com.kakao.api.KakaoResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Kakao.KakaoProfile;
import net.zalvovan.Kakao.PostStoryListener;
import net.zalvovan.Kakao.RequestFriendsListener;
import net.zalvovan.Kakao.RequestMyProfileListener;
import net.zalvovan.Kakao.ResponseListener;
import net.zalvovan.Kakao.SendMessageListener;
import net.zalvovan.Kakao.UnregisterListener;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KakaoImpl {
	static final String TAG = KakaoImpl.class.getName();
	/**
	 * Name of the private preferences file that holds the "access_token" and "refresh_token" keys;
	 * setKakaoToken opens it.
	 */
	public static final String PREF_KEY = "channel.kakao";
	private String clientId;
	/**
	 * Assigned only in setKakaoToken, so getAccessToken and getRefreshToken depend on initialize
	 * having reached that step.
	 */
	SharedPreferences pref;
	/**
	 * Built on the UI thread by createLoginResponseHandler and shared by signIn, onActivityResult
	 * and the authorize retry.
	 */
	KakaoResponseHandler loginResponseHandler;
	/**
	 * Holds the callback from the latest signIn or persistedSignIn; each call replaces it, so only
	 * the most recent caller hears a sign-in result.
	 */
	SignInCallback loginCallback;
	/**
	 * Set on the UI thread just before kakao.login; onActivityResult clears it once a result does
	 * not call for another authorize attempt.
	 */
	private boolean loginPending;

	/**
	 * These three values are kept past postStory so onPostStory and the static getters can read
	 * them after control moves to the story activity.
	 */
	private PostStoryListener postStoryCallback;
	private String postStoryExecuteURLString;
	private String postStoryMessage;

	Kakao kakao;
	/**
	 * Receiver ID and execute URI of the latest sendMessage; the success handler reads them for
	 * logging, and a later send overwrites them.
	 */
	String sendMessageReceiverID;
	String sendMessageExecuteUri;

	/**
	 * channelUserID is the Kakao ID on success, "" when the profile request returned no profile,
	 * and null on login errors.
	 */
	public interface SignInCallback {
		public void onSignIn( Result result, String channelUserID);
	}

	/**
	 * Extends ResponseListener so that getKakaoResponseHandler can accept it and dispatch to it by
	 * instanceof.
	 */
	public interface SignOutListener extends ResponseListener {
		public void onSignOut(Result result);
	}

	/**
	 * Holder idiom: the JVM creates the instance on the first getInstance call, under
	 * class-initialization locking.
	 */
	static class KakaoImplHolder {
		static final KakaoImpl instance = new KakaoImpl();

		private KakaoImplHolder() {
		}
	}

	public static KakaoImpl getInstance() {
		return KakaoImplHolder.instance;
	}

	public String getVersion() {
		return "1.3.0";
	}

	public String getClientId() {
		return clientId;
	}

	/**
	 * Returns null when no token has been saved.
	 */
	public String getAccessToken() {
		return pref.getString("access_token", null);
	}

	public String getRefreshToken() {
		return pref.getString("refresh_token", null);
	}

	public static Kakao getKakao() {
		return getInstance().kakao;
	}

	/**
	 * Static accessors for the values stored by postStory, for code that has only the class, not
	 * the instance.
	 */
	public static String getPostStoryExecuteString() {
		return getInstance().postStoryExecuteURLString;
	}

	public static String getPostStoryMessage() {
		return getInstance().postStoryMessage;
	}

	/**
	 * Maps the story result's "response" code onto a Result, and does nothing when no story
	 * listener is registered. A missing key falls back to 65537, which matches neither 0 nor
	 * 131073 and so takes the generic branch. For example, {"response":0} gives
	 * Result(0,"Success") plus a story log. {"response":131073} gives a cancel result that keeps
	 * that code. Any other value gives a KAKAO_DOMAIN error whose message is the whole JSON.
	 */
	public static void onPostStory(JSONObject result) {
		Log.v(TAG, "onPostStory " + result);

		KakaoImpl impl = KakaoImpl.getInstance();
		if (impl.postStoryCallback != null) {
			Result r;
			int errorResult = result.optInt("response", 65537);
			if ( errorResult == 0 ) {
                ZalvovanLog.postStory(Channel.Kakao);
				r = new Result(0, "Success");
				
			} else if ( 131073 == errorResult ) {
				r = new Result(errorResult, "User canceled.");

			} else {
				r = new Result("KAKAO_DOMAIN", 65538, result.toString());
			}
			
			impl.postStoryCallback.onPost(r);
		}
	}

	private boolean createKakao(Activity activity) {
		boolean isSuccess = false;
		
		ApplicationInfo info = null;
		try {
			// A NameNotFoundException leaves info null, which makes the method return false.
			info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		if (info != null && info.metaData != null) {
			clientId = info.metaData.getString("kakao.client.id");
			String clientSecret = info.metaData.getString("kakao.client.secret");
			String redirectUrl = "kakao" + this.clientId + "://exec";

			if (!TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret)) {
				try {
					kakao = new Kakao(activity, clientId, clientSecret, redirectUrl);
					isSuccess = true;
				
				} catch (Exception e) {
					e.printStackTrace();
					isSuccess = false;
					Log.e(TAG, "Fail to create 'Kakao'.");
				}

			} else {
				isSuccess = false;
				Log.e(TAG, "clientId or clientSecret is null. Check your application setting.");
			}
		}

		return isSuccess;
	}

	/**
	 * Registers the token listener before pushing the saved tokens into the SDK, so token changes
	 * the SDK reports afterwards are mirrored into preferences.
	 */
	private void setKakaoToken(Activity activity) {
		pref = activity.getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		kakao.setTokenListener(new Kakao.KakaoTokenListener() {
			public void onSetTokens(String accessToken, String refreshToken) {
				Log.v(TAG, "accessToken set : " + !TextUtils.isEmpty(accessToken));
				Log.v(TAG, "refreshToken set : " + !TextUtils.isEmpty(refreshToken));

				// Both tokens are written together or both removed, so this listener never leaves
				// one token saved without the other.
				if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken)) {
					pref.edit()
							.putString( "access_token",		accessToken		)
							.putString( "refresh_token",	refreshToken	)
					.commit();
				} else {
					pref.edit()
							.remove( "access_token"		)
							.remove( "refresh_token"	)
					.commit();
				}
			}
		});

		// Restores the saved pair, or nulls if nothing is saved, so hasTokens can succeed without
		// a new login.
		String accessToken = pref.getString( "access_token",	null	);
		String refreshToken = pref.getString( "refresh_token",	null	);
		kakao.setTokens(accessToken, refreshToken);
	}

	/**
	 * Turns a profile result into a sign-in result. loginCallback is read when the profile
	 * arrives, not when the listener is built.
	 */
	final RequestMyProfileListener getUserCallback() {
		return new RequestMyProfileListener() {
			@Override
			public void onReceived(Result result, KakaoProfile profile) {
				String kakaoId = "";
				if ( profile != null ) {
					kakaoId = profile.getKakaoID();
				}
				
				if (loginCallback != null) {
					loginCallback.onSignIn( result, kakaoId );
				}
			}
		};
	}

	/**
	 * On success it requests the user's profile on the UI thread, and the sign-in completes only
	 * when that profile arrives. On error it reports a KAKAO_DOMAIN result with a null user ID.
	 * With no loginCallback set, success does nothing.
	 */
	final void createLoginResponseHandler(final Activity activity) {
		loginResponseHandler = new KakaoResponseHandler(activity) {
			
			@Override
			protected void onError(final int httpStatus, final int kakaoStatus, final JSONObject resultObj) {
				if (loginCallback != null) {
					loginCallback.onSignIn(new Result("KAKAO_DOMAIN", 65538, resultObj.toString()), null);
				}
			}

			@Override
			protected void onComplete(final int httpStatus, final int kakaoStatus, final JSONObject result) {
				if (loginCallback != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							KakaoImpl.this.requestMyProfile(activity, getUserCallback());
						}
					});
				}
			}
			
		};
	}

	/**
	 * Returns false if the SDK check or createKakao fails. Handler creation is posted with
	 * runOnUiThread, so a caller off the UI thread gets the handler later, while setKakaoToken
	 * runs at once on the caller's thread.
	 */
	public boolean initialize(final Activity activity) {
		boolean isSuccess;

		if (!Utils.checkSDK(Channel.Kakao)) {
			isSuccess = false;
			Log.w(TAG, "Kakao SDK is not included.");

		} else if (createKakao(activity)) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					createLoginResponseHandler(activity);
				}
			});

			// init kakao token
			setKakaoToken(activity);
			isSuccess = true;
		
		} else {
			isSuccess = false;
		}

		return isSuccess;
	}

	/**
	 * loginPending is set inside the posted runnable, just before login starts, so
	 * onActivityResult knows a sign-in is in progress.
	 */
	public void signIn(final Activity activity, SignInCallback loginCallback) {
		if (!Utils.checkSDK(Channel.Kakao)) {
			loginCallback.onSignIn( new Result(196611, "Kakao SDK is not included."), null );
		
		} else {
			this.loginCallback = loginCallback;
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loginPending = true;
					kakao.login(activity, loginResponseHandler);
				}
			});
		}
	}

	/**
	 * The request runs on the session activity's UI thread; the given context is used only to
	 * build the SDK response handler.
	 */
	public void requestMyProfile(final Context context, final RequestMyProfileListener listener) {
		if (!Utils.checkSDK(Channel.Kakao)) {
			listener.onReceived( new Result(196611, "Kakao SDK is not included."), null );

		} else {
			SessionImpl session = SessionImpl.getInstance();
			session.getActivity().runOnUiThread( new Runnable() {
				@Override
				public void run() {
					requestMyProfileRunOnUiThread(context, listener);
				}
			});
		}
	}
	
	/**
	 * On success it builds a KakaoProfile from the JSON and stamps the session's player ID on it.
	 * On error the listener gets a KAKAO_DOMAIN result and a null profile.
	 */
	final void requestMyProfileRunOnUiThread(final Context context, final RequestMyProfileListener listener) {
		kakao.localUser( new KakaoResponseHandler( context ) {
			
			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				
				ZalvovanLog.getMyProfile(Channel.Kakao);
				Result r = new Result(0, "Success");
				KakaoProfile profile = new KakaoProfile( result );
				String playerID = SessionImpl.getInstance().getPlayerID();
				profile.setPlayerID(playerID);
				listener.onReceived( r, profile );
			}
			
			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Result r = new Result("KAKAO_DOMAIN", 65538, result.toString());
				listener.onReceived( r, null );
			}
			
		});
	}		

	/**
	 * Signs in without UI. If the SDK holds tokens, for example those restored by setKakaoToken,
	 * it goes straight to the profile request; otherwise it reports code 131074. kakao must
	 * already be built by initialize.
	 */
	public void persistedSignIn(Context context, SignInCallback loginCallback) {
		if (!Utils.checkSDK(Channel.Kakao)) {
			loginCallback.onSignIn(new Result(196611, "Kakao SDK is not included."), null);
			return;
		}

		this.loginCallback = loginCallback;

		if (this.kakao.hasTokens()) {
			KakaoImpl.this.requestMyProfile(context, getUserCallback());
		} else {
			Result r = new Result(131074, "not found kakao access token");
			if (loginCallback != null) {
				loginCallback.onSignIn(r, null);
			}
		}
	}

	/**
	 * Posts the friend results to the session activity's UI thread, so the listener runs there
	 * whatever thread the network callback used.
	 */
	final void responseRequestFriends(final RequestFriendsListener listener, final Result result, final List appBuddyList, final List buddyList) {
		SessionImpl session = SessionImpl.getInstance();
		session.getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				listener.onReceived(result, appBuddyList, buddyList);
			}
		});
	}

	/**
	 * Sends the Kakao IDs of app friends, with the session's device key, player ID, game code and
	 * game token, to the "authUrl" endpoint. Each returned player is then matched back to a
	 * friend. A transport failure passes its own Result on. A resultCode other than 200 yields
	 * 65538, and a reply without resultData.players yields 196613.
	 */
	final void requestProfiles(final KakaoBuddyList kakaoBuddyList, final RequestFriendsListener listener ) {
		if (Utils.checkSDK(Channel.Kakao)) {
			
			SessionImpl session = SessionImpl.getInstance();
			final Activity activity = session.getActivity();
			String url = session.getUrl( "authUrl" );
			String deviceKey = session.getDeviceKey();
			String playerID = session.getPlayerID();
			String channelCode = Channel.Kakao.getChannelCode();
			String gameCode = Configuration.getGameCode();
			String gameToken = session.getGameToken();
			
			final List ids = new ArrayList();
			
			// The IDs follow the HashMap's iteration order, which is unspecified.
			for (Iterator i = kakaoBuddyList.getAppBuddyList().values().iterator(); i.hasNext();) {
				KakaoProfile profile = (KakaoProfile) i.next();
				ids.add(profile.getKakaoID());
			}

			SessionNetwork.profiles( activity.getApplicationContext(), url, deviceKey, playerID, channelCode, gameCode, ids, gameToken, new HttpAsyncTask.HttpAsyncTaskListener() {
				@Override
				public void onReceive(Result result, String response) {
					if (result.isSuccess()) {
						
						JSONArray players;
						try {
							JSONObject jobj = new JSONObject(response);
							int resultCode = jobj.getInt("resultCode");
							
							if ( 200 != resultCode ) {
								Result r = new Result(65538, "Result code : " + resultCode);
								responseRequestFriends(listener, r, null, null);
								return;
							}
							
							JSONObject resultData = jobj.getJSONObject("resultData");
							players = resultData.getJSONArray("players");
						
						} catch (JSONException e) {
							e.printStackTrace();
							Result r = new Result(196613, "No players data");
							responseRequestFriends(listener, r, null, null);
							return;
						}

						// 'playerId' 가 없을 경우, 매칭 목록에 추가하지 않음.
						List matchProfileList = new ArrayList();
						// This is the buddy list's own map, not a copy, so each removal below also
						// shrinks kakaoBuddyList's app map.
						Map noPlayerInfoUserMap = kakaoBuddyList.getAppBuddyList(); 
						for (int i = 0, len = players.length(); i < len; i += 1) {
							JSONObject user = players.optJSONObject(i);
							if ( user == null ) continue;

							// playerId defaults to null and the ID key to "", so a player lacking
							// either field fails the emptiness checks below. For example, app
							// friends {A,B,C} and players [{playerId:"p1", id:A},{id:B}] match
							// only A, leaving {B,C}.
							String playerId = user.optString("playerId", null);
							String key      = user.optString(Channel.Kakao.getIdKey() );

							if ( TextUtils.isEmpty(playerId) ) {
                                continue;
							}

							if ( TextUtils.isEmpty(key)) {
                                continue;
							}

							if ( noPlayerInfoUserMap.containsKey(key) == false) {
                                continue;
							}
							
							KakaoProfile profile = (KakaoProfile) noPlayerInfoUserMap.get(key);
							profile.setPlayerID(playerId);
							matchProfileList.add(profile);
							
							/**
							 * 게임에 연결된 user 리스트 리턴시, 
							 * 비회원 유저리스트와 회원유저리스트에 동시에 존재할때, 
							 * 두개 리스트가 동일 저장되는 문제점이 있어서 비회원 유저리스트에서 회원으로 연결된 user는 삭제함.
							 */
							noPlayerInfoUserMap.remove(key);
						} // end of for
						
						Result r = new Result(0, "Success");
						// Unmatched app friends are appended in place to the buddy list's own
						// list. For example, 5 plain friends plus B and C give a total of 7, while
						// the matched list holds 1.
						ArrayList noPlayerInfoUserList = new ArrayList(noPlayerInfoUserMap.values());
						List totalUserList = kakaoBuddyList.getBuddyList();
						totalUserList.addAll(noPlayerInfoUserList);
                        ZalvovanLog.getBuddyList(matchProfileList.size(), totalUserList.size(), Channel.Kakao);
						responseRequestFriends(listener, r, matchProfileList, totalUserList);
					
					} else {
						responseRequestFriends(listener, result, null, null);
					}
				}
			});
		} else {
			listener.onReceived( new Result(196611, "Kakao SDK is not included."), null, null);
		}
	}

	/**
	 * Fetches Kakao friends. With no app friends it replies at once with an empty matched list and
	 * the plain friend list; otherwise requestProfiles matches them against server players.
	 */
	final void requestFriendsRunOnUiThread(final Context context, final RequestFriendsListener listener) {
		kakao.friends(new KakaoResponseHandler(context) {
			@Override
			protected void onError(int httpStatus, int kakaoStatus, JSONObject result) {
				Result r = new Result("KAKAO_DOMAIN", 65538, result.toString());
				listener.onReceived(r, null, null);
			}

			@Override
			protected void onComplete(int httpStatus, int kakaoStatus, JSONObject result) {
				
				KakaoBuddyList kakaoBuddyList = new KakaoBuddyList( result );
				
				/**
				 * 카카오 사용자 프로파일에 플레이어 정보 매칭된 유저(회원)와 안된유저(비회원) 구분 
				 */
				if ( kakaoBuddyList.getAppBuddyList() == null || kakaoBuddyList.getAppBuddyList().size() == 0 ) {
					Result r = new Result(0, "Success");
					ArrayList list = new ArrayList(kakaoBuddyList.getAppBuddyList().values());
                    ZalvovanLog.getBuddyList(list.size(), kakaoBuddyList.getBuddyList().size(), Channel.Kakao);
					listener.onReceived(r, list, kakaoBuddyList.getBuddyList());

				}
				else {
					requestProfiles(kakaoBuddyList, listener);
				}
			}
		});
	}

	/**
	 * The SDK check runs on the caller's thread; the Kakao request itself is posted to the session
	 * activity.
	 */
	public void requestFriends(final Context context, final RequestFriendsListener listener) {
		if (!Utils.checkSDK(Channel.Kakao)) {
			listener.onReceived(new Result(196611, "Kakao SDK is not included."), null, null);
			return;
		}

		SessionImpl session = SessionImpl.getInstance();
		session.getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				requestFriendsRunOnUiThread(context, listener);
			}
		});
	}

	/**
	 * Rejects a null receiver before checking the SDK. It then builds the link-message parameters
	 * on the UI thread and sends them with the receiver's Kakao ID and the template ID. The result
	 * is routed through getKakaoResponseHandler as onSend.
	 */
	public void sendMessage(final Context context, 	final KakaoProfile receiver, final String templateId,
													final Bitmap thumbnail, final String executeuri, final Map uriMap,		
													final SendMessageListener listener) {
		if ( receiver == null ) {
			Log.e(TAG, "receiver is null");
			listener.onSend( new Result(196610, "receiver is null"));
			return;

		} else if (!Utils.checkSDK(Channel.Kakao)) {
			Log.e(TAG, "Kakao SDK not found");
			listener.onSend(new Result(196611, "Kakao SDK is not included."));
			return;
		}

		SessionImpl session = SessionImpl.getInstance();
		session.getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				Map params = new HashMap();
				// (1) os : "android"
				params.put( "os",			"android"	);

				// (2) devicetype : "phone"
				params.put( "devicetype",	"phone"		);

				// (3) executeuri
                if (!TextUtils.isEmpty(executeuri)) {
                    // An empty executeuri leaves the previous send's URI in the field, and the
                    // success log still reads it.
                    sendMessageExecuteUri = executeuri;
                    params.put( "executeurl", sendMessageExecuteUri );
                }

				// (4) extra info map
				if ( null != uriMap ) {
					// Entries come after the fixed ones, so a uriMap key such as "os" replaces
					// "android".
					params.putAll( uriMap );
				}

				sendMessageReceiverID = receiver.getKakaoID();

				// (5) append thumbnail
				if ( null != thumbnail ) {
					// Added after the caller's entries, so a thumbnail replaces any "image" entry
					// from uriMap.
					params.put("image", thumbnail);
				}
				
				kakao.sendLinkMessage(context, getKakaoResponseHandler(context, listener), sendMessageReceiverID, templateId, params);
			}
		});
	}

	public String getExecuteUrl() {
		return null;
	}
	
	/**
	 * Rejects a missing SDK or a null bitmap. It then stores the listener, URL and message for
	 * onPostStory and the static getters, and starts ThirdPartyPostStoryActivity through the SDK.
	 */
	public void postStory(final Activity activity, final Bitmap bitmap, final String message, final String executeurl, final PostStoryListener listener) {
		if (!Utils.checkSDK(Channel.Kakao)) {
			listener.onPost(new Result(196611, "Kakao SDK is not included."));
			return;
		
		} else if ( null == bitmap ) {
			listener.onPost( new Result(196610, "Bitmap is null. Check your parameter.") );
			return;
		}
		
		postStoryCallback = listener;
		postStoryExecuteURLString = executeurl;
		postStoryMessage = message;

		SessionImpl session = SessionImpl.getInstance();
		session.getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				kakao.startPostStoryActivity(getKakaoResponseHandler(activity, listener), activity, ThirdPartyPostStoryActivity.class, bitmap, message);
			}
		});
		
	}

	/**
	 * On success the handler logs the disconnect and clears the stored Kakao channel ID and token.
	 * The error path clears them too.
	 */
	public void unregister(final Context context, final UnregisterListener listener) {
		if (!Utils.checkSDK(Channel.Kakao)) {
			listener.onUnregister( new Result(196611, "Kakao SDK is not included.") );
			return;
		}

		SessionImpl session = SessionImpl.getInstance();
		session.getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				kakao.unregister( getKakaoResponseHandler(context, listener));
			}
		});
	}

	/**
	 * When no Kakao channel ID is stored, it reports success without contacting Kakao. The
	 * listener may be null here.
	 */
	public void signOut(final Context context, final SignOutListener listener) {
		
		if (!Utils.checkSDK(Channel.Kakao)) {
			if (listener != null) listener.onSignOut(new Result(196611, "Kakao SDK is not included."));
			return;
		
		} else if ( TextUtils.isEmpty(SessionDataManager.getChannelID(context, Channel.Kakao)) ) {
			Log.d(TAG, "Already kakao logout complete");
			if (listener != null) listener.onSignOut(new Result(0, "Success"));
			return;
		}

		SessionImpl session = SessionImpl.getInstance();
		session.getActivity().runOnUiThread( new Runnable() {
			@Override
			public void run() {
				kakao.logout( getKakaoResponseHandler(context, listener) );
			}
		});
	}

	/**
	 * One handler serves four listener kinds, chosen by instanceof in this fixed order, so a
	 * listener implementing several interfaces gets only the first matching callback. channelID is
	 * captured when the handler is built, before logout or unregister clears it, so the disconnect
	 * log still has it.
	 */
	final KakaoResponseHandler getKakaoResponseHandler(final Context context, final ResponseListener listener) {
		final String channelID = SessionImpl.getInstance().getChannelID(Channel.Kakao);
		return new KakaoResponseHandler(context) {
			@Override
			protected void onError(final int httpStatus, final int appStatus, final JSONObject result) {
				
				Log.v(TAG, "httpStatus : " + httpStatus + ", kakaoStatus : " + appStatus + ", result : " + result);
				
				Result r = new Result("KAKAO_DOMAIN", 65538, result.toString());
				// With a null listener the result is dropped.
				if (listener == null) {
				
				} else if (listener instanceof SendMessageListener) {
					((SendMessageListener) listener).onSend(r);
				
				} else if (listener instanceof PostStoryListener) {
					((PostStoryListener) listener).onPost(r);
				
				} else if (listener instanceof UnregisterListener) {
					// For unregister and sign-out, local channel data is cleared even when the
					// Kakao call fails.
					SessionDataManager.setChannelID(context, Channel.Kakao, null);
					SessionDataManager.setChannelToken(context, Channel.Kakao, null);
					((UnregisterListener) listener).onUnregister(r);

				} else if (listener instanceof SignOutListener) {
					SessionDataManager.setChannelID(context, Channel.Kakao, null);
					SessionDataManager.setChannelToken(context, Channel.Kakao, null);
					((SignOutListener) listener).onSignOut(r);
				}
			}

			@Override
			protected void onComplete(final int httpStatus, final int appStatus, final JSONObject result) {

				Result r = new Result(0, "Success");
				if (listener == null) {
				
				} else if (listener instanceof SendMessageListener) {
                    ZalvovanLog.sendMessage(Channel.Kakao, sendMessageReceiverID, sendMessageExecuteUri);
					((SendMessageListener) listener).onSend(r);
				
				} else if (listener instanceof PostStoryListener) {
                    ZalvovanLog.postStory(Channel.Kakao);
					((PostStoryListener) listener).onPost(r);
				
				} else if (listener instanceof UnregisterListener) {
                    String kakaoUserID = channelID;
                    ZalvovanLog.disconnecToChannel(Channel.Kakao, kakaoUserID);
					SessionDataManager.setChannelID(context, Channel.Kakao, null);
					SessionDataManager.setChannelToken(context, Channel.Kakao, null);
					((UnregisterListener) listener).onUnregister(r);

				} else if (listener instanceof SignOutListener) {
					SessionDataManager.setChannelID(context, Channel.Kakao, null);
					SessionDataManager.setChannelToken(context, Channel.Kakao, null);
					((SignOutListener) listener).onSignOut(r);
				}
			}
		};
	}

	/**
	 * Parses "app_friends_info" into a map keyed by Kakao ID and "friends_info" into a list. An
	 * absent array leaves its collection empty, and entries that are not objects are skipped.
	 */
	static class KakaoBuddyList {
		private Map appBuddyList;
		private List buddyList;

		public KakaoBuddyList(JSONObject jobj) {
			appBuddyList = new HashMap();
			buddyList = new ArrayList();
			
			JSONArray friends = jobj.optJSONArray("app_friends_info");
			JSONArray users = jobj.optJSONArray("friends_info");
			int len;
			
			if (friends != null) {
				len = friends.length();
				
				for (int i = 0; i < len; i += 1) {
					JSONObject entry = friends.optJSONObject(i);
					if ( entry == null ) continue;

					KakaoProfile kakaoProfile = new KakaoProfile( entry );
					// Duplicate Kakao IDs overwrite one another, so the last entry wins.
					appBuddyList.put(kakaoProfile.getKakaoID(), kakaoProfile);
				}
			}
			
			if (users != null) {
				len = users.length();

				for (int i = 0; i < len; i += 1) {
					JSONObject entry = users.optJSONObject(i);
					if ( entry == null ) continue;
					
					KakaoProfile kakaoProfile = new KakaoProfile( entry );
					buddyList.add(kakaoProfile);
				}
			}
		}

		public Map getAppBuddyList() {
			return appBuddyList;
		}

		public List getBuddyList() {
			return buddyList;
		}

		/**
		 * Debug dump that lists app friends first, then the plain friend list.
		 */
		public String toString() {
			StringBuffer buffer = new StringBuffer();

			buffer.append("KakaoBuddyList{");
			if (appBuddyList != null) {
				buffer.append("\nappBuddyList{");
				for (Iterator i = appBuddyList.values().iterator(); i.hasNext();) {
					KakaoProfile profile = (KakaoProfile) i.next();
					buffer.append(profile.toString());
				}
				buffer.append("}");
			}
			if (buddyList != null) {
				buffer.append("\nbuddyList{");
				for (Iterator i = buddyList.iterator(); i.hasNext();) {
					KakaoProfile profile = (KakaoProfile) i.next();
					buffer.append(profile.toString());
				}
				buffer.append("}");
			}
			buffer.append("}");
			return buffer.toString();
		}
	}
	
	
	/**
	 * After a successful activity result during a pending sign-in, a missing token pair starts
	 * authorization again with the login handler.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Does nothing when the SDK is absent or initialize never built kakao; otherwise every
		// result goes to the SDK with the login handler.
		if ( Utils.checkSDK(Channel.Kakao) && kakao != null ) {
			kakao.onActivityResult(requestCode, resultCode, data, activity, loginResponseHandler);

			// loginPending stays true while retrying, so the next activity result is checked the
			// same way.
			if (loginPending && resultCode == Activity.RESULT_OK && !kakao.hasTokens()) {
				kakao.authorize(loginResponseHandler);
			} else {
				loginPending = false;
			}
			
		}
	}	
}
