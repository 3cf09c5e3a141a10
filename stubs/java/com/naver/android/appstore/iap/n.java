// Stand-in for the Naver App Store IAP SDK (com.naver.android.appstore.iap, shrunk names as NStoreIAP calls them):
// the payment listener.
package com.naver.android.appstore.iap;

public interface n {
    void onSuccess(Purchase purchase);
    void onCancel();

    void onFail(NIAPHelperErrorType errorType);
}
