/*
 * Carries one purchase's transaction id, product id, amount, market transaction id and signature.
 * It is built either from those values or from a JSONObject, and the static getJSONObject writes
 * any NMPurchase back under the same five keys, so its output can be read by the JSON constructor.
 */
package net.zalvovan.m.billing.neptune.refer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 전달된 구매 정보를 가지고 있을 객체
 *
 */
public class NMIAPPurchase implements NMPurchase {
    private static final String KEY_TRANACTIONID = "transactionId";
    private static final String KEY_ITEMID = "productId";
    private static final String KEY_REAL_AMOUNT = "realAmount";
    private static final String KEY_TRANACTIONID_ONMARKET = "transactionIdOnMarket";
    private static final String KEY_SIGNATURE = "signature";

    long transactionId;
    String productId;
    double realAmount;
    String transactionIdOnMarket;
    String signature;

    public NMIAPPurchase() {
    }

    public NMIAPPurchase(long transactionId, String productId, double realAmount, String transactionIdOnMarket, String signature) {
        this.transactionId = transactionId;
        this.productId = productId;
        this.realAmount = realAmount;
        this.transactionIdOnMarket = transactionIdOnMarket;
        this.signature = signature;
    }

    /**
     * The first four keys are required, and a missing or mistyped key throws JSONException, which
     * is swallowed. Fields from the failing key onward keep their defaults. For example, JSON
     * without realAmount gives a set transactionId and productId, realAmount 0.0, and null for the
     * market id and signature. A missing signature alone becomes "".
     */
    public NMIAPPurchase(JSONObject json) {
        try {
            transactionId = json.getLong(KEY_TRANACTIONID);
            productId = json.getString(KEY_ITEMID);
            realAmount = json.getDouble(KEY_REAL_AMOUNT);
            transactionIdOnMarket = json.getString(KEY_TRANACTIONID_ONMARKET);
            signature = json.optString(KEY_SIGNATURE);
        } catch (JSONException e) {
        }
    }

    @Override
    public long getTransactionId() {
        return transactionId;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public double getRealAmount() {
        return realAmount;
    }

    @Override
    public String getTransactionIdOnMarket() {
        return transactionIdOnMarket;
    }

    @Override
    public String getSignature() {
        return signature;
    }

    /**
     * NMPurchase를 JSONObject 형태로 변경하여 주기 위한 함수
     */
    public static JSONObject getJSONObject(NMPurchase purchase) throws JSONException {
        // A null getter value drops its key, and a NaN or infinite realAmount makes put throw
        // JSONException.
        JSONObject result = new JSONObject();
        result.put(KEY_TRANACTIONID, purchase.getTransactionId());
        result.put(KEY_ITEMID, purchase.getProductId());
        result.put(KEY_REAL_AMOUNT, purchase.getRealAmount());
        result.put(KEY_TRANACTIONID_ONMARKET, purchase.getTransactionIdOnMarket());
        result.put(KEY_SIGNATURE, purchase.getSignature());
        return result;
    }
}
