/*
 * Runnable that FacebookImpl$38 posts when the open session lacks the publish_actions permission;
 * it gives the listener a Result with code 0x20001 and the user-canceled message.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$38$2
  implements Runnable
{
  final FacebookImpl$38 parent;
  private final Facebook.PostStatusUpdateListener postFeedListener;

  FacebookImpl$38$2(FacebookImpl$38 parent, Facebook.PostStatusUpdateListener postStatusUpdateListener)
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
