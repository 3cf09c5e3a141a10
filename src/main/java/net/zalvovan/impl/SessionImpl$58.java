package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

/**
 * Wraps the caller's disconnect listener so a successful disconnect is logged with its channel and
 * id before the caller hears of it.
 */
class SessionImpl$58
  implements Session.DisconnectFromChannelListener
{
  final SessionImpl sessionImpl;
  private final Channel channel;
  private final String disconnectChannelId;
  private final Session.DisconnectFromChannelListener listener;
  
  SessionImpl$58(SessionImpl paramSessionImpl, Channel paramChannel, String paramString, Session.DisconnectFromChannelListener paramDisconnectFromChannelListener)
  {
    this.sessionImpl = paramSessionImpl;
    this.channel = paramChannel;
    this.disconnectChannelId = paramString;
    this.listener = paramDisconnectFromChannelListener;
  }
  
  public void onDisconnect(Result paramResult)
  {
    // Only code 0 is logged; failed disconnects still reach the listener but leave no disconnect
    // log.
    if (paramResult.getCode() == 0) {
      ZalvovanLog.disconnecToChannel(this.channel, this.disconnectChannelId);
    }
    if (this.listener != null) {
      this.listener.onDisconnect(paramResult);
    }
  }
}
