/*
 * Wraps the WGPlatform SDK for the session layer. initialize reads app IDs and keys from manifest
 * meta-data, configures the platform and registers an MSDKImpl$MSDKObserver. Sign-in and query
 * methods store the caller's callback in a single slot per kind and then start the SDK call. The
 * observer later routes the asynchronous result to onLoginNotify or onRelationNotify, which answer
 * the stored callback and clear its slot. Friend lists take an extra server round trip through
 * requestProfiles to attach player IDs, and login tokens are cached in fields for the getters and
 * getPayToken.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.msdk.remote.api.PersonInfo;
import com.tencent.msdk.remote.api.RelationRet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.zalvovan.Channel;
import net.zalvovan.Configuration;
import net.zalvovan.Log;
import net.zalvovan.QQ;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.WeChat;
import net.zalvovan.core.HttpAsyncTask;
import net.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single shared instance from getInstance holds all pending callbacks and cached tokens, so
 * every caller sees the same state.
 */
public class MSDKImpl {

    static final String TAG = MSDKImpl.class.getSimpleName();

    private static final String KEY_QQ_APP_ID = "msdk.qq.app.id";
    private static final String KEY_QQ_APP_KEY = "msdk.qq.app.key";
    private static final String KEY_WECHAT_APP_ID = "msdk.wechat.app.id";
    private static final String KEY_WECHAT_APP_KEY = "msdk.wechat.app.key";
    private static final String KEY_OFFER_ID = "msdk.offer.id";

    /* package */ WGPlatformObserver wgPlatformObserver;
    /**
     * Pending sign-in callbacks, one slot per platform and mode. A new request overwrites its slot
     * without calling the old callback, and onLoginNotify clears a slot right after invoking it.
     */
    private         MSDKImpl.SignInCallback QQSignInCallback;
    private         MSDKImpl.SignInCallback QQAutoSignInCallback;
    private         MSDKImpl.SignInCallback weChatSignInCallback;
    private         MSDKImpl.SignInCallback weChatAutoSignInCallback;
    /**
     * Pending friend and profile listeners. Each is answered at most once and then set to null by
     * onRelationNotify, the response methods or responseRelationIsError.
     */
    private         QQ.RequestFriendsListener requestQQFriendsListener;
    private         WeChat.RequestFriendsListener requestWeChatFriendsListener;
    private         QQ.RequestMyProfileListener requestMyQQProfileListener;
    private         WeChat.RequestMyProfileListener requestMyWeChatProfileListener;

    /**
     * Tokens copied out of successful logins by onLoginNotify; a later login overwrites only the
     * token types it carries, and the rest keep their earlier values.
     */
    private String payToken;
    private String QQAccessToken;
    private String weChatAccessToken;
    private String weChatRefreshToken;
    /**
     * -1 means no permission was chosen, so initialize applies its default mask; the value is read
     * only inside initialize.
     */
    private int permission = -1;

    /**
     * The instance is built once, the first time this call loads the holder class.
     */
    public static MSDKImpl getInstance() {
        return TencentImplHolder.instance;
    }

    private static class TencentImplHolder {
          static final MSDKImpl instance = new MSDKImpl();

          private TencentImplHolder() {}
    }

    public interface SignInCallback {
        void onSignIn(Result result, String openId, String accessToken);
    }

    public interface SignOutCallback {
        void onSignOut(Result result);
    }

    public String getPfKey() {
        String pfKey = WGPlatform.WGGetPfKey();
        Log.d(TAG, "pfKey : " + pfKey);
        return pfKey;
    }

    /**
     * Takes the key returned by getPfKey and passes it to WGPlatform unchanged, logging the
     * result.
     */
    public String getPf(final String pfKey) {
        String pf = WGPlatform.WGGetPf(pfKey);
        Log.d(TAG, "pf : " + pf);
        return pf;
    }

    /**
     * Chooses the token by whether the session holds a QQ channel ID. With none, it returns the
     * cached WeChat access token; otherwise it returns the type-2 token from the last login. It
     * returns null when the session has no application context.
     */
    public String getPayToken() {
        String payToken = null;
        Context context = SessionImpl.getInstance().getApplicationContext();
        if (null == context) {
            Log.e(TAG, "context is null");
        } else {
            String channelID = SessionImpl.getInstance().getChannelID(Channel.QQ);
            if (TextUtils.isEmpty(channelID)) {
                Log.v(TAG, "return weChatAccessToken");
                payToken = weChatAccessToken;
            } else {
                Log.v(TAG, "return payToken(QQ)");
                payToken = this.payToken;
            }
        }
        return payToken;
    }

    public String getQQAccessToken() {
        return this.QQAccessToken;
    }

    public String getWeChatRefreshToken() {
        return this.weChatRefreshToken;
    }

    public String getWeChatAccessToken() {
        return this.weChatAccessToken;
    }

    /**
     * Reads manifest meta-data under KEY_QQ_APP_ID, or logs and returns null for a null context.
     * The four getters below follow the same pattern with their own keys.
     */
    public String getQQAppID(final Context context) {
        String QQAppID = null;
        if (null == context) {
            Log.e(TAG, "context is null");
        } else {
            QQAppID = Utils.getMetaDataString(context, KEY_QQ_APP_ID);
        }
        return QQAppID;
    }

