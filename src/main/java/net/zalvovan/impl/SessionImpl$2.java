/*
 * Push initialization callback. On success it sends the session's current player ID and game token
 * through updatePush; a failed initialization does nothing further.
 */
package net.zalvovan.impl;

import net.zalvovan.Result;
import net.zalvovan.push.impl.PushImpl;

class SessionImpl$2 implements PushImpl.InitializeListener {
    final SessionImpl sessionImpl;

    SessionImpl$2(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
    }

    public void onInitialized(Result result) {
        if (result.isSuccess()) {
            sessionImpl.updatePush(sessionImpl.playerID, sessionImpl.gameToken);
        }
    }
}
