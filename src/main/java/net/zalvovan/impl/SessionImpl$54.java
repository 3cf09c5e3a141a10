/*
 * Relays a MSDKImpl sign-out result to SessionImpl as a Channel.WeChat disconnect. SessionImpl$52
 * uses the same callback type for QQ, so only this constant sets the reported channel.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

class SessionImpl$54
  implements MSDKImpl.SignOutCallback
{
  final SessionImpl sessionImpl;
  private final Session.DisconnectFromChannelListener listener;
  
  SessionImpl$54(SessionImpl sessionImpl, Session.DisconnectFromChannelListener disconnectFromChannelListener)
  {
    this.sessionImpl = sessionImpl;
    this.listener = disconnectFromChannelListener;
  }
  
  public void onSignOut(Result result)
  {
    // Without a listener nothing is reported, even though sign-out itself has completed.
    if (this.listener != null) {
      this.sessionImpl.responseOnDisconenct(Channel.WeChat, this.listener, result);
    }
  }
}
