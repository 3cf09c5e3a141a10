/*
 * Session status callback for the interactive Facebook channel connect. A failed login is mapped
 * to a Result and sent to the connect listener with an empty list. An opened session starts the
 * business-ID request through requestIDsForBusiness. States that are neither failed nor opened are
 * only logged, so the callback waits for the next change. After acting, it unregisters itself from
 * the session.
 */
package net.zalvovan.impl;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.Session;
import com.facebook.SessionState;

import java.util.ArrayList;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.Session.ConnectToChannelListener;

class SessionImpl$32 implements Session.StatusCallback {
    final SessionImpl sessionImpl;
    private final ConnectToChannelListener connectToChannelListener;

    SessionImpl$32(SessionImpl sessionImpl, ConnectToChannelListener connectToChannelListener) {
        this.sessionImpl = sessionImpl;
        this.connectToChannelListener = connectToChannelListener;
    }

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.v(SessionImpl.TAG, "session : " + session);
            Log.v(SessionImpl.TAG, "state : " + state);
            Log.v(SessionImpl.TAG, "exception : " + exception);

            Result result;
            if (null != exception) {
                // A cancellation from the SDK reports a cancel result to the listener.
                if (exception instanceof FacebookOperationCanceledException) {
                    result = new Result(131073, "Try facebook login. but user canceled");
                    sessionImpl.responseOnConnect(Channel.Facebook, connectToChannelListener, result, new ArrayList<>());
                } else if (exception instanceof FacebookServiceException) {
                    FacebookServiceException fbException = (FacebookServiceException)exception;
                    int errorCode = fbException.getRequestError().getErrorCode();
                    // Service error 4201 is reported exactly like a user cancel.
                    if (4201 == errorCode) {
                        result = new Result(131073, "Try facebook login. but user canceled");
                        sessionImpl.responseOnConnect(Channel.Facebook, connectToChannelListener, result, new ArrayList<>());
                    } else {
                        // Other service errors keep Facebook's code in a domain-tagged result, for
                        // example "Facebook service error:2" with code 2.
                        result = new Result("FACEBOOK_DOMAIN", errorCode, "Facebook service error:" + errorCode);
                        sessionImpl.responseOnConnect(Channel.Facebook, connectToChannelListener, result, new ArrayList<>());
                    }
                } else {
                    // Any exception that is neither a cancel nor a service error is reported as a
                    // network error.
                    result = new Result(65539, "Facebook network Error");
                    sessionImpl.responseOnConnect(Channel.Facebook, connectToChannelListener, result, new ArrayList<>());
                }
                // Removed after reporting so that a later state change on the same session does
                // not notify the listener a second time.
                session.removeCallback(this);
            } else if (null != session && session.isOpened()) {
                // The listener is carried into the business-ID request so the rest of the connect
                // chain can answer it.
                sessionImpl.requestIDsForBusiness(session, connectToChannelListener);
                session.removeCallback(this);
            } else {
                Log.v(SessionImpl.TAG, "facebookChannelLogin facebook state : " + state);
            }
        }
}
