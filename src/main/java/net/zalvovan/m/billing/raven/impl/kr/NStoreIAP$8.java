/*
 * Listener created by consumeItems with the list of purchases to consume. On success it takes only
 * the first purchase and finds the locally saved record with the same transaction id through
 * DataManager.findTransaction. It then passes that record's market transaction id with
 * getPurchaseListener (NStoreIAP$3) to the helper. A null or empty list reports NO_DATA, a missing
 * local record reports EXCEPTION_OCCURE, and onFail reports INITIALIZE_FAIL.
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

class NStoreIAP$8 implements m {
    final NStoreIAP iap;
    private final Context context;
    private final List purchases;

    NStoreIAP$8(NStoreIAP iap, List list, Context context) {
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
        // The record must have been saved earlier, either by NStoreIAP$6 after payment or by
        // getRemainDataByProductCode.
        Purchase localPurchase = DataManager.findTransaction(this.context, purchase.getTransactionId());
        if (localPurchase != null) {
            this.iap.getHelper(this.context).a(localPurchase.getTransactionIdOnMarket(), this.iap.getPurchaseListener);
        } else {
            IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "Find local consume data fail"));
        }
    }

    public void onFail(NIAPHelperErrorType errorType) {
        IAP.onConsumeItems(errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE ? new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "Does not install NAVER APPSTORE APP or has old version") : new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL));
    }
}
