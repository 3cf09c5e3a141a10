/*
 * Session status callback that waits for a Facebook session request to finish and then either
 * publishes a feed story or reports why it could not. It holds every feed field from the caller so
 * it can pass them to FacebookImpl.meFeed once the session is open with publish_actions. Each
 * reported failure is a FacebookImpl$38$1, $38$2 or $38$3 runnable posted to the activity's UI
 * thread, and all three deliver the same 0x20001 result.
 */
package net.zalvovan.impl;

import android.app.Activity;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;

import net.zalvovan.Facebook;
import net.zalvovan.Log;

class FacebookImpl$38
  implements Session.StatusCallback
{
  final FacebookImpl facebookImpl;
  private final Activity activity;
  private final String description;
  private final String feedMessage;
  private final String link;
  private final String name;
  private final Facebook.PostStatusUpdateListener postFeedListener;
  private final String picture;
  private final String caption;

  FacebookImpl$38(FacebookImpl facebookImpl, Activity activity, String feedMessage, String name, String picture, String link, String caption, String description, Facebook.PostStatusUpdateListener postStatusUpdateListener)
  {
    this.facebookImpl = facebookImpl;
    this.activity = activity;
    this.feedMessage = feedMessage;
    this.name = name;
    this.picture = picture;
    this.link = link;
    this.caption = caption;
    this.description = description;
    this.postFeedListener = postStatusUpdateListener;
  }

  public void call(Session session, SessionState sessionState, Exception exception)
  {
    // Detaching first makes this callback one-shot, so a later state change of the same session
    // cannot trigger a second post or a second report.
    if (session != null)
      session.removeCallback(this);
    // Any exception other than a cancel is reported to the listener as a failure.
    if (exception != null)
    {
      if ((exception instanceof FacebookOperationCanceledException))
        this.activity.runOnUiThread(new FacebookImpl$38$1(this, this.postFeedListener));
      else
        this.activity.runOnUiThread(new FacebookImpl$38$3(this, this.postFeedListener));
    }
    else if ((session == null) || (!session.isOpened()))
    {
      // Only CLOSED_LOGIN_FAILED is reported here; for any other state that is not open, only the
      // state is logged and the listener is not called.
      if (SessionState.CLOSED_LOGIN_FAILED == sessionState)
        this.activity.runOnUiThread(new FacebookImpl$38$3(this, this.postFeedListener));
      Log.v(FacebookImpl.TAG, "facebook state : " + sessionState);
    }
    else
    {
      // An open session is not enough: if publish_actions is not in the granted list, nothing is
      // sent and the listener gets the 0x20001 result.
      List permissions = session.getPermissions();
      if (!permissions.contains("publish_actions"))
        this.activity.runOnUiThread(new FacebookImpl$38$2(this, this.postFeedListener));
      else
        this.facebookImpl.meFeed(session, this.feedMessage, this.name, this.picture, this.link, this.caption, this.description, this.postFeedListener);
    }
  }
}
