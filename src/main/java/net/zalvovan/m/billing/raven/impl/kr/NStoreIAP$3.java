/*
 * Purchase lookup listener in the consume chain: NStoreIAP$8 and NStoreIAP$9 pass it to the helper
 * together with the market transaction id of a locally stored purchase. On success it builds a
 * one-entry list from purchase.c() and sends it to the helper with a new NStoreIAP$3$1 holding the
 * purchase, so the type check and the consume step run next. Every failure path reports
 * EXCEPTION_OCCURE through IAP.onConsumeItems, with a message for four known error types.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.naver.android.appstore.iap.j;

import java.util.ArrayList;

import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

class NStoreIAP$3 implements j {
    final NStoreIAP iap;

    NStoreIAP$3(NStoreIAP iap) {
        this.iap = iap;
    }

    public void onSuccess(Purchase purchase) {
        // A null purchase cannot be carried into the next step, so it is reported as
        // EXCEPTION_OCCURE with no message.
        if (purchase != null) {
            try {
                ArrayList itemList = new ArrayList();
                itemList.add(purchase.c());
                this.iap.getHelper().a(itemList, new NStoreIAP$3$1(this, purchase));
            } catch (Exception e) {
                IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE));
            }
        } else {
            IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE));
        }
    }

    public void onFail(NIAPHelperErrorType errorType) {
        IAPResult result;
        // The four checked types only choose the message; the response code is EXCEPTION_OCCURE in
        // every branch, and any other type gets no message.
        if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
            IAP.logIAP("NStore", "Purchase signature verification has been failed :" + errorType);
            result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "Purchase signature verification has been failed");
        } else if (errorType == NIAPHelperErrorType.USER_NOT_LOGGED_IN) {
            IAP.logIAP("NStore", "getSinglePurchaseListener - Please login NAVER APPSTORE. : " + errorType);
            result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "getSinglePurchaseListener - Please login NAVER APPSTORE.");
        } else if (errorType == NIAPHelperErrorType.NON_EXISTENT_PURCHASE) {
            IAP.logIAP("NStore", "There is no purchase informaion for that paymentSeq. : " + errorType);
            result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "There is no purchase informaion for that paymentSeq.");
        } else if (errorType == NIAPHelperErrorType.ALREADY_CONSUMED) {
            IAP.logIAP("NStore", "Target purchase had been already consumed. : " + errorType);
            result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "Target purchase had been already consumed.");
        } else {
            IAP.logIAP("NStore", "getSinglePurchaseAsync fail : " + errorType);
            result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE);
        }
        IAP.onConsumeItems(result);
    }
}
