/*
 * Runnable that FacebookImpl$4 posts on the UI thread when the /me response has no graph object;
 * it passes code 65538, a message built from the response's string form, and a null profile.
 */
package net.zalvovan.impl;

import com.facebook.Response;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$4$1
  implements Runnable
{
  final FacebookImpl$4 parent;
  private final Facebook.RequestMyProfileListener requestMyProfileListener;
  private final Response response;

  FacebookImpl$4$1(FacebookImpl$4 parent, Response response, Facebook.RequestMyProfileListener requestMyProfileListener)
  {
    this.parent = parent;
    this.response = response;
    this.requestMyProfileListener = requestMyProfileListener;
  }

  public void run()
  {
    Result result = new Result(65538, "facebook error" + this.response);
    this.requestMyProfileListener.onReceived(result, null);
  }
}
