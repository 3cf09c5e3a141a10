/*
 * Turns the answer to a /me/feed post into a result for the status-update listener. A response
 * without a graph object is reported as a Facebook error. A response with a graph object counts as
 * posted only if it has an id, and in that case the post is logged for the Facebook channel. Each
 * outcome is sent on the activity's UI thread.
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

class FacebookImpl$30 implements Request.Callback {
    final /* synthetic */ FacebookImpl this$0;
    
    private final Activity activity;
    private final Facebook.PostStatusUpdateListener postFeedListener;
    
    FacebookImpl$30(final FacebookImpl this$0, final Activity activity, final Facebook.PostStatusUpdateListener postFeedListener) {
        super();
        this.this$0 = this$0;
        this.activity = activity;
        this.postFeedListener = postFeedListener;
    }
    
    @Override
    public void onCompleted(final Response response) {
        Log.d(FacebookImpl.TAG, "facebook /me/feed callback " + response);
        if (response.getGraphObject() == null) {
            // Unlike the delete flow, the listener is used without a null check, so callers must
            // supply one.
            this.activity.runOnUiThread(new FacebookImpl$30$1(this, response, this.postFeedListener));
            return;
        }
        final JSONObject innerJSONObject = response.getGraphObject().getInnerJSONObject();
        Log.d(FacebookImpl.TAG, innerJSONObject.toString());
        try {
            // getString throws when id is absent, so the success log and report below run only for
            // a response that names the new post.
            final String string = innerJSONObject.getString("id");
            Log.d(FacebookImpl.TAG, "id : " + string);
            ZalvovanLog.postStory(Channel.Facebook);
            this.activity.runOnUiThread(new FacebookImpl$30$2(this, this.postFeedListener));
        }
        catch (JSONException e) {
            e.printStackTrace();
            this.activity.runOnUiThread(new FacebookImpl$30$3(this, e, this.postFeedListener));
        }
    }
}
