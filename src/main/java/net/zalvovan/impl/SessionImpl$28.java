/*
 * Runnable that queues one asynchronous GET /me request for the given session, with the reply
 * going to the supplied callback. It is the /me counterpart of the ids_for_business runner.
 */
package net.zalvovan.impl;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestBatch;
import com.facebook.Session;

import net.zalvovan.Configuration;

class SessionImpl$28 implements Runnable {
    final SessionImpl sessionImpl;
    private final Session session;
    private final Request.Callback callback;

    SessionImpl$28(SessionImpl sessionImpl, Session session, Request.Callback callback) {
        this.sessionImpl = sessionImpl;
        this.session = session;
        this.callback = callback;
    }

        @Override
        public void run() {
            RequestBatch requestBatch = new RequestBatch();
            // The timeout is converted from configured seconds to milliseconds; for example, 15
            // becomes 15000.
            requestBatch.setTimeout(Configuration.getHttpTimeOutSec() * 1000);
            requestBatch.add(new Request(session, "/me", null, HttpMethod.GET, callback));
            requestBatch.executeAsync();
        }
}
