/*
 * Runnable that holds a disconnect Result. When run, it passes that Result to the listener's
 * onDisconnect, so the reply can be delivered later on whichever thread runs it.
 */
package net.zalvovan.impl;

import net.zalvovan.Result;
import net.zalvovan.Session$DisconnectFromChannelListener;

class SessionImpl$17 implements Runnable {
    final SessionImpl sessionImpl;
    private final Session$DisconnectFromChannelListener listener;
    private final Result result;

    SessionImpl$17(SessionImpl sessionImpl, Session$DisconnectFromChannelListener disconnectFromChannelListener, Result result) {
        this.sessionImpl = sessionImpl;
        this.listener = disconnectFromChannelListener;
        this.result = result;
    }

    public void run() {
        this.listener.onDisconnect(this.result);
    }
}
