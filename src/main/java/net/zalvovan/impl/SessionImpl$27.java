/*
 * Handles the reply to a GET /me Graph request in the Facebook connect flow. If the JSON has an
 * id, that id and the session's access token are saved for the Facebook channel and the player
 * lookup starts. Otherwise the connect listener receives a failure with an empty list.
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

import org.json.JSONException;
import org.json.JSONObject;

class SessionImpl$27 implements Request.Callback {
    final SessionImpl sessionImpl;
    private final Session session;
    private final ConnectToChannelListener connectToChannelListener;

    SessionImpl$27(SessionImpl sessionImpl, Session session, ConnectToChannelListener connectToChannelListener) {
        this.sessionImpl = sessionImpl;
        this.session = session;
        this.connectToChannelListener = connectToChannelListener;
    }

        @Override
        public void onCompleted(Response response) {
            Log.d(SessionImpl.TAG, "/me callback :" + response);
            // A reply without a graph object is reported the same way as a reply without "id".
            JSONObject jsonObject = response.getGraphObject() != null ? response.getGraphObject().getInnerJSONObject() : null;
            try {
                // No inner JSON and JSON lacking "id" both take the else branch and share one
                // result.
                if (jsonObject != null && jsonObject.has("id")) {
                    // Here the user's /me id is stored as the channel ID. The ids_for_business
                    // handlers store a per-app entry id instead.
                    String channelID = jsonObject.getString("id");
                    String channelToken = session.getAccessToken();

                    // ID and token are saved before requestPlayerInfoByChannelID starts, in the
                    // same order the ids_for_business handler uses.
                    SessionDataManager.setChannelID(sessionImpl.getApplicationContext(), Channel.Facebook, channelID);
                    SessionDataManager.setChannelToken(sessionImpl.getApplicationContext(), Channel.Facebook, channelToken);
                    sessionImpl.requestPlayerInfoByChannelID(Channel.Facebook, channelID, connectToChannelListener);

                } else {
                    Result result = new Result(65538, "Facebook error \"id\" is empty");
                    sessionImpl.responseOnConnect(Channel.Facebook, connectToChannelListener, result, new ArrayList<>());
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Same code and fixed message as the ids_for_business connect handler, so a JSON
                // failure looks identical from either path.
                Result result = new Result(196613, "Fail to JSONException");
                sessionImpl.responseOnConnect(Channel.Facebook, connectToChannelListener, result, new ArrayList<>());
            }
        }
}
