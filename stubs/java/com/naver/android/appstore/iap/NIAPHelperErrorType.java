// Stand-in for the Naver App Store IAP SDK (com.naver.android.appstore.iap, shrunk names as NStoreIAP calls them):
// the error kinds the helper reports.
package com.naver.android.appstore.iap;

public enum NIAPHelperErrorType {
    NEED_INSTALL_OR_UPDATE_APPSTORE,
    SIGNATURE_VERIFICATION_ERROR,
    USER_NOT_LOGGED_IN,
    NON_EXISTENT_PURCHASE,
    ALREADY_CONSUMED,
    PRODUCT_NOT_OWNED,
    PURCHASE_PROCESS_NOT_WORKED,
    NETWORK_ERROR,
    PRODUCT_ALREADY_OWNED
}
