// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap.PurchasingService). No Amazon account or
// store is here: getUserData answers FAILED (the unpaid answer) unless a test calls setTestUser, and a
// purchase answers FAILED unless a test calls setPurchasePaid(true). Answers go at once to the
// registered listener; getFulfilledReceipts lists the receipt ids notified as fulfilled.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.List;

public final class PurchasingService {
    private static PurchasingListener listener;
    private static UserData testUser;
    private static boolean purchasePaid;
    private static final List<String> fulfilled = new ArrayList<String>();

    private PurchasingService() {
    }

    public static void setTestUser(String userId, String marketplace) {
        testUser = userId == null ? null : new UserData(userId, marketplace);
    }

    public static void setPurchasePaid(boolean paid) {
        purchasePaid = paid;
    }

    public static synchronized List<String> getFulfilledReceipts() {
        return new ArrayList<String>(fulfilled);
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    public static RequestId getUserData() {
        RequestId requestId = new RequestId();
        if (listener != null) {
            listener.onUserDataResponse(new UserDataResponse(requestId, testUser,
                    testUser == null ? UserDataResponse.RequestStatus.FAILED : UserDataResponse.RequestStatus.SUCCESSFUL));
        }
        return requestId;
    }

    public static RequestId purchase(String sku) {
        RequestId requestId = new RequestId();
        if (listener != null) {
            boolean paid = purchasePaid && testUser != null && sku != null && sku.length() > 0;
            listener.onPurchaseResponse(new PurchaseResponse(requestId, testUser,
                    paid ? PurchaseResponse.RequestStatus.SUCCESSFUL : PurchaseResponse.RequestStatus.FAILED,
                    paid ? new Receipt("receipt-" + requestId, sku, System.currentTimeMillis()) : null));
        }
        return requestId;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        if (result == FulfillmentResult.FULFILLED) {
            fulfilled.add(receiptId);
        }
    }
}
