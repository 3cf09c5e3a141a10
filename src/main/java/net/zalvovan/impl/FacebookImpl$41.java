package net.zalvovan.impl;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;

import net.zalvovan.Channel;
import net.zalvovan.Facebook;
import net.zalvovan.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback for the /me/photos POST; a reply with an "id" counts as success and is logged as a
 * story post.
 */
class FacebookImpl$41
  implements Request.Callback
{
  final FacebookImpl facebookImpl;
  private final Activity activity;
  private final Facebook.PostPhotoListener postPhotoListener;

  FacebookImpl$41(FacebookImpl paramFacebookImpl, Activity paramActivity, Facebook.PostPhotoListener paramPostPhotoListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.activity = paramActivity;
    this.postPhotoListener = paramPostPhotoListener;
  }

  public void onCompleted(Response paramResponse)
  {
    Log.d(FacebookImpl.TAG, "facebook /me/photos callback " + paramResponse);
    if (paramResponse.getGraphObject() == null)
    {
      this.activity.runOnUiThread(new FacebookImpl$41$1(this, paramResponse, this.postPhotoListener));
      return;
    }
    JSONObject localJSONObject = paramResponse.getGraphObject().getInnerJSONObject();
    Log.d(FacebookImpl.TAG, localJSONObject.toString());
    try
    {
      // getString throws when "id" is missing, which sends the reply to the 0x30005 path rather
      // than to success.
      String str = localJSONObject.getString("id");
      Log.d(FacebookImpl.TAG, "id : " + str);
      // The post is logged only after the id is read, so failed replies are never counted.
      ZalvovanLog.postStory(Channel.Facebook);
      this.activity.runOnUiThread(new FacebookImpl$41$2(this, this.postPhotoListener));
      return;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
      this.activity.runOnUiThread(new FacebookImpl$41$3(this, localJSONException, this.postPhotoListener));
    }
  }
}