    public String getQQAppKey(final Context context) {
        String QQAppKey = null;
        if (null == context) {
            Log.e(TAG, "context is null");
        } else {
            QQAppKey = Utils.getMetaDataString(context, KEY_QQ_APP_KEY);
        }
        return QQAppKey;
    }

    public String getWeChatAppID(final Context context) {
        String weChatAppID = null;
        if (null == context) {
            Log.e(TAG, "context is null");
        } else {
            weChatAppID = Utils.getMetaDataString(context, KEY_WECHAT_APP_ID);
        }
        return weChatAppID;
    }

    public String getWeChatAppKey(final Context context) {
        String weChatAppKey = null;
        if (null == context) {
            Log.e(TAG, "context is null");
        } else {
            weChatAppKey = Utils.getMetaDataString(context, KEY_WECHAT_APP_KEY);
        }
        return weChatAppKey;
    }

    public String getOfferID(final Context context) {
        String offerID = null;
        if (null == context) {
            Log.e(TAG, "context is null");
        } else {
            offerID = Utils.getMetaDataString(context, KEY_OFFER_ID);
        }
        return offerID;
    }

    /**
     * Returns false without touching WGPlatform when the session has no activity or any of the
     * five meta-data values is empty. Otherwise it initializes the SDK, applies the permission,
     * registers the observer and hands the activity's launch intent to handleCallback.
     */
    public boolean initialize() {
        boolean result = true;
        final SessionImpl sessionImpl = SessionImpl.getInstance();
        Activity activity = sessionImpl.getActivity();
        if (null == activity) {
            result = false;
            Log.e(TAG, "activity is null. initialize fail");
        } else {
            Context context = sessionImpl.getApplicationContext();

            String QQAppID = getQQAppID(context);
            String QQAppKey = getQQAppKey(context);
            String weChatAppID = getWeChatAppID(context);
            String weChatAppKey = getWeChatAppKey(context);
            String offerID = getOfferID(context);

            // The else-if chain stops at the first empty value, so only that one is logged; for
            // example, a missing QQ key and a missing offer ID log only the QQ key message.
            if (TextUtils.isEmpty(QQAppID)) {
                result = false;
                Log.e(TAG, "QQ AppID is null. Check your application setting.");
            }
            else if (TextUtils.isEmpty(QQAppKey)) {
                result = false;
                Log.e(TAG, "QQ AppKey is null. Check your application setting.");
            }
            else if (TextUtils.isEmpty(weChatAppID)) {
                result = false;
                Log.e(TAG, "Wechat AppID is null. Check your application setting.");
            } else if (TextUtils.isEmpty(weChatAppKey)) {
                result = false;
                Log.e(TAG, "Wechat AppKey is null. Check your application setting.");
            } else if (TextUtils.isEmpty(offerID)) {
                result = false;
                Log.e(TAG, "Offer ID is null. Check your application setting.");
            }

            if (result) {
                MsdkBaseInfo msdkInfo = new MsdkBaseInfo();
                msdkInfo.qqAppId = QQAppID;
                msdkInfo.qqAppKey = QQAppKey;
                msdkInfo.wxAppId = weChatAppID;
                msdkInfo.wxAppKey = weChatAppKey;
                msdkInfo.offerId = offerID;

                WGPlatform.Initialized(activity, msdkInfo);

                // A permission set through setWGSetPermission takes effect only if it is set
                // before this point.
                if (-1 == permission) {
                    // default permission mask
                    WGPlatform.WGSetPermission(16777215);
                } else {
                    Log.v(TAG, "use permission : " + permission);
                    WGPlatform.WGSetPermission(permission);
                }

                // The observer is registered before handleCallback receives the launch intent, so
                // any notification that call raises already has a receiver.
                MSDKImpl$MSDKObserver msdkObserver = new MSDKImpl$MSDKObserver(this);
                WGPlatform.WGSetObserver(msdkObserver);

                Intent intent = activity.getIntent();
                WGPlatform.handleCallback(intent);
            }
        }
        return result;
    }

    /**
     * Without the WeChat SDK, the listener is answered at once with code 196611 and two empty
     * lists. Otherwise it replaces any pending listener, whose answer is then lost, and the result
     * arrives later through onRelationNotify.
     */
    public void requestWeChatFriends(final WeChat.RequestFriendsListener requestWeChatFriendsListener) {
        if (!Utils.checkSDK(Channel.WeChat)) {
            Log.v(TAG, "MSDK not found");
            if (null != requestWeChatFriendsListener) {
                requestWeChatFriendsListener.onReceived(new Result(196611, "MSDK not found"),
                        new ArrayList<WeChat.WeChatProfile>(), new ArrayList<WeChat.WeChatProfile>());
            }
            return;
        }

        Log.v(TAG, "previous requestWeChatFriendsListener : " + this.requestWeChatFriendsListener);
        this.requestWeChatFriendsListener = requestWeChatFriendsListener;
        Log.v(TAG, "after requestWeChatFriendsListener : " + this.requestWeChatFriendsListener);
        Log.v(TAG, "requestWeChatFriendsListener was set");

        WGPlatform.WGQueryWXGameFriendsInfo();
    }

