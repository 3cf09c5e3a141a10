/*
 * Session status callback for opening Facebook during auto sign-in. An exception is mapped to a
 * Result and sent to responseChannelSignIn. An opened session moves on to
 * facebookAutoSignInCheckAccessToken. Any other state is only logged, and the callback stays
 * registered for the next change. Once it has acted, the callback removes itself so a later state
 * change is not reported again.
 */
package net.zalvovan.impl;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookServiceException;
import com.facebook.Session;
import com.facebook.SessionState;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Result;

class SessionImpl$31 implements Session.StatusCallback {
    final SessionImpl sessionImpl;

    SessionImpl$31(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
    }

        @Override
        public void call(Session session, SessionState state, Exception exception) {
            Log.v(SessionImpl.TAG, "facebook autoSignIn call. state : " + state + ", exception : " + exception);
            Result result;

            if (null != exception) {
                // A user cancel and service error 4201 produce the same result, so the caller sees
                // one cancellation outcome.
                if (exception instanceof FacebookOperationCanceledException) {
                    result = new Result(131073, "Try facebook login. but user canceled");
                } else if (exception instanceof FacebookServiceException) {
                    FacebookServiceException fbException = (FacebookServiceException)exception;
                    int errorCode = fbException.getRequestError().getErrorCode();
                    if (4201 == errorCode) {
                        result = new Result(131073, "Try facebook login. but user canceled");
                    } else {
                        // Other service errors use the domain form of Result and keep Facebook's
                        // own error code, so for example 368 is reported as "Facebook service
                        // error:368".
                        result = new Result("FACEBOOK_DOMAIN", errorCode, "Facebook service error:" + errorCode);
                    }
                } else {
                    // Any other exception type is reported as a network error.
                    result = new Result(65539, "Facebook network Error");
                }
                sessionImpl.responseChannelSignIn(result, Channel.Facebook);
                session.removeCallback(this);
            } else if (null != session && session.isOpened()) {
                sessionImpl.facebookAutoSignInCheckAccessToken(session);
                session.removeCallback(this);
            } else {
                // Intermediate states such as OPENING reach this branch; nothing is reported yet.
                Log.v(SessionImpl.TAG, "facebookAutoSignIn facebook state : " + state);
            }
        }
}
