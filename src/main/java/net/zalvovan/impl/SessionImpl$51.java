/*
 * Channel sign-in listener for a forced connect with a chosen connect option. When the channel
 * sign-in succeeds, it passes the signed-in channel, the option and the select listener to
 * setChannelIdByForce. When it fails, it reports the failure to the select listener through
 * responseOnSelect.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session$ChannelConnectOption;
import net.zalvovan.Session$ChannelSignInListener;
import net.zalvovan.Session$SelectChannelConnectOptionListener;

class SessionImpl$51 implements Session$ChannelSignInListener {
    final SessionImpl sessionImpl;
    private final Session$ChannelConnectOption channelConnectOption;
    private final Session$SelectChannelConnectOptionListener selectChannelConnectOptionListener;

    SessionImpl$51(SessionImpl sessionImpl, Session$ChannelConnectOption channelConnectOption2, Session$SelectChannelConnectOptionListener selectChannelConnectOptionListener2) {
        this.sessionImpl = sessionImpl;
        this.channelConnectOption = channelConnectOption2;
        this.selectChannelConnectOptionListener = selectChannelConnectOptionListener2;
    }

    /**
     * The channel used is the one the sign-in reports, not one stored at construction.
     */
    public void onChannelSignIn(Result result, Channel channel2) {
        if (result.isSuccess()) {
            this.sessionImpl.setChannelIdByForce(channel2, this.channelConnectOption, this.selectChannelConnectOptionListener);
        } else {
            this.sessionImpl.responseOnSelect(channel2, this.selectChannelConnectOptionListener, result);
        }
    }
}