    /**
     * Same flow as requestWeChatFriends for Channel.QQ; the answer comes from onRelationNotify,
     * either through requestProfiles or directly through responseQQFriendsSuccess.
     */
    public void requestQQFriends(final QQ.RequestFriendsListener requestQQFriendsListener) {
        if (!Utils.checkSDK(Channel.QQ)) {
            Log.v(TAG, "MSDK not found");
            if (null != requestQQFriendsListener) {
                requestQQFriendsListener.onReceived(new Result(196611, "MSDK not found"),
                        new ArrayList<QQ.QQProfile>(), new ArrayList<QQ.QQProfile>());
            }
            return;
        }

        Log.v(TAG, "previous requestQQFriendsListener : " + this.requestQQFriendsListener);
        this.requestQQFriendsListener = requestQQFriendsListener;
        Log.v(TAG, "after requestQQFriendsListener : " + this.requestQQFriendsListener);
        Log.v(TAG, "requestQQFriendsListener was set");

        WGPlatform.WGQueryQQGameFriendsInfo();
    }

    /**
     * Answered later by the QueryWXUserInfo branch of onRelationNotify, or at once with an empty
     * profile and code 196611 when the WeChat SDK is missing.
     */
    public void requestMyWeChatProfile(final WeChat.RequestMyProfileListener requestMyWeChatProfileListener) {
        if (!Utils.checkSDK(Channel.WeChat)) {
            Log.v(TAG, "MSDK not found");
            if (null != requestMyWeChatProfileListener) {
                requestMyWeChatProfileListener.onReceived(new Result(196611, "MSDK not found"), new WeChat.WeChatProfile());
            }
            return;
        }

        Log.v(TAG, "previous requestMyWeChatProfileListener : " + this.requestMyWeChatProfileListener);
        this.requestMyWeChatProfileListener = requestMyWeChatProfileListener;
        Log.v(TAG, "after requestMyWeChatProfileListener : " + this.requestMyWeChatProfileListener);
        Log.v(TAG, "requestMyWeChatProfileListener was set");

        WGPlatform.WGQueryWXMyInfo();
    }

    /**
     * Answered later by the QueryQQUserInfo branch of onRelationNotify, or at once with an empty
     * profile and code 196611 when the QQ SDK is missing.
     */
    public void requestMyQQProfile(final QQ.RequestMyProfileListener requestMyQQProfileListener) {
        if (!Utils.checkSDK(Channel.QQ)) {
            Log.v(TAG, "MSDK not found");
            if (null != requestMyQQProfileListener) {
                requestMyQQProfileListener.onReceived(new Result(196611, "MSDK not found"), new QQ.QQProfile());
            }
            return;
        }

        Log.v(TAG, "previous requestMyQQProfileListener : " + this.requestMyQQProfileListener);
        this.requestMyQQProfileListener = requestMyQQProfileListener;
        Log.v(TAG, "after requestMyQQProfileListener : " + this.requestMyQQProfileListener);
        Log.v(TAG, "requestMyQQProfileListener was set");

        WGPlatform.WGQueryQQMyInfo();
    }

    /**
     * SDK availability is checked only for Channel.QQ. The outcome is reported synchronously: code
     * 0 when WGLogout returns true, 65537 when it returns false.
     */
    public void signOut(final MSDKImpl.SignOutCallback signOutCallback){
        if (!Utils.checkSDK(Channel.QQ)){
            Log.v(TAG, "MSDK not found");
            if (null != signOutCallback) {
                signOutCallback.onSignOut(new Result(196611, "MSDK not found"));
            }
            return;
        }

        boolean isSucess = WGPlatform.WGLogout();

        Log.d(TAG, "signOut " + isSucess);

        if (null != signOutCallback) {
            Result result = null;
            if (isSucess) {
                result = new Result(0, "Success");
            } else {
                result = new Result(65537, "WGPlatform.WGLogout() called, but return false");
            }
            signOutCallback.onSignOut(result);
        }
    }

    /**
     * A null callback is accepted: the SDK login still starts, but its result reaches no caller
     * here. WGLoginWithLocalInfo names no platform, so onLoginNotify decides which slot to answer
     * from the platform in the result.
     */
    public void weChatAutoSignIn(final MSDKImpl.SignInCallback signInCallback) {
        if (!Utils.checkSDK(Channel.WeChat)) {
            Log.v(TAG, "MSDK not found");
            if (null != signInCallback) {
                signInCallback.onSignIn(new Result(196611, "MSDK not found"), null, null);
            }
            return;
        }

        if (null == signInCallback) {
            Log.w(TAG, "signInCallback is null");
        } else {
            Log.v(TAG, "previous weChatAutoSignInCallback : " + weChatAutoSignInCallback);
            weChatAutoSignInCallback = signInCallback;
            Log.v(TAG, "after weChatAutoSignInCallback : " + weChatAutoSignInCallback);
            Log.v(TAG, "weChatAutoSignInCallback was set");
        }

        WGPlatform.WGLoginWithLocalInfo();
    }

