// Stand-in for the SK Planet (T store) IAP plugin com.skplanet.dodo.IapPlugin. No store runs here:
// a payment request answers unpaid (onError) unless a test calls setPaymentPaid(true); a paid product
// stays owned until an "item_use" command uses it. Requests are accepted with a "req.id" and answered
// at once through the callback.
package com.skplanet.dodo;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class IapPlugin {
    public interface RequestCallback {
        void onResponse(IapResponse response);

        void onError(String requestId, String errorCode, String errorMessage);
    }

    private static boolean paymentPaid;
    private static int requestCount;
    // product ids bought and not yet used, by application id (matched without regard to case)
    private static final Map<String, List<String>> owned = new HashMap<String, List<String>>();

    private final String mode;

    public static void setPaymentPaid(boolean paid) {
        paymentPaid = paid;
    }

    private IapPlugin(String mode) {
        this.mode = mode;
    }

    public static IapPlugin getPlugin(Context context, String mode) {
        return new IapPlugin(mode);
    }

    public void exit() {
    }

    // params: "appid=...&product_id=...&product_name=...&tid=...&bpinfo=..."
    public Bundle sendPaymentRequest(String params, RequestCallback callback) {
        String requestId = nextRequestId();
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        String appId = values.get("appid");
        String productId = values.get("product_id");

        if (!paymentPaid || appId == null || productId == null) {
            callback.onError(requestId, "PAYMENT_NOT_MADE", "no payment was made (" + mode + ")");
        } else {
            synchronized (owned) {
                List<String> products = owned.get(appId.toUpperCase(Locale.ROOT));
                if (products == null) {
                    products = new ArrayList<String>();
                    owned.put(appId.toUpperCase(Locale.ROOT), products);
                }
                products.add(productId);
            }
            try {
                JSONObject product = new JSONObject().put("id", productId).put("name", values.get("product_name"));
                JSONObject receipt = new JSONObject().put("appid", appId).put("product_id", productId).put("tid", values.get("tid"))
                        .put("txid", requestId);
                JSONObject result = new JSONObject().put("code", "0000").put("message", "payment completed").put("txid", requestId)
                        .put("product", new JSONArray().put(product))
                        .put("receipt", java.util.Base64.getEncoder().encodeToString(receipt.toString().getBytes("UTF-8")));
                callback.onResponse(new IapResponse(new JSONObject().put("method", "purchase").put("result", result).toString()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return accepted(requestId);
    }

    // command: {"method":"item_use","param":{"appid":...,"product_id":[...]}}
    public Bundle sendCommandRequest(String command, RequestCallback callback) {
        String requestId = nextRequestId();
        try {
            JSONObject json = new JSONObject(command);
            JSONObject param = json.getJSONObject("param");
            if (!"item_use".equals(json.optString("method"))) {
                callback.onError(requestId, "UNKNOWN_METHOD", json.optString("method"));
                return accepted(requestId);
            }
            JSONArray ids = param.getJSONArray("product_id");
            List<String> missing = new ArrayList<String>();
            synchronized (owned) {
                List<String> products = owned.get(param.optString("appid").toUpperCase(Locale.ROOT));
                for (int i = 0; i < ids.length(); i++) {
                    if (products == null || !products.remove(ids.getString(i))) {
                        missing.add(ids.getString(i));
                    }
                }
            }
            JSONObject result = missing.isEmpty()
                    ? new JSONObject().put("code", "0000").put("message", "items used")
                    : new JSONObject().put("code", "NOT_OWNED").put("message", "not purchased : " + missing);
            callback.onResponse(new IapResponse(new JSONObject().put("method", "item_use").put("result", result).toString()));
        } catch (JSONException e) {
            callback.onError(requestId, "INVALID_COMMAND", e.getMessage());
        }
        return accepted(requestId);
    }

    private static synchronized String nextRequestId() {
        return "TS" + System.currentTimeMillis() + "-" + (++requestCount);
    }

    private static Bundle accepted(String requestId) {
        Bundle bundle = new Bundle();
        bundle.putString("req.id", requestId);
        return bundle;
    }
}
