/*
 * Runnable that reports a failed status post to a PostStatusUpdateListener by delivering a Result
 * with code 0x30003 and the message "Facebook SDK not found" when run.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$PostStatusUpdateListener;
import net.zalvovan.Result;

class FacebookImpl$36
  implements Runnable
{
  final FacebookImpl facebookImpl;
  private final Facebook$PostStatusUpdateListener postFeedListener;

  FacebookImpl$36(FacebookImpl facebookImpl, Facebook$PostStatusUpdateListener postStatusUpdateListener)
  {
    this.facebookImpl = facebookImpl;
    this.postFeedListener = postStatusUpdateListener;
  }

  public void run()
  {
    Result result = new Result(0x30003, "Facebook SDK not found");
    this.postFeedListener.onPost(result);
  }
}