    /**
     * Starts the same WGLoginWithLocalInfo call as weChatAutoSignIn; only the slot filled differs,
     * and the platform reported in the login result picks which slot is answered.
     */
    public void QQAutoSignIn(final MSDKImpl.SignInCallback signInCallback) {
        if (!Utils.checkSDK(Channel.QQ)) {
            Log.v(TAG, "MSDK not found");
            if (null != signInCallback) {
                signInCallback.onSignIn(new Result(196611, "MSDK not found"), null, null);
            }
            return;
        }

        if (null == signInCallback) {
            Log.w(TAG, "signInCallback is null");
        } else {
            Log.v(TAG, "previous QQAutoSignInCallback : " + QQAutoSignInCallback);
            QQAutoSignInCallback = signInCallback;
            Log.v(TAG, "after QQAutoSignInCallback : " + QQAutoSignInCallback);
            Log.v(TAG, "QQAutoSignInCallback was set");
        }

        WGPlatform.WGLoginWithLocalInfo();
    }

    /**
     * These lifecycle forwards each return silently when checkSDK for Channel.QQ is false, so
     * calling them without the SDK does nothing.
     */
    public void onStop() {
        if (!Utils.checkSDK(Channel.QQ)) {
            return;
        }
        WGPlatform.onStop();
    }

    public void onResume() {
        if (!Utils.checkSDK(Channel.QQ)) {
            return;
        }
        WGPlatform.onResume();
    }

    public void onPause() {
        if (!Utils.checkSDK(Channel.QQ)) {
            return;
        }
        WGPlatform.onPause();
    }

    /**
     * Needs the session's activity; when there is none, it only logs and WGPlatform.onDestory is
     * not called.
     */
    public void onDestroy() {
        if (!Utils.checkSDK(Channel.QQ)) {
            return;
        }

        SessionImpl sessionImpl = SessionImpl.getInstance();
        Activity activity = sessionImpl.getActivity();
        if (null == activity) {
            Log.e(TAG, "activity is null");
        } else {
            WGPlatform.onDestory(activity);
        }
    }

    /**
     * Passes the request code, result code and intent to WGPlatform unchanged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!Utils.checkSDK(Channel.QQ)) {
            return;
        }
        WGPlatform.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reports a missing SDK with a different message from the auto variants but the same code,
     * 196611. The callback is answered later by onLoginNotify when the platform is ePlatform_QQ or
     * unrecognised.
     */
    public void QQSignIn(final MSDKImpl.SignInCallback signInCallback) {
        if (!Utils.checkSDK(Channel.QQ)) {
            Log.e(TAG, "MSDK is not included.");
            if (null != signInCallback) {
                signInCallback.onSignIn(new Result(196611, "MSDK is not included."), null, null);
            }
            return;
        }

        if (null == signInCallback) {
            Log.w(TAG, "signInCallback is null");
        } else {
            Log.v(TAG, "previous QQSignInCallback : " + QQSignInCallback);
            QQSignInCallback = signInCallback;
            Log.v(TAG, "after QQSignInCallback : " + QQSignInCallback);
            Log.v(TAG, "QQSignInCallback was set");
        }

        WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
    }

    /**
     * Answered later by onLoginNotify when the result's platform is ePlatform_Weixin or
     * unrecognised.
     */
    public void WeChatSignIn(final MSDKImpl.SignInCallback signInCallback) {
        if (!Utils.checkSDK(Channel.WeChat)) {
            Log.e(TAG, "MSDK is not included.");
            if (null != signInCallback) {
                signInCallback.onSignIn(new Result(196611, "MSDK is not included."), null, null);
            }
            return;
        }

        if (null == signInCallback) {
            Log.w(TAG, "signInCallback is null");
        } else {
            Log.v(TAG, "previous weChatSignInCallback : " + weChatSignInCallback);
            weChatSignInCallback = signInCallback;
            Log.v(TAG, "after weChatSignInCallback : " + weChatSignInCallback);
            Log.v(TAG, "weChatSignInCallback was set");
        }

        WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
    }

