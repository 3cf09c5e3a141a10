/*
 * Runnable that, when run, calls signIn on the session for the captured listener, passing the
 * flags true and false.
 */
package net.zalvovan.impl;

import net.zalvovan.Session;

class SessionImpl$13 implements Runnable {
    final SessionImpl sessionImpl;
    private final Session.SignInListener listener;

    SessionImpl$13(SessionImpl sessionImpl, Session.SignInListener signInListener) {
        this.sessionImpl = sessionImpl;
        this.listener = signInListener;
    }

    public void run() {
        this.sessionImpl.signIn(this.listener, true, false);
    }
}
