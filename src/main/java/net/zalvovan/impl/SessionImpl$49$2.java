/*
 * Records a sign-in log entry through ZalvovanLog, using the session's application context.
 */
package net.zalvovan.impl;

class SessionImpl$49$2 implements Runnable {
    final SessionImpl$49 parent;

    SessionImpl$49$2(SessionImpl$49 parent) {
        this.parent = parent;
    }

    public void run() {
        ZalvovanLog.signIn(this.parent.sessionImpl.getApplicationContext());
    }
}
