/*
 * Payment listener passed by NStoreIAP.purchase() and NStoreIAP$1 when the payment call is made.
 * On success it turns the payment data into a PurchaseImpl, saves it locally through
 * saveTransaction and reports it through IAP.onPurchase. Cancel reports PURCHASE_CANCELD, and
 * failures map the error type to MARKET_ERROR or EXCEPTION_OCCURE. Every callback reports once and
 * then calls onBackPressed(), so the purchase activity closes afterwards.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Purchase;
import com.naver.android.appstore.iap.n;

import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

class NStoreIAP$6 implements n {
    final NStoreIAP iap;

    NStoreIAP$6(NStoreIAP iap) {
        this.iap = iap;
    }

    public void onSuccess(Purchase paymentData) {
        IAPResult result;
        PurchaseImpl purchase;
        try {
            String developerPayload = paymentData.f();
            long userTransactionId = Long.parseLong(paymentData.d());
            String signature = paymentData.e();
            // The applicationId read from the launching intent is stored here, unlike NStoreIAP$4
            // and NStoreIAP$5, which use the package name.
            PurchaseImpl newPurchase = new PurchaseImpl(this.iap.getStoreType().getType(), this.iap.applicationId, userTransactionId, paymentData.c(), paymentData.a(), developerPayload, signature);
            try {
                // Saved before the product check, so a mismatched purchase is still stored locally
                // even though it is reported with a null purchase.
                this.iap.saveTransaction(newPurchase);
                if (paymentData.c().equals(this.iap.productId)) {
                    result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
                    purchase = newPurchase;
                } else {
                    result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "Item Id missmatch!!");
                    purchase = null;
                }
            } catch (Exception e) {
                // If only saving fails, the purchase is still handed to IAP.onPurchase, but with
                // EXCEPTION_OCCURE instead of RESPONSE_OK.
                purchase = newPurchase;
                e.printStackTrace();
                result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE);
            }
        } catch (Exception e) {
            // Reached when reading the payment data fails, for example on a non-numeric d() value,
            // so there is no purchase to report.
            e.printStackTrace();
            result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE);
            purchase = null;
        }
        IAP.onPurchase(result, purchase);
        this.iap.onBackPressed();
    }

    public void onCancel() {
        IAP.logIAP("NStore", "Purchase has been canceled.");
        IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PURCHASE_CANCELD), null);
        this.iap.onBackPressed();
    }

    public void onFail(NIAPHelperErrorType errorType) {
        IAPResult result;
        // In onFail, only SIGNATURE_VERIFICATION_ERROR maps to EXCEPTION_OCCURE; the three other
        // named types and the default all use MARKET_ERROR.
        if (errorType == NIAPHelperErrorType.SIGNATURE_VERIFICATION_ERROR) {
            IAP.logIAP("NStore", "Purchase signature verification has been failed. : " + errorType);
            result = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE.getResponse(), "Purchase signature verification has been failed.");
        } else if (errorType == NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED) {
            result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), "There is some problem on NAVER APPSTORE.");
            IAP.logIAP("NStore", "There is some problem on NAVER APPSTORE. : " + errorType);
        } else if (errorType == NIAPHelperErrorType.NETWORK_ERROR) {
            result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), "There is some network problem on purchasing. Please retry.");
            IAP.logIAP("NStore", "There is some network problem on purchasing. Please retry. : " + errorType);
        } else if (errorType == NIAPHelperErrorType.PRODUCT_ALREADY_OWNED) {
            result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), "You already owned same product.");
            IAP.logIAP("NStore", "You already owned same product. : " + errorType);
        } else {
            result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
            IAP.logIAP("NStore", "requestPayment fail. : " + errorType);
        }
        IAP.onPurchase(result, null);
        this.iap.onBackPressed();
    }
}
