/*
 * Runnable that sends one POST to /me/photos with the given session and parameter bundle. The
 * request is wrapped in a RequestBatch so the configured HTTP timeout applies, and the response
 * goes to the supplied callback.
 */
package net.zalvovan.impl;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Request$Callback;
import com.facebook.RequestBatch;
import com.facebook.Session;

import net.zalvovan.Configuration;

class FacebookImpl$42
  implements Runnable
{
  final FacebookImpl facebookImpl;
  private final Request$Callback callback;
  private final Bundle paramters;
  private final Session session;

  FacebookImpl$42(FacebookImpl facebookImpl, Session session, Bundle bundle, Request$Callback callback)
  {
    this.facebookImpl = facebookImpl;
    this.session = session;
    this.paramters = bundle;
    this.callback = callback;
  }

  public void run()
  {
    RequestBatch requestBatch = new RequestBatch();
    // setTimeout takes milliseconds, so a configured 30 seconds becomes 30000.
    requestBatch.setTimeout(1000 * Configuration.getHttpTimeOutSec());
    Request request = new Request(this.session, "/me/photos", this.paramters, HttpMethod.POST, this.callback);
    requestBatch.add(request);
    requestBatch.executeAsync();
  }
}
