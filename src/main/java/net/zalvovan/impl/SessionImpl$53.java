/*
 * Relays the end of a COImpl sign-out to the owning SessionImpl as a Channel.CO disconnect
 * response, passing along the caller's listener and result.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

class SessionImpl$53
  implements COImpl.SignOutCallback
{
  final SessionImpl sessionImpl;
  private final Session.DisconnectFromChannelListener listener;
  
  SessionImpl$53(SessionImpl sessionImpl, Session.DisconnectFromChannelListener disconnectFromChannelListener)
  {
    this.sessionImpl = sessionImpl;
    this.listener = disconnectFromChannelListener;
  }
  
  public void onSignOut(Result result)
  {
    // A null listener means nobody awaits the outcome, so responseOnDisconenct is skipped
    // entirely.
    if (this.listener != null) {
      this.sessionImpl.responseOnDisconenct(Channel.CO, this.listener, result);
    }
  }
}
