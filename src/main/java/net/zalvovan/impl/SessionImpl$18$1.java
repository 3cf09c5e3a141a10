/*
 * Runnable that records a sign-in log entry through ZalvovanLog using the session's application
 * context; the sign-in handler submits it to the thread pool.
 */
package net.zalvovan.impl;

class SessionImpl$18$1 implements Runnable {
    final SessionImpl$18 signInTask;

    SessionImpl$18$1(SessionImpl$18 signInTask) {
        this.signInTask = signInTask;
    }

    public void run() {
        ZalvovanLog.signIn(this.signInTask.sessionImpl.getApplicationContext());
    }
}
