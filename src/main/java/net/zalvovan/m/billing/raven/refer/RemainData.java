/*
 * Picks out the pending purchases that belong to one store. The store type and application id come
 * from the first purchase in the list; when either is blank, the store type falls back to the one
 * the IAP facade was created with and the application id to the app's package name. Only purchases
 * whose store type matches that type, ignoring letter case, are kept, in their original order. A
 * null or empty list leaves an empty result and empty strings.
 */
package net.zalvovan.m.billing.raven.refer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.zalvovan.m.billing.raven.Purchase;

public class RemainData {
    private String storeType = "";
    private String applicationId = "";
    private List mPurchases = new ArrayList();

    public RemainData(Context context, List purchases) {
        sortByStoreType(context, purchases);
    }

    public String getStoreType() {
        return this.storeType;
    }

    public String getApplicationId() {
        return this.applicationId;
    }

    public List getRemainData() {
        return this.mPurchases;
    }

    private void sortByStoreType(Context context, List purchases) {
        if(purchases != null && purchases.size() > 0) {
            this.storeType = ((Purchase)purchases.get(0)).getStoreType();
            this.applicationId = ((Purchase)purchases.get(0)).getApplicationId();
            if(this.storeType == null || this.storeType.length() <= 0) {
                this.storeType = IAP.getStoreType();
            }

            if(this.applicationId == null || this.applicationId.length() <= 0) {
                this.applicationId = context.getPackageName();
            }

            for(int i = 0; i < purchases.size(); i++) {
                if(((Purchase)purchases.get(i)).getStoreType().equalsIgnoreCase(this.storeType)) {
                    mPurchases.add((Purchase)purchases.get(i));
                }
            }
        }
    }
}
