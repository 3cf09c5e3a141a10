/*
 * Relays the end of a MSDKImpl sign-out to the owning SessionImpl as a Channel.QQ disconnect
 * response, carrying the caller's listener and the sign-out result.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

class SessionImpl$52
  implements MSDKImpl.SignOutCallback
{
  final SessionImpl sessionImpl;
  private final Session.DisconnectFromChannelListener listener;
  
  SessionImpl$52(SessionImpl sessionImpl, Session.DisconnectFromChannelListener disconnectFromChannelListener)
  {
    this.sessionImpl = sessionImpl;
    this.listener = disconnectFromChannelListener;
  }
  
  public void onSignOut(Result result)
  {
    // With no listener the result is dropped, and SessionImpl is not told that sign-out finished.
    if (this.listener != null) {
      this.sessionImpl.responseOnDisconenct(Channel.QQ, this.listener, result);
    }
  }
}
