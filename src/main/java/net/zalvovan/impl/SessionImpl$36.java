/*
 * GooglePlus auto sign-in callback. On success, the supplied channel ID and token are saved for
 * Channel.GooglePlus. In every case, the result is passed to responseChannelSignIn.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;

class SessionImpl$36 implements GooglePlusImpl.SignInCallback {
    final SessionImpl sessionImpl;

    SessionImpl$36(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
    }

        @Override
        public void onSignIn(Result result, String channelId, String channelToken) {
            if (result.isSuccess()) {
                Log.d(SessionImpl.TAG, "GooglePlus, autoSignIn is succeed.");
                // Saved before the result is reported, so the stored values exist when the result
                // is delivered.
                SessionDataManager.setChannelID(sessionImpl.getApplicationContext(), Channel.GooglePlus, channelId);
                SessionDataManager.setChannelToken(sessionImpl.getApplicationContext(), Channel.GooglePlus, channelToken);
            } else {
                Log.d(SessionImpl.TAG, "GooglePlus, auto signIn is failed.");
            }

            sessionImpl.responseChannelSignIn(result, Channel.GooglePlus);
        }
}
