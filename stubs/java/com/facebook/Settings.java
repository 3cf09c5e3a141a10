// Stand-in for the Facebook Android SDK 3.x com.facebook.Settings (only the SDK version is read).
package com.facebook;

public final class Settings {
    public static String getSdkVersion() {
        return "3.23.1-stand-in";
    }
}
