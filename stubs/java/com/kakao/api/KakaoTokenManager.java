// Stands in for the Kakao Android SDK 1.x com.kakao.api.KakaoTokenManager: holds the app's client id and secret
// and the user's access token, as the stand-in Kakao last set them.
package com.kakao.api;

class KakaoTokenManager {
    private static final KakaoTokenManager instance = new KakaoTokenManager();
    private String clientId;
    private String clientSecret;
    private String accessToken;

    static KakaoTokenManager getInstance() {
        return instance;
    }

    void setClient(String clientId, String clientSecret) {
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    String getAccessToken() {
        return accessToken;
    }

    String getClientId() {
        return clientId;
    }

    String getClientSecret() {
        return clientSecret;
    }
}
