package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

/**
 * Reports a successful photo upload, code 0, on the UI thread.
 */
class FacebookImpl$41$2
  implements Runnable
{
  final FacebookImpl$41 parent;
  private final Facebook.PostPhotoListener postPhotoListener;

  FacebookImpl$41$2(FacebookImpl$41 param41, Facebook.PostPhotoListener paramPostPhotoListener)
  {
    this.parent = param41;
    this.postPhotoListener = paramPostPhotoListener;
  }

  public void run()
  {
    Result localResult = new Result(0, "Success");
    this.postPhotoListener.onPost(localResult);
  }
}
