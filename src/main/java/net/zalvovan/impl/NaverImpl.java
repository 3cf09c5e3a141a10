/*
 * Wraps the Naver OAuth login SDK as one shared instance that reads the client id, client secret
 * and callback URL from string resources and then initializes the SDK. Sign-in and auto sign-in
 * both launch the SDK login activity and get the outcome through OAuthLoginHandler fields, which
 * copy the tokens into shared fields. Full sign-in also fetches the profile before it answers its
 * callback. The handlers, signOut and the background profile and refresh tasks share the context,
 * token and callback fields. createOAuthInstance has to run first, through initialize, signIn or
 * autoSignIn, because every later step calls oAuthLoginInstance. Profile requests run on the
 * SessionImpl thread pool, refresh the token and retry when the result code is 24, and answer on
 * the session activity's UI thread when one exists.
 */
package net.zalvovan.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.nhn.android.naverlogin.util.DeviceAppInfo;

import net.zalvovan.Channel;
import net.zalvovan.Log;
import net.zalvovan.Naver.NaverProfile;
import net.zalvovan.Naver.RequestMyProfileListener;
import net.zalvovan.Result;
import net.zalvovan.Session;
import net.zalvovan.util.Utils;

/**
 * Reached through getInstance, so the token, context and pending-callback fields persist across
 * calls from different screens.
 */
public class NaverImpl {
    private static final String TAG = "NaverImpl";
    /**
     * Only onActivityResult reads this flag, and that method does nothing unless it is true;
     * nothing in this class sets it.
     */
    public boolean isInstalledNaver;

    private static final String KEY_CLIENT_ID = "naverClientId";
    private static final String KEY_CLIENT_SECRET = "naverClientSecret";
    private static final String KEY_CALLBACK_URL = "naverCallbackURL";

    /**
     * Holds the activity from the latest signIn or autoSignIn, which the handlers and the pool
     * tasks later pass to the SDK.
     */
    Context context;

    OAuthLogin oAuthLoginInstance;
    /**
     * Copied from the SDK after a successful login; requestMyProfile refuses to run while this is
     * null, and signOut resets both tokens.
     */
    String accessToken;
    String refreshToken;
    long expiresAt;

    AutoSignInCallback autoSignInCallback;

    /**
     * Becomes true only once all three resources pass their checks, which lets signIn skip setup;
     * autoSignIn ignores the flag and always runs setup again.
     */
    private boolean oAuthInitialized;

    public boolean initialize(Activity activity) {
        Result result = createOAuthInstance(activity);
        return result.isSuccess();
    }

