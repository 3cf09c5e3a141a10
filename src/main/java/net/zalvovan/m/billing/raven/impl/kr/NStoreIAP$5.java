/*
 * Listener given to the helper as consumeListener; it ends the consume chain started by
 * consumeItems. On success it builds a PurchaseImpl from the store purchase with the app's package
 * name, passes it in a one-entry list to DataManager.removeTransactions and reports RESPONSE_OK.
 * On failure it reports EXCEPTION_OCCURE, adding a message only for PRODUCT_NOT_OWNED.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.naver.android.appstore.iap.g;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

class NStoreIAP$5 implements g {
    final NStoreIAP iap;

    NStoreIAP$5(NStoreIAP iap) {
        this.iap = iap;
    }

    public void onSuccess(Purchase userPurchaseData) {
        List purchases = new ArrayList();
        String packageName = NStoreIAP.mContext != null ? NStoreIAP.mContext.getPackageName() : "";
        // Uses the five-argument PurchaseImpl constructor, leaving out the payload and signature
        // values given in NStoreIAP$4 and NStoreIAP$6; d() must parse as a long, e.g. "42" gives
        // 42.
        purchases.add(new PurchaseImpl(this.iap.getStoreType().getType(), packageName, Long.parseLong(userPurchaseData.d()), userPurchaseData.c(), userPurchaseData.a()));
        DataManager.removeTransactions(NStoreIAP.mContext, purchases);
        IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK));
    }

    public void onFail(NIAPHelperErrorType errorType) {
        IAPResult result;
        if (errorType == NIAPHelperErrorType.PRODUCT_NOT_OWNED) {
            IAP.logIAP("NStore", "Can not consume because user does not have product. : " + errorType);
            result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "Can not consume because user does not have product.");
        } else {
            IAP.logIAP("NStore", "If error occurred while consuming, logging it. : " + errorType);
            result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse());
        }
        IAP.onConsumeItems(result);
    }
}
