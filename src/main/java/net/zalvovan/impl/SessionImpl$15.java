/*
 * Runnable that holds a connect Result and its option list for one listener. When run, it passes
 * them to onConnect, so the connect reply can be delivered later on whichever thread runs it.
 */
package net.zalvovan.impl;

import java.util.List;

import net.zalvovan.Result;
import net.zalvovan.Session$ConnectToChannelListener;

class SessionImpl$15 implements Runnable {
    final SessionImpl sessionImpl;
    private final Session$ConnectToChannelListener listener;
    private final Result result;
    private final List options;

    SessionImpl$15(SessionImpl sessionImpl, Session$ConnectToChannelListener connectToChannelListener, Result result, List list) {
        this.sessionImpl = sessionImpl;
        this.listener = connectToChannelListener;
        this.result = result;
        this.options = list;
    }

    public void run() {
        this.listener.onConnect(this.result, this.options);
    }
}
