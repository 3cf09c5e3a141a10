// Stand-in for the Naver App Store IAP SDK (com.naver.android.appstore.iap, shrunk names as NStoreIAP calls them):
// the single purchase listener.
package com.naver.android.appstore.iap;

public interface j {
    void onSuccess(Purchase purchase);

    void onFail(NIAPHelperErrorType errorType);
}
