/*
 * Defers a Naver sign-out until run. Each run calls NaverImpl.signOut with the application context
 * and a SessionImpl$57$1 that reports back through the same listener.
 */
package net.zalvovan.impl;

import net.zalvovan.Session;

class SessionImpl$57
  implements Runnable
{
  final SessionImpl sessionImpl;
  private final Session.DisconnectFromChannelListener listener;
  
  SessionImpl$57(SessionImpl sessionImpl, Session.DisconnectFromChannelListener disconnectFromChannelListener)
  {
    this.sessionImpl = sessionImpl;
    this.listener = disconnectFromChannelListener;
  }
  
  public void run()
  {
    // The context is read at run time, not at construction.
    NaverImpl.getInstance().signOut(this.sessionImpl.getApplicationContext(), new SessionImpl$57$1(this, this.listener));
  }
}
