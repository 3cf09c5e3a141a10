// Stands in for the Kakao Android SDK 1.x com.kakao.api.Logger: writes errors to the Android log (tag "Kakao").
package com.kakao.api;

import android.util.Log;

class Logger {
    private static final Logger instance = new Logger();

    static Logger getInstance() {
        return instance;
    }

    void e(Exception e) {
        Log.e("Kakao", String.valueOf(e), e);
    }
}
