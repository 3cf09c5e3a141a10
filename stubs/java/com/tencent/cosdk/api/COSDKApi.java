// Stand-in for the Tencent COSDK com.tencent.cosdk.api.COSDKApi: logs in a local test user (no network);
// results reach the listener on the main thread. A test or the start sets the user with setTestAccount and
// a user cancel (error -10108) with setUserCancels; finishPayPage ends a payment.
package com.tencent.cosdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cosdk.framework.consts.eFlag;

public class COSDKApi {
    private static String openId = "COOPENID0001";
    private static boolean userCancels;
    private static boolean initialized;
    private static COSDKListener listener;
    private static int tokenCount;

    public static void setTestAccount(String userOpenId) {
        openId = userOpenId;
    }

    public static void setUserCancels(boolean cancels) {
        userCancels = cancels;
    }

    private static void post(Runnable notify) {
        new Handler(Looper.getMainLooper()).post(notify);
    }

    public static void init(Activity activity) {
        initialized = true;
    }

    public static void setListener(COSDKListener cosdkListener) {
        listener = cosdkListener;
    }

    public static void login(String extra) {
        final LoginRet ret = new LoginRet();
        ret.ret = initialized && !userCancels ? eFlag.SUCC : eFlag.FAIL;
        ret.error_code = !initialized ? -1 : userCancels ? -10108 : 0;
        ret.msg = !initialized ? "COSDKApi.init was not called" : userCancels ? "user canceled" : "success";
        if (ret.ret == eFlag.SUCC) {
            ret.p_openid = openId;
            ret.p_accesstoken = "co" + openId + "t" + (++tokenCount);
        }
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.OnLoginNotify(ret);
                }
            }
        });
    }

    public static void logout(String extra) {
        final LogoutRet ret = new LogoutRet();
        ret.ret = eFlag.SUCC;
        ret.msg = "success";
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.OnLogoutNotify(ret);
                }
            }
        });
    }

    /** The user leaves the COSDK's own pay page (a test's call): the listener hears the order, paid or not. */
    public static void finishPayPage(String order, boolean paid) {
        final PayRet ret = new PayRet();
        ret.ret = paid ? eFlag.SUCC : eFlag.FAIL;
        ret.error_code = paid ? 0 : -1;
        ret.msg = paid ? "success" : "not paid";
        ret.pay_order = order;
        post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.OnPayNotify(ret);
                }
            }
        });
    }

    public static void onStop(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /** The stand-in's login needs no activity result. */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static String getCOSDKVersion() {
        return "1.x-stand-in";
    }
}
