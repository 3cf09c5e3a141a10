/*
 * Receives product details for the product codes collected by NStoreIAP$4 and reports remaining
 * transactions through IAP.onGetRemainTransactions. For each returned product whose type is
 * ONE_OFF or MANAGED, it looks in remainList via getRemainDataByProductCode. That lookup also
 * saves the match with DataManager, so a later consumeItems can find it by transaction id. An
 * empty product list, an exception or onFail all report PARAMETER_INVALIDATE.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Product;
import com.naver.android.appstore.iap.Product.ProductType;
import com.naver.android.appstore.iap.h;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

class NStoreIAP$2 implements h {
    final NStoreIAP iap;

    NStoreIAP$2(NStoreIAP iap) {
        this.iap = iap;
    }

    public void onSuccess(List successProductList, List list) {
        List purchaseList = new ArrayList();
        IAPResult result;
        // Products of other types are skipped, so a non-empty list with no matching remaining
        // purchase still reports RESPONSE_OK with an empty list.
        if (successProductList.size() > 0) {
            result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
            try {
                for (Product p : (List<Product>) successProductList) {
                    IAP.logIAP("NStore", "productCode : " + p.a());
                    IAP.logIAP("NStore", "productType : " + p.b().name());
                    if (p.b() == ProductType.ONE_OFF || p.b() == ProductType.MANAGED) {
                        Purchase tempPurchase = this.iap.getRemainDataByProductCode(p.a());
                        // only the first matching remaining purchase is reported
                        if (tempPurchase != null) {
                            purchaseList.add(tempPurchase);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // This is reached only before any purchase is added, because the loop stops right
                // after the first add, so the error is reported with an empty list.
                result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "requestpayment call fail");
            }
        } else {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "invalid productid");
        }
        IAP.onGetRemainTransactions(result, purchaseList);
    }

    public void onFail(NIAPHelperErrorType errorType) {
        IAP.logIAP("NStore", "error has occurred on getProductDetails. : " + errorType);
        IAP.onGetRemainTransactions(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "error has occurred on getProductDetails"), null);
    }
}
