/*
 * Runnable that FacebookImpl$38 posts for a non-cancel exception or a CLOSED_LOGIN_FAILED state;
 * it sends the same code 0x20001 and user-canceled message as its two siblings.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$38$3
  implements Runnable
{
  final FacebookImpl$38 parent;
  private final Facebook.PostStatusUpdateListener postFeedListener;

  FacebookImpl$38$3(FacebookImpl$38 parent, Facebook.PostStatusUpdateListener postStatusUpdateListener)
  {
    this.parent = parent;
    this.postFeedListener = postStatusUpdateListener;
  }

  public void run()
  {
    Result result = new Result(0x20001, "request permission. but user canceled");
    this.postFeedListener.onPost(result);
  }
}
