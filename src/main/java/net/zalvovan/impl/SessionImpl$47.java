/*
 * Completes a QQ channel connect. On a successful sign-in it stores the channel ID and token from
 * the callback, then has the session look up the player by that channel ID, passing the connect
 * listener on. On failure it reports to the listener at once, with an empty list.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

class SessionImpl$47 implements MSDKImpl.SignInCallback {
    final SessionImpl sessionImpl;
    private final Session.ConnectToChannelListener connectToChannelListener;

    SessionImpl$47(SessionImpl sessionImpl, Session.ConnectToChannelListener connectToChannelListener) {
        this.sessionImpl = sessionImpl;
        this.connectToChannelListener = connectToChannelListener;
    }

    public void onSignIn(Result result, String channelID, String channelToken) {
        if (result.isSuccess()) {
            SessionDataManager.setChannelID(this.sessionImpl.getApplicationContext(), Channel.QQ, channelID);
            SessionDataManager.setChannelToken(this.sessionImpl.getApplicationContext(), Channel.QQ, channelToken);
            this.sessionImpl.requestPlayerInfoByChannelID(Channel.QQ, channelID, this.connectToChannelListener);
            return;
        }
        this.sessionImpl.responseOnConnect(Channel.QQ, this.connectToChannelListener, result, new ArrayList<>());
    }
}
