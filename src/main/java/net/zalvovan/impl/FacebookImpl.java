/*
 * Drives the Facebook Android SDK on behalf of the game's session: reading the signed-in profile,
 * listing friends, sending invites, resolving and deleting incoming app requests, and posting feed
 * stories and photos. The request methods read the activity and game token from the SessionImpl
 * singleton and the SDK's active Session at call time. They run a chain of guard checks (activity,
 * SDK presence, an open session, and for most of them the game token), and each failed check ends
 * the call with a Result handed to the caller's listener. When the checks pass, the Graph request
 * or web dialog is built and started on the UI thread. Friend, inviter and delete flows then pass
 * the collected Facebook ids to SessionNetwork.profiles, whose callbacks answer the listener. The
 * two message-based posting methods first make sure the session holds publish_actions before
 * handing off to meFeed or mePhoto.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Facebook;
import net.zalvovan.Facebook.FacebookProfile;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-call fields, so concurrent calls share nothing here beyond SessionImpl and the
 * SDK's active session, both read fresh on every call.
 */
public class FacebookImpl {
    /**
     * The class's fully qualified name, used as the log tag by every Log call in this class.
     */
    static final String TAG = FacebookImpl.class.getName();

    /**
     * Package-private, so code outside net.zalvovan.impl has to obtain the object through
     * getInstance.
     */
    FacebookImpl() {
    }

    /**
     * The first call makes the JVM initialize FacebookImplHolder, and that creates the instance.
     * Class initialization runs only once, so every caller gets the same object without any
     * locking here.
     */
    public static FacebookImpl getInstance() {
        return FacebookImplHolder.instance;
    }

