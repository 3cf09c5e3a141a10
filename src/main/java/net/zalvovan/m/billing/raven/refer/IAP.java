/*
 * Static front end to a store billing backend, backed by one instance that is created lazily
 * behind a lock. createIAP must run first: it records the store type and takes an IIAP backend
 * from a per-type cache filled by IAPFactory. Each request method stores the caller's listener on
 * the instance and forwards the call to the backend or to a lazily built SkuManager. The matching
 * static on* callbacks later hand results to whichever listener was stored last, so a new request
 * of the same kind replaces the earlier listener. Debug logging goes to the platform log and to an
 * in-memory buffer.
 */
package net.zalvovan.m.billing.raven.refer;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.List;

import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.factory.IAPFactory;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.listener.OnSkuListener;
import net.zalvovan.m.billing.raven.listener.OnSuggestListener;
import net.zalvovan.m.billing.raven.sku.SkuManager;

public class IAP {
	private static final String VERSION	= "4.0.1";
	/**
	 * Maps each StoreType to its backend; entries stay for the life of the process.
	 */
	private static final HashMap iapFactory		= new HashMap();
	private static String skuZone			= null;
	private static boolean isDebuggable		= false;
	/**
	 * Grows with every logIAP call while debugging is on; nothing here clears it, and getLog
	 * returns its whole contents.
	 */
	private static StringBuffer logString	= new StringBuffer();

	static final Object lock		= new Object();
	static IAP theInstance			= null;

	private IIAP iap				= null;
	private SkuManager sku			= null;
	private StoreType type			= null;

	private OnInitializeListener initializeListener							= null;
	private OnPurchaseListener purchaseListener								= null;
	private OnGetRemainTransactionsListener getRemainTransactionListener	= null;
	private OnConsumeItemsListener consumeListener							= null;
	private OnSkuListener skuListener										= null;
	private OnSuggestListener suggestListener								= null;

	public static String getVersion() {
		return VERSION;
	}

	public static String getVersion(StoreType type) {
		return type.getVersion();
	}

	public static void logIAP(String tag, String str) {
		if(isDebuggable) {
			Log.i(tag, str);
			logString.append("[" + tag + "] " + str);
			logString.append("\n");
		}
	}

	public static String getLog() {
		return logString.toString();
	}

	public static boolean getDebuggable() {
		return isDebuggable;
	}

	public static void setSkuZone(String zone) {
		skuZone = zone;
	}

	public static String getSkuZone() {
		return skuZone;
	}

	public static boolean createIAP(StoreType type, boolean isDebuggable) {
		// The debug flag is set before the backend lookup, so it changes even when createIAP
		// returns false.
		IAP.isDebuggable = isDebuggable;

		boolean result = false;

		IAP instance = IAP.get();
		if(instance != null) {
			instance.type = type;
			instance.iap = getFactory(type);
			if(instance.iap != null) {
				// True only when the factory supplied a backend for this type.
				result = true;
			}
		}

		return result;
	}

	public static boolean createIAP(String store, boolean isDebuggable) {
		StoreType type = StoreType.getType(store);
		// An unknown store name returns false without touching the instance.
		return type == null ? false : createIAP(type, isDebuggable);
	}

	public static String getStoreType() {
		IAP instance = IAP.get();
		// Gives null until createIAP has obtained a backend.
		return instance.iap == null ? null : instance.type.getType();
	}

	@Deprecated
	public static void startupSkuService(Activity activity, StoreType type, String zone) {
		IAP instance = IAP.get();
		// SkuManager is built once, from the first Activity or Context passed in; later calls
		// reuse it.
		if(instance.sku == null) {
			instance.sku = new SkuManager(activity);
		}
		instance.sku.serviceSkuList(activity, type.getType(), zone);
	}

	@Deprecated
	public static void initialize(Context context, String gamePackageName, OnInitializeListener listener) {
		IAP instance = IAP.get();
		instance.initializeListener = listener;
		instance.iap.initialize(context, gamePackageName, listener);
	}

	@Deprecated
	public static void purchase(Activity context, String sku, long nmacKey, OnPurchaseListener listener) {
		IAP instance = IAP.get();
		instance.purchaseListener = listener;
		instance.iap.purchase(context, sku, nmacKey, listener);
	}

	@Deprecated
	public static void consumeItems(Context context, List purchases, OnConsumeItemsListener listener) {
		IAP instance = IAP.get();
		instance.consumeListener = listener;
		instance.iap.consumeItems(context, purchases, listener);
	}

	@Deprecated
	public static void skuList(Context context, String productIds, OnSkuListener listener) {
		IAP instance = IAP.get();
		instance.skuListener = listener;
		if(instance.sku == null) {
			instance.sku = new SkuManager(context);
		}
		instance.sku.querySkuList(false, productIds, listener);
	}

	public static void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		IAP instance = IAP.get();
		instance.getRemainTransactionListener = listener;
		instance.iap.getRemainTransactions(context, listener);
	}

	public static void purchase(Activity context, PurchaseData data, OnPurchaseListener listener) {
		IAP instance = IAP.get();
		instance.purchaseListener = listener;
		// toJSONString gives null when the PurchaseData response was not a success, and that value
		// is passed on to the backend as is.
		instance.iap.purchase(context, data.toJSONString(), data.getTransactionId(), listener);
	}

	public static void consumeItems(Context context, ConsumeData data, OnConsumeItemsListener listener) {
		IAP instance = IAP.get();
		instance.consumeListener = listener;
		// Only the purchases ConsumeData selected from its response are sent.
		instance.iap.consumeItems(context, data.getConsumeData(), listener);
	}

	public static void skuList(Context context, SkuData data, OnSkuListener listener) {
		IAP instance = IAP.get();
		instance.skuListener = listener;
		if(instance.sku == null) {
			instance.sku = new SkuManager(context);
		}
		instance.sku.querySkuList(false, data.toJSONString(), listener);
	}

	/**
	 * Each callback requires the matching request to have run first, because it calls the listener
	 * that request stored.
	 */
	public static void onInitialize(IAPResult result) {
		IAP instance = IAP.get();
		instance.initializeListener.onInitialize(result);
	}

	public static void onPurchase(IAPResult result, Purchase info) {
		IAP instance = IAP.get();
		instance.purchaseListener.onPurchase(result, info);
	}

	public static void onGetRemainTransactions(IAPResult result, List purchases) {
		IAP instance = IAP.get();
		instance.getRemainTransactionListener.onGetRemainTransactions(result, purchases);
	}

	public static void onConsumeItems(IAPResult result) {
		IAP instance = IAP.get();
		instance.consumeListener.onConsumeItems(result);
	}

	public static void onSkuList(IAPResult result, List skuList) {
		IAP instance = IAP.get();
		instance.skuListener.onSkuList(result, skuList);
	}

	private static IIAP getFactory(StoreType type) {
		IIAP i = null;

		// A null from IAPFactory.create is cached too, so later calls for that type return null
		// without asking the factory again.
		if(iapFactory.containsKey(type)) {
			i = (IIAP) iapFactory.get(type);
		} else {
			i = IAPFactory.create(type);
			iapFactory.put(type, i);
		}

		return i;
	}

	private static IAP get() {
		// The lock makes concurrent first calls share a single instance.
		synchronized(lock) {
			if(theInstance == null) {
				theInstance = new IAP();
			}
		}

		return theInstance;
	}
}
