// Stand-in for the Naver App Store IAP SDK (com.naver.android.appstore.iap, shrunk names as NStoreIAP calls them):
// the initialize listener.
package com.naver.android.appstore.iap;

public interface m {
    void onSuccess();

    void onFail(NIAPHelperErrorType errorType);
}
