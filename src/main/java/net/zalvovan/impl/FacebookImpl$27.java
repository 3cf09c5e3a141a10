/*
 * Reports to the delete listener that no game token is present, with code 196609 and a message
 * that names the sign-in call to make first; a newline separates the two parts of the text.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$DeleteInvitersListener;
import net.zalvovan.Result;

class FacebookImpl$27 implements Runnable {
    final /* synthetic */ FacebookImpl this$0;
    
    private final Facebook$DeleteInvitersListener deleteInvitersListener;
    
    FacebookImpl$27(final FacebookImpl this$0, final Facebook$DeleteInvitersListener deleteInvitersListener) {
        super();
        this.this$0 = this$0;
        this.deleteInvitersListener = deleteInvitersListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(196609, "GameToken is null. call API\nvoid session.SignIn(SignInListener listener);");
        this.deleteInvitersListener.onDelete(result);
    }
}
