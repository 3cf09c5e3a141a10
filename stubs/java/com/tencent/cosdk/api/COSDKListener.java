// Stand-in for the Tencent COSDK com.tencent.cosdk.api.COSDKListener.
package com.tencent.cosdk.api;

public interface COSDKListener {
    void OnPayNotify(PayRet ret);

    void OnPageClosed(PageRet ret);

    void OnLogoutNotify(LogoutRet ret);

    void OnLoginNotify(LoginRet ret);
}
