/*
 * Turns a purchase-preparation response plus the user's platform details into the request JSON
 * passed to the store purchase. The constructor normalises the platform name and parses the
 * response at once, and the result code it stores decides whether toJSONString produces anything.
 * Setters let callers override the account, country, token, application and transaction values
 * after parsing.
 */
package net.zalvovan.m.billing.raven.refer;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseData {
    private String applicationId = "";
    private String applicationKey = "";
    private String accountSeq = "";
    private String productId = "";
    private String platformId = "";
    private String platformCode = "";
    /**
     * Sent as the country code unless setCountryCode replaces it.
     */
    private String countryCode = "KR";
    private String accessToken = "";
    private String urlInfo = "";
    private long transactionId = 0;
    private int amount = 0;
    private int result = -1;

    public PurchaseData(String platformId, String platformCode, String response) {
        // Five known platform names, in any letter case, become two-letter codes; any other value
        // is sent unchanged.
        String _platformCode = platformCode;

        if(_platformCode.equalsIgnoreCase("kakao")) {
            _platformCode = "KK";
        } else if(_platformCode.equalsIgnoreCase("zalvovan")) {
            _platformCode = "NM";
        } else if(_platformCode.equalsIgnoreCase("facebook")) {
            _platformCode = "FB";
        } else if(_platformCode.equalsIgnoreCase("band")) {
            _platformCode = "BA";
        } else if(_platformCode.equalsIgnoreCase("afreeca")) {
            _platformCode = "AF";
        }

        this.platformId = platformId;
        // The account sequence defaults to the platform id until setAccountSeq replaces it.
        accountSeq = platformId;
        this.platformCode = _platformCode;

        this.parseResponse(response);
    }

    public int getResult() {
        return this.result;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public long getTransactionId() {
        return this.transactionId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setAccountSeq(String accountSeq) {
        this.accountSeq = accountSeq;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String toJSONString() {
        // Only a parsed success (result 0) produces a request; -1 and -999 both return null.
        if(result != 0) {
            return null;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("applicationId", applicationId);
            json.put("productId", productId);
            json.put("accountSeq", accountSeq);
            // The platform id is sent under both userId and PlatformID.
            json.put("userId", platformId);
            json.put("amount", amount);
            json.put("applicationKey", applicationKey);
            json.put("accessToken", accessToken);
            json.put("PlatformCD", platformCode);
            json.put("PlatformID", platformId);
            json.put("CountryCD", countryCode);
            json.put("urlInfo", urlInfo);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return json.toString();
    }

    private void parseResponse(String response) {
        // A null or empty response gives -1 without any parsing.
        if(response == null || response.length() == 0) {
            result = -1;
        } else {
            try {
                JSONObject json = new JSONObject(response);
                // resCode is mandatory: getInt throws when it is missing, and the catch turns that
                // into -999.
                result = json.getInt("resCode");

                if(result == 0) {
                    if(json.has("transactionId")) {
                        transactionId = Long.parseLong(json.getString("transactionId"));
                    }

                    if(json.has("applicationId")) {
                        applicationId = json.getString("applicationId");
                    }

                    if(json.has("productId")) {
                        productId = json.getString("productId");
                    }

                    // optInt gives 0 when the value is not a number.
                    if(json.has("amount")) {
                        amount = json.optInt("amount");
                    }

                    if(json.has("applicationKey")) {
                        applicationKey = json.getString("applicationKey");
                    }

                    if(json.has("urlInfo")) {
                        urlInfo = json.getString("urlInfo");
                    }

                    if(json.has("Etc01")) {
                        // json now points at the nested object, so the reads below come from Etc01
                        // rather than the top level.
                        json = json.getJSONObject("Etc01");
                        // strMac wins when both keys are present.
                        if(json.has("strMac")) {
                            accessToken = json.getString("strMac");
                        } else if(json.has("token")) {
                            accessToken = json.getString("token");
                        }

                        // Replaces the top-level amount; the value is read as a string and parsed,
                        // e.g. "1200" becomes 1200.
                        if(json.has("amount")) {
                            amount = Integer.parseInt(json.optString("amount"));
                        }
                    }
                }
            } catch(JSONException e) {
                e.printStackTrace();
                result = -999;
            }
        }
    }
}
