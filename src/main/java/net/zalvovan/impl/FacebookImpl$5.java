/*
 * Runnable that sends a GET of /me with no parameters for the given session and passes the
 * response to the supplied callback. The request is batched so that the configured HTTP timeout is
 * applied.
 */
package net.zalvovan.impl;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Request$Callback;
import com.facebook.RequestBatch;
import com.facebook.Session;

import net.zalvovan.Configuration;

class FacebookImpl$5
  implements Runnable
{
  final FacebookImpl facebookImpl;
  private final Request$Callback callback;
  private final Session session;

  FacebookImpl$5(FacebookImpl facebookImpl, Session session, Request$Callback callback)
  {
    this.facebookImpl = facebookImpl;
    this.session = session;
    this.callback = callback;
  }

  public void run()
  {
    RequestBatch requestBatch = new RequestBatch();
    // The configured seconds are multiplied by 1000 because setTimeout expects milliseconds.
    requestBatch.setTimeout(1000 * Configuration.getHttpTimeOutSec());
    Request request = new Request(this.session, "/me", null, HttpMethod.GET, this.callback);
    requestBatch.add(request);
    requestBatch.executeAsync();
  }
}
