/*
 * Reports a non-200 answer from the auth server to the delete listener with code 65538 and puts
 * the server's code and message into the text. For resultCode 401 and resultMessage "denied" the
 * text reads "auth server error. resultCode : 401, resultMessage : denied".
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook;
import net.zalvovan.Result;

class FacebookImpl$25$1 implements Runnable {
    final /* synthetic */ FacebookImpl$25 this$1;
    
    private final int resultCode;
    private final String resultMessage;
    private final Facebook.DeleteInvitersListener deleteInvitersListener;
    
    FacebookImpl$25$1(final FacebookImpl$25 this$1, final int resultCode, final String resultMessage, final Facebook.DeleteInvitersListener deleteInvitersListener) {
        super();
        this.this$1 = this$1;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.deleteInvitersListener = deleteInvitersListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(65538, "auth server error. resultCode : " + this.resultCode + ", resultMessage : " + this.resultMessage);
        this.deleteInvitersListener.onDelete(result);
    }
}
