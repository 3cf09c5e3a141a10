/*
 * Reports a failed parse of the auth server's reply to the delete listener, using code 196613 and
 * the JSONException's message; FacebookImpl$25 posts it when the body does not have the JSON shape
 * it reads.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

import org.json.JSONException;

class FacebookImpl$25$3 implements Runnable {
    final /* synthetic */ FacebookImpl$25 this$1;
    
    private final JSONException e;
    private final Facebook.DeleteInvitersListener deleteInvitersListener;
    
    FacebookImpl$25$3(final FacebookImpl$25 this$1, final JSONException e, final Facebook.DeleteInvitersListener deleteInvitersListener) {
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
