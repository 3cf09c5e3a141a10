/*
 * Holds the parameters of one billing request. It is either created empty and filled through
 * setters, or parsed from a JSON string with the transaction id supplied separately. It is written
 * out either as a JSON string or as a HashMap of strings. The two outputs differ: the JSON carries
 * Landscape and Flashback but no build version, and the map carries BuildVersion but not the two
 * flags.
 */
package net.zalvovan.m.billing.neptune.protocol;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolInformation {
    //KEY
    public static final String BUILD_VERSION = "BuildVersion";

    //VALUE
    private String applicationId;
    private String productId;
    private long transactionId;
    private String channelSiteCd;
    private String channelSiteId;
    private String accountSeq;
    private String locale;
    /**
     * The JSON constructor never sets this, so it stays 0 unless setBuildVersion is called, and
     * toMapData then writes "0".
     */
    private int buildVersion;
    /**
     * Both flags keep false unless the parsed JSON contains their keys or a setter changes them.
     */
    private boolean isLandscape = false;
    private boolean isFlashback = false;
    private String extra;

    public ProtocolInformation() {
    }
    
    /**
     * Invalid JSON throws JSONException. Missing string keys become "" through optString rather
     * than null. The transaction id always comes from the argument, so a "GameTID" inside the JSON
     * is ignored.
     */
    public ProtocolInformation(long transactionId, String jsonStringValue) throws JSONException {
        JSONObject jobj = new JSONObject(jsonStringValue);

        this.setApplicationId(jobj.optString("ApplicationId"));
        this.setProductId(jobj.optString("ItemNumber"));
        this.setTransactionId(transactionId);
        this.setChannelSiteCd(jobj.optString("ChannelSiteCode"));
        this.setChannelSiteId(jobj.optString("ChannelSiteID"));
        this.setAccountSeq(jobj.optString("AccountSeq"));
        this.setLocale(jobj.optString("Locale"));

        // The has checks leave the false defaults untouched when a key is absent; a present but
        // non-boolean value still yields false through optBoolean.
        if (jobj.has("Landscape")) {
            this.setLandscape(jobj.optBoolean("Landscape"));
        }

        if (jobj.has("Flashback")) {
            this.setFlashback(jobj.optBoolean("Flashback"));
        }

        // Unlike the other strings, Extra stays null when the key is absent.
        if (jobj.has("Extra")) {
            this.setExtra(jobj.optString("Extra"));
        }
    }

    /**
     * Uses the same key names the constructor reads, plus GameTID for the transaction id.
     * JSONObject.put with a null value removes the key, so a null extra produces no "Extra" entry.
     */
    public String toJSONString() throws JSONException {
        JSONObject jobj = new JSONObject();
        jobj.put("ApplicationId", applicationId);
        jobj.put("ItemNumber", productId);
        jobj.put("GameTID", transactionId);
        jobj.put("ChannelSiteCode", channelSiteCd);
        jobj.put("ChannelSiteID", channelSiteId);
        jobj.put("AccountSeq", accountSeq);
        jobj.put("Locale", locale);
        jobj.put("Landscape", isLandscape);
        jobj.put("Flashback", isFlashback);
        jobj.put("Extra", extra);

        return jobj.toString();
    }

    public String getApplicationId() {
        return applicationId;
    }
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }
    public String getProductId() {
        return productId;
    }
    public void setProductId(String productId) {
        this.productId = productId;
    }
    public long getTransactionId() {
        return transactionId;
    }
    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }
    public String getChannelSiteCd() {
        return channelSiteCd;
    }
    public void setChannelSiteCd(String channelSiteCd) {
        this.channelSiteCd = channelSiteCd;
    }
    public String getChannelSiteId() {
        return channelSiteId;
    }
    public void setChannelSiteId(String channelSiteId) {
        this.channelSiteId = channelSiteId;
    }
    public String getAccountSeq() {
        return accountSeq;
    }
    public void setAccountSeq(String accountSeq) {
        this.accountSeq = accountSeq;
    }
    public String getLocale() {
        return locale;
    }
    public void setLocale(String locale) {
        this.locale = locale;
    }

    public int getBuildVersion() {
        return buildVersion;
    }

    public void setBuildVersion(int buildVersion) {
        this.buildVersion = buildVersion;
    }

    /**
     * Numbers are turned into strings, e.g. transactionId 42 gives "42" and an unset buildVersion
     * gives "0". Null string fields are stored as null values, since HashMap allows them.
     */
    public HashMap toMapData() {
        HashMap map = new HashMap();

        map.put("ApplicationId", applicationId);
        map.put("ItemNumber", productId);
        map.put("GameTID", Long.toString(transactionId));
        map.put("ChannelSiteCode", channelSiteCd);
        map.put("ChannelSiteID", channelSiteId);
        map.put("AccountSeq", accountSeq);
        map.put("Locale", locale);
        map.put(BUILD_VERSION, Integer.toString(buildVersion));
        map.put("Extra", extra);

        return map;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
    }

    public boolean isFlashback() {
        return isFlashback;
    }

    public void setFlashback(boolean isFlashback) {
        this.isFlashback = isFlashback;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
