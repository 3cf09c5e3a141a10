/*
 * HttpAsyncTask listener for a request whose result and response body string are both discarded.
 */
package net.zalvovan.impl;

import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;

class SessionImpl$60
  implements HttpAsyncTask.HttpAsyncTaskListener
{
  final SessionImpl sessionImpl;
  
  SessionImpl$60(SessionImpl sessionImpl)
  {
    this.sessionImpl = sessionImpl;
  }
  
  // The response is intentionally ignored.
  public void onReceive(Result result, String string) {}
}
