/*
 * Runnable that gives a PostPhotoListener a Result with code 0x30001 stating the Facebook session
 * is null or not opened, the photo counterpart of FacebookImpl$37.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$PostPhotoListener;
import net.zalvovan.Result;

class FacebookImpl$44
  implements Runnable
{
  final FacebookImpl facebookImpl;
  private final Facebook$PostPhotoListener postPhotoListener;

  FacebookImpl$44(FacebookImpl facebookImpl, Facebook$PostPhotoListener postPhotoListener)
  {
    this.facebookImpl = facebookImpl;
    this.postPhotoListener = postPhotoListener;
  }

  public void run()
  {
    Result result = new Result(0x30001, "Facebook session is null or not opened");
    this.postPhotoListener.onPost(result);
  }
}
