/*
 * Runnable that, when run, shows a short Toast over the session's activity with a fixed
 * configuration message.
 */
package net.zalvovan.impl;

import android.widget.Toast;

class SessionImpl$10 implements Runnable {
    final SessionImpl sessionImpl;

    SessionImpl$10(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
    }

    public void run() {
        Toast.makeText(this.sessionImpl.activity, "Configuration{UseLog=true}", 0).show();
    }
}