    /* package */ final void onLoginNotify(LoginRet ret) {
        // A null result has no platform to route by, so every pending sign-in callback fails with
        // code 65537 and each slot is cleared after its call.
        if (null == ret) {
            Log.e(TAG, "OnLoginNotify. ret is null");
            if (null != QQSignInCallback) {
                Result result = new Result("MSDK_DOMAIN", 65537, "ret is null");
                QQSignInCallback.onSignIn(result, null, null);
                QQSignInCallback = null;
            }
            if (null != QQAutoSignInCallback) {
                Result result = new Result("MSDK_DOMAIN", 65537, "ret is null");
                QQAutoSignInCallback.onSignIn(result, null, null);
                QQAutoSignInCallback = null;
            }
            if (null != weChatSignInCallback) {
                Result result = new Result("MSDK_DOMAIN", 65537, "ret is null");
                weChatSignInCallback.onSignIn(result, null, null);
                weChatSignInCallback = null;
            }
            if (null != weChatAutoSignInCallback) {
                Result result = new Result("MSDK_DOMAIN", 65537, "ret is null");
                weChatAutoSignInCallback.onSignIn(result, null, null);
                weChatAutoSignInCallback = null;
            }
            return;
        }
        Log.d(TAG, "OnLoginNotify : " + ret.toString());
        // The platform decides which callbacks are answered below; the flag decides whether they
        // receive success or an error.
        EPlatform ePlatform = EPlatform.getEnum(ret.platform);
        Log.v(TAG, "EPlatform : " + ePlatform);
        String userKey = ret.open_id;
        Log.d(TAG, "userKey : " + userKey);
        int eFlag = ret.flag;
        Log.d(TAG, "flag : " + eFlag);
        Result result = null;
        switch (eFlag) {
            // flags treated as a successful login
            case 0:
            // On success the token vector is scanned: type 1 goes to QQAccessToken, 2 to payToken,
            // 3 to weChatAccessToken and 5 to weChatRefreshToken. Any other type is ignored.
            case 2005:
                result = new Result(0, "Success");
                Vector<TokenRet> tokens = ret.token;
                for (TokenRet token : tokens) {
                    if (token.type == 1) {
                        QQAccessToken = token.value;
                        Log.d(TAG, "QQAccessToken was set");
                    }
                    else if (token.type == 2) {
                        payToken = token.value;
                        Log.d(TAG, "payToken was set");
                    }
                    else if (token.type == 3) {
                        weChatAccessToken = token.value;
                        Log.d(TAG, "weChatAccessToken was set");
                    }
                    else if (token.type == 5) {
                        weChatRefreshToken = token.value;
                        Log.d(TAG, "weChatRefreshToken was set");
                    }
                }
                break;
            default:
                // Any other flag becomes an error result that carries the flag as its code; an
                // empty description is replaced by a fixed reference text.
                String desc = ret.desc;
                if (TextUtils.isEmpty(desc)) {
                    desc = "see http://wiki.dev.4g.qq.com/v2/KO_KR/android/index.html#!const.md#\ucf5c\ubc31 \ud45c\uc2dc eFlag";
                }
                result = new Result("MSDK_DOMAIN", ret.flag, desc);
                break;
        }
        // Both the explicit and the auto slot for the platform get the same result and are then
        // cleared, so a login started in either mode completes both.
        switch(ePlatform) {
            case ePlatform_Weixin:
                if (null != weChatSignInCallback) {
                    weChatSignInCallback.onSignIn(result, userKey, weChatAccessToken);
                    weChatSignInCallback = null;
                }
                if (null != weChatAutoSignInCallback) {
                    weChatAutoSignInCallback.onSignIn(result, userKey, weChatAccessToken);
                    weChatAutoSignInCallback = null;
                }
                break;
            case ePlatform_QQ:
                if (null != QQSignInCallback) {
                    QQSignInCallback.onSignIn(result, userKey, QQAccessToken);
                    QQSignInCallback = null;
                }
                if (null != QQAutoSignInCallback) {
                    QQAutoSignInCallback.onSignIn(result, userKey, QQAccessToken);
                    QQAutoSignInCallback = null;
                }
                break;
            // An unrecognised platform answers all four slots: the QQ ones with QQAccessToken and
            // the WeChat ones with weChatAccessToken.
            default:
                if (null != QQSignInCallback) {
                    QQSignInCallback.onSignIn(result, userKey, QQAccessToken);
                    QQSignInCallback = null;
                }
                if (null != QQAutoSignInCallback) {
                    QQAutoSignInCallback.onSignIn(result, userKey, QQAccessToken);
                    QQAutoSignInCallback = null;
                }
                if (null != weChatSignInCallback) {
                    weChatSignInCallback.onSignIn(result, userKey, weChatAccessToken);
                    weChatSignInCallback = null;
                }
                if (null != weChatAutoSignInCallback) {
                    weChatAutoSignInCallback.onSignIn(result, userKey, weChatAccessToken);
                    weChatAutoSignInCallback = null;
                }
                break;
        }
    }

    /* package */ final void responseQQFriendsFail(final Result result) {
        // Answers a pending QQ friends request with the given failure and two empty lists; does
        // nothing when none is pending.
        if (null != requestQQFriendsListener) {
            List<QQ.QQProfile> havePlayerIDFriends = new ArrayList<QQ.QQProfile>();
            List<QQ.QQProfile> haveNotPlayerIDFriends = new ArrayList<QQ.QQProfile>();
            requestQQFriendsListener.onReceived(result, havePlayerIDFriends, haveNotPlayerIDFriends);
            requestQQFriendsListener = null;
        }
    }

    /* package */ final void responseQQFriendsSuccess(Map<String, QQ.QQProfile> openIdMapProfiles) {
        // Splits profiles by whether getPlayerID is empty: three entries, two with player IDs,
        // give lists of two and one. A null map counts as empty and gives a success with two empty
        // lists, and null values are skipped. The counts go to ZalvovanLog.getBuddyList even when
        // no listener is pending.
        List<QQ.QQProfile> havePlayerIDFriends = new ArrayList<QQ.QQProfile>();
        List<QQ.QQProfile> haveNotPlayerIDFriends = new ArrayList<QQ.QQProfile>();

        if (null == openIdMapProfiles) {
            openIdMapProfiles = new HashMap<String, QQ.QQProfile>();
        }

        Set<String> openIdSet = openIdMapProfiles.keySet();
        for (String openId : openIdSet) {
            QQ.QQProfile profile = openIdMapProfiles.get(openId);
            if (null == profile) {
                continue;
            }
            if (TextUtils.isEmpty(profile.getPlayerID())) {
                haveNotPlayerIDFriends.add(profile);
            } else {
                havePlayerIDFriends.add(profile);
            }
        }

        Result result = new Result(0, "Success");
        ZalvovanLog.getBuddyList(havePlayerIDFriends.size(), haveNotPlayerIDFriends.size(), Channel.QQ);
        if (null != requestQQFriendsListener) {
            requestQQFriendsListener.onReceived(result, havePlayerIDFriends, haveNotPlayerIDFriends);
            requestQQFriendsListener = null;
        }
    }

