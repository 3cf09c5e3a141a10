/*
 * Runnable that FacebookImpl$41 posts when the /me/photos response has no graph object; it reports
 * code 65538 to the photo listener, with "facebook error " followed by the response's string form.
 */
package net.zalvovan.impl;

import com.facebook.Response;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$41$1
  implements Runnable
{
  final FacebookImpl$41 parent;
  private final Facebook.PostPhotoListener postPhotoListener;
  private final Response response;

  FacebookImpl$41$1(FacebookImpl$41 parent, Response response, Facebook.PostPhotoListener postPhotoListener)
  {
    this.parent = parent;
    this.response = response;
    this.postPhotoListener = postPhotoListener;
  }

  public void run()
  {
    Result result = new Result(65538, "facebook error " + this.response);
    this.postPhotoListener.onPost(result);
  }
}
