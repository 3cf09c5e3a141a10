// Stand-in for the Naver App Store IAP SDK (com.naver.android.appstore.iap, shrunk names as NStoreIAP calls them):
// the consume listener.
package com.naver.android.appstore.iap;

public interface g {
    void onSuccess(Purchase purchase);

    void onFail(NIAPHelperErrorType errorType);
}
