/*
 * Handles a CO sign-in that has no connect listener. On success it stores the returned channel ID
 * and token. Whatever the result, it then logs it and passes it to the session's channel sign-in
 * response for CO.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;

class SessionImpl$42 implements COImpl.SignInCallback {
    final SessionImpl sessionImpl;

    SessionImpl$42(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
    }

    public void onSignIn(Result result, String channelID, String channelToken) {
        if (result.isSuccess()) {
            SessionDataManager.setChannelID(this.sessionImpl.getApplicationContext(), Channel.CO, channelID);
            SessionDataManager.setChannelToken(this.sessionImpl.getApplicationContext(), Channel.CO, channelToken);
        }
        Log.v(SessionImpl.TAG, "COAutoSignIn end : " + result);
        this.sessionImpl.responseChannelSignIn(result, Channel.CO);
    }
}
