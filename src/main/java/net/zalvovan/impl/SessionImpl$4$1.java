/*
 * Listens for the attribution launch request. It logs the result and the response, and on success
 * it sets the stored ad key to null. On failure the stored ad key is left as it was.
 */
package net.zalvovan.impl;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.core.HttpAsyncTask;

class SessionImpl$4$1 implements HttpAsyncTask.HttpAsyncTaskListener {
    final SessionImpl$4 launchTask;

    SessionImpl$4$1(SessionImpl$4 launchTask) {
        this.launchTask = launchTask;
    }

    public void onReceive(Result result, String message) {
        Log.d(SessionImpl.TAG, "launch onReceived result : " + result + ", response : " + message);
        if (result.isSuccess()) {
            SessionDataManager.setAdKey(this.launchTask.sessionImpl.getApplicationContext(), null);
        }
    }
}
