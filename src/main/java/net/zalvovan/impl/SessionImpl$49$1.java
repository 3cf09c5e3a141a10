/*
 * Connect listener that finishes a switch to another player. Only when the channel connect
 * succeeds does it save the new player ID and device key. It then copies the game token, cipher
 * key list, HMAC info list and player object onto the session, and logs out of the other channels.
 * Success or failure, the result then goes to the select listener for the captured channel.
 */
package net.zalvovan.impl;

import java.util.List;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

import org.json.JSONObject;

class SessionImpl$49$1 implements Session.ConnectToChannelListener {
    final SessionImpl$49 parent;
    private final String newPlayerID;
    private final String newDeviceKey;
    private final String gameToken;
    private final JSONObject cipherKeyList;
    private final JSONObject hmacInfoList;
    private final JSONObject player;
    private final Channel channel;
    private final Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener;

    SessionImpl$49$1(SessionImpl$49 parent, String newPlayerID, String newDeviceKey, String gameToken, JSONObject cipherKeyList, JSONObject hmacInfoList, JSONObject player, Channel channel, Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
        this.parent = parent;
        this.newPlayerID = newPlayerID;
        this.newDeviceKey = newDeviceKey;
        this.gameToken = gameToken;
        this.cipherKeyList = cipherKeyList;
        this.hmacInfoList = hmacInfoList;
        this.player = player;
        this.channel = channel;
        this.selectChannelConnectOptionListener = selectChannelConnectOptionListener;
    }

    /**
     * The list is ignored; only the result decides what happens.
     */
    public void onConnect(Result result, List list) {
        SessionImpl sessionImpl = this.parent.sessionImpl;
        // On failure nothing on the session changes, so it keeps its earlier player, token and
        // keys.
        if (result.isSuccess()) {
            SessionDataManager.setPlayerID(sessionImpl.getApplicationContext(), this.newPlayerID);
            SessionDataManager.setDeviceKey(sessionImpl.getApplicationContext(), this.newDeviceKey);
            sessionImpl.playerID = this.newPlayerID;
            sessionImpl.gameToken = this.gameToken;
            sessionImpl.cipherKeyList = this.cipherKeyList;
            sessionImpl.hmacInfoList = this.hmacInfoList;
            sessionImpl.player = this.player;
            // Other channels are logged out after the session fields are replaced and before the
            // select listener is told.
            sessionImpl.channelLogoutWithoutCurrentChannel(this.channel);
        }
        sessionImpl.responseOnSelect(this.channel, this.selectChannelConnectOptionListener, result);
    }
}
