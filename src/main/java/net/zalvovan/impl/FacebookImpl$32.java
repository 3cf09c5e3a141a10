/*
 * Reports code 196611, "Facebook SDK not found", to a status-update listener; FacebookImpl$26
 * sends the same code and text to the delete listener.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$PostStatusUpdateListener;
import net.zalvovan.Result;

class FacebookImpl$32 implements Runnable {
    final /* synthetic */ FacebookImpl this$0;
    
    private final Facebook$PostStatusUpdateListener postStatusUpdateListener;
    
    FacebookImpl$32(final FacebookImpl this$0, final Facebook$PostStatusUpdateListener postStatusUpdateListener) {
        super();
        this.this$0 = this$0;
        this.postStatusUpdateListener = postStatusUpdateListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(196611, "Facebook SDK not found");
        this.postStatusUpdateListener.onPost(result);
    }
}
