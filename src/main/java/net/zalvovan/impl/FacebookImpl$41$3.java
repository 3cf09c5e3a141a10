/*
 * Runnable that FacebookImpl$41 posts when the id cannot be read from the photo response; it
 * reports code 0x30005 with the caught JSONException's message to the listener.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

import org.json.JSONException;

class FacebookImpl$41$3
  implements Runnable
{
  final FacebookImpl$41 parent;
  private final JSONException exception;
  private final Facebook.PostPhotoListener postPhotoListener;

  FacebookImpl$41$3(FacebookImpl$41 parent, JSONException jsonException, Facebook.PostPhotoListener postPhotoListener)
  {
    this.parent = parent;
    this.exception = jsonException;
    this.postPhotoListener = postPhotoListener;
  }

  public void run()
  {
    Result result = new Result(0x30005, this.exception.getMessage());
    this.postPhotoListener.onPost(result);
  }
}