    /* package */ final void responseWeChatFriendsFail(Result result) {
        // WeChat counterpart of responseQQFriendsFail, clearing requestWeChatFriendsListener after
        // answering it.
        if (null != requestWeChatFriendsListener) {
            List<WeChat.WeChatProfile> havePlayerIDFriends = new ArrayList<WeChat.WeChatProfile>();
            List<WeChat.WeChatProfile> haveNotPlayerIDFriends = new ArrayList<WeChat.WeChatProfile>();
            requestWeChatFriendsListener.onReceived(result, havePlayerIDFriends, haveNotPlayerIDFriends);
            requestWeChatFriendsListener = null;
        }
    }

    /* package */ final void responseWeChatFriendsSuccess(Map<String, WeChat.WeChatProfile> openIdMapProfiles) {
        // WeChat counterpart of responseQQFriendsSuccess, with the same split rules, reporting
        // counts under Channel.WeChat.
        List<WeChat.WeChatProfile> havePlayerIDFriends = new ArrayList<WeChat.WeChatProfile>();
        List<WeChat.WeChatProfile> haveNotPlayerIDFriends = new ArrayList<WeChat.WeChatProfile>();

        if (null == openIdMapProfiles) {
            openIdMapProfiles = new HashMap<String, WeChat.WeChatProfile>();
        }

        Set<String> openIdSet = openIdMapProfiles.keySet();
        for (String openId : openIdSet) {
            WeChat.WeChatProfile profile = openIdMapProfiles.get(openId);
            if (null == profile) {
                continue;
            }
            if (TextUtils.isEmpty(profile.getPlayerID())) {
                haveNotPlayerIDFriends.add(profile);
            } else {
                havePlayerIDFriends.add(profile);
            }
        }

        Result result = new Result(0, "Success");
        ZalvovanLog.getBuddyList(havePlayerIDFriends.size(), haveNotPlayerIDFriends.size(), Channel.WeChat);
        if (null != requestWeChatFriendsListener) {
            requestWeChatFriendsListener.onReceived(result, havePlayerIDFriends, haveNotPlayerIDFriends);
            requestWeChatFriendsListener = null;
        }
    }

