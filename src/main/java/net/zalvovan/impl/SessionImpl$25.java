/*
 * Handles the reply to the /me/ids_for_business Graph request made while connecting the Facebook
 * channel. The captured session supplies two things: the application ID that a data entry must
 * match, and the access token that is stored. A match stores the channel ID and token and hands
 * off to requestPlayerInfoByChannelID. No match falls back to requestFacebookMe. A null reply,
 * missing JSON, a missing data key or a JSON error each report through responseOnConnect with an
 * empty list.
 */
package net.zalvovan.impl;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;

import java.util.ArrayList;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.Session.ConnectToChannelListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class SessionImpl$25 implements Request.Callback {
    final SessionImpl sessionImpl;
    private final ConnectToChannelListener connectToChannelListener;
    private final Session session;

    SessionImpl$25(SessionImpl sessionImpl, ConnectToChannelListener connectToChannelListener, Session session) {
        this.sessionImpl = sessionImpl;
        this.connectToChannelListener = connectToChannelListener;
        this.session = session;
    }

        @Override
        public void onCompleted(Response response) {
            Log.d(SessionImpl.TAG, "/me/ids_for_business callback " + response);

            // Set only when an entry's app id matches. It stays false for an empty data array too,
            // which sends control to the /me fallback below.
            boolean isExistMe = false;

            // A missing response and a response without a graph object end here with the same
            // result, so the listener cannot tell them apart.
            if (response == null || response.getGraphObject() == null) {
                Result result = new Result(65538, "Facebook response is null");
                sessionImpl.responseOnConnect(Channel.Facebook, connectToChannelListener, result, new ArrayList<>());
                return;
            }

            // The graph object can still wrap no JSON; that case reuses the null-response result.
            JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
            if (jsonObject == null) {
                Result result = new Result(65538, "Facebook response is null");
                sessionImpl.responseOnConnect(Channel.Facebook, connectToChannelListener, result, new ArrayList<>());
                return;
            }

            // Each entry's app.id must equal this ID by exact string comparison.
            String appId = session.getApplicationId();
            try {
                if (jsonObject.has("data")) {
                    JSONArray dataArr = jsonObject.getJSONArray("data");

                    // find the entry that belongs to this application
                    for(int i = 0; i < dataArr.length(); i++) {
                        JSONObject objIfd = dataArr.getJSONObject(i);
                        // An entry without an app object or app id throws JSONException, which
                        // aborts the whole scan rather than skipping that entry.
                        JSONObject objApp = objIfd.getJSONObject("app");
                        String app_id = objApp.getString("id");

                        if (appId.equals(app_id) == false) {
                            continue;
                        }

                        isExistMe = true;

                        // The matching entry's own id becomes the channel ID. The token comes from
                        // the session, not from the reply.
                        String channelID = objIfd.getString("id");
                        String channelToken = session.getAccessToken();
                        StringBuffer logSB = new StringBuffer();
                        logSB.append("Facebook");
                        logSB.append("\n");
                        logSB.append("channelID : ").append(channelID);
                        Log.d(SessionImpl.TAG, logSB.toString());

                        // Channel ID and token are saved before the player lookup is started. The
                        // break stops at the first matching entry, so any later entry for the same
                        // app is ignored.
                        SessionDataManager.setChannelID(sessionImpl.getApplicationContext(), Channel.Facebook, channelID);
                        SessionDataManager.setChannelToken(sessionImpl.getApplicationContext(), Channel.Facebook, channelToken);
                        sessionImpl.requestPlayerInfoByChannelID(Channel.Facebook, channelID, connectToChannelListener);
                        break;
                    }

                    // No entry matched, and this includes an empty data array. The framed log is
                    // aimed at the app developer. The flow then continues through
                    // requestFacebookMe instead of failing here.
                    if (isExistMe == false){
                        Log.e(SessionImpl.TAG, "//////////////////////////////////////////////////////////////////////////////");
                        Log.e(SessionImpl.TAG, "//                                  ERROR                                   //");
                        Log.e(SessionImpl.TAG, "// Your application is not set 'Business API'.                            //");
                        Log.e(SessionImpl.TAG, "// Go to the Facebook developer center, check 'App-Scoped User ID Sharing'. //");
                        Log.e(SessionImpl.TAG, "//////////////////////////////////////////////////////////////////////////////");

                        sessionImpl.requestFacebookMe(session, connectToChannelListener);
                    }
                } else {
                    // JSON without a data key fails the connect at once; unlike the no-match case
                    // it does not fall back to /me.
                    Result result = new Result(65538, "Facebook error \"data\" is empty");
                    sessionImpl.responseOnConnect(Channel.Facebook, connectToChannelListener, result, new ArrayList<>());
                }
            } catch (JSONException e) {
                // Any malformed entry ends the connect with one fixed result, however many entries
                // were already checked.
                e.printStackTrace();
                Result result = new Result(196613, "Fail to JSONException");
                sessionImpl.responseOnConnect(Channel.Facebook, connectToChannelListener, result, new ArrayList<>());
            }
        }
}
