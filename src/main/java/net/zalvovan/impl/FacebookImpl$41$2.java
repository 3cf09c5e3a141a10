/*
 * Runnable that FacebookImpl$41 posts after the photo response yields an id; it reports code 0
 * with "Success" to the PostPhotoListener.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$41$2
  implements Runnable
{
  final FacebookImpl$41 parent;
  private final Facebook.PostPhotoListener postPhotoListener;

  FacebookImpl$41$2(FacebookImpl$41 parent, Facebook.PostPhotoListener postPhotoListener)
  {
    this.parent = parent;
    this.postPhotoListener = postPhotoListener;
  }

  public void run()
  {
    Result result = new Result(0, "Success");
    this.postPhotoListener.onPost(result);
  }
}
