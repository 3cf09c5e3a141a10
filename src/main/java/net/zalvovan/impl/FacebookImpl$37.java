/*
 * Runnable that tells a PostStatusUpdateListener its post cannot go ahead, passing a Result with
 * code 0x30001 and the message that the Facebook session is null or not opened.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$PostStatusUpdateListener;
import net.zalvovan.Result;

class FacebookImpl$37
  implements Runnable
{
  final FacebookImpl facebookImpl;
  private final Facebook$PostStatusUpdateListener postFeedListener;

  FacebookImpl$37(FacebookImpl facebookImpl, Facebook$PostStatusUpdateListener postStatusUpdateListener)
  {
    this.facebookImpl = facebookImpl;
    this.postFeedListener = postStatusUpdateListener;
  }

  public void run()
  {
    Result result = new Result(0x30001, "Facebook session is null or not opened");
    this.postFeedListener.onPost(result);
  }
}
