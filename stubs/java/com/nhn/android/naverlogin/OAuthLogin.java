// Stand-in for the Naver login SDK com.nhn.android.naverlogin.OAuthLogin: logs in a local test user and answers
// the profile API from an in-memory account (no network). A test or the start sets the account with
// setTestAccount, a user cancel with setUserCancels and an expired access token with expireAccessToken.
package com.nhn.android.naverlogin;

import android.app.Activity;
import android.content.Context;

import com.nhn.android.naverlogin.data.OAuthErrorCode;

import java.util.LinkedHashMap;
import java.util.Map;

public class OAuthLogin {
    private static final OAuthLogin instance = new OAuthLogin();
    // The account in the profile API's fields, written in this order.
    private static final Map<String, String> profile = new LinkedHashMap<String, String>();
    private static boolean userCancels;
    private static int tokenCount;

    private String clientId;
    private String accessToken;
    private String refreshToken;
    private long expiresAt;
    private OAuthErrorCode lastErrorCode;

    static {
        setTestAccount("12345678", "0123456789abcdef", "tester@example.com", "Naver Tester", "", "M");
    }

    public static void setTestAccount(String id, String encId, String email, String nickname, String profileImage, String gender) {
        String[] values = {encId, id, email, nickname, profileImage, gender};
        String[] keys = {"enc_id", "id", "email", "nickname", "profile_image", "gender"};
        for (int i = 0; i < keys.length; i++) {
            profile.put(keys[i], values[i]);
        }
    }

    public static void setUserCancels(boolean cancels) {
        userCancels = cancels;
    }

    /** Makes the access token expire now; the refresh token still gets a new one. */
    public static void expireAccessToken() {
        instance.expiresAt = 0;
    }

    public static OAuthLogin getInstance() {
        return instance;
    }

    public void init(Context context, String clientId, String clientSecret, String clientName, String callbackUrl) {
        this.clientId = clientId;
    }

    /** The test user logs in (or cancels); the handler hears of it on the main thread. */
    public void startOauthLoginActivity(Activity activity, OAuthLoginHandler handler) {
        lastErrorCode = userCancels ? OAuthErrorCode.CLIENT_USER_CANCEL : null;
        boolean success = clientId != null && !userCancels;
        if (success) {
            refreshToken = "naver" + profile.get("id") + "r" + (++tokenCount);
            refreshAccessToken(activity);
        }
        handler.sendEmptyMessage(success ? 1 : 0);
    }

    public String getAccessToken(Context context) {
        return accessToken;
    }

    public String getRefreshToken(Context context) {
        return refreshToken;
    }

    /** Seconds since the epoch. */
    public long getExpiresAt(Context context) {
        return expiresAt;
    }

    public OAuthErrorCode getLastErrorCode(Context context) {
        return lastErrorCode;
    }

    public void logout(Context context) {
        accessToken = null;
        refreshToken = null;
        expiresAt = 0;
    }

    /** A new access token for one hour, while a refresh token is held. */
    public String refreshAccessToken(Context context) {
        if (refreshToken == null) {
            return null;
        }
        accessToken = "naver" + profile.get("id") + "t" + (++tokenCount);
        expiresAt = System.currentTimeMillis() / 1000 + 3600;
        return accessToken;
    }

    /** The profile API's XML reply: resultcode 00 and the account for a live token, 024 otherwise. */
    public String requestApi(Context context, String token, String url) {
        if (token == null || !token.equals(accessToken) || System.currentTimeMillis() / 1000 >= expiresAt) {
            return "<data><result><resultcode>024</resultcode><message>Authentication failed</message></result></data>";
        }
        StringBuilder xml = new StringBuilder("<data><result><resultcode>00</resultcode><message>success</message></result><response>");
        for (Map.Entry<String, String> field : profile.entrySet()) {
            String value = field.getValue() == null ? "" : field.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(field.getKey()).append('>').append(value).append("</").append(field.getKey()).append('>');
        }
        return xml.append("</response></data>").toString();
    }
}
