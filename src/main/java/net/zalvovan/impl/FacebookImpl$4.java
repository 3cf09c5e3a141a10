/*
 * Request callback for the /me profile lookup that turns the Graph response into a FacebookProfile
 * and hands it to a RequestMyProfileListener on the activity's UI thread. If there is no graph
 * object, it posts FacebookImpl$4$1 with an error. Otherwise it reads id and name, pairs them with
 * the player ID from SessionImpl, and posts FacebookImpl$4$2, which records the fetch and reports
 * success.
 */
package net.zalvovan.impl;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;

import net.zalvovan.Facebook;
import net.zalvovan.Log;

import org.json.JSONObject;

class FacebookImpl$4
  implements Request.Callback
{
  final FacebookImpl facebookImpl;
  private final Activity activity;
  private final Facebook.RequestMyProfileListener requestMyProfileListener;
  private final SessionImpl sessionImpl;

  FacebookImpl$4(FacebookImpl facebookImpl, Activity activity, SessionImpl sessionImpl, Facebook.RequestMyProfileListener requestMyProfileListener)
  {
    this.facebookImpl = facebookImpl;
    this.activity = activity;
    this.sessionImpl = sessionImpl;
    this.requestMyProfileListener = requestMyProfileListener;
  }

  public void onCompleted(Response response)
  {
    Log.d(FacebookImpl.TAG, "facebook /me callback" + response);
    if (response.getGraphObject() == null)
    {
      this.activity.runOnUiThread(new FacebookImpl$4$1(this, response, this.requestMyProfileListener));
      return;
    }
    JSONObject jsonObject = response.getGraphObject().getInnerJSONObject();
    // optString returns an empty string instead of throwing when a key is absent, so a response
    // without id or name still produces a profile.
    String facebookID = jsonObject.optString("id");
    String name = jsonObject.optString("name");
    String playerID = this.sessionImpl.getPlayerID();
    Facebook.FacebookProfile facebookProfile = new Facebook.FacebookProfile(playerID, facebookID, name);
    this.activity.runOnUiThread(new FacebookImpl$4$2(this, this.requestMyProfileListener, facebookProfile));
  }
}
