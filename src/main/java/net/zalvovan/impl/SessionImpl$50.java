/*
 * Handles the server response to a request that moves the session to the player ID from a chosen
 * connect option. On resultCode 200 it stores that player ID on disk and on the session, and
 * stores the option's region if it has one. It then logs out the other channels and starts a new
 * sign-in, whose listener answers the select listener. Other resultCodes give 65538, JSON errors
 * give 196613, and transport failures are passed through as they are. savedChannelIDAtForce is
 * cleared on every path.
 */
package net.zalvovan.impl;

import android.text.TextUtils;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.core.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

class SessionImpl$50 implements HttpAsyncTask.HttpAsyncTaskListener {
    final SessionImpl sessionImpl;
    private final String channelConnectOptionPlayerID;
    private final Session.ChannelConnectOption channelConnectOption;
    private final Channel channel;
    private final Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener;

    SessionImpl$50(SessionImpl sessionImpl, String channelConnectOptionPlayerID2, Session.ChannelConnectOption channelConnectOption2, Channel channel2, Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener2) {
        this.sessionImpl = sessionImpl;
        this.channelConnectOptionPlayerID = channelConnectOptionPlayerID2;
        this.channelConnectOption = channelConnectOption2;
        this.channel = channel2;
        this.selectChannelConnectOptionListener = selectChannelConnectOptionListener2;
    }

    public void onReceive(Result result, String data) {
        if (result.isSuccess()) {
            try {
                JSONObject json = new JSONObject(data);
                // getInt and getString throw when a key is missing, so a response without
                // errorCode takes the JSONException branch even when resultCode is 200.
                int resultCode = json.getInt("resultCode");
                String resultMessage = json.getString("resultMessage");
                int errorCode = json.getInt("errorCode");
                if (200 == resultCode) {
                    Log.d(SessionImpl.TAG, "channelConnectOptionPlayerID : " + this.channelConnectOptionPlayerID);
                    SessionDataManager.setPlayerID(this.sessionImpl.getApplicationContext(), this.channelConnectOptionPlayerID);
                    this.sessionImpl.playerID = this.channelConnectOptionPlayerID;
                    // A null or empty region is only logged and nothing is written, so any stored
                    // region stays as it was.
                    String region = this.channelConnectOption.getRegion();
                    if (TextUtils.isEmpty(region)) {
                        Log.e(SessionImpl.TAG, "region is null or empty");
                    } else {
                        Log.v(SessionImpl.TAG, "region was set " + region);
                        SessionDataManager.setRegion(this.sessionImpl.getApplicationContext(), region);
                    }
                    // The select listener is not answered here on success. SessionImpl$50$1
                    // answers it when the new sign-in reports back.
                    this.sessionImpl.channelLogoutWithoutCurrentChannel(this.channel);
                    this.sessionImpl.signInWithNewPlayerId(new SessionImpl$50$1(this, this.channel, this.selectChannelConnectOptionListener), false, true);
                } else {
                    this.sessionImpl.responseOnSelect(this.channel, this.selectChannelConnectOptionListener, new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                this.sessionImpl.responseOnSelect(this.channel, this.selectChannelConnectOptionListener, new Result(196613, e.getMessage()));
            }
        } else {
            this.sessionImpl.responseOnSelect(this.channel, this.selectChannelConnectOptionListener, result);
        }
        // This is reached on every path; on success it runs after signInWithNewPlayerId returns.
        this.sessionImpl.savedChannelIDAtForce = null;
    }
}
