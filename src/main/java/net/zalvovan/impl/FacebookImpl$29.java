/*
 * Reports code 196609 to the delete listener because the Facebook session is null or not opened;
 * the profile and status-update paths in FacebookImpl$3 and FacebookImpl$33 use the same code and
 * text.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$DeleteInvitersListener;
import net.zalvovan.Result;

class FacebookImpl$29 implements Runnable {
    final /* synthetic */ FacebookImpl this$0;
    
    private final Facebook$DeleteInvitersListener deleteInvitersListener;
    
    FacebookImpl$29(final FacebookImpl this$0, final Facebook$DeleteInvitersListener deleteInvitersListener) {
        super();
        this.this$0 = this$0;
        this.deleteInvitersListener = deleteInvitersListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(196609, "Facebook session is null or not opened");
        this.deleteInvitersListener.onDelete(result);
    }
}
