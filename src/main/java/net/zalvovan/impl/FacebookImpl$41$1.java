package net.zalvovan.impl;

import com.facebook.Response;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

/**
 * Reports a /me/photos request that returned no graph object as code 65538, with the Response text
 * appended.
 */
class FacebookImpl$41$1
  implements Runnable
{
  final FacebookImpl$41 parent;
  private final Facebook.PostPhotoListener postPhotoListener;
  private final Response response;

  FacebookImpl$41$1(FacebookImpl$41 param41, Response paramResponse, Facebook.PostPhotoListener paramPostPhotoListener)
  {
    this.parent = param41;
    this.response = paramResponse;
    this.postPhotoListener = paramPostPhotoListener;
  }

  public void run()
  {
    Result localResult = new Result(65538, "facebook error " + this.response);
    this.postPhotoListener.onPost(localResult);
  }
}
