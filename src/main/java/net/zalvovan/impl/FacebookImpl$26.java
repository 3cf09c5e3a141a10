/*
 * Reports to the delete listener that the Facebook SDK is unavailable, with the fixed code 196611.
 * It carries only the listener, so it needs no session or activity state to run.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$DeleteInvitersListener;
import net.zalvovan.Result;

class FacebookImpl$26 implements Runnable {
    final /* synthetic */ FacebookImpl this$0;
    
    private final Facebook$DeleteInvitersListener deleteInvitersListener;
    
    FacebookImpl$26(final FacebookImpl this$0, final Facebook$DeleteInvitersListener deleteInvitersListener) {
        super();
        this.this$0 = this$0;
        this.deleteInvitersListener = deleteInvitersListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(196611, "Facebook SDK not found");
        this.deleteInvitersListener.onDelete(result);
    }
}
