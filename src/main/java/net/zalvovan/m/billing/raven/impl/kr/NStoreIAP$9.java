/*
 * Listener holding a purchase list and a context, with the same behaviour as NStoreIAP$8. On
 * success it works on index 0 only: the local record that DataManager.findTransaction returns for
 * that purchase's transaction id supplies the market transaction id. That id is passed with
 * getPurchaseListener (NStoreIAP$3). Null or empty input gives NO_DATA, no local record gives
 * EXCEPTION_OCCURE, and onFail gives INITIALIZE_FAIL.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.content.Context;

import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.m;

import java.util.List;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

class NStoreIAP$9 implements m {
    final NStoreIAP iap;
    private final Context context;
    private final List purchases;

    NStoreIAP$9(NStoreIAP iap, List list, Context context) {
        this.iap = iap;
        this.purchases = list;
        this.context = context;
    }

    public void onSuccess() {
        if (this.purchases == null || this.purchases.size() <= 0) {
            IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.NO_DATA));
            return;
        }
        Purchase purchase = (Purchase) this.purchases.get(0);
        Purchase localPurchase = DataManager.findTransaction(this.context, purchase.getTransactionId());
        if (localPurchase != null) {
            this.iap.getHelper(this.context).a(localPurchase.getTransactionIdOnMarket(), this.iap.getPurchaseListener);
        } else {
            IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "Find local consume data fail"));
        }
    }

    public void onFail(NIAPHelperErrorType errorType) {
        // Only NEED_INSTALL_OR_UPDATE_APPSTORE adds a message; every error type yields
        // INITIALIZE_FAIL.
        IAP.onConsumeItems(errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE ? new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "Does not install NAVER APPSTORE APP or has old version") : new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL));
    }
}
