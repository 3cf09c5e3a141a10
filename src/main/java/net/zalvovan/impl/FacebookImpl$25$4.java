/*
 * Passes a failed transport Result to the delete listener unchanged, so the caller sees the HTTP
 * task's own code and message rather than one built here.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$25$4 implements Runnable {
    final /* synthetic */ FacebookImpl$25 this$1;
    
    private final Result result;
    private final Facebook.DeleteInvitersListener deleteInvitersListener;
    
    FacebookImpl$25$4(final FacebookImpl$25 this$1, final Facebook.DeleteInvitersListener deleteInvitersListener, final Result result) {
        super();
        this.this$1 = this$1;
        this.deleteInvitersListener = deleteInvitersListener;
        this.result = result;
    }
    
    @Override
    public void run() {
        this.deleteInvitersListener.onDelete(this.result);
    }
}