    /**
     * Checks client id, secret and callback URL in that order and returns the first failure, each
     * with code 196610. For example, with a valid client id but an empty secret it returns "Check
     * naverClientSecret on your 'res/string'", init never runs and the flag stays false. The SDK
     * instance is assigned before the checks, so it is set even when they fail.
     */
    private Result createOAuthInstance(Activity activity) {
        oAuthLoginInstance = OAuthLogin.getInstance();

        // A resource id of 0 counts as a missing resource, and an empty string value is rejected
        // in the same way.
        int id = Utils.getResourceId(activity, "string", KEY_CLIENT_ID);
        if (id == 0)
            return new Result(196610, String.format("Check %s on your 'res/string'", KEY_CLIENT_ID));

        String clientId = activity.getResources().getString(id);
        if (TextUtils.isEmpty(clientId))
            return new Result(196610, String.format("Check %s on your 'res/string'", KEY_CLIENT_ID));

        id = Utils.getResourceId(activity, "string", KEY_CLIENT_SECRET);
        if (id == 0)
            return new Result(196610, String.format("Check %s on your 'res/string'", KEY_CLIENT_SECRET));

        String clientSecret = activity.getResources().getString(id);
        if (TextUtils.isEmpty(clientSecret))
            return new Result(196610, String.format("Check %s on your 'res/string'", KEY_CLIENT_SECRET));

        id = Utils.getResourceId(activity, "string", KEY_CALLBACK_URL);
        if (id == 0)
            return new Result(196610, String.format("Check %s on your 'res/string'", KEY_CALLBACK_URL));

        String callbackURL = activity.getResources().getString(id);
        if (TextUtils.isEmpty(callbackURL))
            return new Result(196610, String.format("Check %s on your 'res/string'", KEY_CALLBACK_URL));

        String appName = Utils.getApplicationName(activity);
        // Init receives all three checked values plus the app name, so later SDK calls depend on
        // this having succeeded once.
        oAuthLoginInstance.init(activity, clientId, clientSecret, appName, callbackURL);
        oAuthInitialized = true;

        return new Result(0, "Success");
    }
//------------------------------------ signIn ------------------------------------
    SignInCallback loginCallback;
    /**
     * Stores the callback in loginCallback so the asynchronous handler or onActivityResult can
     * answer later. Each of those clears it after answering, so one sign-in gets at most one
     * answer from them. A null callback returns at once, before any login starts.
     */
    public void signIn(Activity activity, SignInCallback callback) {
        if (callback == null)
            return;

        loginCallback = callback;

        //check sdk
        if (!Utils.checkSDK(Channel.Naver)) {
            callback.onSignIn(new Result(196611, "Naver SDK is not included."), null, null);
            return;
        }

        if (activity == null) {
            callback.onSignIn(new Result(196610, "Check your parameter on 'activity'"), null, null);
            return;
        }

        context = activity;

        // The instance is created and initialized here unless an earlier initialize succeeded; a
        // failed configuration check reports its error and does not start login.
        if (!oAuthInitialized) {
            Result result = createOAuthInstance(activity);
            if (result.getCode() != 0) {
                callback.onSignIn(result, null, null);
                return;
            }
        }
        // The SDK reports the outcome later through loginHandler, not through this call.
        oAuthLoginInstance.startOauthLoginActivity(activity, loginHandler);
    }

    /**
     * On success the tokens are stored first, because requestMyProfile reads accessToken. On
     * failure the SDK's last error code chooses the result.
     */
    private OAuthLoginHandler loginHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            if (success) {
                accessToken = oAuthLoginInstance.getAccessToken(context);
                refreshToken = oAuthLoginInstance.getRefreshToken(context);
                expiresAt = oAuthLoginInstance.getExpiresAt(context);

                Log.d(TAG, "expiresAt: " + expiresAt);

                // Success is reported only when the profile call returns code 0. Any other profile
                // result reports an error with a null id and token, even though the tokens stay
                // stored.
                requestMyProfile(new RequestMyProfileListener() {
                    @Override
                    public void onReceived(Result result, NaverProfile profile) {
                        if (loginCallback != null) {
                            if (result.isSuccess())
                                loginCallback.onSignIn(result, profile.getNaverID(), accessToken);
                            else
                                loginCallback.onSignIn(result, null, null);

                            // Cleared so that a later onActivityResult cannot answer this sign-in
                            // a second time.
                            loginCallback = null;
                        }
                    }
                });
            } else {
                OAuthErrorCode errorCode = oAuthLoginInstance.getLastErrorCode(context);
                Log.e(TAG, "Fail to signIn : " + errorCode);

                if (loginCallback != null) {
                    Result result = null;
                    // A user cancel gets its own code, 131073; every other SDK failure becomes
                    // 65538.
                    if (OAuthErrorCode.CLIENT_USER_CANCEL.equals(errorCode)) {
                        result = new Result(131073,
                                "Try naver login, but user canceled.");
                    } else {
                        result = new Result(65538,
                                "Naver signin fail.");
                    }

                    loginCallback.onSignIn(result, null, null);
                    loginCallback = null;
                }
            }
        }
    };

