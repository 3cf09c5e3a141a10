/*
 * Runnable that holds a sign-in Result and its option list. When run, it hands both to the
 * listener's onSignIn, so the reply can be delivered later on whichever thread runs it.
 */
package net.zalvovan.impl;

import java.util.List;

import net.zalvovan.Result;
import net.zalvovan.Session$SignInListener;

class SessionImpl$14 implements Runnable {
    final SessionImpl sessionImpl;
    private final Session$SignInListener listener;
    private final Result result;
    private final List options;

    SessionImpl$14(SessionImpl sessionImpl, Session$SignInListener signInListener, Result result, List list) {
        this.sessionImpl = sessionImpl;
        this.listener = signInListener;
        this.result = result;
        this.options = list;
    }

    public void run() {
        this.listener.onSignIn(this.result, this.options);
    }
}
