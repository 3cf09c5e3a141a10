/*
 * Runnable that waits one second, logs the device API level, then calls setLanguage and then
 * initializeComponent. If the wait is interrupted, the exception is only printed and both calls
 * still run, just sooner.
 */
package net.zalvovan.impl;

import android.os.Build;

import net.zalvovan.Log;

class SessionImpl$3 implements Runnable {
    final SessionImpl sessionImpl;

    SessionImpl$3(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
    }

        @Override
        public void run() {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Log.v(SessionImpl.TAG, "Android sdk version : " + Build.VERSION.SDK_INT);
            sessionImpl.setLanguage();
            sessionImpl.initializeComponent();
        }
}
