package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

import org.json.JSONException;

/**
 * Reports code 0x30005 with the JSONException message when the upload reply holds no "id".
 */
class FacebookImpl$41$3
  implements Runnable
{
  final FacebookImpl$41 parent;
  private final JSONException exception;
  private final Facebook.PostPhotoListener postPhotoListener;

  FacebookImpl$41$3(FacebookImpl$41 param41, JSONException paramJSONException, Facebook.PostPhotoListener paramPostPhotoListener)
  {
    this.parent = param41;
    this.exception = paramJSONException;
    this.postPhotoListener = paramPostPhotoListener;
  }

  public void run()
  {
    Result localResult = new Result(0x30005, this.exception.getMessage());
    this.postPhotoListener.onPost(localResult);
  }
}
