/*
 * Relays the end of a KakaoImpl sign-out to SessionImpl as a Channel.Kakao disconnect response,
 * after writing a debug log line.
 */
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
  
  SessionImpl$56(SessionImpl sessionImpl, Session.DisconnectFromChannelListener disconnectFromChannelListener)
  {
    this.sessionImpl = sessionImpl;
    this.listener = disconnectFromChannelListener;
  }
  
  public void onSignOut(Result result)
  {
    // Logged before the null check, so completion is recorded even when no listener will hear
    // about it.
    Log.d(SessionImpl.TAG, "kakao logout complete");
    if (this.listener != null) {
      this.sessionImpl.responseOnDisconenct(Channel.Kakao, this.listener, result);
    }
  }
}
