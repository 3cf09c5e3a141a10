/*
 * Simulates a store purchase without contacting any market, for the Dummy store type. The IIAP
 * methods run on the instance the caller holds: initialize stores the application id, and either
 * purchase overload checks its arguments and then starts a fresh DummyIAP activity, passing data
 * only through the appid, transactionId and pid extras. That new instance re-reads and re-checks
 * the extras in onCreate, builds a PurchaseImpl, saves it through DataManager, reports success
 * through IAP.onPurchase and finishes. Saved records stay listed by getRemainTransactions until
 * consumeItems removes them.
 */
package net.zalvovan.m.billing.raven.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;

public class DummyIAP extends Activity implements IIAP {
	private static final String TAG = "DummyIAP";
	
	/**
	 * Set by initialize or from item info on the caller's instance; on the started activity it is
	 * overwritten from the appid extra in checkingIntentData.
	 */
	private String applicationId;
	private long transactionId;
	private String itemId;

	@Override
	public StoreType getStoreType() {
		return StoreType.Dummy;
	}

	@Override
	public void initialize(Context context, String applicationId, final OnInitializeListener listener) {
		IAPResult result = null;
		
		// A null or empty id leaves the stored id unchanged and reports PARAMETER_INVALIDATE;
		// otherwise the id is kept for later purchase calls. The listener is called in every case,
		// so it must not be null.
		if (null == applicationId) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else {
			if (applicationId.length() == 0) {
				result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			} else {
				this.applicationId = applicationId;
				result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
			}
		}
		
		listener.onInitialize(result);
	}

	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {
		// Always RESPONSE_OK; the list is whatever DataManager holds, such as purchases not yet
		// passed to consumeItems.
		IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		List<Purchase> purchases = DataManager.loadTransactions(context);
		
		listener.onGetRemainTransactions(result, purchases);
	}

