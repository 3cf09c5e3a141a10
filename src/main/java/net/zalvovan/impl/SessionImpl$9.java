/*
 * Runnable that shows a short toast of the zone configuration string on the session's activity.
 */
package net.zalvovan.impl;

import android.widget.Toast;

class SessionImpl$9
  implements Runnable
{
  final SessionImpl sessionImpl;
  
  SessionImpl$9(SessionImpl sessionImpl)
  {
    this.sessionImpl = sessionImpl;
  }
  
  public void run()
  {
    // A duration of 0 is Toast.LENGTH_SHORT.
    Toast.makeText(this.sessionImpl.activity, "Configuration{zone=dev}", 0).show();
  }
}
