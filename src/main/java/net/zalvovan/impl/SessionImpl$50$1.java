/*
 * Sign-in listener for a sign-in under a new player ID. It ignores the list and passes the result
 * straight to the select listener, through responseOnSelect, for the channel captured at
 * construction.
 */
package net.zalvovan.impl;

import java.util.List;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

class SessionImpl$50$1 implements Session.SignInListener {
    final SessionImpl$50 parent;
    private final Channel channel;
    private final Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener;

    SessionImpl$50$1(SessionImpl$50 parent, Channel channel, Session.SelectChannelConnectOptionListener selectChannelConnectOptionListener) {
        this.parent = parent;
        this.channel = channel;
        this.selectChannelConnectOptionListener = selectChannelConnectOptionListener;
    }

    public void onSignIn(Result result, List list) {
        this.parent.sessionImpl.responseOnSelect(this.channel, this.selectChannelConnectOptionListener, result);
    }
}
