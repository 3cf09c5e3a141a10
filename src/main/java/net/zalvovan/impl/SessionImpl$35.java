/*
 * Completes the EveryZalvovan step of a channel connect. On success it hands control to
 * requestPlayerInfoByChannelID; on failure it calls responseOnConnect with the sign-in result
 * unchanged and an empty list.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

/**
 * EveryZalvovan connect result: on success, store the credentials, then look up the player.
 */
class SessionImpl$35 implements EveryZalvovanImpl.SignInCallback {
    final SessionImpl sessionImpl;
    private final Session.ConnectToChannelListener connectToChannelListener;

    SessionImpl$35(SessionImpl sessionImpl, Session.ConnectToChannelListener connectToChannelListener) {
        this.sessionImpl = sessionImpl;
        this.connectToChannelListener = connectToChannelListener;
    }

        @Override
        public void onSignIn(Result result, String channelId, String channelToken) {
            if (result.isSuccess()) {
                // The ID and token are stored before the player lookup is requested, the same
                // order the Facebook and GooglePlus connect paths use.
                SessionDataManager.setChannelID(sessionImpl.getApplicationContext(), Channel.EveryZalvovan, channelId);
                SessionDataManager.setChannelToken(sessionImpl.getApplicationContext(), Channel.EveryZalvovan, channelToken);

                sessionImpl.requestPlayerInfoByChannelID(Channel.EveryZalvovan, channelId, connectToChannelListener);
            } else {
                // The sign-in result itself is forwarded, so the listener sees the channel's own
                // failure code and message.
                sessionImpl.responseOnConnect(Channel.EveryZalvovan, connectToChannelListener, result, new ArrayList<>());
            }
        }
}
