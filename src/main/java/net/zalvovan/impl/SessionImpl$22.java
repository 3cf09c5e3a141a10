/*
 * Receives the outcome of a channel connect option selection and forwards it as the connect reply.
 * It calls responseOnConnect with the saved channel and connect listener and a freshly created
 * empty option list.
 */
package net.zalvovan.impl;

import java.util.ArrayList;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session$ConnectToChannelListener;
import net.zalvovan.Session$SelectChannelConnectOptionListener;

class SessionImpl$22 implements Session$SelectChannelConnectOptionListener {
    final SessionImpl sessionImpl;
    private final Session$ConnectToChannelListener connectToChannelListener;
    private final Channel channel;

    SessionImpl$22(SessionImpl sessionImpl, Channel channel, Session$ConnectToChannelListener connectToChannelListener) {
        this.sessionImpl = sessionImpl;
        this.channel = channel;
        this.connectToChannelListener = connectToChannelListener;
    }

    public void onSelect(Result result) {
        sessionImpl.responseOnConnect(this.channel, this.connectToChannelListener, result, new ArrayList());
    }
}
