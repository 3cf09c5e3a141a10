/*
 * Runnable that fails a photo post by handing the PostPhotoListener a Result with code 0x30003 and
 * the message "Facebook SDK not found", as FacebookImpl$36 does for status posts.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$PostPhotoListener;
import net.zalvovan.Result;

class FacebookImpl$43
  implements Runnable
{
  final FacebookImpl facebookImpl;
  private final Facebook$PostPhotoListener postPhotoListener;

  FacebookImpl$43(FacebookImpl facebookImpl, Facebook$PostPhotoListener postPhotoListener)
  {
    this.facebookImpl = facebookImpl;
    this.postPhotoListener = postPhotoListener;
  }

  public void run()
  {
    Result result = new Result(0x30003, "Facebook SDK not found");
    this.postPhotoListener.onPost(result);
  }
}
