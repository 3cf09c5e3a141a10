package net.zalvovan.impl;

import net.zalvovan.Result;

/**
 * Receives the result, the open ID and the access token. The last two are null on the failures
 * raised before login.
 */
public interface MSDKImpl$SignInCallback {
    void onSignIn(Result result, String openId, String accessToken);
}
