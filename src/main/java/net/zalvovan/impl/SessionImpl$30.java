/*
 * Runnable that queues the same asynchronous GET /me/ids_for_business request as the connect
 * runner. Which handler processes the reply depends only on the callback passed in.
 */
package net.zalvovan.impl;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;

import net.zalvovan.Configuration;

class SessionImpl$30 implements Runnable {
    final SessionImpl sessionImpl;
    private final Session session;
    private final Request.Callback callback;

    SessionImpl$30(SessionImpl sessionImpl, Session session, Request.Callback callback) {
        this.sessionImpl = sessionImpl;
        this.session = session;
        this.callback = callback;
    }

        @Override
        public void run() {
            RequestBatch requestBatch = new RequestBatch();
            // The configured seconds are scaled to milliseconds, so 20 gives a 20000 ms batch
            // timeout.
            requestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
            requestBatch.add(new Request(session, "/me/ids_for_business", null, HttpMethod.GET, callback));
            requestBatch.executeAsync();
        }
}