	@Override
	public void purchase(Activity activity, long transactionId, String productId,
			final OnPurchaseListener listener) {
		
		IAPResult resultTransactionId = null, resultProductId = null;
		IAPResult result = null;
		
		// A transactionId of 0 counts as missing; both checks run before anything is reported.
		if (0 == transactionId) {
			resultTransactionId = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}

		if (null == productId) {
			resultProductId = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else {
			if (productId.length() == 0) {
				resultProductId = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			}
		}
		
		// A transaction id error takes precedence: with transactionId 0 and productId null,
		// resultTransactionId is reported. result stays null only when both checks pass.
		result = (null != resultTransactionId) ? resultTransactionId : resultProductId;
		
		if (result != null) {
			IAP.onPurchase(result, null);
		} else {
			// The purchase continues in a new activity instance, so everything it needs travels as
			// extras whose keys must match those read in checkingIntentData.
			Intent intent = new Intent(activity, DummyIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", productId);
			
			activity.startActivity(intent);
		}
	}

	@Override
	public void purchase(Activity activity, String itemInfo, long transactionId, OnPurchaseListener listener) {
		ItemInfomation info = null;
		IAPResult resultTransactionId = null, resultProductId = null;
		IAPResult result = null;
		String productId;
		
		// Malformed item info ends the call with PARAMETER_INVALIDATE before any field is changed.
		try {
			info = new ItemInfomation(itemInfo);
		} catch (JSONException e) {
			e.printStackTrace();
			
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}
		
		// ApplicationId가 null이거나 빈값일 때는 info에 들어 있는 정보를 사용
		if (null == applicationId || applicationId.length() <= 0) {
			applicationId = info.getApplicationId();
		}
		
		// From here the checks and the launch match the other overload, with the product id taken
		// from the parsed item info.
		productId = info.getProductId();
		
		if (0 == transactionId) {
			resultTransactionId = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
		
		if (null == productId) {
			resultProductId = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else {
			if (productId.length() == 0) {
				resultProductId = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
			}
		}
		
		result = ((null != resultTransactionId) ? resultTransactionId : resultProductId);
		
		if (result != null) {
			IAP.onPurchase(result, null);
		} else {
			Intent intent = new Intent(activity, DummyIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", productId);
			
			activity.startActivity(intent);
		}
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "DummyIAP onCreate");
		super.onCreate(savedInstanceState);
		
		// Missing extras and failed checks both report PARAMETER_INVALIDATE and close the activity
		// through onBackPressed without saving anything.
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			if (checkingIntentData(extra)) {
				purchase();
			} else {
				IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
				onBackPressed();
			}
		} else {
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			onBackPressed();
		}
	}

	/**
	 * Copies the extras into the fields purchase() uses and accepts them only if all three are
	 * present. Bundle.getLong returns 0 for a missing key, so an absent transactionId fails like
	 * an explicit 0; checks stop at the first failure, which is the one logged.
	 */
	private boolean checkingIntentData(Bundle extra) {
		boolean bRet = false;
		
		applicationId = extra.getString("appid");
		transactionId = extra.getLong("transactionId");
		itemId = extra.getString("pid");
		
		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
		}
		else if (0 == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
		}
		else if (itemId == null || itemId.length() == 0) {
			IAP.logIAP(TAG, "Product Id is empty. Close this Activity.");
		}
		else {
			bRet = true;
		}
		
		return bRet;
	}
	
	private void purchase() {
		String developerPayload;
		IAPResult result;
		PurchaseImpl purchase;
		
		// The transaction id doubles as the developer payload, e.g. 1042 becomes "1042".
		developerPayload = String.valueOf(transactionId);

		result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		
		// An empty string and a fixed string literal fill the last two fields where a store would
		// supply its own data.
		purchase = new PurchaseImpl(getStoreType().getType(),
				applicationId,
				transactionId,
				itemId,
				developerPayload,
				"",
				"eyJzaWduYXR1cmUiID0gIkFnaU51T0w3aGxCRHBDRGxTSEZJMzFWZTBwbmtpZEJaMkJOUVVRS1ZNTVBWcEEvWHJPZWdydkRnU0c0Ri9KWmNZcXhtczR6TjZOQkVla0c2dUpia2h4ODA1aWpnQkxiKy9aby85aUFrMHdzSlVJcHBjemZSZ3hvOUFvTDN2NjVRVFRjK3B3YzJERVN4RUNDeTVWejlDVEJJd0FEcm5sVUtjNW03Y0tkWGNGdDFBQUFEVnpDQ0ExTXdnZ0k3b0FNQ0FRSUNDR1VVa1UzWldBUzFNQTBHQ1NxR1NJYjNEUUVCQlFVQU1IOHhDekFKQmdOVkJBWVRBbFZUTVJNd0VRWURWUVFLREFwQmNIQnNaU0JKYm1NdU1TWXdKQVlEVlFRTERCMUJjSEJzWlNCRFpYSjBhV1pwWTJGMGFXOXVJRUYxZEdodmNtbDBlVEV6TURFR0ExVUVBd3dxUVhCd2JHVWdhVlIxYm1WeklGTjBiM0psSUVObGNuUnBabWxqWVhScGIyNGdRWFYwYUc5eWFYUjVNQjRYRFRBNU1EWXhOVEl5TURVMU5sb1hEVEUwTURZeE5ESXlNRFUxTmxvd1pERWpNQ0VHQTFVRUF3d2FVSFZ5WTJoaGMyVlNaV05sYVhC");
        // Saved before the result is reported, so the record is already in DataManager when
        // IAP.onPurchase runs.
        saveTransaction(purchase);
		
		IAP.onPurchase(result, purchase);
		
		finish();
	}
	
	private void saveTransaction(Purchase purchase) {
		DataManager.saveTransaction(getApplicationContext(), purchase);
	}

	@Override
	public void consumeItems(Context context, List<Purchase> purchases, OnConsumeItemsListener listener) {		
		// Removes the given records and always reports RESPONSE_OK.
		DataManager.removeTransactions(context, purchases);
		listener.onConsumeItems(new IAPResult(IAPResult.IAPResponse.RESPONSE_OK));
	}

}
