/*
 * Listener created by getRemainTransactions. On success it passes getPurchasesListener
 * (NStoreIAP$4) to the helper obtained with the captured context. On failure it reports
 * INITIALIZE_FAIL with a null list through IAP.onGetRemainTransactions, adding a message for
 * NEED_INSTALL_OR_UPDATE_APPSTORE.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.content.Context;

import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.m;

import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

class NStoreIAP$7 implements m {
    final NStoreIAP iap;
    private final Context context;

    NStoreIAP$7(NStoreIAP iap, Context context) {
        this.iap = iap;
        this.context = context;
    }

    public void onSuccess() {
        // getHelper(context) stores the context only when mContext is still null.
        this.iap.getHelper(this.context).a(this.iap.getPurchasesListener);
    }

    public void onFail(NIAPHelperErrorType errorType) {
        IAPResult result;
        if (errorType == NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE) {
            result = new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL.getResponse(), "Does not install NAVER APPSTORE APP or has old version");
        } else {
            result = new IAPResult(IAPResult.IAPResponse.INITIALIZE_FAIL);
        }
        IAP.onGetRemainTransactions(result, null);
    }
}
