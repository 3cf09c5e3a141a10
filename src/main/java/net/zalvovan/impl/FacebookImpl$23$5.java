/*
 * Reports a failure to read the app-request list to the delete listener, with code 196613 and the
 * JSONException's message. FacebookImpl$23 posts it to the UI thread when parsing throws, which
 * happens before any DELETE is sent.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

import org.json.JSONException;

class FacebookImpl$23$5 implements Runnable {
    final /* synthetic */ FacebookImpl$23 this$1;
    
    private final JSONException e;
    private final Facebook.DeleteInvitersListener deleteInvitersListener;
    
    FacebookImpl$23$5(final FacebookImpl$23 this$1, final JSONException e, final Facebook.DeleteInvitersListener deleteInvitersListener) {
        super();
        this.this$1 = this$1;
        this.e = e;
        this.deleteInvitersListener = deleteInvitersListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(196613, this.e.getMessage());
        this.deleteInvitersListener.onDelete(result);
    }
}
