// Stand-in for the Naver App Store IAP SDK (com.naver.android.appstore.iap, shrunk names as NStoreIAP calls them):
// the IAP helper. No store app runs here: the helper answers unpaid (initialize fails with
// NEED_INSTALL_OR_UPDATE_APPSTORE) unless a test calls setAppStoreInstalled(true); a payment is then
// cancelled unless a test calls setPaymentPaid(true). Paid purchases stay owned until consumed.
package com.naver.android.appstore.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class e {
    private static boolean appStoreInstalled;
    private static boolean paymentPaid;
    private static final List<Purchase> owned = new ArrayList<Purchase>();
    private static int paymentCount;

    private boolean initialized;

    public static void setAppStoreInstalled(boolean installed) {
        appStoreInstalled = installed;
    }

    public static void setPaymentPaid(boolean paid) {
        paymentPaid = paid;
    }

    public e(Context context, String base64PublicKey) {
    }

    // release
    public void b() {
        initialized = false;
    }

    // isInitialized
    public boolean c() {
        return initialized;
    }

    // handleActivityResult: the stand-in opens no store screen, so no result is its own.
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    // initialize
    public void a(m listener) {
        if (!appStoreInstalled) {
            listener.onFail(NIAPHelperErrorType.NEED_INSTALL_OR_UPDATE_APPSTORE);
            return;
        }
        initialized = true;
        listener.onSuccess();
    }

    // requestPayment
    public void a(Activity activity, String productCode, String developerPayload, int requestCode, n listener) {
        if (!initialized) {
            listener.onFail(NIAPHelperErrorType.PURCHASE_PROCESS_NOT_WORKED);
        } else if (!paymentPaid) {
            listener.onCancel();
        } else {
            Purchase purchase;
            synchronized (owned) {
                purchase = new Purchase("NP" + System.currentTimeMillis() + "-" + (++paymentCount), productCode, developerPayload);
                owned.add(purchase);
            }
            listener.onSuccess(purchase);
        }
    }

    // getPurchases: the unconsumed ones
    public void a(i listener) {
        List<Purchase> purchases;
        synchronized (owned) {
            purchases = new ArrayList<Purchase>(owned);
        }
        listener.onSuccess(purchases);
    }

    // getProductDetails: every product is a one-off (consumable) product.
    public void a(ArrayList productCodes, h listener) {
        List<Product> products = new ArrayList<Product>();
        for (Object code : productCodes) {
            products.add(new Product(String.valueOf(code), Product.ProductType.ONE_OFF));
        }
        listener.onSuccess(products, new ArrayList());
    }

    // consume
    public void a(Purchase purchase, g listener) {
        Purchase found = find(purchase.a());
        if (found == null) {
            listener.onFail(NIAPHelperErrorType.PRODUCT_NOT_OWNED);
            return;
        }
        synchronized (owned) {
            owned.remove(found);
        }
        listener.onSuccess(found);
    }

    // getSinglePurchase by payment sequence
    public void a(String paymentSeq, j listener) {
        Purchase found = find(paymentSeq);
        if (found == null) {
            listener.onFail(NIAPHelperErrorType.NON_EXISTENT_PURCHASE);
        } else {
            listener.onSuccess(found);
        }
    }

    private static Purchase find(String paymentSeq) {
        synchronized (owned) {
            for (Purchase p : owned) {
                if (p.a().equals(paymentSeq)) {
                    return p;
                }
            }
        }
        return null;
    }
}
