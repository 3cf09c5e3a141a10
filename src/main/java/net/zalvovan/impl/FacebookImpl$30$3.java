/*
 * Reports code 196613 with the JSONException's message when the post response has a graph object
 * but no readable id; in FacebookImpl$30 this happens after the request itself has come back.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

import org.json.JSONException;

class FacebookImpl$30$3 implements Runnable {
    final /* synthetic */ FacebookImpl$30 this$1;
    
    private final JSONException e;
    private final Facebook.PostStatusUpdateListener postFeedListener;
    
    FacebookImpl$30$3(final FacebookImpl$30 this$1, final JSONException e, final Facebook.PostStatusUpdateListener postFeedListener) {
        super();
        this.this$1 = this$1;
        this.e = e;
        this.postFeedListener = postFeedListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(196613, this.e.getMessage());
        this.postFeedListener.onPost(result);
    }
}
