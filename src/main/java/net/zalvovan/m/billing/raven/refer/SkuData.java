/*
 * Collects the parameters of a product-list query and turns them into the JSON string that
 * SkuManager receives. gameCode, source and kindType are always written; store type, user key,
 * group code, nation code and language code only when non-empty, and expireHour only when
 * positive.
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuData {
    private String storeType = "";
    private String gameCode = "";
    private String userKey = "";
    private String groupCode = "";
    /**
     * Default values that are sent unless the setters change them.
     */
    private String kindType = "D";
    private String nationCode = "";
    private String languageCode = "";
    private String source = "store";
    private int expireHour = 0;

    @Deprecated
    public SkuData(String gameCode) {
        this.gameCode = gameCode;
    }

    public SkuData(String storeType, String gameCode) {
        this.storeType = storeType;
        this.gameCode = gameCode;
    }

    public void setStoreType(StoreType type) {
        storeType = type.getType();
    }

    public void setStoreType(String storeType) {
        this.storeType = storeType;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public void setKindType(String kindType) {
        this.kindType = kindType;
    }

    public void setNationCode(String nationCode) {
        this.nationCode = nationCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setExpireHour(int expireHour) {
        this.expireHour = expireHour;
    }

    public String toJSONString() {
        JSONObject json = new JSONObject();

        try {
            json.put("gameCode", gameCode);
            json.put("source", source);
            json.put("kindType", kindType);

            // Empty optional values are left out of the JSON rather than sent as empty strings.
            if(storeType.length() > 0) {
                json.put("storeCd", storeType);
            }

            if(userKey.length() > 0) {
                json.put("userKey", userKey);
            }

            if(groupCode.length() > 0) {
                json.put("groupCode", groupCode);
            }

            if(nationCode.length() > 0) {
                json.put("nationCd", nationCode);
            }

            if(languageCode.length() > 0) {
                json.put("languageCd", languageCode);
            }

            // Zero or a negative value leaves expireHour out.
            if(expireHour > 0) {
                json.put("expireHour", expireHour);
            }
        } catch(JSONException e) {
            e.printStackTrace();
            // Returns null if the JSON library rejects a value, so callers receive no request
            // string.
            return null;
        }

        return json.toString();
    }
}
