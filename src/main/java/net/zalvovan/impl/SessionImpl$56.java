package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.Session;

class SessionImpl$56
  implements KakaoImpl.SignOutListener
{
  final SessionImpl sessionImpl;
  private final Session.DisconnectFromChannelListener listener;
  
  SessionImpl$56(SessionImpl paramSessionImpl, Session.DisconnectFromChannelListener paramDisconnectFromChannelListener)
  {
    this.sessionImpl = paramSessionImpl;
    this.listener = paramDisconnectFromChannelListener;
  }
  
  public void onSignOut(Result paramResult)
  {
    // Logged even when no listener was given, so the sign-out can still be traced.
    Log.d(SessionImpl.TAG, "kakao logout complete");
    if (this.listener != null) {
      this.sessionImpl.responseOnDisconenct(Channel.Kakao, this.listener, paramResult);
    }
  }
}
