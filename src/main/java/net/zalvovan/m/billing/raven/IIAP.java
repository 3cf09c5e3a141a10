/*
 * Declares a store-independent billing contract: report the store type, initialise with a game
 * code, fetch unconsumed transactions, buy an item and consume purchases. Results arrive through
 * listener callbacks rather than return values. The two purchase overloads take the same arguments
 * with user id and item number swapped.
 */
package net.zalvovan.m.billing.raven;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.refer.StoreType;

public interface IIAP {

	public StoreType getStoreType();
	
	public void initialize(Context context, String gameCode, OnInitializeListener listener);
	
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener);
	
	public void purchase(Activity activity, String userId, long itemNo, OnPurchaseListener listener);
	public void purchase(Activity activity, long itemNo, String userId, OnPurchaseListener listener);
	public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener);
	
}
