/*
 * Product-detail listener that NStoreIAP$3 creates for one store purchase in the consume chain.
 * When the first returned product is ONE_OFF or MANAGED, it hands that purchase and
 * consumeListener (NStoreIAP$5) to the helper and reports nothing itself. Any other type reports
 * RESPONSE_OK through IAP.onConsumeItems without that call. Empty lists, exceptions and onFail
 * report PARAMETER_INVALIDATE.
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

class NStoreIAP$3$1 implements h {
    final NStoreIAP$3 parent;
    private final Purchase purchase;

    NStoreIAP$3$1(NStoreIAP$3 nStoreIAP, Purchase purchase) {
        this.parent = nStoreIAP;
        this.purchase = purchase;
    }

    public void onSuccess(List successProductList, List list) {
        IAPResult result;
        if (successProductList.size() > 0) {
            try {
                // Only the first product is checked, since the list NStoreIAP$3 sends holds one
                // entry.
                Product p = (Product) successProductList.get(0);
                IAP.logIAP("NStore", "productCode : " + p.a());
                IAP.logIAP("NStore", "productType : " + p.b().name());
                if (p.b() == ProductType.ONE_OFF || p.b() == ProductType.MANAGED) {
                    this.parent.iap.getHelper().a(this.purchase, this.parent.iap.consumeListener);
                    // Returning here leaves the consume result to NStoreIAP$5, whose callbacks
                    // call IAP.onConsumeItems.
                    return;
                }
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
