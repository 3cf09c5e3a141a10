/*
 * Turns a consume-request JSON response into the list of purchases to hand to the consume call.
 * Each constructor parses at once: getResultCode reads the top-level resCode, getResultData reads
 * the results array into Result entries, and a parseResponse overload picks which entries become
 * purchases. When isPurchase is true only entries with result 0 or 2 are kept; when false every
 * entry is kept, and a non-zero resCode can still yield purchases. A JSON parse failure sets
 * result to -999.
 */
package net.zalvovan.m.billing.raven.refer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeData {
    /**
     * -1 means no resCode was read (null, empty or missing); -999 means JSON parsing failed.
     */
    private int result = -1;
    private boolean isPurchase = true;
    private List mPurchases = new ArrayList();

    /**
     * Matches response entries against the caller's purchases and removes each matched purchase
     * from that list, so the list afterwards holds only the purchases that were not selected.
     */
    @Deprecated
    public ConsumeData(List purchase, boolean isPurchase, String response) {
        this.isPurchase = isPurchase;
        parseResponse(purchase, response);
    }

    public ConsumeData(boolean isPurchase, String response) {
        this.isPurchase = isPurchase;
        parseResponse(response);
    }

    public int getResult() {
        return result;
    }

    public List getConsumeData() {
        return mPurchases;
    }

    private void parseResponse(List purchaseList, String response) {
        try {
            result = getResultCode(response);

            if(result == 0) {
                List list = getResultData(response);

                if(list.size() > 0) {
                    for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                        Result cr = (Result) iterator.next();
                        if (cr.result == 0 || cr.result == 2 || !isPurchase) {
                            // At most one purchase moves per response entry; the break stops the
                            // search, so a second purchase with the same transaction id stays in
                            // the caller's list.
                            for (int i = 0; i < purchaseList.size(); i++) {
                                if (((Purchase) purchaseList.get(i)).getTransactionId() == cr.transactionId) {
                                    mPurchases.add((Purchase) purchaseList.get(i));
                                    purchaseList.remove(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if(result != 0 && !isPurchase) {
                // Moves every purchase; i-- undoes the shift caused by remove, e.g. with [a, b], a
                // is removed at index 0, i goes back to 0 and b is read next.
                for(int i = 0; i < purchaseList.size(); i++) {
                    mPurchases.add((Purchase) purchaseList.get(i));
                    purchaseList.remove(i);
                    i--;
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
            result = -999;
        }
    }

    private void parseResponse(String response) {
        try {
            result = getResultCode(response);

            if(result == 0) {
                List list = getResultData(response);

                if(list.size() > 0) {
                    for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                        Result cr = (Result) iterator.next();
                        if (cr.result == 0 || cr.result == 2 || !isPurchase) {
                            // Purchases built here carry only the transaction id taken from the
                            // response.
                            PurchaseImpl impl = new PurchaseImpl();
                            impl.setTransactionId(cr.transactionId);
                            mPurchases.add(impl);
                        }
                    }
                }
            } else if(result != 0 && !isPurchase) {
                // On this path each entry's own result is ignored and all entries are taken.
                List list = getResultData(response);

                if(list.size() > 0) {
                    for(Iterator iterator = list.iterator(); iterator.hasNext(); ) {
                        Result cr = (Result) iterator.next();

                        PurchaseImpl impl = new PurchaseImpl();
                        impl.setTransactionId(cr.transactionId);
                        mPurchases.add(impl);
                    }
                }
            }
        } catch(JSONException e) {
            e.printStackTrace();
            result = -999;
        }
    }

    private List getResultData(String response) {
        List l =  new ArrayList();

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray array = jsonObject.getJSONArray("results");

            for(int i = 0; i < array.length(); i++) {
                jsonObject = array.getJSONObject(i);

                // Missing keys fall back to id 0 and result -1, so such an entry is only selected
                // when isPurchase is false.
                long id = 0;
                int result = -1;

                if(jsonObject.has("transactionId")) {
                    id = Long.parseLong(jsonObject.getString("transactionId"));
                }

                if(jsonObject.has("result")) {
                    result = jsonObject.getInt("result");
                }

                Result data = new Result(id, result);
                l.add(data);
            }
        } catch(JSONException e) {
            e.printStackTrace();
            // This assigns the field, not the loop's local, so a bad array marks the whole
            // response -999 while entries read before the failure are still returned.
            result = -999;
        }

        return l;
    }

    private int getResultCode(String response) throws JSONException {
        int result = -1;

        // Null or empty input returns -1 without parsing; invalid JSON throws to the caller, which
        // then stores -999.
        if(response == null || response.length() <= 0) {
            return result;
        }

        JSONObject jsonObject = new JSONObject(response);
        if(jsonObject.has("resCode")) {
            result = jsonObject.getInt("resCode");
        }

        return result;
    }

    public class Result {
        public long transactionId;
        public int result;

        public Result(long transactionId, int result) {
            this.transactionId = transactionId;
            this.result = result;
        }
    }
}
