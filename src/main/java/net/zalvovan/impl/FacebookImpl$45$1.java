/*
 * Runnable that FacebookImpl$45 posts when the session call ends in a
 * FacebookOperationCanceledException; it gives the photo listener code 0x20001 with the
 * user-canceled message.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$45$1
  implements Runnable
{
  final FacebookImpl$45 parent;
  private final Facebook.PostPhotoListener postPhotoListener;

  FacebookImpl$45$1(FacebookImpl$45 parent, Facebook.PostPhotoListener postPhotoListener)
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
