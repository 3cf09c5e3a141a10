/*
 * Request callback for the /me/photos upload that decides the outcome from the Graph response and
 * reports it through a PostPhotoListener on the activity's UI thread. A missing graph object maps
 * to FacebookImpl$41$1, a missing id to $41$3, and success to $41$2.
 */
package net.zalvovan.impl;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;

import net.zalvovan.Channel;
import net.zalvovan.Facebook;
import net.zalvovan.Log;

import org.json.JSONException;
import org.json.JSONObject;

class FacebookImpl$41
  implements Request.Callback
{
  final FacebookImpl facebookImpl;
  private final Activity activity;
  private final Facebook.PostPhotoListener postPhotoListener;

  FacebookImpl$41(FacebookImpl facebookImpl, Activity activity, Facebook.PostPhotoListener postPhotoListener)
  {
    this.facebookImpl = facebookImpl;
    this.activity = activity;
    this.postPhotoListener = postPhotoListener;
  }

  public void onCompleted(Response response)
  {
    Log.d(FacebookImpl.TAG, "facebook /me/photos callback " + response);
    if (response.getGraphObject() == null)
    {
      this.activity.runOnUiThread(new FacebookImpl$41$1(this, response, this.postPhotoListener));
      return;
    }
    JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
    Log.d(FacebookImpl.TAG, jsonObject.toString());
    try
    {
      // Unlike optString, getString throws when id is absent, so a response without an id goes to
      // the catch branch and is not counted as a success.
      String str = jsonObject.getString("id");
      Log.d(FacebookImpl.TAG, "id : " + str);
      // The post is recorded in ZalvovanLog before the success runnable is queued for the
      // listener.
      ZalvovanLog.postStory(Channel.Facebook);
      this.activity.runOnUiThread(new FacebookImpl$41$2(this, this.postPhotoListener));
      return;
    }
    catch (JSONException jsonException)
    {
      jsonException.printStackTrace();
      this.activity.runOnUiThread(new FacebookImpl$41$3(this, jsonException, this.postPhotoListener));
    }
  }
}
