/*
 * Publishes to the user's feed. run() sends one POST to /me/feed with the given parameters, in a
 * batch that times out after the configured seconds times 1000, and returns immediately. The
 * answer goes to the supplied callback, a role that FacebookImpl$30 fills for /me/feed.
 */
package net.zalvovan.impl;

import android.os.Bundle;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Request$Callback;
import com.facebook.RequestBatch;
import com.facebook.Session;

import net.zalvovan.Configuration;

class FacebookImpl$31 implements Runnable {
    final /* synthetic */ FacebookImpl this$0;
    
    private final Request$Callback callback;
    private final Bundle parameters;
    private final Session session;
    
    FacebookImpl$31(final FacebookImpl this$0, final Session session, final Bundle parameters, final Request$Callback callback) {
        super();
        this.this$0 = this$0;
        this.session = session;
        this.parameters = parameters;
        this.callback = callback;
    }
    
    @Override
    public void run() {
        final RequestBatch requestBatch = new RequestBatch();
        requestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
        requestBatch.add(new Request(this.session, "/me/feed", this.parameters, HttpMethod.POST, this.callback));
        requestBatch.executeAsync();
    }
}
