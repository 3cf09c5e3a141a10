/*
 * Listens for the game-token refresh HTTP response. It only writes a debug line on success.
 */
package net.zalvovan.impl;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;

class SessionImpl$59
  implements HttpAsyncTask.HttpAsyncTaskListener
{
  final SessionImpl sessionImpl;
  
  SessionImpl$59(SessionImpl sessionImpl)
  {
    this.sessionImpl = sessionImpl;
  }
  
  public void onReceive(Result result, String string)
  {
    // A failed refresh is ignored, and the response body string is never used.
    if (result.isSuccess()) {
      Log.d(SessionImpl.TAG, "refresh gameToken is succeed");
    }
  }
}
