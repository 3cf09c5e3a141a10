/*
 * Handles the auth server's reply to a channel connect request. It always answers through
 * responseOnConnect with the channel, the listener and a fresh empty option list. A 200 resultCode
 * gives Result 0 Success, and any other code gives a 65538 Result that embeds the server's codes
 * and message. JSON errors give Result 196613, and failed HTTP results pass on their own Result.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.core.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

class SessionImpl$20 implements HttpAsyncTask.HttpAsyncTaskListener {
    final SessionImpl sessionImpl;
    private final Session.ConnectToChannelListener connectToChannelListener;
    private final Channel channel;

    SessionImpl$20(SessionImpl sessionImpl, Channel channel, Session.ConnectToChannelListener connectToChannelListener) {
        this.sessionImpl = sessionImpl;
        this.channel = channel;
        this.connectToChannelListener = connectToChannelListener;
    }

    public void onReceive(Result result, String response) {
        if (result.isSuccess()) {
            try {
                JSONObject responseObject = new JSONObject(response);
                // All three fields use strict getters. A missing key, including errorCode on an
                // otherwise successful 200 reply, therefore throws and is reported as Result
                // 196613.
                int resultCode = responseObject.getInt("resultCode");
                String resultMessage = responseObject.getString("resultMessage");
                int errorCode = responseObject.getInt("errorCode");
                if (200 == resultCode) {
                    sessionImpl.responseOnConnect(this.channel, this.connectToChannelListener, new Result(0, "Success"), new ArrayList());
                    return;
                }
                sessionImpl.responseOnConnect(this.channel, this.connectToChannelListener, new Result(65538, "Zalvovan Auth Server errorCode : " + errorCode + ", resultCode : " + resultCode + ", resultMessage : " + resultMessage), new ArrayList());
            } catch (JSONException e) {
                e.printStackTrace();
                sessionImpl.responseOnConnect(this.channel, this.connectToChannelListener, new Result(196613, "Fail to JSONException"), new ArrayList());
            }
        } else {
            // A failed request forwards the transport Result unchanged.
            sessionImpl.responseOnConnect(this.channel, this.connectToChannelListener, result, new ArrayList());
        }
    }
}
