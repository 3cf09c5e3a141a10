/*
 * Wraps a caller's disconnect listener so that a successful disconnect is recorded in ZalvovanLog,
 * with the channel and id, before the caller is notified.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

class SessionImpl$58
  implements Session.DisconnectFromChannelListener
{
  final SessionImpl sessionImpl;
  private final Channel channel;
  private final String disconnectChannelId;
  private final Session.DisconnectFromChannelListener listener;
  
  SessionImpl$58(SessionImpl sessionImpl, Channel channel, String string, Session.DisconnectFromChannelListener disconnectFromChannelListener)
  {
    this.sessionImpl = sessionImpl;
    this.channel = channel;
    this.disconnectChannelId = string;
    this.listener = disconnectFromChannelListener;
  }
  
  public void onDisconnect(Result result)
  {
    // Only code 0 counts here: code 0 logs and then forwards, while any other code only forwards.
    if (result.getCode() == 0) {
      ZalvovanLog.disconnecToChannel(this.channel, this.disconnectChannelId);
    }
    // The result is forwarded whether or not it succeeded.
    if (this.listener != null) {
      this.listener.onDisconnect(result);
    }
  }
}
