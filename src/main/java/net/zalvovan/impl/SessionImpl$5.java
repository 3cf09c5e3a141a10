/*
 * Initializes the Naver singleton with the activity held in the session's activity field at the
 * time run executes.
 */
package net.zalvovan.impl;

class SessionImpl$5 implements Runnable {
    final SessionImpl sessionImpl;

    SessionImpl$5(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
    }

    public void run() {
        NaverImpl.getInstance().initialize(this.sessionImpl.activity);
    }
}
