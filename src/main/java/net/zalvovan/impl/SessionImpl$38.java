/*
 * Kakao auto sign-in callback. On success it saves the channel ID from the callback and a token
 * read from the KakaoImpl it was built with. It then reports the result through
 * responseChannelSignIn whether or not sign-in succeeded.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Result;

class SessionImpl$38 implements KakaoImpl.SignInCallback {
    final SessionImpl sessionImpl;
    private final KakaoImpl kakaoImpl;

    SessionImpl$38(SessionImpl sessionImpl, KakaoImpl kakaoImpl) {
        this.sessionImpl = sessionImpl;
        this.kakaoImpl = kakaoImpl;
    }

        @Override
        public void onSignIn(Result result, String channelId) {
            if (result.isSuccess()) {
                SessionDataManager.setChannelID(sessionImpl.getApplicationContext(), Channel.Kakao, channelId);
                // The Kakao callback receives no token, so it is read from kakaoImpl at the moment
                // of success.
                String channelToken = kakaoImpl.getAccessToken();
                SessionDataManager.setChannelToken(sessionImpl.getApplicationContext(), Channel.Kakao, channelToken);
            }
            sessionImpl.responseChannelSignIn(result, Channel.Kakao);
        }
}
