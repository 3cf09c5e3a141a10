// Stands in for the Kakao Android SDK 1.x com.kakao.api.KakaoMessage: the SDK's result message texts.
package com.kakao.api;

class KakaoMessage {
    static String getClosedByUser() {
        return "closed by user";
    }
}
