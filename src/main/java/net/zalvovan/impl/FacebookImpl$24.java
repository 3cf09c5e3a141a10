/*
 * Fetches the current user's app requests. run() sends a single GET to /me/apprequests with no
 * parameters, in a batch whose timeout is the configured seconds times 1000, and leaves the
 * response to the callback it was given. executeAsync returns at once, and the callback runs later
 * when the answer arrives.
 */
package net.zalvovan.impl;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;

import net.zalvovan.Configuration;

class FacebookImpl$24 implements Runnable {
    final /* synthetic */ FacebookImpl this$0;
    
    private final Request.Callback callback;
    private final Session session;
    
    FacebookImpl$24(final FacebookImpl this$0, final Session session, final Request.Callback callback) {
        super();
        this.this$0 = this$0;
        this.session = session;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        final RequestBatch requestBatch = new RequestBatch();
        requestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
        final Session session = this.session;
        final String s = "/me/apprequests";
        final Bundle bundle = null;
        final HttpMethod get = HttpMethod.GET;
        final Request.Callback callback = this.callback;
        final Request request = new Request(session, s, bundle, get, callback);
        requestBatch.add(request);
        requestBatch.executeAsync();
    }
}