//------------------------------------ autoSignin -----------------------------------------------
    /**
     * Naver Auto Signin
     * @param activity activity that starts the Naver OAuth login.
     * @param callback {@link AutoSignInCallback}
     *                  -success: Naver OAuth login succeeded and the tokens were stored.
     *                  -otherwise an error result is returned.
     */
    public void autoSignIn(final Activity activity, AutoSignInCallback callback) {
        Log.v(TAG, "autoSignIn");

        //check sdk
        if (!Utils.checkSDK(Channel.Naver)) {
            Log.w(TAG, "Naver SDK is not included.");
            if (callback != null) {
                callback.onSignIn(new Result(196611, "Naver SDK is not included."));
            }
            return;
        }

        Log.v(TAG, "autoSignIn. activity : " + activity);

        if (activity == null) {
            Log.e(TAG, "Check your parameter on 'activity'");
            if (callback != null) {
                callback.onSignIn(new Result(196610, "Check your parameter on 'activity'"));
            }
            return;
        }

        // Unlike signIn, the callback here may be null, and every answer checks for that.
        context = activity;
        autoSignInCallback = callback;

        Result result = createOAuthInstance(activity);
        if (result.getCode() == 0) {
            // The login screen is launched on the UI thread, so this method can be called from a
            // worker thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    oAuthLoginInstance.startOauthLoginActivity(activity, autoSignInHandler);
                }
            });
        }
        else {
            Log.e(TAG, "Fail to auto signIn.");
            if (callback != null) {
                callback.onSignIn(result);
            }
        }
    }

    /**
     * Stores the tokens and saves the access token through SessionDataManager, then reports
     * success without a profile lookup. The callback is never cleared, so it remains set for later
     * runs.
     */
    OAuthLoginHandler autoSignInHandler = new OAuthLoginHandler() {
        @Override
        public void run(boolean success) {
            Log.v(TAG, "autoSignInHandler. run. isSuccess : " + success);
            if (success) {
                accessToken = oAuthLoginInstance.getAccessToken(context);
                refreshToken = oAuthLoginInstance.getRefreshToken(context);
                expiresAt = oAuthLoginInstance.getExpiresAt(context);

                SessionDataManager.setChannelToken(context, Channel.Naver, accessToken);

                if (autoSignInCallback != null) {
                    Result result = new Result(0, "Success");
                    autoSignInCallback.onSignIn(result);
                }

            } else if (autoSignInCallback != null) {
                Result result = new Result(65538, "Naver autoSignInHandler return isSuccess false");
                autoSignInCallback.onSignIn(result);
            }
        }
    };

//------------------------------------ signOut ------------------------------------
    public void signOut(Context context, KakaoImpl.SignOutListener callback) {
        //check sdk
        if (!Utils.checkSDK(Channel.Naver)) {
            return;
        }

        // Clears both tokens but leaves expiresAt. When the SDK check at the top fails, the
        // callback is never called.
        oAuthLoginInstance.logout(context);
        accessToken = null;
        refreshToken = null;

        callback.onSignOut(new Result(0, "Success"));
    }