    /**
     * Fetches the signed-in user's Graph /me profile and reports it with the session's player id.
     * Checks run in order: activity, game token, SDK presence, open session. Every
     * outcome ends in exactly one listener call with a null profile on failure.
     */
    public void requestMyProfile(final Facebook.RequestMyProfileListener listener) {
        // Declared final because the response callback built further down captures it.
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        Activity activity = sessionImpl.getActivity();

        // With no activity there is nothing to post through, so this failure reaches the listener
        // synchronously on the caller's thread. The later failures are posted to the UI thread
        // instead.
        if (activity == null) {
            String message = "Session is not created. call API\nboolean session.createSession(Activity activity)";
            Log.e(TAG, message);
            Result result = new Result(196609, message);
            listener.onReceived(result, (FacebookProfile) null);
            return;
        }

        // TextUtils.isEmpty is true for both null and "", so a player who has not signed in fails
        // here before any SDK check runs.
        if (TextUtils.isEmpty(sessionImpl.getGameToken())) {
            final String message = "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);";
            Log.e(TAG, message);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(196609, message);
                    listener.onReceived(result, (FacebookProfile) null);
                }
            });
            return;
        }

        // When Utils.checkSDK reports the Facebook channel as unavailable, the call stops here
        // with FACEBOOK_ERROR_NO_SDK and touches no SDK class further down.
        if (!Utils.checkSDK(Channel.Facebook)) {
            final String message = "Facebook SDK not found";
            Log.e(TAG, message);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_NO_SDK, message);
                    listener.onReceived(result, (FacebookProfile)null);
                }
            });
            return;
        }

        // Session.getActiveSession is the SDK's process-wide static session. It is null or closed
        // until a login elsewhere has opened it.
        Session session = Session.getActiveSession();

        if (session == null || session.isOpened() == false) {
            final String message = "Facebook session is null or not opened";
            Log.w(TAG, message);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_SESSION_NULL, message);
                    listener.onReceived(result, (FacebookProfile)null);
                }
            });
        } else {
            // The callback is constructed on the calling thread and captured by the runnable
            // below. The GraphUserCallback forwards only the Response, so the parsed GraphUser is
            // dropped and this callback works from the raw response.
            final Request.Callback callback = new FacebookImpl$4(this, activity, sessionImpl, listener);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Request request = Request.newMeRequest(session, new Request.GraphUserCallback() {
                        public void onCompleted(GraphUser user, Response response) {
                            Log.d(TAG, "Request.newMeRequest.onCompleted(GraphUser user, Response response)");
                            callback.onCompleted(response);
                        }
                    });
                    // Pins this single request to Graph API v2.1 instead of the SDK's default
                    // version. Other requests in this class do not set a version.
                    request.setVersion("v2.1");
                    // executeAsync returns at once, and the result later arrives in the
                    // GraphUserCallback above.
                    request.executeAsync();
                }
            });
        }
    }


    /**
     * Central delivery point for friend-list outcomes. A null listener drops the result after a
     * verbose log. A missing activity delivers it directly on the current thread. Otherwise
     * runOnUiThread delivers it, which runs immediately when already on the UI thread and
     * otherwise queues it, so the callers below that are already on the UI thread are not delayed.
     */
    final void responseRequestFriends(final Facebook.RequestFriendsListener listener, Result result, List<FacebookProfile> profileList) {
        final Activity activity = SessionImpl.getInstance().getActivity();
        if (listener == null) {
            Log.v(TAG, "listener is null");
            return;
        }

        if (activity == null) {
            Log.w(TAG, "activity is null");
            listener.onReceived(result, profileList);
            return;
        }

        // Copied into final locals so the anonymous Runnable can capture them.
        final Result innerResult = result;
        final List<FacebookProfile> innerProfileList = profileList;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.onReceived(innerResult, innerProfileList);
            }
        });
    }

    /**
     * Sends the deduplicated Facebook ids to the game server. It passes the "authUrl" endpoint,
     * device key, player id, the Facebook channel code, the game code and the game token. The
     * callback receives the listener and the id-to-name map built by requestFBFriends. This method
     * dereferences the activity directly, so callers must already have confirmed SessionImpl holds
     * one.
     */
    private void requestProfiles(final List<String> facebookIdList, final Map<String, String> idNameMap, final Facebook.RequestFriendsListener listener) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();

        // URL
        String url = sessionImpl.getUrl("authUrl");

        // device key
        String deviceKey = sessionImpl.getDeviceKey();

        // playerID
        String playerID = sessionImpl.getPlayerID();

        // channel code
        String channelCode = Channel.Facebook.getChannelCode();

        // game code
        String gameCode = Configuration.getGameCode();

        // game token
        String gameToken = sessionImpl.getGameToken();

        // request data to server
        SessionNetwork.profiles(activity.getApplicationContext(), url, deviceKey,
                playerID, channelCode, gameCode, facebookIdList, gameToken, new FacebookImpl$7(this, listener, idNameMap));
    }

    /**
     * Flow: guard checks, then GET /me/friends, then dedupe ids, then either an immediate empty
     * success or a server lookup through requestProfiles. All outcomes found inside this method go
     * through responseRequestFriends.
     */
    public void requestFBFriends(final Facebook.RequestFriendsListener listener) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();
        if (activity == null) {
            String message = "Session is not created. call API\nboolean session.createSession(Activity activity)";
            Log.e(TAG, message);
            // With no activity, responseRequestFriends delivers this result synchronously on the
            // caller's thread.
            Result result = new Result(196609, message);
            responseRequestFriends(listener, result, (List<FacebookProfile>) null);
            return;
        }


        // A missing game token is reported here with FACEBOOK_ERROR_SESSION_NULL, posted to the UI
        // thread.
        if (TextUtils.isEmpty(sessionImpl.getGameToken())) {
            final String message = "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);";
            Log.e(TAG, message);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_SESSION_NULL, message);
                    responseRequestFriends(listener, result, (List<FacebookProfile>)null);
                }
            });
            return;
        }

        if (!Utils.checkSDK(Channel.Facebook)) {
            final String message = "Facebook SDK not found";
            Log.e(TAG, message);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_NO_SDK, message);
                    responseRequestFriends(listener, result, (List<FacebookProfile>)null);
                }
            });
            return;
        }

        Session session = Session.getActiveSession();

        if (session == null || session.isOpened() == false) {
            final String message = "Facebook session is null or not opened";
            Log.w(TAG, message);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(196609, message);
                    responseRequestFriends(listener, result, (List<FacebookProfile>)null);
                }
            });
        } else {
            // Runs when /me/friends completes. It either answers the listener itself for an error,
            // an empty list or a parse failure, or passes the ids on to the server lookup.
            final Request.Callback callback = new Request.Callback() {
                public void onCompleted(Response response) {
                    Log.d(TAG, "facebook /me/friends callback" + response);

                    // A Response without a graph object carries no data to parse. The whole
                    // response text is appended to the message under code 65538.
                    if (response.getGraphObject() == null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Result result = new Result(65538, "facebook error" + response);
                                responseRequestFriends(listener, result, null);
                                return;
                            }
                        });
                        return;
                    }

                    try {
                        // getJSONArray throws JSONException when "data" is missing or is not an
                        // array, and that lands in the catch below with code 196613.
                        JSONObject jsonInnerObjectGraph = response.getGraphObject().getInnerJSONObject();

                        JSONArray dataArray = jsonInnerObjectGraph.getJSONArray("data");

                        List<String> facebookIdList = new ArrayList<String>();
                        Map<String, String> idNameMap = new HashMap<String, String>();

                        // The first occurrence of an id wins. For data
                        // [{id:"1",name:"A"},{id:"1",name:"B"},{id:"2"}] the list becomes
                        // ["1","2"] and the map becomes {1:"A", 2:""}, because optString returns
                        // "" for a missing name.
                        for (int i = 0; i < dataArray.length(); i++) {
                            JSONObject dataObj = dataArray.getJSONObject(i);
                            // getString throws when an entry has no "id", so one malformed entry
                            // fails the whole list rather than being skipped.
                            String facebookId = dataObj.getString("id");

                            if (facebookIdList.contains(facebookId) == false) {
                                facebookIdList.add(facebookId);
                                idNameMap.put(facebookId, dataObj.optString("name"));
                            }
                        }

                        Log.v(TAG, "facebookIdList : " + facebookIdList);
                        // No friends means no server round trip. ZalvovanLog.getBuddyList is
                        // called with zeros, and the listener gets success with an empty, non-null
                        // list.
                        if (facebookIdList.size() == 0) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ZalvovanLog.getBuddyList(0, 0, Channel.Facebook);

                                    Result result = new Result(0, "Success");
                                    responseRequestFriends(listener, result, new ArrayList<FacebookProfile>());
                                    return;
                                }
                            });
                            return;
                        }

                        // From here on the listener is answered by the SessionNetwork.profiles
                        // callback, not by this method.
                        requestProfiles(facebookIdList, idNameMap, listener);
                    } catch (final JSONException e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Result result = new Result(196613, e.getMessage());
                                responseRequestFriends(listener, result, null);
                            }
                        });
                    }
                }
            };

            // The request is built and started on the UI thread. Null parameters send no extra
            // query fields, and no version is pinned, so the SDK default applies.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new Request(session, "/me/friends", null,
                        HttpMethod.GET, callback).executeAsync();
                }
            });
        }
    }

    /**
     * Opens the SDK requests dialog with the given message and optional title. Every outcome
     * reports a Result plus a list of invited ids, and that list is empty rather than null on
     * every failure. The checks run activity, SDK, message, then session; there is no game token
     * check.
     */
    public void inviteFriends(String message, String menuName, final Facebook.InviteFriendsListener listener) {
        final Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            String str = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
            Log.e(TAG, str);
            // Reported synchronously, since there is no activity to post through.
            Result result = new Result(196609, str);
            List<String> list = new ArrayList<String>();
            listener.onInvite(result, list);

            return;
        }

        if (!Utils.checkSDK(Channel.Facebook)) {
            final String str = "Facebook SDK not found";
            Log.e(TAG, str);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_NO_SDK, str);
                    List<String> list = new ArrayList<String>();
                    listener.onInvite(result, list);
                }
            });
            return;
        }

        // The message is required, while menuName is optional and only becomes the dialog title
        // when non-empty.
        if (TextUtils.isEmpty(message)) {
            final String str = "message is null or empty";
            Log.e(TAG, str);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_MESSAGE_NULL, str);
                    List<String> list = new ArrayList<String>();
                    listener.onInvite(result, list);
                }
            });
            return;
        }

        Session session = Session.getActiveSession();

        if (session == null || session.isOpened() == false) {
            final String str = "Facebook session is null or not opened";
            Log.d(TAG, str);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_SESSION_NULL, str);
                    List<String> list = new ArrayList<String>();
                    listener.onInvite(result, list);
                }
            });
            return;
        }
        // Copied into finals for capture by the runnable below.
        final String innerMessage = message;
        final String innerMenuName = menuName;
        final Session innerSession = session;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Bundle params = new Bundle();
                params.putString("message", innerMessage);
                // With an empty menuName no "title" key is set, so the dialog shows its own
                // default title.
                if(TextUtils.isEmpty(innerMenuName) == false){
                    params.putString("title", innerMenuName);
                }

                // The dialog needs the Activity as its window host and the already-open session.
                WebDialog.RequestsDialogBuilder builder =
                    new WebDialog.RequestsDialogBuilder(activity, innerSession, params);

                // The dialog reports its outcome once through this listener, which calls onInvite
                // exactly once in each of its three branches.
                WebDialog dialog = builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        if (error == null) {
                            // A request ID is returned when the request was sent.
                            // It can be used with the Graph API to request more
                            // data about a request.
                            final String requestId = values.getString("request");
                            // No error and no request id means the dialog closed without sending
                            // anything, and this is reported as
                            // FACEBOOK_ERROR_DIALOG_NOT_COMPLATE.
                            if (requestId != null) {
                                // The dialog returns the invited IDs as to[0], to[1], ...
                                List<String> facebookIdList = new ArrayList<String>();
                                // Indexes are read until the first gap. With to[0] and to[1]
                                // present and to[2] absent, the list holds two ids and any later
                                // key is never read.
                                for (int i = 0; values.containsKey("to[" + i + "]"); i++) {
                                    facebookIdList.add(values.getString("to[" + i + "]"));
                                }

                                Result result = new Result(Result.SUCCESS, "Success");
                                listener.onInvite(result, facebookIdList);
                            } else {
                                // User canceled the dialog
                                String str = "dialog canceled";
                                Log.v(TAG, str);
                                Result result = new Result(Result.FACEBOOK_ERROR_DIALOG_NOT_COMPLATE, str);
                                List<String> list = new ArrayList<String>();
                                listener.onInvite(result, list);
                                return;
                            }
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User canceled the dialog
                            String str = "dialog canceled";
                            Log.v(TAG, str);
                            Result result = new Result(Result.FACEBOOK_ERROR_DIALOG_CANCELED, str);
                            List<String> list = new ArrayList<String>();
                            listener.onInvite(result, list);
                            return;
                        } else {
                            // Generic, ex: network error
                            String str = "Network Error";
                            Log.d(TAG, str);
                            Result result = new Result(Result.FACEBOOK_ERROR_NETWORK_ERROR, str);
                            List<String> list = new ArrayList<String>();
                            listener.onInvite(result, list);
                            return;
                        }
                    }
                })
                .build();
                // build and show both run inside the runOnUiThread runnable, because the dialog is
                // a window tied to the activity.
                dialog.show();
            }
        });
        return;
    }

    /**
     * Inviter variant of the server lookup. It sends the same session fields as the friends
     * variant, but the channel argument is the literal "1" rather than
     * Channel.Facebook.getChannelCode(). The callback receives the listener and the map of inviter
     * ids. The activity is dereferenced directly, so SessionImpl must hold one when this runs.
     */
    void requestProfiles(final List<String> invtiterIDList, final Map<String, String> invtiterIDMap, final Facebook.RequestInvitersListener listener) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();

        // game token
        String gameToken = sessionImpl.getGameToken();

        // URL
        String url = sessionImpl.getUrl("authUrl");

        // device key
        String deviceKey = sessionImpl.getDeviceKey();

        // playerID
        String playerID = sessionImpl.getPlayerID();

        // game code
        String gameCode = Configuration.getGameCode();

        SessionNetwork.profiles(activity.getApplicationContext(), url, deviceKey,
            playerID, "1", gameCode, invtiterIDList, gameToken, new FacebookImpl$17(this, listener, invtiterIDMap));
    }

    /**
     * Collects the distinct senders of incoming requests (Graph /me/apprequests) and resolves
     * them to game profiles.
     */
    public void requestInviters(final Facebook.RequestInvitersListener listener) {
        // Declared final because the Graph callback and runnable created below capture it.
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();
        // This failure is reported synchronously; the ones below are posted to the UI thread.
        if (activity == null) {
            String message = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
            Log.e(TAG, message);
            Result result = new Result(196609, message);
            listener.onReceived(result, null);
            return;
        }

        // Here the SDK check comes before the game token check, the reverse of requestMyProfile
        // and requestFBFriends.
        if (!Utils.checkSDK(Channel.Facebook)) {
            final String message = "Facebook SDK not found";
            Log.e(TAG, message);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_NO_SDK, message);
                    listener.onReceived(result, null);
                }
            });
            return;
        }

        // A missing game token is reported with FACEBOOK_ERROR_SESSION_NULL, the same code used
        // for a closed session below.
        if (TextUtils.isEmpty(sessionImpl.getGameToken())) {
            final String str = "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);";
            Log.e(TAG, str);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_SESSION_NULL, str);
                    listener.onReceived(result, (List<FacebookProfile>)null);
                }
            });
            return;
        }

        Session session = Session.getActiveSession();

        if (session == null || session.isOpened() == false) {
            final String str = "Facebook session is null or not opened";
            Log.e(TAG, str);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_SESSION_NULL, str);
                    listener.onReceived(result, (List<FacebookProfile>)null);
                }
            });
        } else {
            // The listener and activity are bound into the Graph callback here, on the calling
            // thread. The runnable on the next step starts the request on the UI thread with that
            // callback.
            final Request.Callback callback = new FacebookImpl$21(this, listener, activity);

            activity.runOnUiThread(new FacebookImpl$22(this, session, callback));
        }
    }


    /**
     * Lists /me/apprequests and deletes each app request whose sender id is in requestIDList,
     * then reports once.
     */
    final void requestAppRequests(final List<String> requestIDList, final Facebook.DeleteInvitersListener listener) {
        // This method does no activity or session checks of its own. It reads both afresh and
        // relies on the checks deleteInviters made earlier in the same flow still holding when the
        // server answers.
        final Activity activity = SessionImpl.getInstance().getActivity();
        final Session session = Session.getActiveSession();

        // The inner callback carries the listener, activity, id list and session. The outer
        // runnable, posted to the UI thread, is given the session and that callback.
        activity.runOnUiThread(new FacebookImpl$24(this, session, new FacebookImpl$23(this, listener, activity, requestIDList, session)));
    }


    /**
     * Sends the ids to the game server first. Its players' Facebook keys are then handed to
     * requestAppRequests; no keys ends the flow as a success.
     */
    private void requestProfiles(final List<String> requestIDList, final Facebook.DeleteInvitersListener listener) {
        // Delete variant of the server lookup. It sends the same session fields as the friends
        // variant, and its callback receives only the listener and activity, with no id-to-name
        // map.
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();

        // URL
        String url = sessionImpl.getUrl("authUrl");

        // device key
        String deviceKey = sessionImpl.getDeviceKey();

        // playerID
        String playerID = sessionImpl.getPlayerID();

        // channel code
        String channelCode = Channel.Facebook.getChannelCode();

        // game code
        String gameCode = Configuration.getGameCode();

        // game token
        String gameToken = sessionImpl.getGameToken();

        SessionNetwork.profiles(activity.getApplicationContext(), url, deviceKey,
            playerID, channelCode, gameCode, requestIDList, gameToken, new FacebookImpl$25(this, listener, activity));
    }

    /**
     * Checks run activity, SDK, game token, a non-empty id list, then session. Only after all of
     * them pass does the flow continue with a server lookup and then the Graph deletions.
     */
    public void deleteInviters(List<String> requestIDList, final Facebook.DeleteInvitersListener listener) {
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        final Activity activity = sessionImpl.getActivity();
        if (activity == null) {
            String str = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
            Log.e(TAG, str);
            // Reported synchronously, since there is no activity to post through.
            Result result = new Result(196609, str);
            listener.onDelete(result);
            return;
        }

        if (!Utils.checkSDK(Channel.Facebook)) {
            final String message = "Facebook SDK not found";
            Log.e(TAG, message);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_NO_SDK, message);
                    listener.onDelete(result);
                }
            });
            return;
        }

        if (TextUtils.isEmpty(sessionImpl.getGameToken())) {
            final String message = "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);";
            Log.e(TAG, message);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_SESSION_NULL, message);
                    listener.onDelete(result);
                }
            });
            return;
        }

        // A null list and an empty list are treated alike, and neither reaches the server.
        if (requestIDList == null || requestIDList.size() == 0) {
            final String message = "inviterPlayerIDList is null or size 0";
            Log.e(TAG, message);
            // This check and the session check below skip reporting when the listener is null. The
            // earlier checks call the listener unconditionally.
            if(listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_INVITER_PLAYER_ID_LIST_NULL, message);
                    listener.onDelete(result);
                }
            });
            return;
        }



        Session session = Session.getActiveSession();

        // A closed or missing session is reported with FACEBOOK_ERROR_INVITER_PLAYER_ID_LIST_NULL.
        if (session == null || session.isOpened() == false) {
            final String message = "Facebook session is null or not opened";
            Log.w(TAG, message);
            if(listener != null)
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_INVITER_PLAYER_ID_LIST_NULL, message);
                    listener.onDelete(result);
                }
            });
        } else {
            // Hands off to the server lookup. The listener is answered later from its callback
            // chain, not from this method.
            requestProfiles(requestIDList, listener);
        }
    }

    /**
     * Posts a feed story through the Graph API with POST me/feed. The caller must pass an open
     * session that already holds publish_actions, because nothing is checked here, and SessionImpl
     * must hold an activity. The callback receives the activity and the listener.
     */
    final void meFeed(Session session, String message, String linkName, String picture, String link, String caption , String description,  final Facebook.PostStatusUpdateListener listener) {
        Activity activity = SessionImpl.getInstance().getActivity();
        final Request.Callback callback = new FacebookImpl$30(this, activity, listener);

        Bundle postParams = new Bundle();
        // "message" is always put, even when null or empty. The other fields are added only when
        // non-empty.
        postParams.putString("message", message);

        if(!TextUtils.isEmpty(linkName)){
            postParams.putString("name", linkName);
        }
        if(!TextUtils.isEmpty(picture)){
            postParams.putString("picture", picture);
        }
        if(!TextUtils.isEmpty(link)){
            postParams.putString("link", link);
        }
        if(!TextUtils.isEmpty(caption)){
            postParams.putString("caption", caption);
        }
        if(!TextUtils.isEmpty(description)){
            postParams.putString("description", description);
        }

        final Bundle lParams = postParams;
        final Session lSession = session;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The Request is built on the UI thread inside the runnable.
                final Request request = new Request(lSession, "me/feed", lParams, HttpMethod.POST, callback);

                // execute the request from a message posted to a handler
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        request.executeAsync();
                    }
                };
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Dialog-based post with no message argument. It shows the SDK feed dialog built from the
     * non-empty link fields plus any extra parameters. Unlike the message overload, it does not
     * check for publish_actions.
     */
    public void postStatusUpdate(String linkName, String picture, String link, String caption , String description, Map<String, String> postParamsMap, final Facebook.PostStatusUpdateListener listener) {
        final Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            String str = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
            Log.e(TAG, str);
            // Reported synchronously, since there is no activity to post through.
            Result result = new Result(196609, str);
            listener.onPost(result);
            return;
        }
        if (!Utils.checkSDK(Channel.Facebook)) {
            final String str = "Facebook SDK not found";
            Log.e(TAG, str);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_NO_SDK, str);
                    listener.onPost(result);
                }
            });
            return;
        }

        Session session = Session.getActiveSession();

        if (session == null || session.isOpened() == false) {
            final String str = "Facebook session is null or not opened";
            Log.e(TAG, str);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_SESSION_NULL, str);
                    listener.onPost(result);
                }
            });
            return;
        }

        Bundle postParams = new Bundle();

        if(!TextUtils.isEmpty(linkName)){
            postParams.putString("name", linkName);
        }
        if(!TextUtils.isEmpty(picture)){
            postParams.putString("picture", picture);
        }
        if(!TextUtils.isEmpty(link)){
            postParams.putString("link", link);
        }
        if(!TextUtils.isEmpty(caption)){
            postParams.putString("caption", caption);
        }
        if(!TextUtils.isEmpty(description)){
            postParams.putString("description", description);
        }
        // Map entries are applied after the named fields, so a duplicate key replaces them. With
        // link "a" and a map of {"link":"b"}, the dialog receives link "b". A null map simply adds
        // nothing.
        if (postParamsMap != null) {
            for (String key : postParamsMap.keySet()) {
                postParams.putString(key, postParamsMap.get(key));
            }
        }

        WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(activity, session, postParams);
        // The completion listener is attached before build, so the built dialog carries it. Any
        // error, with no separate case for cancellation, becomes FACEBOOK_ERROR_RESULT. A
        // completion without an error calls ZalvovanLog.postStory and then reports success.
        feedDialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values,
                                   FacebookException error) {
                if (error != null) {
                    String str = "RequestsDialogBuilder ERROR\n" + error.getMessage();
                    Log.w(TAG, str);
                    Result result = new Result(Result.FACEBOOK_ERROR_RESULT, str);
                    listener.onPost(result);
                } else {
                    ZalvovanLog.postStory(Channel.Facebook);

                    Result result = new Result(Result.SUCCESS, "Success");
                    listener.onPost(result);
                }
            }
        });

        final WebDialog.FeedDialogBuilder lBuilder = feedDialogBuilder;
        // The builder is configured on the calling thread, while build and show run on the UI
        // thread because the dialog is a window tied to the activity.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                WebDialog myDialog = lBuilder.build();

                myDialog.show();
            }
        });
        return;
    }

    /**
     * Message-based post. After the activity, SDK and session checks it needs publish_actions. If
     * the permission is already granted, meFeed runs immediately. Otherwise a permission request
     * is started and the listener is not answered by this method on that path.
     */
    public void postStatusUpdate(String message, String linkName, String picture, String link, String caption , String description, final Facebook.PostStatusUpdateListener listener) {
        final Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            String str = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
            Log.e(TAG, str);
            // Reported synchronously, since there is no activity to post through.
            Result result = new Result(196609, str);
            listener.onPost(result);
            return;
        }
        if (!Utils.checkSDK(Channel.Facebook)) {
            final String str = "Facebook SDK not found";
            Log.e(TAG, str);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_NO_SDK, str);
                    listener.onPost(result);
                }
            });
            return;
        }

        Session session = Session.getActiveSession();

        if (session == null || session.isOpened() == false) {
            final String str = "Facebook session is null or not opened";
            Log.e(TAG, str);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_SESSION_NULL, str);
                    listener.onPost(result);
                }
            });
            return;
        }

        List<String> permissions = session.getPermissions();
        // Matching is exact on the string. For example, a permission list of ["public_profile"]
        // triggers the request below, while ["public_profile","publish_actions"] posts at once.
        if (permissions.contains("publish_actions") == false) {
            String str = "permisssion check fail. request permmision : publish_actions";
            Log.d(TAG, str);

            List<String> permissionRequest = new ArrayList<String>();
            permissionRequest.add("publish_actions");

            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, permissionRequest);
            // Request for `publish_actions` permissions
            // post the feed once the session reports the permission; the callback removes itself
            Session.StatusCallback callback = new FacebookImpl$38(this, activity, message, linkName, picture, link, caption, description, listener);
            // The status callback is registered before the permission request starts, so the
            // session state change produced by that request reaches it.
            session.addCallback(callback);
            // This returns immediately, and the grant or refusal arrives later through the
            // registered StatusCallback.
            session.requestNewPublishPermissions(newPermissionsRequest);
        } else {
            meFeed(session, message, linkName, picture, link, caption, description, listener);
        }
    }

    /**
     * Uploads a photo with POST me/photos. The message and bitmap are validated here rather than
     * in postPhoto, so on the permission-request path these checks run only after publish_actions
     * has been granted. The session must be open, and an activity must be present.
     */
    final void mePhoto(Session session, String message,  Bitmap bitmap, final Facebook.PostPhotoListener listener) {
        Activity activity = SessionImpl.getInstance().getActivity();
        // An empty message is rejected with FACEBOOK_ERROR_MESSAGE_NULL, posted to the UI thread.
        if (TextUtils.isEmpty(message)) {
            final String str = "message is null.";
            Log.e(TAG, str);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_MESSAGE_NULL, str);
                    listener.onPost(result);
                }
            });

            return;
        }

        // A missing bitmap is rejected with FACEBOOK_ERROR_IMAGE_NULL, also posted to the UI
        // thread.
        if (bitmap == null) {
            final String str = "image is null.";
            Log.e(TAG, str);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_IMAGE_NULL, str);
                    listener.onPost(result);
                }
            });

            return;
        }

        final Request.Callback callback = new FacebookImpl$41(this, activity, listener);

        Bundle postParams = new Bundle();
        postParams.putString("message", message);

        // The whole image is encoded in memory as PNG, where the quality argument of 100 has no
        // effect because PNG is lossless. The bytes go into the "picture" parameter of the request
        // Bundle.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        postParams.putByteArray("picture", output.toByteArray());

        final Bundle lParams = postParams;
        final Session lSession = session;
        // The request is built on the UI thread and executed from a Handler message, the same
        // pattern as meFeed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Request request = new Request(lSession, "me/photos", lParams, HttpMethod.POST, callback);

                // execute the request from a message posted to a handler
                Handler handler = new Handler() {
                    // This Handler was created inside the UI-thread runnable, so it runs on the
                    // main looper and executeAsync starts there.
                    @Override
                    public void handleMessage(Message msg) {
                        request.executeAsync();
                    }
                };
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Same flow as the message-based postStatusUpdate, ending in mePhoto. If publish_actions is
     * missing, a permission request starts and the registered status callback finishes the upload
     * later.
     */
    public void postPhoto(String message,  Bitmap image, final Facebook.PostPhotoListener listener) {
        final Activity activity = SessionImpl.getInstance().getActivity();
        if (activity == null) {
            String str = "Session is not created. call API\nboolean Session.createSession(Activity activity)";
            Log.e(TAG, str);
            // Reported synchronously, since there is no activity to post through.
            Result result = new Result(196609, str);
            listener.onPost(result);
            return;
        }
        if (!Utils.checkSDK(Channel.Facebook)) {
            final String str = "Facebook SDK not found";
            Log.e(TAG, str);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_NO_SDK, str);
                    listener.onPost(result);
                }
            });
            return;
        }

        Session session = Session.getActiveSession();

        if (session == null || session.isOpened() == false) {
            final String str = "Facebook session is null or not opened";
            Log.e(TAG, str);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Result result = new Result(Result.FACEBOOK_ERROR_SESSION_NULL, str);
                    listener.onPost(result);
                }
            });
            return;
        }

        List<String> permissions = session.getPermissions();
        // Only an exact "publish_actions" entry counts as granted. Any other list triggers the
        // permission request.
        if (permissions.contains("publish_actions") == false) {
            String str = "permisssion check fail. request permmision : publish_actions";
            Log.d(TAG, str);

            List<String> permissionRequest = new ArrayList<String>();
            permissionRequest.add("publish_actions");

            Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(activity, permissionRequest);
            // Request for `publish_actions` permissions
            // post the photo once the session reports the permission; the callback removes itself
            Session.StatusCallback callback = new FacebookImpl$45(this, activity, message, image, listener);
            // The callback is added before the request starts so it observes the resulting session
            // state change.
            session.addCallback(callback);
            session.requestNewPublishPermissions(newPermissionsRequest);
        } else {
            mePhoto(session, message, image, listener);
        }
        return;
    }

    /**
     * This nested class is initialized only when getInstance first reads it, so the single
     * FacebookImpl is created on first use rather than when the outer class loads.
     */
    private static class FacebookImplHolder {
        private static final FacebookImpl instance = new FacebookImpl();
    }
}
