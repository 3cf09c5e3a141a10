// Stand-in for the Naver App Store IAP SDK (com.naver.android.appstore.iap, shrunk names as NStoreIAP calls them):
// a purchase: a() payment sequence, c() product code, d() developer payload, e() signature (SHA-256 of
// the original data, Base64), f() original data (JSON).
package com.naver.android.appstore.iap;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;

public class Purchase {
    private final String paymentSeq;
    private final String productCode;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    Purchase(String paymentSeq, String productCode, String developerPayload) {
        this.paymentSeq = paymentSeq;
        this.productCode = productCode;
        this.developerPayload = developerPayload;
        JSONObject json = new JSONObject();
        try {
            json.put("paymentSeq", paymentSeq);
            json.put("productCode", productCode);
            json.put("developerPayload", developerPayload);
            json.put("paymentTime", System.currentTimeMillis());
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
        originalJson = json.toString();
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes("UTF-8"));
            signature = java.util.Base64.getEncoder().encodeToString(digest);
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    public String a() {
        return paymentSeq;
    }

    public String c() {
        return productCode;
    }

    public String d() {
        return developerPayload;
    }

    public String e() {
        return signature;
    }

    public String f() {
        return originalJson;
    }
}
