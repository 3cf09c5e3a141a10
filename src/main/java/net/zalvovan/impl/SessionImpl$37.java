/*
 * Completes the GooglePlus step of a channel connect. Success stores the supplied ID and token,
 * then starts the player lookup for that ID. Failure forwards the sign-in result unchanged to
 * responseOnConnect with an empty list.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

class SessionImpl$37 implements GooglePlusImpl.SignInCallback {
    final SessionImpl sessionImpl;
    private final Session.ConnectToChannelListener connectToChannelListener;

    SessionImpl$37(SessionImpl sessionImpl, Session.ConnectToChannelListener connectToChannelListener) {
        this.sessionImpl = sessionImpl;
        this.connectToChannelListener = connectToChannelListener;
    }

        @Override
        public void onSignIn(Result result, String channelId, String channelToken) {
            if (result.isSuccess()) {
                SessionDataManager.setChannelID(sessionImpl.getApplicationContext(), Channel.GooglePlus, channelId);
                SessionDataManager.setChannelToken(sessionImpl.getApplicationContext(), Channel.GooglePlus, channelToken);

                // The lookup uses the same channelId just stored and carries the listener that
                // will receive the connect outcome.
                sessionImpl.requestPlayerInfoByChannelID(Channel.GooglePlus, channelId, connectToChannelListener);
            } else {
                // No player data exists on failure, so an empty list accompanies the unchanged
                // result.
                sessionImpl.responseOnConnect(Channel.GooglePlus, connectToChannelListener, result, new ArrayList<>());
            }
        }
}
