/*
 * Runnable that looks up the device advertising id and stores it through SessionDataManager. Both
 * steps use the session's application context.
 */
package net.zalvovan.impl;

import net.zalvovan.Log;
import net.zalvovan.util.Utils;

class SessionImpl$8
  implements Runnable
{
  final SessionImpl sessionImpl;
  
  SessionImpl$8(SessionImpl sessionImpl)
  {
    this.sessionImpl = sessionImpl;
  }
  
  public void run()
  {
    // The lookup happens inside run, so it uses whichever thread executes this.
    String str = Utils.getAdvertisingId(this.sessionImpl.getApplicationContext());
    Log.v(SessionImpl.TAG, "advertisingId : " + str);
    // The value is stored exactly as returned, after the verbose log.
    SessionDataManager.setAdvertisingID(this.sessionImpl.getApplicationContext(), str);
  }
}
