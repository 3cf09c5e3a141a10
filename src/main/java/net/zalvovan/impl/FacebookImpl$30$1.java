/*
 * Reports, with code 65538, a feed post whose response had no graph object, appending
 * String.valueOf of the response to "facebook error ". FacebookImpl$30 posts it to the UI thread;
 * a null response would appear as the text "null".
 */
package net.zalvovan.impl;

import com.facebook.Response;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$30$1 implements Runnable {
    final /* synthetic */ FacebookImpl$30 this$1;
    
    private final Response response;
    private final Facebook.PostStatusUpdateListener postFeedListener;
    
    FacebookImpl$30$1(final FacebookImpl$30 this$1, final Response response, final Facebook.PostStatusUpdateListener postFeedListener) {
        super();
        this.this$1 = this$1;
        this.response = response;
        this.postFeedListener = postFeedListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(65538, "facebook error " + String.valueOf(this.response));
        this.postFeedListener.onPost(result);
    }
}
