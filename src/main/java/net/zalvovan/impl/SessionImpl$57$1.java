/*
 * Receives the result of the Naver sign-out started by SessionImpl$57. Although it is typed as a
 * KakaoImpl listener, it reports the result to SessionImpl as Channel.Naver.
 */
package net.zalvovan.impl;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.Session;

class SessionImpl$57$1
  implements KakaoImpl.SignOutListener
{
  final SessionImpl$57 outer;
  private final Session.DisconnectFromChannelListener listener;
  
  SessionImpl$57$1(SessionImpl$57 outer, Session.DisconnectFromChannelListener disconnectFromChannelListener)
  {
    this.outer = outer;
    this.listener = disconnectFromChannelListener;
  }
  
  public void onSignOut(Result result)
  {
    Log.d(SessionImpl.TAG, "Naver logout complete");
    if (this.listener != null) {
      // SessionImpl is reached through the enclosing runnable, which holds the reference.
      this.outer.sessionImpl.responseOnDisconenct(Channel.Naver, this.listener, result);
    }
  }
}