    /**
     * Sends the friends' open IDs, with the session's device key, player ID, game code and game
     * token, to the server through SessionNetwork.profiles. The returned player IDs are attached
     * to locally parsed profiles before the friends listener is answered. Called only with
     * non-empty person lists from onRelationNotify.
     */
    private void requestProfiles(final Channel channel, Vector<PersonInfo> persons) {
        SessionImpl sessionImpl = SessionImpl.getInstance();
        Activity activity = sessionImpl.getActivity();
        String url = sessionImpl.getUrl("authUrl");
        String deviceKey = sessionImpl.getDeviceKey();
        String playerID = sessionImpl.getPlayerID();
        String channelCode = channel.getChannelCode();
        String gameCode = Configuration.getGameCode();
        String gameToken = sessionImpl.getGameToken();
        List<String> openIds = new ArrayList<String>();
        // Only the map for the given channel is filled; the other stays empty. Profiles are keyed
        // by the ID that parse sets, and a duplicate ID keeps the last profile.
        final Map<String, QQ.QQProfile> qqProfileMap = new HashMap<String, QQ.QQProfile>();
        final Map<String, WeChat.WeChatProfile> weChatProfileMap = new HashMap<String, WeChat.WeChatProfile>();

        for (PersonInfo info : persons) {
            openIds.add(info.openId);

            // Every channel other than Channel.QQ is handled as WeChat, both here and in the
            // listener.
            if (channel.equals(Channel.QQ)) {
                QQ.QQProfile profile = new QQ.QQProfile();
                profile.parse(info);
                qqProfileMap.put(profile.getQQID(), profile);
            } else { // WeChat
                WeChat.WeChatProfile profile = new WeChat.WeChatProfile();
                profile.parse(info);
                weChatProfileMap.put(profile.getWeChatID(), profile);
            }
        }

        HttpAsyncTask.HttpAsyncTaskListener listener = new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String content) {
                // A failed transport result is forwarded unchanged to the channel's fail response.
                if (result.isSuccess()) {
                    JSONArray players;
                    try {
                        JSONObject rootObj = new JSONObject(content);
                        int resultCode = rootObj.getInt("resultCode");
                        // A parsed body whose resultCode is not 200 fails the request with code
                        // 65538, with the server's code in the message.
                        if (200 != resultCode) {
                            result = new Result(65538, "Result code : " + resultCode);
                            if (channel.equals(Channel.QQ)) {
                                responseQQFriendsFail(result);
                            } else { // WeChat
                                responseWeChatFriendsFail(result);
                            }
                            return;
                        }
                        JSONObject resultDataObj = rootObj.getJSONObject("resultData");
                        players = resultDataObj.getJSONArray("players");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result = new Result(196613, "No players data");
                        if (channel.equals(Channel.QQ)) {
                            responseQQFriendsFail(result);
                        } else { // WeChat
                            responseWeChatFriendsFail(result);
                        }
                        return;
                    }

                    // Entries without a non-empty playerId and a non-empty ID under
                    // channel.getIdKey() are skipped; the null default makes an absent playerId
                    // null. For example, friends A and B with one player entry naming A give A a
                    // player ID, and the success lists A as having one and B as not.
                    for (int i = 0, length = players.length(); i < length; i++) {
                        final JSONObject playerObj = players.optJSONObject(i);
                        if (null == playerObj) {
                            continue;
                        }
                        String playerId = playerObj.optString("playerId", null);
                        String openId = playerObj.optString(channel.getIdKey());
                        if (TextUtils.isEmpty(playerId) || TextUtils.isEmpty(openId)) {
                            continue;
                        }
                        if (channel.equals(Channel.QQ)) {
                            // A player entry whose ID matches no friend in the map is ignored.
                            if (qqProfileMap.containsKey(openId)) {
                                QQ.QQProfile profile = qqProfileMap.get(openId);
                                profile.setPlayerID(playerId);
                            }
                        } else { // channel.equals(Channel.WeChat)
                            if (weChatProfileMap.containsKey(openId)) {
                                WeChat.WeChatProfile profile = weChatProfileMap.get(openId);
                                profile.setPlayerID(playerId);
                            }
                        }
                    }
                    if (channel.equals(Channel.QQ)) {
                        responseQQFriendsSuccess(qqProfileMap);
                    } else { // WeChat
                        responseWeChatFriendsSuccess(weChatProfileMap);
                    }
                } else {
                    if (channel.equals(Channel.QQ)) {
                        responseQQFriendsFail(result);
                    } else { // WeChat
                        responseWeChatFriendsFail(result);
                    }
                }
            }
        };
        // The listener above runs when this request completes, and it answers the friends listener
        // on every path.
        SessionNetwork.profiles(activity.getApplicationContext(), url, deviceKey, playerID, channelCode, gameCode, openIds, gameToken, listener);
    }

    /**
     * Fails all four pending profile and friend listeners with the same result, because the error
     * path does not look at which query the description names; each is cleared after its call.
     */
    private void responseRelationIsError(Result result) {
        if (null != requestMyQQProfileListener) {
            requestMyQQProfileListener.onReceived(result, new QQ.QQProfile());
            requestMyQQProfileListener = null;
        }
        if (null != requestQQFriendsListener) {
            List<QQ.QQProfile> havePlayerIDFriends = new ArrayList<QQ.QQProfile>();
            List<QQ.QQProfile> haveNotPlayerIDFriends = new ArrayList<QQ.QQProfile>();
            requestQQFriendsListener.onReceived(result, havePlayerIDFriends, haveNotPlayerIDFriends);
            requestQQFriendsListener = null;
        }
        if (null != requestMyWeChatProfileListener) {
            requestMyWeChatProfileListener.onReceived(result, new WeChat.WeChatProfile());
            requestMyWeChatProfileListener = null;
        }
        if (null != requestWeChatFriendsListener) {
            List<WeChat.WeChatProfile> havePlayerIDFriends = new ArrayList<WeChat.WeChatProfile>();
            List<WeChat.WeChatProfile> haveNotPlayerIDFriends = new ArrayList<WeChat.WeChatProfile>();
            requestWeChatFriendsListener.onReceived(result, havePlayerIDFriends, haveNotPlayerIDFriends);
            requestWeChatFriendsListener = null;
        }
    }

    /* package */ final void onRelationNotify(RelationRet ret) {
        // A null result fails every pending profile and friend listener with code 65537.
        if (null == ret) {
            Log.e(TAG, "onRelationNotify. ret is null");
            responseRelationIsError(new Result("MSDK_DOMAIN", 65537, "ret is null"));
            return;
        }

        Log.d(TAG, "onRelationNotify : " + ret.toString());

        EPlatform ePlatform = EPlatform.getEnum(ret.platform);
        Log.v(TAG, "EPlatform : " + ePlatform);

        String desc = ret.desc;
        Log.v(TAG, "Desc : " + desc);

        int eFlag = ret.flag;
        // Flag 0 means success, and the query is identified by a substring of desc. An empty desc,
        // or one naming none of the four queries, leaves all listeners pending.
        switch (eFlag) {
            case 0:
                Log.v(TAG, "requestSuccess");
                if (TextUtils.isEmpty(desc)) {
                    break;
                }
                // A user info answer must hold exactly one person; zero or several give code 65538
                // and an empty profile. The parsed profile's player ID and QQ ID are then replaced
                // by the session's own values.
                if (desc.contains("QueryQQUserInfo")) {
                    Vector<PersonInfo> persons = ret.persons;
                    Result result = null;
                    QQ.QQProfile profile = new QQ.QQProfile();
                    if (null == persons) {
                        Log.e(TAG, "persons is null");
                        result = new Result("MSDK_DOMAIN", 65538, "persons is null");
                    } else if (1 == persons.size()) {
                        PersonInfo info = persons.get(0);
                        Log.v(TAG, "PersonInfo : " + info);
                        SessionImpl sessionImpl = SessionImpl.getInstance();
                        profile.parse(info);
                        profile.setPlayerID(sessionImpl.getPlayerID());
                        profile.setQQID(sessionImpl.getChannelID(Channel.QQ));
                        result = new Result(0, "Success");
                    } else {
                        String resultDesc = "expected persons size 1. but " + persons.size();
                        Log.e(TAG, resultDesc);
                        result = new Result("MSDK_DOMAIN", 65538, resultDesc);
                    }
                    if (null != requestMyQQProfileListener) {
                        requestMyQQProfileListener.onReceived(result, profile);
                        requestMyQQProfileListener = null;
                    }
                } else if (desc.contains("QueryQQFriends")) {
                    Vector<PersonInfo> persons = ret.persons;
                    // No friends means no server call: the listener gets success with two empty
                    // lists.
                    if (null == persons || 0 == persons.size()) {
                        Log.v(TAG, "persons is null or empty");
                        responseQQFriendsSuccess(null);
                        break;
                    }
                    // A non-empty list waits for the server lookup, and the listener is answered
                    // from requestProfiles.
                    requestProfiles(Channel.QQ, persons);
                } else if (desc.contains("QueryWXUserInfo")) {
                    // Same rules as the QQ user info branch, but the WeChat ID is filled from the
                    // session.
                    Vector<PersonInfo> persons = ret.persons;
                    Result result = null;
                    WeChat.WeChatProfile profile = new WeChat.WeChatProfile();
                    if (null == persons) {
                        Log.e(TAG, "persons is null");
                        result = new Result("MSDK_DOMAIN", 65538, "persons is null");
                    } else if (1 == persons.size()) {
                        PersonInfo info = persons.get(0);
                        Log.v(TAG, "PersonInfo : " + info);
                        SessionImpl sessionImpl = SessionImpl.getInstance();
                        profile.parse(info);
                        profile.setPlayerID(sessionImpl.getPlayerID());
                        profile.setWeChatID(sessionImpl.getChannelID(Channel.WeChat));
                        result = new Result(0, "Success");
                    } else {
                        String resultDesc = "expected persons size 1. but " + persons.size();
                        Log.e(TAG, resultDesc);
                        result = new Result("MSDK_DOMAIN", 65538, resultDesc);
                    }
                    if (null != requestMyWeChatProfileListener) {
                        requestMyWeChatProfileListener.onReceived(result, profile);
                        requestMyWeChatProfileListener = null;
                    }
                } else if (desc.contains("QueryWXFriends")) {
                    Vector<PersonInfo> persons = ret.persons;
                    if (null == persons || 0 == persons.size()) {
                        Log.v(TAG, "persons is null or empty");
                        responseWeChatFriendsSuccess(null);
                        break;
                    }
                    requestProfiles(Channel.WeChat, persons);
                }
                break;
            default:
                // Any non-zero flag fails every pending listener with that flag as its code,
                // whichever query produced it; an empty description gets the fixed reference text.
                if (TextUtils.isEmpty(desc)) {
                    desc = "see http://wiki.dev.4g.qq.com/v2/KO_KR/android/index.html#!const.md#\ucf5c\ubc31 \ud45c\uc2dc eFlag";
                }
                responseRelationIsError(new Result("MSDK_DOMAIN", ret.flag, desc));
                break;
        }
    }

    /**
     * Cancel keeps the current user through WGSwitchUser(false) and reports success at once. Any
     * other option first erases the stored QQ and WeChat channel IDs and tokens through
     * SessionDataManager, then calls WGSwitchUser(true).
     */
    public void selectChannelConnectOption(Session.ChannelConnectOption channelConnectOption, final Session.SelectChannelConnectOptionListener l) {
        if (channelConnectOption.getType() == Session.ChannelConnectOptionType.Cancel) {
            WGPlatform.WGSwitchUser(false);
            l.onSelect(new Result(0, "Success"));
            return;
        }

        Context context = SessionImpl.getInstance().getApplicationContext();
        SessionDataManager.setChannelID(context, Channel.QQ, null);
        SessionDataManager.setChannelToken(context, Channel.QQ, null);
        SessionDataManager.setChannelID(context, Channel.WeChat, null);
        SessionDataManager.setChannelToken(context, Channel.WeChat, null);
        WGPlatform.WGSwitchUser(true);
    }

    /**
     * Installs the external observer that MSDKImpl$MSDKObserver forwards every notification to;
     * null stops the forwarding. It takes effect at the next notification, whether set before or
     * after initialize.
     */
    public void setWGPlatformObserver(WGPlatformObserver observer) {
        Log.v(TAG, "previous wgPlatformObserver : " + wgPlatformObserver);
        wgPlatformObserver = observer;
        Log.v(TAG, "after wgPlatformObserver : " + observer);
        Log.v(TAG, "wgPlatformObserver was set");
    }

    /**
     * Only stored here; it reaches WGPlatform when initialize runs, so a value set after
     * initialize has no effect until initialize runs again.
     */
    public void setWGSetPermission(int permission) {
        Log.v(TAG, "previous permission : " + this.permission);
        this.permission = permission;
        Log.v(TAG, "after permission : " + permission);
        Log.v(TAG, "permission was set");
    }
}
