// Stand-in for the Kakao Android SDK 1.x com.kakao.api.KakaoResponseHandler: a Handler on the main looper whose
// messages (what 1 = complete, 2 = error; arg1 = HTTP status, arg2 = Kakao status, obj = result) reach
// onComplete / onError.
package com.kakao.api;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

import java.util.Collections;

public abstract class KakaoResponseHandler extends Handler {
    public KakaoResponseHandler(Context context) {
        super(context.getMainLooper());
    }

    protected abstract void onComplete(int httpStatus, int kakaoStatus, JSONObject result);

    protected abstract void onError(int httpStatus, int kakaoStatus, JSONObject result);

    @Override
    public void handleMessage(Message msg) {
        JSONObject result = msg.obj instanceof JSONObject ? (JSONObject) msg.obj
                : new JSONObject(Collections.singletonMap("message", String.valueOf(msg.obj)));
        if (msg.what == 1) {
            onComplete(msg.arg1, msg.arg2, result);
        } else if (msg.what == 2) {
            onError(msg.arg1, msg.arg2, result);
        }
    }
}
