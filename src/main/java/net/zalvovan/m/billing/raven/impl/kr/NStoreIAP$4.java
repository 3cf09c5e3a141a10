/*
 * Listener for the purchase list requested by NStoreIAP$7 in the remaining-transactions flow. On
 * success it rebuilds remainList from the store purchases and collects each purchase's c() value.
 * It then passes that list with getRemainProductDetailsListener (NStoreIAP$2) to the helper, so
 * the final report comes from NStoreIAP$2. A null or empty list reports RESPONSE_OK at once with
 * the now empty remainList. Failures report EXCEPTION_OCCURE with a null list.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.naver.android.appstore.iap.i;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

class NStoreIAP$4 implements i {
    final NStoreIAP iap;

    NStoreIAP$4(NStoreIAP iap) {
        this.iap = iap;
    }

    public void onSuccess(List purchaseDataList) {
        // Cleared first so entries from an earlier call never mix into this one, including on the
        // empty-result path just below.
        this.iap.remainList.clear();
        if (purchaseDataList == null || purchaseDataList.size() <= 0) {
            IAP.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK), this.iap.remainList);
            return;
        }
        try {
            ArrayList arrProductCode = new ArrayList();
            for (Purchase p : (List<Purchase>) purchaseDataList) {
                String developerPayload = p.f();
                // A value that is not a decimal long, such as "abc", throws NumberFormatException.
                // The catch below then aborts the whole batch, leaving remainList with only the
                // entries built before it.
                long userTransactionId = Long.parseLong(p.d());
                String signature = p.e();
                String productCode = p.c();
                String marketTransactionId = p.a();
                // Package name falls back to an empty string when no context has been stored yet.
                String packageName = NStoreIAP.mContext != null ? NStoreIAP.mContext.getPackageName() : "";
                IAP.logIAP("NStore", "developerPayload : " + userTransactionId);
                this.iap.remainList.add(new PurchaseImpl(this.iap.getStoreType().getType(), packageName, userTransactionId, productCode, marketTransactionId, developerPayload, signature));
                arrProductCode.add(productCode);
            }
            this.iap.getHelper().a(arrProductCode, this.iap.getRemainProductDetailsListener);
        } catch (Exception e) {
            e.printStackTrace();
            IAP.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE), null);
        }
    }

    public void onFail(NIAPHelperErrorType errorType) {
        IAPResult result;
        if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
            IAP.logIAP("NStore", "Purchase signature verification has been failed : " + errorType);
            result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "Purchase signature verification has been failed.");
        } else if (errorType == NIAPHelperErrorType.USER_NOT_LOGGED_IN) {
            IAP.logIAP("NStore", "getPurchasesListener - Please login NAVER APPSTORE. : " + errorType);
            result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "getPurchasesListener - Please login NAVER APPSTORE.");
        } else {
            IAP.logIAP("NStore", "getPurchasesAsync failed : " + errorType);
            result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "getPurchasesAsync failed.");
        }
        IAP.onGetRemainTransactions(result, null);
    }
}
