/*
 * Runs a purchase through the TStore plugin by acting both as the billing backend and as the
 * Activity that hosts the payment screen. The purchase methods check their inputs, then start a
 * new instance of this class with "appid", "transactionId" and "pid" extras. onCreate reads those
 * extras back into fields and requests payment. On a "0000" result code the purchase is stored
 * through DataManager and reported through IAP.onPurchase. consumeItems deletes stored purchases
 * and sends one item-use command for their product ids.
 */
package net.zalvovan.m.billing.raven.impl.kr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapPlugin.RequestCallback;
import com.skplanet.dodo.IapResponse;

import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import net.zalvovan.m.billing.raven.DataManager;
import net.zalvovan.m.billing.raven.IIAP;
import net.zalvovan.m.billing.raven.Purchase;
import net.zalvovan.m.billing.raven.impl.PurchaseImpl;
import net.zalvovan.m.billing.raven.impl.kr.tstore.CommandBuilder;
import net.zalvovan.m.billing.raven.impl.kr.tstore.ConverterFactory;
import net.zalvovan.m.billing.raven.impl.kr.tstore.ParamsBuilder;
import net.zalvovan.m.billing.raven.impl.kr.tstore.Response;
import net.zalvovan.m.billing.raven.listener.OnConsumeItemsListener;
import net.zalvovan.m.billing.raven.listener.OnGetRemainTransactionsListener;
import net.zalvovan.m.billing.raven.listener.OnInitializeListener;
import net.zalvovan.m.billing.raven.listener.OnPurchaseListener;
import net.zalvovan.m.billing.raven.model.ItemInfomation;
import net.zalvovan.m.billing.raven.refer.IAP;
import net.zalvovan.m.billing.raven.refer.IAPResult;
import net.zalvovan.m.billing.raven.refer.StoreType;

import org.json.JSONException;

public class TStoreIAP extends Activity implements IIAP {

	private static final String TAG = "TStoreIAP";

	/**
	 * Filled from the intent extras in checkingIntentData and read by makeRequestPayment and by
	 * the payment callback when it builds the PurchaseImpl; applicationId is also set by
	 * initialize and by the JSON purchase overload.
	 */
	String applicationId;
	long transactionId;
	String productId;

	private CommandBuilder commandBuilder = new CommandBuilder();	
	private IapPlugin mPlugin;
	/**
	 * Request id the plugin returns under "req.id"; a non-empty value is the only case
	 * requestPayment treats as an accepted request.
	 */
	private String mRequestId;

	/**
	 * Checks appid, then transactionId, then pid, logging only the first one missing.
	 * Bundle.getLong yields 0 for an absent key, so a missing transactionId fails the same way as
	 * an explicit 0.
	 */
	private boolean checkingIntentData(Bundle extras) {
		boolean isNext = true;
		
		applicationId = extras.getString("appid");
		transactionId = extras.getLong("transactionId");
		productId = extras.getString("pid");
		
		if (null == applicationId || 0 == applicationId.length()) {
			IAP.logIAP(TAG, "Application Id is empty. Close this Activity.");
			isNext = false;
		} else if (0 == transactionId) {
			IAP.logIAP(TAG, "TransactionId Id is empty. Close this Activity.");
			isNext = false;
		} else if (null == productId || 0 == productId.length()) {
			IAP.logIAP(TAG, "Product Id is empty. Close this Activity.");
			isNext = false;
		}
		
		return isNext;
	}
	
	/**
	 * Plugin mode is "development" when IAP.getDebuggable() is true, otherwise "release"; the
	 * boolean from requestPayment is not used, and the Activity closes itself afterward.
	 */
	private void purchase() {
		mPlugin = IapPlugin.getPlugin(this, IAP.getDebuggable() ? "development" : "release");
		requestPayment();
		mPlugin.exit();
		onBackPressed();
	}
	
