// Stand-in for the Amazon In-App Purchasing SDK (com.amazon.device.iap.model.Receipt): one purchase's receipt.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

public final class Receipt {
    private final String receiptId;
    private final String sku;
    private final long purchaseDate;

    public Receipt(String receiptId, String sku, long purchaseDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", receiptId);
            json.put("sku", sku);
            json.put("purchaseDate", purchaseDate);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