//------------------------------------ requestMyProfile ------------------------------------
    final void responseRequestMyProfile(final RequestMyProfileListener listener, final Result result, final NaverProfile profile) {
        // Answers on the UI thread of the session's current activity when there is one. Otherwise
        // it calls the listener directly on the current thread, which may be a pool thread.
        Activity a = SessionImpl.getInstance().getActivity();
        if (a == null)
            listener.onReceived(result, profile);
        else {
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onReceived(result, profile);
                }
            });
        }
    }

    final void refreshAccessToken(final RequestMyProfileListener listener) {
        // The refreshed token is saved even when it is null. A non-null token queues a fresh
        // profile request, and a null one reports 65538 with no profile.
        SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                accessToken = oAuthLoginInstance.refreshAccessToken(context);
                SessionDataManager.setChannelToken(context, Channel.Naver, accessToken);
                if (accessToken != null)
                    requestMyProfile(listener);
                else {
                    Result result = new Result(65538, "Fail to Naver access token refreshed.");
                    responseRequestMyProfile(listener, result, null);
                }
            }
        });
    }

    public void requestMyProfile(final RequestMyProfileListener listener) {
        //check accessToken
        if (accessToken == null) {
            // With no token no request is made, and the listener gets 196609 through the same
            // delivery path as the other results.
            responseRequestMyProfile(listener, new Result(196609, "'AccessToken' is null. You have to authenticate first."), null);
            return;
        }

        SessionImpl.getInstance().getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String url = SessionImpl.getInstance().getUrl("naverProfileUrl");
                // A blocking network call, which is why it runs on the thread pool; the profile
                // URL comes from the session's "naverProfileUrl" setting.
                String profile = oAuthLoginInstance.requestApi(context, accessToken, url);
                Log.v(TAG, "profile: " + profile);
                // Without a listener the request still goes out but its result is dropped.
                if (listener == null)
                    return;

                if (TextUtils.isEmpty(profile)) {
                    Result result = new Result("NAVER_DOMAIN", 65538, "Naver profile is null or empty.");
                    // An empty response passes an empty NaverProfile rather than null.
                    responseRequestMyProfile(listener, result, new NaverProfile());

                } else {
                    NaverProfile naverProfile = new NaverProfile(profile);
                    String resultCode = naverProfile.getResultCode();
                    // Defaults to -1 when the result code is missing or has non-digit characters.
                    // For example "024" parses to 24 and triggers a refresh, while "E1" stays -1
                    // and falls to the error branch.
                    int code = -1;
                    if (!TextUtils.isEmpty(resultCode) && TextUtils.isDigitsOnly(resultCode))
                        code = Integer.parseInt(resultCode);

                    if (0 == code) {
                        Result result = new Result(0, "Success");
                        // The session's player id is attached to the profile before it is
                        // delivered.
                        naverProfile.setPlayerID(Session.getInstance().getPlayerID());
                        responseRequestMyProfile(listener, result, naverProfile);
                    } else if (24 == code) {
                        // access token expired: refresh it and request the profile again
                        refreshAccessToken(listener);
                    } else {
                        // The message is the raw result code string from the response.
                        Result result = new Result(65538, naverProfile.getResultCode());
                        responseRequestMyProfile(listener, result, naverProfile);
                    }
                }
            }
        });
    }

//------------------------------------ onActivityResult ------------------------------------
    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Acts only while isInstalledNaver is true, and then always reports a failure. The message
        // depends on whether the package com.nhn.android.search is installed. Because the pending
        // callback is then cleared, nothing happens if the login handler has already answered.
        Log.i(TAG, "[onActivityResult] requestCode: " + requestCode + " resultCode: " + resultCode);

        if (NaverImpl.getInstance().isInstalledNaver) {
            if (DeviceAppInfo.isAppExist(context, "com.nhn.android.search")) {
                if (loginCallback != null) {
                    Result result = new Result(65538, "Naver app is installed. Try login.");
                    loginCallback.onSignIn(result, null, null);
                    loginCallback = null;
                }

            } else {
                if (loginCallback != null) {
                    Result result = new Result(65538, "Naver app is not installed. Try login again.");
                    loginCallback.onSignIn(result, null, null);
                    loginCallback = null;
                }
            }
        }
    }

//------------------------------------ Callbacks ------------------------------------
    public interface AutoSignInCallback {
        /**
         * Naver Auto Signin Callback
         * <ul>
         *     <li> success: oAuthLoginInstance.startOauthLoginActivity login succeeded.</li>
         *     <li> otherwise: an error result.</li>
         * </ul>
         *
         * @param result
         * @see net.zalvovan.Naver::RequestMyProfileListener
         */
        void onSignIn(Result result);
    }

    /**
     * naverId and accessToken are non-null only on the success path through loginHandler; every
     * error answer passes null for both.
     */
    public interface SignInCallback {
        /**
         *
         * @param result {@link net.zalvovan.Result}
         *               Check {@link net.zalvovan.Result#isSuccess()} value for success or error.
         * @param naverId naverId of logged in user.
         * @param accessToken accessToken of logged in user.
         */
        void onSignIn(Result result, String naverId, String accessToken);
    }

//------------------------------------ Instance ------------------------------------
    static class NaverImplHolder {
        /**
         * Created on the first getInstance call; the JVM's class initialization makes this single
         * creation thread-safe.
         */
        static final NaverImpl instance = new NaverImpl();

        private NaverImplHolder() {
        }
    }

    public static NaverImpl getInstance() {
        return NaverImplHolder.instance;
    }
}
