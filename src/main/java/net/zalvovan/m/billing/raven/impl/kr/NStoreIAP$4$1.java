/*
 * Product-detail listener bound to one store purchase, reaching the shared NStoreIAP through
 * NStoreIAP$4. If the first returned product is ONE_OFF or MANAGED, the purchase and
 * consumeListener (NStoreIAP$5) go to the helper and this class reports nothing. Any other type
 * ends with RESPONSE_OK via IAP.onConsumeItems. An empty product list, an exception or onFail all
 * report PARAMETER_INVALIDATE with a message.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import com.naver.android.appstore.iap.NIAPHelperErrorType;
import com.naver.android.appstore.iap.Product;
import com.naver.android.appstore.iap.Product.ProductType;
import com.naver.android.appstore.iap.Purchase;
import com.naver.android.appstore.iap.h;

import java.util.List;

import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;

class NStoreIAP$4$1 implements h {
    final NStoreIAP$4 parent;
    private final Purchase purchase;

    NStoreIAP$4$1(NStoreIAP$4 nStoreIAP, Purchase purchase) {
        this.parent = nStoreIAP;
        this.purchase = purchase;
    }

    public void onSuccess(List successProductList, List list) {
        IAPResult result;
        if (successProductList.size() > 0) {
            try {
                // Only index 0 is examined; further products in the list have no effect.
                Product p = (Product) successProductList.get(0);
                IAP.logIAP("NStore", "productCode : " + p.a());
                IAP.logIAP("NStore", "productType : " + p.b().name());
                if (p.b() == ProductType.ONE_OFF || p.b() == ProductType.MANAGED) {
                    this.parent.iap.getHelper().a(this.purchase, this.parent.iap.consumeListener);
                    return;
                }
                // Reached only for types other than ONE_OFF and MANAGED, which are reported as
                // done without being passed on.
                result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
            } catch (Exception e) {
                result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "getProductDetailsAsync call fail");
            }
        } else {
            result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "invalid productid");
        }
        IAP.onConsumeItems(result);
    }

    public void onFail(NIAPHelperErrorType errorType) {
        IAP.logIAP("NStore", "error has occurred on getProductDetails. : " + errorType);
        IAP.onConsumeItems(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "error has occurred on getProductDetails"));
    }
}
