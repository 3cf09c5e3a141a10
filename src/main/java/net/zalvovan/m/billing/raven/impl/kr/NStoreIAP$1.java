/*
 * Listener given to the helper by NStoreIAP.purchase() when getHelper().c() is false. Its success
 * callback starts the same payment call that purchase() would otherwise make directly, and its
 * failure callback reports INITIALIZE_FAIL through IAP.onPurchase. Each failure path ends with
 * onBackPressed(), which finishes the purchase activity.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.m;

import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

class NStoreIAP$1 implements m {
    final NStoreIAP iap;

    NStoreIAP$1(NStoreIAP iap) {
        this.iap = iap;
    }

    public void onSuccess() {
        try {
            IAP.logIAP("NStore", "start payment_1 : " + this.iap.productId + ", " + this.iap.transactionId);
            // The literal 100 equals NIAP_REQUEST_CODE, and transactionId is sent as its decimal
            // string, e.g. 42 becomes "42".
            this.iap.getHelper().a(this.iap, this.iap.productId, Long.toString(this.iap.transactionId), 100, this.iap.requestPaymentListener);
        } catch (Exception e) {
            IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "productdetail call fail"), null);
            this.iap.onBackPressed();
        }
    }

    public void onFail(NIAPHelperErrorType errorType) {
        IAPResult result;
        // Both branches report INITIALIZE_FAIL; the check only adds a readable message.
        if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
            IAP.logIAP("NStore", "If user does not install NAVER APPSTORE APP or has old version, induce user to install. : " + errorType);
            result = new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "Does not install NAVER APPSTORE APP or has old version");
        } else {
            IAP.logIAP("NStore", "initialize fail. : " + errorType);
            result = new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL);
        }
        IAP.onPurchase(result, null);
        this.iap.onBackPressed();
    }
}
