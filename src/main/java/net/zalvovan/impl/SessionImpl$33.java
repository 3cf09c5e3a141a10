/*
 * Runnable that builds the Facebook read permission list, then opens the active session for
 * SessionImpl's activity so the given status callback receives state changes. When
 * Facebook.facebookPermissions is set, user_friends and email are added to that same list if
 * absent, so the list keeps them afterwards. When it is null, a fresh list with only those two is
 * used.
 */
package net.zalvovan.impl;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.Facebook;
import net.zalvovan.Log;

class SessionImpl$33 implements Runnable {
    final SessionImpl sessionImpl;
    private final Session.StatusCallback statusCallback;

    SessionImpl$33(SessionImpl sessionImpl, Session.StatusCallback statusCallback) {
        this.sessionImpl = sessionImpl;
        this.statusCallback = statusCallback;
    }

        @Override
        public void run() {
            List<String> permissions = Facebook.facebookPermissions;

            if (permissions != null) {
                if (permissions.contains("user_friends") == false) {
                    permissions.add("user_friends");
                } else {
                    Log.v(SessionImpl.TAG, "user_friends already included");
                }

                if (permissions.contains("email") == false) {
                    permissions.add("email");
                } else {
                    Log.v(SessionImpl.TAG, "email already included");
                }
            } else {
                Log.v(SessionImpl.TAG, "facebookPermissions is null");
                permissions = new ArrayList<String>();
                permissions.add("user_friends");
                permissions.add("email");
            }

            Log.v(SessionImpl.TAG, "permissions : " + permissions);
            // The true argument lets the SDK show the login UI when it cannot open from a cached
            // token.
            Session.openActiveSession(sessionImpl.activity, true, permissions, statusCallback);
        }
}
