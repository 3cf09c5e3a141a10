/*
 * Reports success, code 0, to the delete listener; FacebookImpl$25 posts it when the server's
 * player list holds no facebookKey, so there is nothing to delete.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$25$2 implements Runnable {
    final /* synthetic */ FacebookImpl$25 this$1;
    
    private final Facebook.DeleteInvitersListener deleteInvitersListener;
    
    FacebookImpl$25$2(final FacebookImpl$25 this$1, final Facebook.DeleteInvitersListener deleteInvitersListener) {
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
