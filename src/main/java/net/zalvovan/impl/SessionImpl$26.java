/*
 * Runnable that queues one asynchronous GET /me/ids_for_business request for the given session and
 * passes the reply to the callback it was built with. run returns once the batch is queued.
 */
package net.zalvovan.impl;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;

import net.zalvovan.Configuration;

class SessionImpl$26 implements Runnable {
    final SessionImpl sessionImpl;
    private final Session session;
    private final Request.Callback callback;

    SessionImpl$26(SessionImpl sessionImpl, Session session, Request.Callback callback) {
        this.sessionImpl = sessionImpl;
        this.session = session;
        this.callback = callback;
    }

        @Override
        public void run() {
            RequestBatch requestBatch = new RequestBatch();
            // Configuration gives seconds; for example, 30 becomes 30000 ms here.
            requestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
            requestBatch.add(new Request(session, "/me/ids_for_business", null, HttpMethod.GET, callback));
            requestBatch.executeAsync();
        }
}
