/*
 * Runnable that holds a channel connect option Result. When run, it passes that Result to the
 * listener's onSelect, so the selection reply can be delivered later on another thread.
 */
package net.zalvovan.impl;

import net.zalvovan.Result;
import net.zalvovan.Session$SelectChannelConnectOptionListener;

class SessionImpl$16 implements Runnable {
    final SessionImpl sessionImpl;
    private final Session$SelectChannelConnectOptionListener listener;
    private final Result result;

    SessionImpl$16(SessionImpl sessionImpl, Session$SelectChannelConnectOptionListener selectChannelConnectOptionListener, Result result) {
        this.sessionImpl = sessionImpl;
        this.listener = selectChannelConnectOptionListener;
        this.result = result;
    }

    public void run() {
        this.listener.onSelect(this.result);
    }
}
