/*
 * Runnable that initializes the MSDKImpl singleton whenever it is run.
 */
package net.zalvovan.impl;

class SessionImpl$6
  implements Runnable
{
  final SessionImpl sessionImpl;
  
  SessionImpl$6(SessionImpl sessionImpl)
  {
    this.sessionImpl = sessionImpl;
  }
  
  public void run()
  {
    MSDKImpl.getInstance().initialize();
  }
}
