// Stand-in for the Naver App Store IAP SDK (com.naver.android.appstore.iap, shrunk names as NStoreIAP calls them):
// the product details listener.
package com.naver.android.appstore.iap;

import java.util.List;

public interface h {
    void onSuccess(List products, List failedProductCodes);

    void onFail(NIAPHelperErrorType errorType);
}
