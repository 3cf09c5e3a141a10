package net.zalvovan.impl;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Request$Callback;
import com.facebook.RequestBatch;
import com.facebook.Session;

import net.zalvovan.Configuration;

/**
 * Runnable that sends one POST to /me/photos, with the given bundle, as a one-request batch, so
 * the configured timeout can be applied.
 */
class FacebookImpl$42
  implements Runnable
{
  final FacebookImpl facebookImpl;
  private final Request$Callback callback;
  private final Bundle paramters;
  private final Session session;

  FacebookImpl$42(FacebookImpl paramFacebookImpl, Session paramSession, Bundle paramBundle, Request$Callback paramCallback)
  {
    this.facebookImpl = paramFacebookImpl;
    this.session = paramSession;
    this.paramters = paramBundle;
    this.callback = paramCallback;
  }

  public void run()
  {
    RequestBatch localRequestBatch = new RequestBatch();
    // The timeout is set in seconds and converted to milliseconds, so 30 seconds becomes 30000.
    localRequestBatch.setTimeout(1000 * Configuration.getHttpTimeOutSec());
    Request localRequest = new Request(this.session, "/me/photos", this.paramters, HttpMethod.POST, this.callback);
    localRequestBatch.add(localRequest);
    localRequestBatch.executeAsync();
  }
}
