/*
 * Same shape as the GooglePlus auto sign-in callback, differing only in the channel. The ID and
 * token come from the sign-in callback's arguments rather than from a session object as in the
 * Facebook handlers.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;

/**
 * EveryZalvovan auto-sign-in result: credentials are stored only on success, but the result is
 * always forwarded.
 */
class SessionImpl$34 implements EveryZalvovanImpl.SignInCallback {
    final SessionImpl sessionImpl;

    SessionImpl$34(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
    }

        @Override
        public void onSignIn(Result result, String channelId, String channelToken) {
            if (result.isSuccess()) {
                Log.d(SessionImpl.TAG, "EveryZalvovan, autoSignIn is succeed.");

                // Both values are written before responseChannelSignIn runs, so they are in place
                // when the result is reported.
                SessionDataManager.setChannelID(sessionImpl.getApplicationContext(), Channel.EveryZalvovan, channelId);
                SessionDataManager.setChannelToken(sessionImpl.getApplicationContext(), Channel.EveryZalvovan, channelToken);
            } else {
                Log.d(SessionImpl.TAG, "EveryZalvovan, auto signIn is failed.");
            }

            // A failed result is passed on unchanged; this callback creates no result of its own.
            sessionImpl.responseChannelSignIn(result, Channel.EveryZalvovan);
        }
}
