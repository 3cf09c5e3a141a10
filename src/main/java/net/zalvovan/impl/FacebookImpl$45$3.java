/*
 * Runnable that FacebookImpl$45 posts for any other exception or a CLOSED_LOGIN_FAILED state; it
 * sends the same 0x20001 code and user-canceled message as $45$1 and $45$2.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$45$3
  implements Runnable
{
  final FacebookImpl$45 parent;
  private final Facebook.PostPhotoListener postPhotoListener;

  FacebookImpl$45$3(FacebookImpl$45 parent, Facebook.PostPhotoListener postPhotoListener)
  {
    this.parent = parent;
    this.postPhotoListener = postPhotoListener;
  }

  public void run()
  {
    Result result = new Result(0x20001, "request permission. but user canceled");
    this.postPhotoListener.onPost(result);
  }
}
