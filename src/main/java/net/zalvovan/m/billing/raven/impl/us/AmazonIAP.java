/*
 * Runs an Amazon Appstore in-app purchase in two roles: as the IIAP object it checks the caller's
 * input and starts itself as an Activity, and as that Activity it drives the store flow. The
 * Activity reads appid, transactionId and pid from its intent extras and registers itself as the
 * PurchasingListener. It then asks for user data, and onUserDataResponse requests the purchase of
 * pid. onPurchaseResponse turns the receipt into a Purchase, saves it through DataManager, reports
 * through IAP.onPurchase and closes the Activity. consumeItems later finds the saved records by
 * transaction id, removes them and reports them fulfilled, and the static mContext is the context
 * shared by these DataManager calls.
 */
package net.zalvovan.m.billing.raven.impl.us;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.Iterator;
import java.util.List;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.IAPResult.IAPResponse;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonIAP extends Activity implements IIAP, PurchasingListener {
	private static final String TAG = "Amazon";

	/**
	 * Set by initialize on the IIAP object, or from the "appid" extra on the launched Activity,
	 * which is a separate instance and gets its values only through the intent.
	 */
	private String applicationId;
	private long transactionId;
	private String productId;
	/**
	 * Static, so the context recorded by onCreate or consumeItems is seen by every instance; the
	 * DataManager helpers use it and fall back to the application context only while it is null.
	 */
	private static Context mContext = null;
	
	/**
	 * Filled by onUserDataResponse and refreshed by getPurchaseData; both are copied into the
	 * stored receipt JSON.
	 */
	private String userId;
	private String marketPlace;
	
	//-------------------------------------------------------------
	// AmazonIAP private
	//-------------------------------------------------------------
	private boolean checkingIntentData(Bundle bundle) {
		// The keys match the extras written by the purchase methods; getLong returns 0 when the
		// key is absent, which is why 0 counts as a missing transaction id.
		applicationId = bundle.getString("appid");
		transactionId = bundle.getLong("transactionId");
		productId = bundle.getString("pid");
		if (applicationId == null || applicationId.length() == 0) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
			return false;
		}
		if (0L == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
			return false;
		}
		if (productId == null || productId.length() == 0) {
			IAP.logIAP(TAG, "Product ID is empty. Close this Activity.");
			return false;
		}
		return true;
	}

	//-------------------------------------------------------------
	// 저장된 거래데이터 반환
	//-------------------------------------------------------------
	private Purchase findTransaction(long transactionId) {
		// A NullPointerException from DataManager is swallowed and null is returned, which
		// consumeItems treats as an unknown transaction.
		Context context = mContext != null ? mContext : getApplicationContext();
	
		Purchase purchase = null;
	
		try {
			purchase = DataManager.findTransaction(context, transactionId);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	
		return purchase;
	}

	private Purchase getPurchaseData(PurchaseResponse purchaseResponse) {
		
		// Overwrites the fields only with non-empty values, so values from onUserDataResponse
		// survive an empty user block in the purchase response.
		if (!TextUtils.isEmpty(purchaseResponse.getUserData().getUserId())) {
			userId = purchaseResponse.getUserData().getUserId();
		}
		
		if (!TextUtils.isEmpty(purchaseResponse.getUserData().getMarketplace())) {
			marketPlace = purchaseResponse.getUserData().getMarketplace();
		}
		
		Receipt receipt = purchaseResponse.getReceipt();
		
		JSONObject receiptJsonObject = receipt.toJSON();
		
		IAP.logIAP(TAG, "onPurchaseResponse: receipt json:" + receipt.toJSON());
		
		Purchase purchase = null;
		
		try {
			// The receipt JSON gains two keys, e.g. a receipt {"receiptId":"r1",...} is stored as
			// {"receiptId":"r1",...,"userId":"u1","marketPlace":"US"}.
			receiptJsonObject.put("userId", userId);
			receiptJsonObject.put("marketPlace", marketPlace);
			
			// The transaction id is passed twice, once as a long and once as its decimal string,
			// e.g. 42 and "42"; the last argument is the store's receipt id.
			purchase = new PurchaseImpl(getStoreType().getType(), applicationId,
					transactionId, productId, Long.toString(transactionId),
					receiptJsonObject.toString(), receipt.getReceiptId());
			
			// Saving makes the purchase findable by transaction id in a later consumeItems; if an
			// exception occurs before construction the method returns null, otherwise the built
			// purchase is returned even when saving failed.
			saveTransaction(purchase);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return purchase;
		
	}

	private void purchase() {
		try {
			// First step of the Activity flow: the answer arrives asynchronously in
			// onUserDataResponse, which issues the actual purchase request.
			PurchasingService.getUserData();
		} catch (Exception ex) {
			IAP.onPurchase(new IAPResult(IAPResponse.EXCEPTION_OCCURE
					.getResponse(), "purchase call fail"), null);
			// Closes the Activity after reporting, so nothing waits for a listener call that will
			// not come.
			onBackPressed();
		}
	}

	//-------------------------------------------------------------
	// 소비처리한 거래데이터 제거
	//-------------------------------------------------------------
	private void removeTransaction(Purchase purchase) {
		Context context = mContext != null ? mContext : getApplicationContext();
	
		try {
			DataManager.removeTransaction(context, purchase);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	//-------------------------------------------------------------
	// 거래데이터 저장
	//-------------------------------------------------------------
	private void saveTransaction(Purchase purchase) {
		Context context = mContext != null ? mContext : getApplicationContext();
	
		try {
			DataManager.saveTransaction(context, purchase);
		} catch (NullPointerException ex) {
			ex.printStackTrace();
		}
	}

	//-------------------------------------------------------------
	// IIAP Interface
	//-------------------------------------------------------------
	@Override
	public void consumeItems(Context context, List purchases, OnConsumeItemsListener callback) {
		try {
			// Recorded so findTransaction and removeTransaction read the store data with the
			// caller's context.
			mContext = context;
		
			// A null or empty list is answered through the given callback with NO_DATA; every
			// other outcome goes through IAP.onConsumeItems.
			if (purchases != null && purchases.size() > 0) {
				Iterator iter = purchases.iterator();
				
				while (iter.hasNext()) {
					Purchase purchase = (Purchase) iter.next();
					Purchase findPurchase = findTransaction(purchase.getTransactionId());

					// Stops at the first purchase with no saved record; items before it in the
					// list stay removed and reported as fulfilled.
					if (findPurchase == null) {
						IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE));
						return;
					} else {				
						String receipId = findPurchase.getReceipt();
						// The local record is removed before Amazon is told the receipt is
						// fulfilled, and the receipt id is taken from the stored copy, not from
						// the caller's purchase.
						removeTransaction(purchase);
						PurchasingService.notifyFulfillment(
								receipId, FulfillmentResult.FULFILLED);
					}
				}

				IAP.onConsumeItems(new IAPResult(IAPResponse.RESPONSE_OK));
			} else {
				callback.onConsumeItems(new IAPResult(IAPResponse.NO_DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
			IAP.onConsumeItems(new IAPResult(IAPResponse.EXCEPTION_OCCURE));
		}
	}

	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener callback) {

		try {
			// Registers this object as the listener, then returns the transactions DataManager
			// still holds, which are purchases saved but not yet consumed.
			PurchasingService.registerListener(context, this);
			callback.onGetRemainTransactions(new IAPResult(
					IAPResponse.RESPONSE_OK), DataManager
					.loadTransactions(context));
		} catch (Exception ex) {
			callback.onGetRemainTransactions(new IAPResult(
					IAPResponse.EXCEPTION_OCCURE), null);
		}
	}

	@Override
	public StoreType getStoreType() {
		return StoreType.Amazon;
	}

	@Override
	public void initialize(Context context, String applicationId, OnInitializeListener callback) {
		
		IAPResult iapResult = null;
		
		// Null and empty ids both yield PARAMETER_INVALIDATE and leave the stored id unchanged.
		if (applicationId == null) {
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (applicationId.length() == 0) {
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else {
			this.applicationId = applicationId;
			iapResult = new IAPResult(IAPResponse.RESPONSE_OK);
		}
	
		callback.onInitialize(iapResult);
	}

	//-------------------------------------------------------------
	// Activity override
	//-------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "AmazonIAP onCreate");
		super.onCreate(savedInstanceState);
		
		// The Activity becomes the shared context for the DataManager calls made while it runs.
		mContext = this;
		
		Intent intent = getIntent();
		Bundle extra = intent.getExtras();		
		if (extra != null) {
			if (true == checkingIntentData(extra)) {
				// Registration must come before purchase(), because the user-data and purchase
				// answers are delivered only to the registered listener.
				PurchasingService.registerListener(getApplicationContext(), this);
				purchase();
			} else {
				// Invalid extras are reported with no purchase and the Activity closes without
				// contacting the store.
				IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
				onBackPressed();
			}
		} else {
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			onBackPressed();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onProductDataResponse(ProductDataResponse productDataResponse) {
		
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
		
		Purchase purchase = null;
		
		final String requestId = purchaseResponse.getRequestId().toString();
	    final String userId = purchaseResponse.getUserData().getUserId();
	    final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
	    
	    IAP.logIAP(TAG,
		    "onPurchaseResponse: requestId ("
		    + requestId
		    + ") userId ("
		    + userId
		    + ") purchaseRequestStatus ("
		    + status
		    + ")");
	    
		IAPResult iapResult;
		
		// Each branch maps the store status to an IAPResult; only SUCCESSFUL builds a purchase,
		// and every branch reaches the report and close below.
		switch (status) {
		case SUCCESSFUL:
			
			iapResult = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
			purchase = getPurchaseData(purchaseResponse);

			break;

		case ALREADY_PURCHASED:
			// already purchased, should never get here for a consumable.
			iapResult = new IAPResult(IAPResult.IAPResponse.NO_SUPPORTED_GOOGLEPLAY.getResponse(), "already purchased");
			IAP.logIAP(TAG, "onPurchaseResponse: already purchased, should never get here for a consumable.");

			break;

		case INVALID_SKU:
			iapResult = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE.getResponse(), "invalid SKU");
			IAP.logIAP(TAG, "onPurchaseResponse: invalid SKU!");
			break;

		case NOT_SUPPORTED:
		// NOT_SUPPORTED and FAILED both become MARKET_ERROR.
		case FAILED:
			iapResult = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR);
			IAP.logIAP(TAG, "onPurchaseResponse: user canceled or fail");
			break;

		default:
			iapResult = new IAPResult(IAPResult.IAPResponse.EXCEPTION_OCCURE);
			IAP.logIAP(TAG, "onPurchaseResponse: exception");
		}

		// The purchase is null for every non-successful status, and may also be null on success if
		// building it failed.
		IAP.onPurchase(iapResult, purchase);
		
		// Closing here ends the Activity flow after every purchase response.
		this.onBackPressed();
		
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse purchaseUpdatesResponse) {
		
	}

	@Override
	public void onUserDataResponse(UserDataResponse userDataResponse) {
		
		final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
		
		IAP.logIAP(TAG,
				    "onGetUserDataResponse: requestId ("
				    + userDataResponse.getRequestId()
				    + ") userIdRequestStatus: "
				    + status
				    + ")");
		
		// Statuses other than the three listed here get only the log above; no result is reported
		// and the Activity is not closed.
		switch (status) {
		case SUCCESSFUL:

			IAP.logIAP(TAG, "onUserDataResponse: userid (" + userDataResponse.getUserData().getUserId() + 
					"), marketplace (" + userDataResponse.getUserData().getMarketplace() + ") ");
			
			userId = userDataResponse.getUserData().getUserId();
			marketPlace = userDataResponse.getUserData().getMarketplace();

			// An empty user id or marketplace ends the flow with INITIALIZE_FAIL before any
			// purchase is requested.
			if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(marketPlace)) {
				IAP.onPurchase(new IAPResult(IAPResponse.INITIALIZE_FAIL
						.getResponse(), "invalid account data(userId, marketplace)"), null);
				onBackPressed();
			} else {
				// The request id is only logged; the result arrives in onPurchaseResponse for the
				// productId read from the extras.
				final String requestId = String.valueOf(PurchasingService.purchase(productId));
				IAP.logIAP(TAG, "purchase: requestId ("+ requestId + ")");
			}

			break;

		case FAILED:
		case NOT_SUPPORTED:
			IAP.logIAP(TAG, "onUserDataResponse failed, status code is " + status);
			IAP.onPurchase(new IAPResult(IAPResponse.INITIALIZE_FAIL
					.getResponse(), "get account data fail(userId, marketplace)"), null);
			onBackPressed();
			break;
		}
	}
	
	//-------------------------------------------------------------
	// 결제 요청
	//-------------------------------------------------------------
	@Override
	public void purchase(Activity activity, long transactionId,	String productId, OnPurchaseListener callback) {
		
		IAPResult iapResult = null;
		
		// The checks do not return early; all failures produce the same PARAMETER_INVALIDATE,
		// reported through IAP.onPurchase.
		if (0L == transactionId) {
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		// This variant has no fallback, so initialize must have set a non-empty application id
		// before it is called.
		if (applicationId == null || applicationId.length() <= 0) {
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		} else if (productId == null || productId.length() == 0) {
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}
		
		if (iapResult != null) {
			IAP.onPurchase(iapResult, null);
		} else {

			// 결제 Activity 실행
			Intent intent = new Intent(activity, AmazonIAP.class);
			// These extras carry the values to the new Activity instance, where checkingIntentData
			// reads them back under the same keys.
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", productId);
			activity.startActivity(intent);
		}
	}

	@Override
	public void purchase(Activity activity, String itemJson, long transactionId, OnPurchaseListener callback) {
		
		ItemInfomation itemInfo = null;
		try {
			// Unparsable item JSON is reported as PARAMETER_INVALIDATE and no Activity is started.
			itemInfo = new ItemInfomation(itemJson);
		} catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}
		
		if (applicationId == null || applicationId.length() <= 0) {
			// Without a prior initialize, the id from the item JSON is used and stored in the
			// field, so later calls on this object reuse it.
			applicationId = itemInfo.getApplicationId();
		}

		// The product id always comes from the item JSON here, unlike the other purchase variant,
		// which takes it as an argument.
		String productId = itemInfo.getProductId();

		IAPResult iapResult = null;
		if (0L == transactionId) {
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (applicationId == null || applicationId.length() <= 0) {
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (productId == null || productId.length() == 0) {
			iapResult = new IAPResult(IAPResponse.PARAMETER_INVALIDATE);
		}

		if (iapResult != null) {
			IAP.onPurchase(iapResult, null);
		} else {
			// 결제 Activity 실행
			Intent intent = new Intent(activity, AmazonIAP.class);
			intent.putExtra("appid", applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", productId);
			activity.startActivity(intent);
		}
	}
}
