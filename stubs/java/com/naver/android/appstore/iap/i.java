// Stand-in for the Naver App Store IAP SDK (com.naver.android.appstore.iap, shrunk names as NStoreIAP calls them):
// the purchases listener.
package com.naver.android.appstore.iap;

import java.util.List;

public interface i {
    void onSuccess(List purchases);

    void onFail(NIAPHelperErrorType errorType);
}
