package net.zalvovan.impl;

import android.app.Activity;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.List;

import net.zalvovan.Facebook;
import net.zalvovan.Log;

/**
 * Session status callback for a feed post: it checks the session outcome and either reports a
 * failure or calls meFeed with the stored fields.
 */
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

  FacebookImpl$38(FacebookImpl paramFacebookImpl, Activity paramActivity, String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6, Facebook.PostStatusUpdateListener paramPostStatusUpdateListener)
  {
    this.facebookImpl = paramFacebookImpl;
    this.activity = paramActivity;
    this.feedMessage = paramString1;
    this.name = paramString2;
    this.picture = paramString3;
    this.link = paramString4;
    this.caption = paramString5;
    this.description = paramString6;
    this.postFeedListener = paramPostStatusUpdateListener;
  }

  /**
   * Removes itself first so later state changes on the same session cannot fire this post twice.
   */
  public void call(Session paramSession, SessionState paramSessionState, Exception paramException)
  {
    if (paramSession != null)
      paramSession.removeCallback(this);
    // Any exception other than a cancel is reported to the listener as a failure.
    if (paramException != null)
    {
      if ((paramException instanceof FacebookOperationCanceledException))
        this.activity.runOnUiThread(new FacebookImpl$38$1(this, this.postFeedListener));
      else
        this.activity.runOnUiThread(new FacebookImpl$38$3(this, this.postFeedListener));
    }
    else if ((paramSession == null) || (!paramSession.isOpened()))
    {
      if (SessionState.CLOSED_LOGIN_FAILED == paramSessionState)
        this.activity.runOnUiThread(new FacebookImpl$38$3(this, this.postFeedListener));
      Log.v(FacebookImpl.TAG, "facebook state : " + paramSessionState);
    }
    else
    {
      // Posting needs "publish_actions"; a session opened without it is reported as a cancel
      // instead of attempting the request.
      List localList = paramSession.getPermissions();
      if (!localList.contains("publish_actions"))
        this.activity.runOnUiThread(new FacebookImpl$38$2(this, this.postFeedListener));
      else
        this.facebookImpl.meFeed(paramSession, this.feedMessage, this.name, this.picture, this.link, this.caption, this.description, this.postFeedListener);
    }
  }
}
