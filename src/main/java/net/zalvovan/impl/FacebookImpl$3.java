/*
 * Tells a profile listener that the Facebook session is null or not opened, using code 196609. The
 * profile argument is null, so the listener must check the Result before reading it.
 */
package net.zalvovan.impl;

import net.zalvovan.Facebook$RequestMyProfileListener;
import net.zalvovan.Result;

class FacebookImpl$3 implements Runnable {
    final /* synthetic */ FacebookImpl this$0;
    
    private final Facebook$RequestMyProfileListener requestMyProfileListener;
    
    FacebookImpl$3(final FacebookImpl this$0, final Facebook$RequestMyProfileListener requestMyProfileListener) {
        super();
        this.this$0 = this$0;
        this.requestMyProfileListener = requestMyProfileListener;
    }
    
    @Override
    public void run() {
        final Result result = new Result(196609, "Facebook session is null or not opened");
        this.requestMyProfileListener.onReceived(result, null);
    }
}
