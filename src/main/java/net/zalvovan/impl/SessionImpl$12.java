/*
 * Runnable that retries sign-in for the stored listener by calling signIn with true and then false
 * as its two flags.
 */
package net.zalvovan.impl;

import net.zalvovan.Session;

class SessionImpl$12 implements Runnable {
    final SessionImpl sessionImpl;
    private final Session.SignInListener listener;

    SessionImpl$12(SessionImpl sessionImpl, Session.SignInListener signInListener) {
        this.sessionImpl = sessionImpl;
        this.listener = signInListener;
    }

    public void run() {
        this.sessionImpl.signIn(this.listener, true, false);
    }
}
