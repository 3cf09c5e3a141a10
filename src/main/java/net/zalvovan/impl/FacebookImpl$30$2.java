/*
 * Reports a successful status post with code 0 and "Success"; FacebookImpl$30 posts it only after
 * the response's graph object yields an id for the new post.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$30$2 implements Runnable {
    final /* synthetic */ FacebookImpl$30 this$1;
    
    private final Facebook.PostStatusUpdateListener postFeedListener;
    
    FacebookImpl$30$2(final FacebookImpl$30 this$1, final Facebook.PostStatusUpdateListener postFeedListener) {
        super();
        this.this$1 = this$1;
        this.postFeedListener = postFeedListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(0, "Success");
        this.postFeedListener.onPost(result);
    }
}
