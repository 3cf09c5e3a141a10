package net.zalvovan.impl;

import android.app.Activity;

import com.facebook.Request;
import com.facebook.Response;

import net.zalvovan.Facebook;
import net.zalvovan.Log;

import org.json.JSONObject;

/**
 * Callback for the /me Graph request; it turns the reply into a FacebookProfile and hands it to
 * the listener on the UI thread.
 */
class FacebookImpl$4
  implements Request.Callback
{
  final FacebookImpl facebookImpl;
  private final Activity activity;
  private final Facebook.RequestMyProfileListener requestMyProfileListener;
  private final SessionImpl sessionImpl;

  FacebookImpl$4(FacebookImpl paramFacebookImpl, Activity paramActivity, SessionImpl paramSessionImpl, Facebook.RequestMyProfileListener paramRequestMyProfileListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.activity = paramActivity;
    this.sessionImpl = paramSessionImpl;
    this.requestMyProfileListener = paramRequestMyProfileListener;
  }

  public void onCompleted(Response paramResponse)
  {
    Log.d(FacebookImpl.TAG, "facebook /me callback" + paramResponse);
    // A null graph object is treated as an error; the early return keeps the listener from also
    // receiving a success.
    if (paramResponse.getGraphObject() == null)
    {
      this.activity.runOnUiThread(new FacebookImpl$4$1(this, paramResponse, this.requestMyProfileListener));
      return;
    }
    JSONObject localJSONObject = paramResponse.getGraphObject().getInnerJSONObject();
    // optString gives an empty string for a missing key, so absent id or name produce a profile
    // with blank fields, not an error.
    String str1 = localJSONObject.optString("id");
    String str2 = localJSONObject.optString("name");
    // The player ID comes from the local session, not from Facebook.
    String str3 = this.sessionImpl.getPlayerID();
    Facebook.FacebookProfile localFacebookProfile = new Facebook.FacebookProfile(str3, str1, str2);
    this.activity.runOnUiThread(new FacebookImpl$4$2(this, this.requestMyProfileListener, localFacebookProfile));
  }
}
