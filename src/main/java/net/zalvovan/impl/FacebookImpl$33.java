/*
 * Reports code 196609 to a status-update listener when the Facebook session is null or not opened,
 * matching the result that FacebookImpl$29 and FacebookImpl$3 give on the delete and profile
 * paths.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$PostStatusUpdateListener;
import net.zalvovan.Result;

class FacebookImpl$33 implements Runnable {
    final /* synthetic */ FacebookImpl this$0;
    
    private final Facebook$PostStatusUpdateListener postStatusUpdateListener;
    
    FacebookImpl$33(final FacebookImpl this$0, final Facebook$PostStatusUpdateListener postStatusUpdateListener) {
        super();
        this.this$0 = this$0;
        this.postStatusUpdateListener = postStatusUpdateListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(196609, "Facebook session is null or not opened");
        this.postStatusUpdateListener.onPost(result);
    }
}
