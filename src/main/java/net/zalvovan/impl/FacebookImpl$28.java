/*
 * Reports code 196610 to the delete listener when the inviter player ID list is null or empty; it
 * is a fixed failure result that carries no other data.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$DeleteInvitersListener;
import net.zalvovan.Result;

class FacebookImpl$28 implements Runnable {
    final /* synthetic */ FacebookImpl this$0;
    
    private final Facebook$DeleteInvitersListener deleteInvitersListener;
    
    FacebookImpl$28(final FacebookImpl this$0, final Facebook$DeleteInvitersListener deleteInvitersListener) {
        super();
        this.this$0 = this$0;
        this.deleteInvitersListener = deleteInvitersListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(196610, "inviterPlayerIDList is null or size 0");
        this.deleteInvitersListener.onDelete(result);
    }
}
