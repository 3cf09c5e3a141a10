/*
 * Runnable that delivers to a PostPhotoListener a Result with code 0x30002 and the message
 * "message is null." each time it runs.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$PostPhotoListener;
import net.zalvovan.Result;

class FacebookImpl$39
  implements Runnable
{
  final FacebookImpl facebookImpl;
  private final Facebook$PostPhotoListener postPhotoListener;

  FacebookImpl$39(FacebookImpl facebookImpl, Facebook$PostPhotoListener postPhotoListener)
  {
    this.facebookImpl = facebookImpl;
    this.postPhotoListener = postPhotoListener;
  }

  public void run()
  {
    Result result = new Result(0x30002, "message is null.");
    this.postPhotoListener.onPost(result);
  }
}
