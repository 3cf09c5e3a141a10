/*
 * Handles a QQ sign-in that has no connect listener. It logs the result first and stores the
 * channel ID and token only on success. It then passes the result to the session's channel sign-in
 * response for QQ.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;

class SessionImpl$46 implements MSDKImpl.SignInCallback {
    final SessionImpl sessionImpl;

    SessionImpl$46(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
    }

    public void onSignIn(Result result, String channelID, String channelToken) {
        Log.v(SessionImpl.TAG, "QQAutoSignIn end : " + result);
        if (result.isSuccess()) {
            SessionDataManager.setChannelID(this.sessionImpl.getApplicationContext(), Channel.QQ, channelID);
            SessionDataManager.setChannelToken(this.sessionImpl.getApplicationContext(), Channel.QQ, channelToken);
        }
        this.sessionImpl.responseChannelSignIn(result, Channel.QQ);
    }
}
