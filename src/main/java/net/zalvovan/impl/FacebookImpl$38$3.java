package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

/**
 * Reports code 0x20001 when the session state ends as CLOSED_LOGIN_FAILED, reusing the
 * user-canceled message.
 */
class FacebookImpl$38$3
  implements Runnable
{
  final FacebookImpl$38 parent;
  private final Facebook.PostStatusUpdateListener postFeedListener;

  FacebookImpl$38$3(FacebookImpl$38 param38, Facebook.PostStatusUpdateListener paramPostStatusUpdateListener)
  {
    this.parent = param38;
    this.postFeedListener = paramPostStatusUpdateListener;
  }

  public void run()
  {
    Result localResult = new Result(0x20001, "request permission. but user canceled");
    this.postFeedListener.onPost(localResult);
  }
}
