/*
 * Receives push update results for a SessionImpl; onUpdated takes no action on any result it is
 * given.
 */
package net.zalvovan.impl;

import net.zalvovan.Result;
import net.zalvovan.push.impl.PushImpl;

class SessionImpl$1 implements PushImpl.UpdatePushListener {
    final SessionImpl sessionImpl;

    SessionImpl$1(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
    }

    public void onUpdated(Result result) {
    }
}
