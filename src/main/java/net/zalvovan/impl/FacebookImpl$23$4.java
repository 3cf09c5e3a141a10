/*
 * Reports a successful deletion of invitation requests to the delete listener, with code 0 and
 * message "Success"; FacebookImpl$23 posts it to the UI thread once every DELETE has answered
 * without error.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$23$4 implements Runnable {
    final /* synthetic */ FacebookImpl$23 this$1;
    
    private final Facebook.DeleteInvitersListener deleteInvitersListener;
    
    FacebookImpl$23$4(final FacebookImpl$23 this$1, final Facebook.DeleteInvitersListener deleteInvitersListener) {
        super();
        this.this$1 = this$1;
        this.deleteInvitersListener = deleteInvitersListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(0, "Success");
        this.deleteInvitersListener.onDelete(result);
    }
}
