/*
 * Runnable that initializes the COImpl singleton with the session's activity.
 */
package net.zalvovan.impl;

class SessionImpl$7
  implements Runnable
{
  final SessionImpl sessionImpl;
  
  SessionImpl$7(SessionImpl sessionImpl)
  {
    this.sessionImpl = sessionImpl;
  }
  
  public void run()
  {
    // The activity is read when this runs, not when it is constructed.
    COImpl.getInstance().initialize(this.sessionImpl.activity);
  }
}