	/**
	 * With no extras or with invalid extras, the caller gets PARAMETER_INVALIDATE with a null
	 * purchase and the Activity closes without contacting the store.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		IAP.logIAP(TAG, "TStoreIAP onCreate");
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			if (checkingIntentData(extras)) {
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

	@Override
	public StoreType getStoreType() {
		return StoreType.TStore;
	}

	/**
	 * Null and empty ids both give PARAMETER_INVALIDATE and leave any earlier applicationId in
	 * place; the listener is called synchronously in every case and must not be null.
	 */
	@Override
	public void initialize(Context context, String applicationId, OnInitializeListener listener) {
		IAPResult result = null;
		if (null == applicationId) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if (0 == applicationId.length()) {
			result = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else {
			this.applicationId = applicationId;
			result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		}
		listener.onInitialize(result);
	}

	/**
	 * Always reports RESPONSE_OK and returns whatever saveTransaction has stored and consumeItems
	 * has not yet removed.
	 */
	@Override
	public void getRemainTransactions(Context context, OnGetRemainTransactionsListener listener) {

		IAPResult result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
		List<Purchase> purchases = DataManager.loadTransactions(context);
		listener.onGetRemainTransactions(result, purchases);
	}

	/**
	 * Stored records are removed before the command is sent, so they are gone whatever the store
	 * later answers. An empty or null list reports NO_DATA instead.
	 */
	@Override
	public void consumeItems(Context context, List<Purchase> list, OnConsumeItemsListener listener) {
		if (null != list && list.size() > 0) {
			DataManager.removeTransactions(context, list);
			
			mPlugin = IapPlugin.getPlugin(context, IAP.getDebuggable() ? "development" : "release");
			String itemId;
			// Joins product ids with commas, e.g. "a" and "b" become "a,b".
			StringBuffer productIdToConsume = new StringBuffer();
			for (int i = 0; i < list.size(); i++) {
				itemId = list.get(i).getProductId();
				if (0 == i) {
					productIdToConsume.append(itemId);
				} else {
					productIdToConsume.append(",").append(itemId);
				}
			}
			
			String command = makeRequestCommandItemUse(productIdToConsume.toString());
			requestCommandConsumeItems(command, listener);

			mPlugin.exit();
		} else {
			listener.onConsumeItems(new IAPResult(IAPResult.IAPResponse.NO_DATA));
		}
	}
	
	/**
	 * The listener argument is not used; results reach the caller only through IAP.onPurchase.
	 * applicationId comes from this instance and is not checked here; the started Activity rejects
	 * it in checkingIntentData if it is empty.
	 */
	@Override
	public void purchase(Activity activity, long transactionId, String productId, OnPurchaseListener listener) {
		IAPResult isPass = null;

		if (0 == transactionId) {
			isPass = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}

		// The productId check runs even when transactionId already failed; both produce the same
		// PARAMETER_INVALIDATE result, so the later assignment changes nothing.
		if (null == productId) {
			isPass = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if (0 == productId.length()) {
			isPass = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}

		if (isPass != null) {
			IAP.onPurchase(isPass, null);
		} else {
			Intent intent = new Intent(activity, TStoreIAP.class);
			intent.putExtra("appid", this.applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", productId);
			activity.startActivity(intent);
		}
	}

	/**
	 * Malformed JSON ends with PARAMETER_INVALIDATE before any field changes. The application id
	 * inside the JSON is used only when no non-empty id was set by initialize or an earlier call.
	 */
	@Override
	public void purchase(Activity activity, String itemInformation, long transactionId, OnPurchaseListener listener) {
		ItemInfomation itemInfo;
		String productId = null;

		try {
			itemInfo = new ItemInfomation(itemInformation);
		} catch (JSONException e) {
			e.printStackTrace();
			IAP.onPurchase(new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE), null);
			return;
		}
		
		if (null == this.applicationId || 0 >= this.applicationId.length()) {
			this.applicationId = itemInfo.getApplicationId();
		}

		productId = itemInfo.getProductId();
		
		IAPResult isPass = null;

		if (0 == transactionId) {
			isPass = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}

		if (null == productId) {
			isPass = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		} else if (0 == productId.length()) {
			isPass = new IAPResult(IAPResult.IAPResponse.PARAMETER_INVALIDATE);
		}
	
		if (isPass != null) {
			IAP.onPurchase(isPass, null);
		} else {
			Intent intent = new Intent(activity, TStoreIAP.class);
			intent.putExtra("appid", this.applicationId);
			intent.putExtra("transactionId", transactionId);
			intent.putExtra("pid", productId);
			activity.startActivity(intent);
		}
	}

	/**
	 * Uses the application context so the stored record does not depend on this short-lived
	 * Activity.
	 */
	final void saveTransaction(Purchase purchase) {
		DataManager.saveTransaction(getApplicationContext(), purchase);
	}

	/**
	 * Failure can be reported on two paths. Synchronously, a null Bundle or a missing "req.id"
	 * gives MARKET_ERROR "request failure". Later, the callback reports the store's own result.
	 */
	private boolean requestPayment() {
		boolean isSuccess = false;
		
		String request = makeRequestPayment();
		
		Bundle bundle = mPlugin.sendPaymentRequest(request, new RequestCallback() {
			
			@Override
			public void onResponse(IapResponse response) {
				String error = null;
				Response mResponse = null;

				// A null response or zero content length falls through to the "Unusual error"
				// branch.
				if (response != null && 0 < response.getContentLength()) {
					mResponse = ConverterFactory.getConverter().fromJson(response.getContentToString());
					if (null == mResponse) {
						error = "onResponse() invalid response data";
						IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), error);
						IAP.onPurchase(result, null);
					} else if (mResponse.result.code.equals("0000")) {
						IAPResult isPass = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK);
						String tid = String.valueOf(mResponse.result.txid);
						PurchaseImpl transaction = new PurchaseImpl(TStoreIAP.this.getStoreType().getType(), 
								applicationId, transactionId, productId,
								tid, mResponse.result.product.toString(), mResponse.result.receipt);
						saveTransaction(transaction);
						IAP.onPurchase(isPass, transaction);
					} else {
						error = mResponse.result.message;
						IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), error);
						IAP.onPurchase(result, null);
					}
				} else {
					error = "Unusual error";
					IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), error);
					IAP.onPurchase(result, null);
				}
			}
			
			@Override
			public void onError(String group, String errorCode, String reason) {
				String error = null;
				StringBuffer er = new StringBuffer();
				// Builds "group : code : reason", e.g. group "A", code "12", reason "x" gives "A :
				// 12 : x".
				er.append(group).append(" : ").append(errorCode).append(" : ").append(reason);
				error = er.toString();
				IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), error);
				IAP.onPurchase(result, null);
			}
		});
		
		if (bundle == null) {
			String error = "request failure";
			IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), error);
			IAP.onPurchase(result, null);
		} else {
			mRequestId = bundle.getString("req.id");
			if (mRequestId != null && mRequestId.length() != 0) {
				isSuccess = true;
			} else {
				String error = "request failure";
				IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), error);
				IAP.onPurchase(result, null);
			}
		}
		
		return isSuccess;
	}

	/**
	 * appid is trimmed and upper-cased in the default locale. product_name and bpinfo are sent
	 * empty. tid is the decimal transaction id, e.g. 42 becomes "42".
	 */
	private String makeRequestPayment() {
		ParamsBuilder builder = new ParamsBuilder();
		builder.put("appid", applicationId.trim().toUpperCase(Locale.getDefault()));
		builder.put("product_id", productId.toString().trim());
		builder.put("product_name", "");
		builder.put("tid", "" + transactionId);
		builder.put("bpinfo", "");

		return builder.build();
	}
	
	/**
	 * "[,]+" treats runs of commas as one separator, so "a,,b" splits to ["a","b"]. An empty
	 * string leaves items null for itemUse.
	 */
	private String makeRequestCommandItemUse(String productIdToConsume) {
		String[] items = null;
		if (productIdToConsume.length() > 0) {
			Pattern rex = Pattern.compile("[,]+");
			items = rex.split(productIdToConsume);
		}
		return commandBuilder.itemUse(applicationId, items);
	}
	
	/**
	 * Follows the same synchronous and callback reporting as requestPayment, but every outcome
	 * goes to the given listener instead of IAP.onPurchase.
	 */
	private boolean requestCommandConsumeItems(String command, final OnConsumeItemsListener listener) {
		boolean isSuccess = false;
		
		Bundle response = mPlugin.sendCommandRequest(command, new RequestCallback() {
			
			@Override
			public void onResponse(IapResponse response) {
				String error = null;
				Response mResponse = null;
				IAPResult result = null;
				
				if (response != null && 0 != response.getContentLength()) {
					mResponse = ConverterFactory.getConverter().fromJson(response.getContentToString());
					
					// On success the store's message is passed along with RESPONSE_OK; on any
					// other code that message becomes the MARKET_ERROR text.
					if (mResponse.result.code.equals("0000")) {
						result = new IAPResult(IAPResult.IAPResponse.RESPONSE_OK.getResponse(), mResponse.result.message);
					} else {
						error = mResponse.result.message;
						result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), error);
					}
					listener.onConsumeItems(result);
				} else {
					error = "Unusual error";
					result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), error);
					listener.onConsumeItems(result);
				}
			}
			
			@Override
			public void onError(String group, String errorCode, String reason) {
				String error = null;
				StringBuffer er = new StringBuffer();
				er.append(group).append(" : ").append(errorCode).append(" : ").append(reason);
				error = er.toString();
				IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), error);
				listener.onConsumeItems(result);
			}
		});
	
		// A null Bundle or an empty "req.id" means the command was not accepted, and the listener
		// gets MARKET_ERROR "request failure".
		if (response == null) {
			String error = "request failure";
			IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), error);
			listener.onConsumeItems(result);
		} else {
			String requestId = response.getString("req.id");
			if (requestId != null && requestId.length() != 0) {
				isSuccess = true;
			} else {
				String error = "request failure";
				IAPResult result = new IAPResult(IAPResult.IAPResponse.MARKET_ERROR.getResponse(), error);
				listener.onConsumeItems(result);
			}
		}
		
		return isSuccess;
	}
}
