/*
 * Completes a Kakao channel connect once Kakao sign-in reports back. On success it stores the
 * channel ID and a Kakao access token, then asks the session to look up the player for that
 * channel ID, passing the connect listener on. On failure it tells the listener at once, with an
 * empty list.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

class SessionImpl$39 implements KakaoImpl.SignInCallback {
    final SessionImpl sessionImpl;
    private final Session.ConnectToChannelListener connectToChannelListener;

    SessionImpl$39(SessionImpl sessionImpl, Session.ConnectToChannelListener connectToChannelListener) {
        this.sessionImpl = sessionImpl;
        this.connectToChannelListener = connectToChannelListener;
    }

    public void onSignIn(Result result, String channelID) {
        if (result.isSuccess()) {
            SessionDataManager.setChannelID(this.sessionImpl.getApplicationContext(), Channel.Kakao, channelID);
            // The callback supplies only the channel ID, so the token is read from the Kakao
            // singleton at this point.
            String channelToken = KakaoImpl.getInstance().getAccessToken();
            SessionDataManager.setChannelToken(this.sessionImpl.getApplicationContext(), Channel.Kakao, channelToken);
            this.sessionImpl.requestPlayerInfoByChannelID(Channel.Kakao, channelID, this.connectToChannelListener);
            return;
        }
        this.sessionImpl.responseOnConnect(Channel.Kakao, this.connectToChannelListener, result, new ArrayList<>());
    }
}
