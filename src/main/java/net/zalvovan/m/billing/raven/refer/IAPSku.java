/*
 * Holds one store product's display data behind the Sku interface, with every text field
 * defaulting to an empty string. It can be filled from another Sku, from a product JSON object
 * with upper-case keys, or through setters. The JSON path reads each field only when its key is
 * present, parses the REWARD_ITEM array into Reward entries, and derives dispAmount once from the
 * currency symbol and the amount. Reward writes back the same ITEMID and ITEMNAME keys that it is
 * read from.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Sku;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPSku implements Sku {
    private String itemId = "";
    private String marketId = "";
    private String dispName = "";
    private String dispNote = "";
    private String currencyCd = "";
    private String currencySymbol = "";
    private String amount = "";
    private String dispAmount = "";
    private String dsntRate = "";
    private String imgUrl = "";
    /**
     * Starts empty; the JSON constructor appends to it, while the copy constructor replaces it.
     */
    private List rewards = new ArrayList();

    public IAPSku() {
    }

    public IAPSku(Sku sku) {
        this.itemId = sku.getItemId();
        this.marketId = sku.getMarketId();
        this.amount = sku.getAmount();
        this.currencyCd = sku.getCurrencyCd();
        this.currencySymbol = sku.getCurrencySymbol();
        this.dispAmount = sku.getDispAmount();
        this.dispName = sku.getDispName();
        this.dispNote = sku.getDispNote();
        this.dsntRate = sku.getDsntRate();
        this.imgUrl = sku.getImgUrl();
        // The list from getRewards is stored as is and not copied here, so if the source returns
        // its own list both objects share it.
        this.rewards = sku.getRewards();
    }

    public IAPSku(JSONObject json) {
        // An absent key leaves the empty-string default in place.
        if(json.has("PRODUCT_NO")) {
            this.itemId = json.optString("PRODUCT_NO");
        }

        if(json.has("STORE_PRODUCT_NO")) {
            this.marketId = json.optString("STORE_PRODUCT_NO");
        }

        if(json.has("PRODUCT_NAME")) {
            this.dispName = json.optString("PRODUCT_NAME");
        }

        if(json.has("PRODUCT_NOTE")) {
            this.dispNote = json.optString("PRODUCT_NOTE");
        }

        if(json.has("AMOUNT")) {
            this.amount = json.optString("AMOUNT");
        }

        if(json.has("CURRENCY_CD")) {
            this.currencyCd = json.optString("CURRENCY_CD");
        }

        if(json.has("CURRENCY_SYMBOL")) {
            this.currencySymbol = json.optString("CURRENCY_SYMBOL");
        }

        if(json.has("DISCOUNT_RATE")) {
            this.dsntRate = json.optString("DISCOUNT_RATE");
        }

        if(json.has("IMG_URL")) {
            this.imgUrl = json.optString("IMG_URL");
        }

        if(json.has("REWARD_ITEM")) {
            JSONArray array = json.optJSONArray("REWARD_ITEM");
            getRewardData(array);
        }

        // Built after all fields are read, e.g. symbol "$" and amount "1.99" give "$1.99"; with
        // neither key present it stays empty.
        this.dispAmount = this.currencySymbol + this.amount;
    }

    /**
     * Returns the same value as getItemId.
     */
    @Override
    @Deprecated
    public String getProductId() {
        return itemId;
    }

    @Override
    public String getItemId() {
        return itemId;
    }

    @Override
    public String getMarketId() {
        return marketId;
    }

    @Override
    public String getAmount() {
        return amount;
    }

    @Override
    public String getCurrencyCd() {
        return currencyCd;
    }

    @Override
    public String getCurrencySymbol() {
        return currencySymbol;
    }

    @Override
    public String getDispName() {
        return dispName;
    }

    @Override
    public String getDispNote() {
        return dispNote;
    }

    @Override
    public String getDsntRate() {
        return dsntRate;
    }

    @Override
    public String getImgUrl() {
        return imgUrl;
    }

    @Override
    public List getRewards() {
        return rewards;
    }

    @Override
    public String getDispAmount() {
        return dispAmount;
    }

    private void getRewardData(JSONArray array) {
        // optJSONArray gives null when REWARD_ITEM is missing or not an array, and then no rewards
        // are added.
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // Each element is handled on its own, so an element that is not an object is
                // skipped and the remaining ones are still read.
                try {
                    JSONObject object = array.getJSONObject(i);
                    // optString yields an empty string for a missing key, so partial entries are
                    // still added.
                    Reward reward = new Reward(object.optString("ITEMID"), object.optString("ITEMNAME"));

                    rewards.add(reward);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setMarketId(String marketId) {
        this.marketId = marketId;
    }

    public void setDispName(String dispName) {
        this.dispName = dispName;
    }

    public void setDispNote(String dispNote) {
        this.dispNote = dispNote;
    }

    public void setCurrencyCd(String currencyCd) {
        this.currencyCd = currencyCd;
    }

    /**
     * Changing the symbol or the amount does not refresh dispAmount; setDispAmount has to be
     * called separately.
     */
    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setDispAmount(String dispAmount) {
        this.dispAmount = dispAmount;
    }

    public void setDsntRate(String dsntRate) {
        this.dsntRate = dsntRate;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    /**
     * Non-static inner class, so each Reward is tied to an enclosing IAPSku instance.
     */
    public class Reward {
        private String itemId = "";
        private String itemName = "";

        public Reward(String itemId, String itemName) {
            this.itemId = itemId;
            this.itemName = itemName;
        }

        public String getItemId() {
            return itemId;
        }

        public String getItemName() {
            return itemName;
        }

        /**
         * Writes the same keys that getRewardData reads, so the output parses back into an equal
         * reward.
         */
        public JSONObject getJSONObject() {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("ITEMID", itemId);
                jsonObject.put("ITEMNAME", itemName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return jsonObject;
        }
    }
}
