package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Result;
import net.zalvovan.Session;

/**
 * Same MSDK sign-out callback type as for QQ, but reports the result as Channel.WeChat, so the two
 * must not be swapped.
 */
class SessionImpl$54
  implements MSDKImpl$SignOutCallback
{
  final SessionImpl sessionImpl;
  private final Session.DisconnectFromChannelListener listener;
  
  SessionImpl$54(SessionImpl paramSessionImpl, Session.DisconnectFromChannelListener paramDisconnectFromChannelListener)
  {
    this.sessionImpl = paramSessionImpl;
    this.listener = paramDisconnectFromChannelListener;
  }
  
  public void onSignOut(Result paramResult)
  {
    if (this.listener != null) {
      this.sessionImpl.responseOnDisconenct(Channel.WeChat, this.listener, paramResult);
    }
  }
}
