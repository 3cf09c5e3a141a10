/*
 * Receives the result of a Naver automatic sign-in, logs it, and passes it unchanged to the
 * session's channel sign-in response for Naver.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;

class SessionImpl$41 implements NaverImpl.AutoSignInCallback {
    final SessionImpl sessionImpl;

    SessionImpl$41(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
    }

    public void onSignIn(Result result) {
        Log.v(SessionImpl.TAG, "naverAutoSignIn : " + result);
        this.sessionImpl.responseChannelSignIn(result, Channel.Naver);
    }
}
