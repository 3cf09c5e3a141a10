// Stand-in for the Facebook Android SDK 3.x com.facebook.SessionState (no network).
package com.facebook;

public enum SessionState {
    OPENED, CLOSED, CLOSED_LOGIN_FAILED
}
