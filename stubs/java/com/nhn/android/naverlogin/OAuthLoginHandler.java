// Stand-in for the Naver login SDK com.nhn.android.naverlogin.OAuthLoginHandler: a Handler on the main looper
// whose message (what 1 = success) reaches run(boolean).
package com.nhn.android.naverlogin;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public abstract class OAuthLoginHandler extends Handler {
    public OAuthLoginHandler() {
        super(Looper.getMainLooper());
    }

    public abstract void run(boolean success);

    @Override
    public void handleMessage(Message msg) {
        run(msg.what == 1);
    }
}
