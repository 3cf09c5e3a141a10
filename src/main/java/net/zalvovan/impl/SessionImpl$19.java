/*
 * Runnable that reports a channel sign-in Result for one Channel to the session's
 * channelSignInListener. That listener is read when the Runnable runs, not when it is built.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Result;

class SessionImpl$19 implements Runnable {
    final SessionImpl sessionImpl;
    private final Result result;
    private final Channel channel;

    SessionImpl$19(SessionImpl sessionImpl, Result result, Channel channel) {
        this.sessionImpl = sessionImpl;
        this.result = result;
        this.channel = channel;
    }

    public void run() {
        this.sessionImpl.channelSignInListener.onChannelSignIn(this.result, this.channel);
    }
}
