/*
 * Relays the end of a GooglePlusImpl sign-out to the owning SessionImpl as a Channel.GooglePlus
 * disconnect response, together with the caller's listener and result.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

class SessionImpl$55
  implements GooglePlusImpl.SignOutListener
{
  final SessionImpl sessionImpl;
  private final Session.DisconnectFromChannelListener listener;
  
  SessionImpl$55(SessionImpl sessionImpl, Session.DisconnectFromChannelListener disconnectFromChannelListener)
  {
    this.sessionImpl = sessionImpl;
    this.listener = disconnectFromChannelListener;
  }
  
  public void onSignOut(Result result)
  {
    // The response is only sent when a listener was supplied; otherwise the result is silently
    // dropped.
    if (this.listener != null) {
      this.sessionImpl.responseOnDisconenct(Channel.GooglePlus, this.listener, result);
    }
  }
}
