/*
 * Listener for a channel connect option choice that forwards the selection Result to
 * responseOnConnect with the stored channel and connect listener. Unlike the neighbouring option
 * listeners, it passes null as the option list rather than an empty list.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session$ConnectToChannelListener;
import net.zalvovan.Session$SelectChannelConnectOptionListener;

class SessionImpl$23 implements Session$SelectChannelConnectOptionListener {
    final SessionImpl sessionImpl;
    private final Session$ConnectToChannelListener connectToChannelListener;
    private final Channel channel;

    SessionImpl$23(SessionImpl sessionImpl, Channel channel, Session$ConnectToChannelListener connectToChannelListener) {
        this.sessionImpl = sessionImpl;
        this.channel = channel;
        this.connectToChannelListener = connectToChannelListener;
    }

    public void onSelect(Result result) {
        sessionImpl.responseOnConnect(this.channel, this.connectToChannelListener, result, null);
    }
}
