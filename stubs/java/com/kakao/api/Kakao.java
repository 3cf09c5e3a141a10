// Stand-in for the Kakao Android SDK 1.x com.kakao.api.Kakao: logs in a local test user and answers the
// profile, friends and message calls from an in-memory account (no network). A test or the start sets the
// account with setTestAccount and a user cancel with setUserCancels. Payment answers unpaid unless a test
// calls setPaymentPaid(true).
package com.kakao.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class Kakao {
    public interface KakaoTokenListener {
        void onSetTokens(String accessToken, String refreshToken);
    }

    // The account in the API's user fields (user_id, nickname, profile_image_url, hashed_talk_user_id,
    // message_blocked, supported_device).
    private static JSONObject me = user(1000001L, "Kakao Tester");
    private static JSONArray appFriends = new JSONArray();
    private static JSONArray friends = new JSONArray();
    private static boolean userCancels;
    private static boolean paymentPaid;
    // The access token the stand-in server accepts.
    private static String issuedAccessToken;
    private static int tokenCount;

    private KakaoTokenListener tokenListener;
    private String accessToken;
    private String refreshToken;

    private static JSONObject user(long id, String nickname) {
        Map<String, Object> fields = new HashMap<String, Object>();
        fields.put("user_id", id);
        fields.put("nickname", nickname);
        return new JSONObject(fields);
    }

    public static void setTestAccount(JSONObject user, JSONArray appFriendList, JSONArray friendList) {
        me = user;
        appFriends = appFriendList == null ? new JSONArray() : appFriendList;
        friends = friendList == null ? new JSONArray() : friendList;
    }

    public static void setUserCancels(boolean cancels) {
        userCancels = cancels;
    }

    public static void setPaymentPaid(boolean paid) {
        paymentPaid = paid;
    }

    public Kakao(Context context, String clientId, String clientSecret, String redirectUri) {
        this(context, clientId, clientSecret);
    }

    public Kakao(Context context, String clientId, String clientSecret) {
        if (context == null || TextUtils.isEmpty(clientId) || TextUtils.isEmpty(clientSecret)) {
            throw new IllegalArgumentException("context, clientId and clientSecret are required");
        }
        KakaoTokenManager.getInstance().setClient(clientId, clientSecret);
    }

    public void setTokenListener(KakaoTokenListener tokenListener) {
        this.tokenListener = tokenListener;
    }

    public void setTokens(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        KakaoTokenManager.getInstance().setAccessToken(accessToken);
    }

    public boolean hasTokens() {
        return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(refreshToken);
    }

    private void newTokens(String access, String refresh) {
        setTokens(access, refresh);
        if (tokenListener != null) {
            tokenListener.onSetTokens(access, refresh);
        }
    }

    private static void send(KakaoResponseHandler handler, int what, int httpStatus, int kakaoStatus, Object result) {
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, what, httpStatus, kakaoStatus, result));
        }
    }

    private boolean signedIn(KakaoResponseHandler handler) {
        if (accessToken != null && accessToken.equals(issuedAccessToken)) {
            return true;
        }
        send(handler, 2, 401, -401, "invalid or missing access token");
        return false;
    }

    public void login(Activity activity, KakaoResponseHandler handler) {
        authorize(handler);
    }

    /** The test user logs in (or cancels) and gets a new token pair. */
    public void authorize(KakaoResponseHandler handler) {
        if (userCancels) {
            send(handler, 2, 0, -1, "canceled by user");
            return;
        }
        issuedAccessToken = "kakao" + me.optLong("user_id") + "t" + (++tokenCount);
        newTokens(issuedAccessToken, issuedAccessToken + "r");
        Map<String, Object> result = new HashMap<String, Object>();
        result.put("access_token", accessToken);
        result.put("refresh_token", refreshToken);
        send(handler, 1, 200, 0, new JSONObject(result));
    }

    public void logout(KakaoResponseHandler handler) {
        if (signedIn(handler)) {
            issuedAccessToken = null;
            send(handler, 1, 200, 0, user(me.optLong("user_id"), me.optString("nickname")));
        }
        newTokens(null, null);
    }

    public void unregister(KakaoResponseHandler handler) {
        logout(handler);
    }

    public void localUser(KakaoResponseHandler handler) {
        if (signedIn(handler)) {
            send(handler, 1, 200, 0, me);
        }
    }

    public void friends(KakaoResponseHandler handler) {
        if (signedIn(handler)) {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("app_friends_info", appFriends);
            result.put("friends_info", friends);
            send(handler, 1, 200, 0, new JSONObject(result));
        }
    }

    /** Delivers the message if the receiver is a friend who has not blocked messages. */
    public void sendLinkMessage(Context context, KakaoResponseHandler handler, String receiverId, String templateId, Map params) {
        if (!signedIn(handler)) {
            return;
        }
        JSONObject receiver = null;
        for (JSONArray list : new JSONArray[] {appFriends, friends}) {
            for (int i = 0; receiver == null && i < list.length(); i++) {
                if (String.valueOf(list.optJSONObject(i).optLong("user_id")).equals(receiverId)) {
                    receiver = list.optJSONObject(i);
                }
            }
        }
        if (receiver == null) {
            send(handler, 2, 400, -400, "receiver " + receiverId + " is not a friend");
        } else if (receiver.optBoolean("message_blocked", false)) {
            send(handler, 2, 403, -403, "receiver " + receiverId + " blocked messages");
        } else {
            Map<String, Object> result = new HashMap<String, Object>();
            result.put("receiver_id", receiverId);
            result.put("template_id", templateId);
            send(handler, 1, 200, 0, new JSONObject(result));
        }
    }

    /** Opens the app's story screen, which reports the post itself. */
    public void startPostStoryActivity(KakaoResponseHandler handler, Activity activity, Class storyActivity, Bitmap image, String message) {
        if (signedIn(handler)) {
            activity.startActivity(new Intent(activity, storyActivity));
        }
    }

    /** The stand-in's login needs no activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data, Activity activity, KakaoResponseHandler handler) {
    }

    /**
     * Answers the payment screen's result (request 2001) to the activity: 87 (not paid), or 86 with an
     * order token when a test set setPaymentPaid(true) and every argument is given.
     */
    public void startPaymentActivity(final Activity activity, String appId, String appKey, String accessToken,
            String productId, String tid, String userNo, String env) {
        final Intent data = new Intent();
        boolean paid = paymentPaid;
        for (String value : new String[] {appId, appKey, accessToken, productId, tid, userNo, env}) {
            paid &= !TextUtils.isEmpty(value);
        }
        if (paid) {
            data.putExtra("order_token", "order-" + appId + "-" + productId + "-" + tid);
        }
        final int resultCode = paid ? 86 : 87;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                try {
                    Method onResult = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    onResult.setAccessible(true);
                    onResult.invoke(activity, 2001, resultCode, data);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
