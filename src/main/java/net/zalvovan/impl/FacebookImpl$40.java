/*
 * Runnable that delivers to a PostPhotoListener a Result with code 0x30002 and the message "image
 * is null."; FacebookImpl$39 uses the same code for a null message.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$PostPhotoListener;
import net.zalvovan.Result;

class FacebookImpl$40
  implements Runnable
{
  final FacebookImpl facebookImpl;
  private final Facebook$PostPhotoListener postPhotoListener;

  FacebookImpl$40(FacebookImpl facebookImpl, Facebook$PostPhotoListener postPhotoListener)
  {
    this.facebookImpl = facebookImpl;
    this.postPhotoListener = postPhotoListener;
  }

  public void run()
  {
    Result result = new Result(0x30002, "image is null.");
    this.postPhotoListener.onPost(result);
  }
}
