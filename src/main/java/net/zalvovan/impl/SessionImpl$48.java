/*
 * Handles the server response to a request that moves the session to the given player ID for a
 * channel. A transport failure is passed on as it is. A parsed resultCode of 200 stores the player
 * ID on disk and on the session and reports Success with code 0. Any other resultCode becomes a
 * 65538 result, and a JSON error becomes a 196613 result. Every outcome goes to the select
 * listener, and savedChannelIDAtForce is cleared afterwards.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.core.HttpAsyncTask;

import org.json.JSONException;
import org.json.JSONObject;

class SessionImpl$48 implements HttpAsyncTask.HttpAsyncTaskListener {
    final SessionImpl sessionImpl;
    private final String playerID;
    private final Channel channel;
    private final Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener;

    SessionImpl$48(SessionImpl sessionImpl, String playerID2, Channel channel2, Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener2) {
        this.sessionImpl = sessionImpl;
        this.playerID = playerID2;
        this.channel = channel2;
        this.selectChannelConnectOptionListener = selectChannelConnectOptionListener2;
    }

    /**
     * getInt and getString throw when a key is missing. So a response without errorCode or
     * resultMessage takes the JSONException branch even when resultCode is 200.
     */
    public void onReceive(Result result, String data) {
        if (result.isSuccess()) {
            try {
                JSONObject resultJSONObject = new JSONObject(data);
                int resultCode = resultJSONObject.getInt("resultCode");
                String resultMessage = resultJSONObject.getString("resultMessage");
                int errorCode = resultJSONObject.getInt("errorCode");
                if (200 == resultCode) {
                    // Both the stored ID and the session field hold the new player ID before the
                    // listener is told Success.
                    SessionDataManager.setPlayerID(this.sessionImpl.getApplicationContext(), this.playerID);
                    this.sessionImpl.playerID = this.playerID;
                    this.sessionImpl.responseOnSelect(this.channel, this.selectChannelConnectOptionListener, new Result(0, "Success"));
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
        // This runs after every branch, including the JSON error path, because the catch does not
        // return.
        this.sessionImpl.savedChannelIDAtForce = null;
    }
}
