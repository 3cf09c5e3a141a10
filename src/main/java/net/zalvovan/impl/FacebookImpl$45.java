/*
 * Session status callback for a photo post that waits for the session to settle, then either calls
 * FacebookImpl.mePhoto with the stored message and bitmap or reports why it cannot. It follows the
 * same steps as FacebookImpl$38: the session must be open and hold publish_actions. Each reported
 * failure reaches the PostPhotoListener through a runnable posted to the activity's UI thread.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.graphics.Bitmap;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;

import net.zalvovan.Facebook;
import net.zalvovan.Log;

class FacebookImpl$45
  implements Session.StatusCallback
{
  final FacebookImpl facebookImpl;
  private final Activity activity;
  private final Bitmap image;
  private final Facebook.PostPhotoListener postPhotoListener;
  private final String postPhotoMessage;

  FacebookImpl$45(FacebookImpl facebookImpl, Activity activity, String string, Bitmap bitmap, Facebook.PostPhotoListener postPhotoListener)
  {
    this.facebookImpl = facebookImpl;
    this.activity = activity;
    this.postPhotoMessage = string;
    this.image = bitmap;
    this.postPhotoListener = postPhotoListener;
  }

  public void call(Session session, SessionState sessionState, Exception exception)
  {
    // Removing the callback first means it reacts to only one state change, so the photo cannot be
    // uploaded twice.
    if (session != null)
      session.removeCallback(this);
    // A cancel exception is reported as a cancel; any other exception is reported as a login
    // failure.
    if (exception != null)
    {
      if ((exception instanceof FacebookOperationCanceledException))
        this.activity.runOnUiThread(new FacebookImpl$45$1(this, this.postPhotoListener));
      else
        this.activity.runOnUiThread(new FacebookImpl$45$3(this, this.postPhotoListener));
    }
    else if ((session == null) || (!session.isOpened()))
    {
      // Other states that are not open are only logged, and the listener is not called for them.
      if (SessionState.CLOSED_LOGIN_FAILED == sessionState)
        this.activity.runOnUiThread(new FacebookImpl$45$3(this, this.postPhotoListener));
      Log.v(FacebookImpl.TAG, "facebook state  : " + sessionState);
    }
    else
    {
      List permissions = session.getPermissions();
      if (!permissions.contains("publish_actions"))
        this.activity.runOnUiThread(new FacebookImpl$45$2(this, this.postPhotoListener));
      else
        this.facebookImpl.mePhoto(session, this.postPhotoMessage, this.image, this.postPhotoListener);
    }
  }
}
