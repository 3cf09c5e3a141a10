// Stand-in for the MOL payment SDK's com.jalbenex.payment.MOLPayment (MOL wallet). No wallet is here:
// walletPay answers unpaid unless a test calls setPaymentPaid(true); a paid payment is kept by its
// referenceId so paymentQuery finds it. Results go at once to the listener; "result" is "A10000" on
// success, with paymentId, referenceId and amount.
package com.jalbenex.payment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class MOLPayment {
    public static final int REQUEST_WALLET_PAY = 1;
    public static final int REQUEST_PAYMENT_QUERY = 2;
    private static final String RESULT_SUCCESS = "A10000";
    private static final String RESULT_NOT_PAID = "NOT_PAID";
    private static final String RESULT_NOT_FOUND = "NOT_FOUND";

    private static boolean testMode;
    private static boolean paymentPaid;
    private static int paymentCount;
    // paid payments by application id + referenceId
    private static final Map<String, Bundle> payments = new HashMap<String, Bundle>();

    private final String accessToken;
    private final String applicationId;

    public static void setTestMode(boolean mode) {
        testMode = mode;
    }

    public static void setPaymentPaid(boolean paid) {
        paymentPaid = paid;
    }

    public MOLPayment(Context context, String accessToken, String applicationId) {
        this.accessToken = accessToken;
        this.applicationId = applicationId;
    }

    // request: referenceId, amount (int), currencyCode, description, customerId
    public void walletPay(Activity activity, Bundle request, PaymentListener listener) {
        String referenceId = request.getString("referenceId");
        Bundle result = new Bundle();
        if (!paymentPaid || accessToken == null || accessToken.length() == 0 || referenceId == null || request.getInt("amount") <= 0) {
            result.putString("result", RESULT_NOT_PAID);
            result.putString("resultInfo", "no payment was made" + (testMode ? " (test mode)" : ""));
        } else {
            synchronized (payments) {
                Bundle payment = new Bundle();
                payment.putString("paymentId", "MOL" + System.currentTimeMillis() + "-" + (++paymentCount));
                payment.putString("referenceId", referenceId);
                payment.putInt("amount", request.getInt("amount"));
                payment.putString("currencyCode", request.getString("currencyCode"));
                payment.putString("customerId", request.getString("customerId"));
                payments.put(applicationId + "/" + referenceId, payment);
                result.putAll(payment);
            }
            result.putString("result", RESULT_SUCCESS);
            result.putString("resultInfo", "paid");
        }
        listener.onBack(REQUEST_WALLET_PAY, result);
    }

    // request: referenceId
    public void paymentQuery(Activity activity, Bundle request, PaymentListener listener, boolean showProgress) {
        Bundle result = new Bundle();
        Bundle payment;
        synchronized (payments) {
            payment = payments.get(applicationId + "/" + request.getString("referenceId"));
        }
        if (payment == null) {
            result.putString("result", RESULT_NOT_FOUND);
            result.putString("resultInfo", "no payment for this referenceId");
        } else {
            result.putAll(payment);
            result.putString("result", RESULT_SUCCESS);
            result.putString("resultInfo", "paid");
        }
        listener.onBack(REQUEST_PAYMENT_QUERY, result);
    }
}
