/*
 * Handles the result of fetching saved constants while the session initializes, and settles the
 * session status. On success the constants are stored and checked for the required URLs. The
 * startup steps run and the session is marked INITIALIZED only if that check passes; otherwise
 * status falls back to NONE. In every outcome the queued Runnables are drained after the status is
 * set, so they see the final state.
 */
package net.zalvovan.impl;

import java.util.Map;

import net.zalvovan.Log;
import net.zalvovan.Result;
import net.zalvovan.uiview.UiViewImpl;

class SessionImpl$11 implements SessionNetwork.GetGMC2Listener {
    final SessionImpl sessionImpl;

    SessionImpl$11(SessionImpl sessionImpl) {
        this.sessionImpl = sessionImpl;
    }

    public void onGetGMC2(Result result, Map map) {
        if (result.isSuccess()) {
            sessionImpl.constants = map;
            Log.v(SessionImpl.TAG, "get saved contants, check required urls");
            if (!sessionImpl.checkConstants(sessionImpl.constants, "netmarbles")) {
                Log.e(SessionImpl.TAG, "Initialize fail. Required Url is not contained");
                sessionImpl.sessionStatus = SessionImpl.SessionStatus.NONE;
                // Drains here because the return below skips the shared drain at the end of the
                // method.
                while (sessionImpl.queue.peek() != null) {
                    Log.d(SessionImpl.TAG, "queue poll...");
                    ((Runnable) sessionImpl.queue.poll()).run();
                }
                return;
            }
            // The startup steps run in this order only after the required-URL check has passed.
            // INITIALIZED is set last, after all of them.
            UiViewImpl.getInstance().requestRewardApply();
            sessionImpl.initializeSessionImpl();
            ZalvovanLog.gameStart();
            sessionImpl.sendAppLaunch();
            sessionImpl.notifySettingInfo();
            Log.v(SessionImpl.TAG, "initialize succeed");
            sessionImpl.sessionStatus = SessionImpl.SessionStatus.INITIALIZED;
        } else {
            sessionImpl.sessionStatus = SessionImpl.SessionStatus.NONE;
            Log.e(SessionImpl.TAG, "Fail to get zalvovanS constants");
        }
        while (sessionImpl.queue.peek() != null) {
            Log.d(SessionImpl.TAG, "queue poll...");
            ((Runnable) sessionImpl.queue.poll()).run();
        }
    }
}
